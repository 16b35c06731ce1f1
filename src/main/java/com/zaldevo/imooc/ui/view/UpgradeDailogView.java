/*
 * Content view for a download or upgrade dialog: it inflates its layout, lets callers set the
 * title and description texts, and forwards the two buttons' clicks to an INetworkListener that
 * can be given in the constructor or replaced later.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

/**
 * 下载/升级进度对话框的内容：标题、说明、进度条（R.id.upgrade_progress）、“后台下载”和“取消”
 */
public class UpgradeDailogView extends LinearLayout implements View.OnClickListener {

	public interface INetworkListener {
		/** 转到后台下载（关闭对话框，下载继续） */
		void backgrounder();

		/** 取消下载 */
		void cancel();
	}

	private INetworkListener listener;
	private final TextView title;
	private final TextView content;

	public UpgradeDailogView(Context context, AttributeSet attrs, INetworkListener listener) {
		super(context, attrs);
		this.listener = listener;
		LayoutInflater.from(context).inflate(R.layout.upgrade_dialog_layout, this, true);
		title = (TextView) findViewById(R.id.upgrade_tv);
		content = (TextView) findViewById(R.id.upgrade_label);
		findViewById(R.id.update_backgrounder).setOnClickListener(this);
		findViewById(R.id.update_cancel).setOnClickListener(this);
	}

	public void setNetworkListener(INetworkListener listener) {
		this.listener = listener;
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setContent(String text) {
		content.setText(text);
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while no listener is set.
		if (listener == null) {
			return;
		}
		if (v.getId() == R.id.update_backgrounder) {
			listener.backgrounder();
		} else {
			listener.cancel();
		}
	}
}

/*
 * Title bar that inflates base_titlebar directly into itself and keeps the title TextView, so
 * setTitle only changes its text; the back image's click is left to the page.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

/**
 * 页面标题栏：左边返回（R.id.left_img，点击由页面处理），中间标题
 */
public class BaseTitleView extends RelativeLayout {

	private TextView titleView;

	public BaseTitleView(Context context) {
		this(context, null);
	}

	public BaseTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.base_titlebar, this, true);
		titleView = (TextView) findViewById(R.id.title);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}
}

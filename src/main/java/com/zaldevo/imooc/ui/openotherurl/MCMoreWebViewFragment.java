/*
 * A bottom-anchored dialog with four actions. The first three rows run listeners passed in by the
 * creator, and cancel dismisses the dialog. The no-argument constructor leaves all three listeners
 * null, and a row with a null listener does nothing when tapped.
 */
package com.zaldevo.imooc.ui.openotherurl;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.com.zaldevo.mooc.R;

/**
 * 网页的“更多”菜单：在浏览器中打开、复制链接、刷新、取消
 */
@SuppressLint("ValidFragment")
public class MCMoreWebViewFragment extends DialogFragment {

	private View.OnClickListener openOtherUrlListener;
	private View.OnClickListener copyListener;
	private View.OnClickListener reloadListener;

	public MCMoreWebViewFragment() {
	}

	public MCMoreWebViewFragment(View.OnClickListener openOtherUrlListener, View.OnClickListener copyListener,
			View.OnClickListener reloadListener) {
		this.openOtherUrlListener = openOtherUrlListener;
		this.copyListener = copyListener;
		this.reloadListener = reloadListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style must be set in onCreate, before the dialog is built; STYLE_NO_TITLE drops the
		// dialog's title.
		setStyle(STYLE_NO_TITLE, R.style.DialogOpenOtherUrl);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getDialog() is null when the fragment is embedded as a plain view, so gravity is only
		// set when it is shown as a dialog.
		if (getDialog() != null) {
			Window window = getDialog().getWindow();
			window.setGravity(Gravity.BOTTOM);
		}
		View view = inflater.inflate(R.layout.dialog_openotherurlfragment, container, false);
		view.findViewById(R.id.other_url_webview).setOnClickListener(openOtherUrlListener);
		view.findViewById(R.id.other_url_copy).setOnClickListener(copyListener);
		view.findViewById(R.id.other_url_reload).setOnClickListener(reloadListener);
		view.findViewById(R.id.other_url_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}
}

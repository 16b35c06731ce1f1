/*
 * Dialog fragment that inflates a caller-chosen layout, writes a message into one of its TextViews
 * and wires optional cancel and commit buttons; the layout id, message view id and message travel
 * in the fragment arguments.
 */
package com.zaldevo.uikit.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

/**
 * 通用对话框：一个布局 + 一段文字；布局中有 R.id.bt_commit（确定）和 R.id.bt_cancel（取消）时分别响应
 */
public class MCCommonDialog extends DialogFragment {

	private static final String LAYOUT = "layout";
	private static final String MESSAGE = "message";
	private static final String MESSAGE_ID = "messageId";

	private View.OnClickListener commitListener;

	/**
	 * @param layoutId 布局
	 * @param messageViewId 显示 message 的 TextView
	 */
	public static MCCommonDialog newInstance(int layoutId, int messageViewId, String message) {
		MCCommonDialog dialog = new MCCommonDialog();
		Bundle args = new Bundle();
		args.putInt(LAYOUT, layoutId);
		args.putInt(MESSAGE_ID, messageViewId);
		args.putString(MESSAGE, message);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getDialog() != null) {
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		View view = inflater.inflate(getArguments().getInt(LAYOUT), container, false);
		((TextView) view.findViewById(getArguments().getInt(MESSAGE_ID))).setText(getArguments().getString(MESSAGE));
		View cancel = view.findViewById(R.id.bt_cancel);
		if (cancel != null) {
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		// Binding here covers a commit listener set before the view existed; setCommitListener
		// covers one set afterwards.
		bindCommit(view);
		return view;
	}

	/**
	 * 确定按钮的响应（不会自动关闭对话框）
	 */
	public void setCommitListener(View.OnClickListener listener) {
		commitListener = listener;
		bindCommit(getView());
	}

	private void bindCommit(View view) {
		// getView is null before onCreateView, and a layout without bt_commit simply gets no
		// listener.
		View commit = view == null ? null : view.findViewById(R.id.bt_commit);
		if (commit != null) {
			commit.setOnClickListener(commitListener);
		}
	}

	@Override
	public void dismiss() {
		// Without a fragment manager dismiss does nothing; with one, it dismisses even after the
		// state was saved instead of throwing.
		if (getFragmentManager() != null) {
			dismissAllowingStateLoss();
		}
	}
}

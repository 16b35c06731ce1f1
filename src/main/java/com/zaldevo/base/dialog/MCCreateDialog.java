/*
 * Builds and shows dialogs made by MCCommonDialog.newInstance from a layout, a message view id and
 * a message. Each dialog is shown through a new fragment transaction under a fixed tag ("okcancel"
 * or "loading") and returned so the caller can dismiss it later. The context is cast to Activity
 * and then to FragmentActivity, so any other kind of context throws ClassCastException.
 */
package com.zaldevo.base.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.uikit.dialog.MCCommonDialog;

/**
 * 创建并显示常用对话框（context 须为 FragmentActivity）
 */
public class MCCreateDialog {

	/**
	 * 确定/取消对话框，已显示
	 */
	public MCCommonDialog createOkCancelDialog(Context context, String message) {
		return show(context, MCCommonDialog.newInstance(R.layout.okcancel_dialog, R.id.dialog_message, message), "okcancel");
	}

	/**
	 * 加载中对话框（不可取消），已显示
	 */
	public MCCommonDialog createLoadingDialog(Context context, String message) {
		MCCommonDialog dialog = MCCommonDialog.newInstance(R.layout.loading_dialog, R.id.loading_message, message);
		// Set before show, so the loading dialog is already non-cancelable when it appears.
		dialog.setCancelable(false);
		return show(context, dialog, "loading");
	}

	private MCCommonDialog show(Context context, MCCommonDialog dialog, String tag) {
		dialog.show(getFragmentTransaction((Activity) context), tag);
		return dialog;
	}

	/**
	 * Begins a new transaction on the support fragment manager on every call; no transaction is
	 * shared between dialogs.
	 */
	public static FragmentTransaction getFragmentTransaction(Activity activity) {
		return ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
	}
}

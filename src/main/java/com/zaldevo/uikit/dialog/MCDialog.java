/*
 * Shows a view as the whole content of a new Dialog with the given theme, returning the dialog so
 * the caller can dismiss it.
 */
package com.zaldevo.uikit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 以 view 为内容显示一个对话框
 */
public class MCDialog {

	public static Dialog show(View view, int style, Context context) {
		return show(view, style, context, true);
	}

	/**
	 * @param cancelable false 时返回键和点外面都不能关闭
	 */
	public static Dialog show(View view, int style, Context context, boolean cancelable) {
		// A view can have only one parent, so it is detached first; this lets the same view be
		// shown again in a later dialog.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		Dialog dialog = new Dialog(context, style);
		dialog.setContentView(view);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.show();
		return dialog;
	}
}

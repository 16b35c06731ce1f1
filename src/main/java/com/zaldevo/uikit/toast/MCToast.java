/*
 * Shows a toast, short by default, built on the application context; a null context shows nothing.
 */
package com.zaldevo.uikit.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class MCToast {

	public static void show(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	/**
	 * @param duration Toast.LENGTH_SHORT / Toast.LENGTH_LONG
	 */
	public static void show(Context context, String text, int duration) {
		if (context == null) {
			return;
		}
		Toast.makeText(context.getApplicationContext(), text, duration).show();
	}
}

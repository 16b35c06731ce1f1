package com.zaldevo.uikit.resolution;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸和状态栏高度（像素）
 */
public class MCResolution {

	private static MCResolution instance;

	public static synchronized MCResolution getInstance(Context context) {
		if (instance == null) {
			instance = new MCResolution();
		}
		return instance;
	}

	public int getDevWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public int getDevHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/** 状态栏高度，系统没有这个尺寸时为 0 */
	public int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}

/*
 * Converts dip values to pixels by delegating to DensityUtil with the given context.
 */
package com.zaldevo.imooc.logic.utils;

import android.content.Context;

import com.zaldevo.base.utils.DensityUtil;

/**
 * 显示尺寸换算
 */
public class DisplayUtil {

	public static int dip2px(Context context, float dpValue) {
		return DensityUtil.dip2px(context, dpValue);
	}
}

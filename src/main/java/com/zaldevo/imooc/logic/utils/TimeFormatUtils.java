package com.zaldevo.imooc.logic.utils;

import java.util.Locale;

/**
 * 时间格式化
 */
public class TimeFormatUtils {

	/**
	 * 毫秒转为 "HH:mm:ss"（负数按 0）
	 */
	public static String formatTime(long ms) {
		// Keeps whole seconds only; for example, 3725999 ms gives 3725 s, formatted as "01:02:05".
		// Hours do not wrap at 24.
		long seconds = Math.max(0, ms) / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}

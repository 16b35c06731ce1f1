/*
 * Formats the current time with a SimpleDateFormat pattern supplied by the caller.
 */
package com.zaldevo.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateUtil {

	/** 如 24.05.06 */
	public static final String FORMAT_YY_MM_DD = "yy.MM.dd";

	/**
	 * 当前时间按 format 格式化
	 */
	public static String getNow(String format) {
		// A new formatter is made on each call, so no SimpleDateFormat instance is shared between
		// threads; an invalid pattern throws IllegalArgumentException.
		return new SimpleDateFormat(format, Locale.CHINA).format(new Date());
	}
}

/*
 * Forwards debug and info messages to android.util.Log, but only while the public DEBUG flag is
 * true.
 */
package com.zaldevo.base.log;

import android.util.Log;

/**
 * 日志输出
 */
public class MCLog {
	public static boolean DEBUG = true;

	public static void d(String tag, String msg) {
		if (DEBUG) {
			// String.valueOf turns a null tag or message into "null" before it reaches Log.
			Log.d(String.valueOf(tag), String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(String.valueOf(tag), String.valueOf(msg));
		}
	}
}

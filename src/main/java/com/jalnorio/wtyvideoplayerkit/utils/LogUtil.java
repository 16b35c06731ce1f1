/*
 * Thin wrappers over android.util.Log. String.valueOf turns a null message into the text "null",
 * because Log throws on a null message. The one-argument forms use the shared tag.
 */
package com.jalnorio.wtyvideoplayerkit.utils;

import android.util.Log;

/**
 * Class: LogUtil</br>
 * Description: 日志，所有模块共用
 */
public class LogUtil {
    private static final String TAG = "jalnorio";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }
}

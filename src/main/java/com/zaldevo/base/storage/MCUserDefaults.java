/*
 * Wraps one named, private SharedPreferences file for string reads and writes; MCSaveData uses it
 * for the user info file.
 */
package com.zaldevo.base.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按文件名保存的键值对（SharedPreferences）
 */
public class MCUserDefaults {

	private final SharedPreferences preferences;

	private MCUserDefaults(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public static MCUserDefaults getUserDefaults(Context context, String file) {
		return new MCUserDefaults(context.getSharedPreferences(file, Context.MODE_PRIVATE));
	}

	/** 没有保存过时返回 "" */
	public String getString(String key) {
		return preferences.getString(key, "");
	}

	public void putString(String key, String value) {
		// commit writes synchronously on the calling thread, so the call blocks until the value is
		// stored; its boolean result is ignored.
		preferences.edit().putString(key, value).commit();
	}
}

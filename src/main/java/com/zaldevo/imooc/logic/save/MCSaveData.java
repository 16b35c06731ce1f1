/*
 * Reads saved user info by key from the user info preferences file.
 */
package com.zaldevo.imooc.logic.save;

import android.content.Context;

import com.zaldevo.base.storage.MCUserDefaults;
import com.zaldevo.imooc.logic.contants.Contants;

/**
 * 当前用户的信息（保存在用户信息文件中）
 */
public class MCSaveData {

	/**
	 * @return 保存的值，没有时为 ""（不会是 null）
	 */
	public static Object getUserInfo(String key, Context context) {
		// Opens the preferences file on every call and returns a String typed as Object, which
		// callers turn back into a string with toString.
		return MCUserDefaults.getUserDefaults(context, Contants.USERINFO_FILE).getString(key);
	}
}

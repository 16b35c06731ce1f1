/*
 * Every getter and setter opens the same private preferences file through the application context,
 * so any Context can be passed and no Activity is retained.
 */
package com.jalnorio.webkit.baselib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Class: SharedPreferencesUtil</br>
 * Description: 所有模块共用的一个配置文件（CONFIG、THEMECOLOR、cookie、login_id、wifiswitch、
 * continue_switch……），各模块读写同一键名
 */
public class SharedPreferencesUtil {
    private static final String FILE_NAME = "config";

    private static SharedPreferences getSp(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void saveStringData(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so
        // readers see the new value immediately.
        getSp(context).edit().putString(key, value).apply();
    }

    public static String getStringData(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void saveBooleanData(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanData(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static void saveIntData(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).apply();
    }

    /**
     * Reading a key that was stored with another type throws ClassCastException instead of
     * returning defValue.
     */
    public static int getIntData(Context context, String key, int defValue) {
        return getSp(context).getInt(key, defValue);
    }

    /**
     * 清空全部配置
     */
    public static void clearData(Context context) {
        // Removes every key of every module, not only the caller's own keys.
        getSp(context).edit().clear().apply();
    }
}

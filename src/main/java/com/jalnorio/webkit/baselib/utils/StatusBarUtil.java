/*
 * Reports whether BarUtils could apply the font mode.
 */
package com.jalnorio.webkit.baselib.utils;

import android.app.Activity;
import android.os.Build;

/**
 * Class: StatusBarUtil</br>
 * Description: 设置状态栏深色字体
 */
public class StatusBarUtil {

    /**
     * @return true 当系统支持深色状态栏字体并已设置
     */
    public static boolean StatusBarLightMode(Activity activity, boolean dark) {
        // Same guard as in BarUtils, so true means the flag was actually written.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        BarUtils.setStatusBarLightMode(activity, dark);
        return true;
    }
}

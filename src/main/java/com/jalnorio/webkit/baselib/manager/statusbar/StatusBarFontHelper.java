/*
 * Thin wrapper that passes the flag straight to BarUtils, so dark fonts need API 23 and nothing
 * changes on older systems.
 */
package com.jalnorio.webkit.baselib.manager.statusbar;

import android.app.Activity;

import com.jalnorio.webkit.baselib.utils.BarUtils;

/**
 * Class: StatusBarFontHelper</br>
 * Description: 状态栏字体颜色
 */
public class StatusBarFontHelper {

    /**
     * @param dark true 深色字体（浅色状态栏），false 浅色字体
     */
    public static void setStatusBarMode(Activity activity, boolean dark) {
        BarUtils.setStatusBarLightMode(activity, dark);
    }
}

/*
 * Sets or clears the light-status-bar flag on the decor view with a read-modify-write, so the
 * other system UI flags stay as they were.
 */
package com.jalnorio.webkit.baselib.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Class: BarUtils</br>
 * Description: 状态栏工具
 */
public class BarUtils {

    /**
     * @param isLightMode true 状态栏图标和文字为深色
     */
    public static void setStatusBarLightMode(Activity activity, boolean isLightMode) {
        // The flag exists from API 23 on; earlier systems and a null activity return without any
        // change.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        int vis = decorView.getSystemUiVisibility();
        if (isLightMode) {
            vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(vis);
    }
}

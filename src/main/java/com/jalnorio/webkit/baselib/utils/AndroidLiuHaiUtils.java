/*
 * Reads the display cutout from the decor view's root window insets. hasNotchScreen and
 * getNotchScreenHeight both go through getCutout, so both report no cutout before Android P or
 * before the window is attached.
 */
package com.jalnorio.webkit.baselib.utils;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * Class: AndroidLiuHaiUtils</br>
 * Description: 刘海屏（挖孔屏）判断与高度，Android P起的DisplayCutout
 */
public class AndroidLiuHaiUtils {

    /**
     * @return 是否有刘海
     */
    public static boolean hasNotchScreen(Activity activity) {
        return getCutout(activity) != null;
    }

    /**
     * @return 刘海高度(px)，没有刘海时为0
     */
    public static int getNotchScreenHeight(Activity activity) {
        DisplayCutout cutout = getCutout(activity);
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    public static boolean isXiaomi() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    private static DisplayCutout getCutout(Activity activity) {
        // A null activity or a pre-P system has no cutout API; getRootWindowInsets also returns
        // null until the view is attached to a window.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        View decorView = activity.getWindow().getDecorView();
        WindowInsets insets = decorView.getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }
}

/*
 * Static helpers that read pixel sizes from three sources: Display.getMetrics for the app area,
 * Display.getRealMetrics for the whole screen, and the Resources metrics. getBottomStatusHeight is
 * derived from the first two. The object from getInstance holds no fields, and every method is
 * static.
 */
package com.jalnorio.webkit.baselib.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Class: DisplayUtils</br>
 * Description: 屏幕尺寸。Dev = 应用可用区域，Dpi = 整个屏幕（含导航栏），Screen = 资源的显示尺寸
 */
public class DisplayUtils {
    private static DisplayUtils instance;

    public static synchronized DisplayUtils getInstance(Context context) {
        if (instance == null) {
            instance = new DisplayUtils();
        }
        return instance;
    }

    public static int dp2px(Context context, int dp) {
        // Rounds to nearest: 5 dp at density 1.5 is 7.5 + 0.5, truncated to 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static Display getDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    private static DisplayMetrics getMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        getDisplay(context).getMetrics(dm);
        return dm;
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        getDisplay(context).getRealMetrics(dm);
        return dm;
    }

    public static int getDevWidth(Context context) {
        return getMetrics(context).widthPixels;
    }

    public static int getDevHeight(Context context) {
        return getMetrics(context).heightPixels;
    }

    public static int getDpiW(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    public static int getDpiH(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * @return 状态栏高度(px)
     */
    public static int getStatusHeight(Context context) {
        // Reads the framework's status_bar_height dimen and returns 0 when the identifier lookup
        // finds nothing.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * @return 底部导航栏高度(px)：整屏高度减去可用高度
     */
    public static int getBottomStatusHeight(Activity activity) {
        // Real height minus usable height, e.g. 2340 - 2214 = 126 px; the result is 0 whenever the
        // usable area already equals the full screen height.
        return getDpiH(activity) - getDevHeight(activity);
    }
}

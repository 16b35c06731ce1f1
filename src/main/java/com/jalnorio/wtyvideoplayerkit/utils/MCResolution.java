/*
 * Lazily created singleton that forwards screen width, screen height and status bar height queries
 * to DisplayUtils. Each query takes its own Context.
 */
package com.jalnorio.wtyvideoplayerkit.utils;

import android.content.Context;

import com.jalnorio.webkit.baselib.utils.DisplayUtils;

/**
 * Class: MCResolution</br>
 * Description: 屏幕可用宽高与状态栏高度(px)
 */
public class MCResolution {
    private static MCResolution instance;

    /**
     * The context argument is ignored. The instance holds no state, so whichever context the first
     * caller passes makes no difference.
     */
    public static synchronized MCResolution getInstance(Context context) {
        if (instance == null) {
            instance = new MCResolution();
        }
        return instance;
    }

    public int getDevWidth(Context context) {
        return DisplayUtils.getDevWidth(context);
    }

    public int getDevHeight(Context context) {
        return DisplayUtils.getDevHeight(context);
    }

    public int getStatusBarHeight(Context context) {
        return DisplayUtils.getStatusHeight(context);
    }
}

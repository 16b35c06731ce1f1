/*
 * The static gravity settings are shared by all later toasts; showShort and showLong build each
 * Toast from BaseConstants.mContext.
 */
package com.jalnorio.webkit.baselib.utils;

import android.content.Context;
import android.widget.Toast;

import com.jalnorio.webkit.baselib.constant.BaseConstants;

/**
 * Class: ToastUtils</br>
 * Description: 用应用Context显示Toast；setGravity对之后的Toast生效
 */
public class ToastUtils {
    /**
     * -1 means no gravity has been set, which leaves the system's default position.
     */
    private static int sGravity = -1;
    private static int sXOffset;
    private static int sYOffset;

    public static void setGravity(int gravity, int xOffset, int yOffset) {
        sGravity = gravity;
        sXOffset = xOffset;
        sYOffset = yOffset;
    }

    public static void showShort(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(CharSequence text, int duration) {
        Context context = BaseConstants.mContext;
        // Before the application context is set, toasts are dropped without any error.
        if (context == null) {
            return;
        }
        Toast toast = Toast.makeText(context, text, duration);
        if (sGravity != -1) {
            toast.setGravity(sGravity, sXOffset, sYOffset);
        }
        toast.show();
    }
}

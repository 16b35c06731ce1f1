/*
 * Walks the ContextWrapper chain through getBaseContext until it meets an Activity.
 */
package com.jalnorio.webkit.baselib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.jalnorio.webkit.baselib.constant.BaseConstants;

/**
 * Class: ContextUtils</br>
 * Description: 取出Context包装下的Activity；没有Activity时返回原Context，为null时返回应用Context
 */
public class ContextUtils {

    public static Context getContext(Context context) {
        if (context == null) {
            return BaseConstants.mContext;
        }
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return c;
            }
            Context base = ((ContextWrapper) c).getBaseContext();
            // Stopping on a null or self-referencing base makes the loop always end; the caller
            // then gets the context it passed in, not the innermost one.
            if (base == null || base == c) {
                break;
            }
            c = base;
        }
        return context;
    }
}

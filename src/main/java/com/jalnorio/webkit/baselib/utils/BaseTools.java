/*
 * Process-wide singleton that holds the back-key handler and the current WebView. It also parses
 * colors, looks up icons by name and tints them, and checks for http(s) addresses. Icon lookup
 * tries the drawable type first and then mipmap. Tinting goes through getColorResource, so a bad
 * color string tints with the default theme color.
 */
package com.jalnorio.webkit.baselib.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.webkit.WebView;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.i.KeyBackEventHandler;

/**
 * Class: BaseTools</br>
 * Description: 进程内共享的返回键处理、当前网页，以及颜色与图标工具
 */
public class BaseTools {
    /**
     * 返回键的统一处理者（主框架TabMain）
     */
    public KeyBackEventHandler keyBackEventHandler;
    /**
     * 当前显示的网页，原生代码通过它调用页面JS
     */
    public WebView mWebView;

    /**
     * Holder is loaded on the first getInstance() call, so the instance is created once and
     * lazily, under the JVM's class-initialization lock.
     */
    private static class Holder {
        private static final BaseTools INSTANCE = new BaseTools();
    }

    public static BaseTools getInstance() {
        return Holder.INSTANCE;
    }

    public void setKeyBackEventHandler(KeyBackEventHandler keyBackEventHandler) {
        this.keyBackEventHandler = keyBackEventHandler;
    }

    /**
     * @param color #RRGGBB；无法解析时用默认主题色
     */
    public int getColorResource(String color) {
        try {
            // Any exception from parsing, whether from a malformed or a missing string, falls back
            // to the default theme color.
            return Color.parseColor(color);
        } catch (Exception e) {
            return Color.parseColor(BaseConstants.THEMECOLOR_STRING_Default);
        }
    }

    /**
     * 按名字取图标（drawable，找不到时mipmap），并染成color；color为空时不染色
     */
    public Drawable getAlphaBitmap(Context context, String drawableName, String color) {
        int id = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        // getIdentifier returns 0 when no resource has that name; null is returned only when
        // neither a drawable nor a mipmap exists.
        if (id == 0) {
            id = getMipmapResource(context, drawableName);
        }
        return id == 0 ? null : getAlphaBitmap(context, id, color);
    }

    public Drawable getAlphaBitmap(Context context, int drawableId, String color) {
        // mutate() gives this drawable its own state, so the color filter does not tint other
        // users of the same resource.
        Drawable drawable = context.getResources().getDrawable(drawableId).mutate();
        if (!TextUtils.isEmpty(color)) {
            // SRC_IN keeps the icon's alpha shape and paints it entirely in the given color.
            drawable.setColorFilter(new PorterDuffColorFilter(getColorResource(color), PorterDuff.Mode.SRC_IN));
        }
        return drawable;
    }

    public int getMipmapResource(Context context, String name) {
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }

    /**
     * @return url是否为http/https地址
     */
    public boolean isValid(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }
}

/*
 * Keeps one lazily created instance that stores a single UZModuleListener in a public field shared
 * by the kit. The drawable helpers look a name up first as a mipmap, then as a drawable, and copy
 * and tint what they find. The URL and colour helpers turn bad input into false or black instead
 * of throwing.
 */
package com.jalnorio.webkit.wtymainframekit.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.jalnorio.webkit.wtymainframekit.i.UZModuleListener;

/**
 * Process-wide holder of the main frame kit's module listener, plus the small drawable and URL
 * helpers the kit's screens share.
 */
public class Tools {

    public UZModuleListener listener;

    private Tools() {
    }

    public static Tools getInstance() {
        return ToolsHolder.INSTANCE;
    }

    /**
     * Initialising the holder class creates the instance on the first getInstance call, and JVM
     * class initialisation makes that thread-safe.
     */
    private static class ToolsHolder {
        private static final Tools INSTANCE = new Tools();
    }

    /**
     * The given listener replaces the one held (null clears it).
     */
    public void setUZModuleListener(UZModuleListener uzModuleListener) {
        this.listener = uzModuleListener;
    }

    /**
     * Copy of the mipmap or drawable named drawableName, tinted with colorHex ("#RRGGBB"); an
     * unknown name gives null, a bad colour an untinted copy.
     */
    public Drawable getAlphaBitmap(Context context, String drawableName, String colorHex) {
        int resId = getMipmapResource(context, drawableName);
        // A mipmap wins when both a mipmap and a drawable have the name.
        if (resId == 0) {
            resId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        }
        if (resId == 0) {
            return null;
        }
        return getAlphaBitmap(context, resId, colorHex);
    }

    public Drawable getAlphaBitmap(Context context, int drawableRes, String colorHex) {
        // mutate() keeps the tint from changing other users of the same resource's drawable; an
        // unknown drawableRes throws here.
        Drawable drawable = context.getResources().getDrawable(drawableRes).mutate();
        if (!TextUtils.isEmpty(colorHex)) {
            try {
                // SRC_IN keeps the drawable's alpha shape and fills it with the colour.
                drawable.setColorFilter(Color.parseColor(colorHex), PorterDuff.Mode.SRC_IN);
            } catch (IllegalArgumentException e) {
                Log.e("Tools", "bad colour " + colorHex);
            }
        }
        return drawable;
    }

    /**
     * Id of the mipmap named name, 0 when there is none.
     */
    public int getMipmapResource(Context context, String name) {
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }

    /**
     * True for an http(s) URL.
     */
    public boolean isValid(String url) {
        return !TextUtils.isEmpty(url) && (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url));
    }

    /**
     * Colour int of "#RRGGBB"; black when the text is not a colour.
     */
    public int getColorResource(String colorHex) {
        // Any failure, including null text, gives black.
        try {
            return Color.parseColor(colorHex);
        } catch (Exception e) {
            return Color.BLACK;
        }
    }
}

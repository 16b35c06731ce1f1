/*
 * Keeps one lazily created Tools, built by the holder class on the first getInstance call. Its
 * public listener is filled by setUZModuleListener only while it is still null, so the first
 * non-null listener passed in stays.
 */
package com.jalnorio.webkit.wtythreevideokit.util;

import com.jalnorio.wtyvideoplayerkit.quantity.UZModuleListener;

public class Tools {

    public UZModuleListener listener;

    private Tools() {

    }

    public static final Tools getInstance() {
        return ToolsHolder.INSTANCE;
    }

    private static class ToolsHolder {
        private static final Tools INSTANCE = new Tools();
    }

    public void setUZModuleListener(UZModuleListener uzModuleListener){
        if (listener == null){
            this.listener = uzModuleListener;
        }
    }
}

/*
 * Lazily created singleton holding public listener fields that different parts of the kit set and
 * read. Each setter just replaces the previous reference, so there is one holder per role, and an
 * old reference stays until it is replaced.
 */
package com.jalnorio.wtyvideoplayerkit.utils;

import android.text.TextUtils;

import com.jalnorio.wtyvideoplayerkit.audioplayer.MusicCallbackToView;
import com.jalnorio.wtyvideoplayerkit.audioplayer.OnMusicListener;
import com.jalnorio.wtyvideoplayerkit.quantity.UZModuleListener;

/**
 * Process-wide hub of the video player kit: the module listener, the audio service's command
 * listener and the two views that show the audio state (mini bar and audio page).
 */
public class Tools {

    private static Tools instance;

    /**
     * These fields are public and read directly. Nothing here clears them, so an owner that goes
     * away has to pass null to drop its reference.
     */
    public UZModuleListener listener;
    public OnMusicListener musicListener;
    public MusicCallbackToView musicCallbackToView;
    public MusicCallbackToView musicCallbackToFragment;

    public static synchronized Tools getInstance() {
        if (instance == null) {
            instance = new Tools();
        }
        return instance;
    }

    public void setUZModuleListener(UZModuleListener listener) {
        this.listener = listener;
    }

    public void setOnMusicListener(OnMusicListener musicListener) {
        this.musicListener = musicListener;
    }

    public void setMusicCallViewListener(MusicCallbackToView callback) {
        this.musicCallbackToView = callback;
    }

    public void setMusicCallFragmentListener(MusicCallbackToView callback) {
        this.musicCallbackToFragment = callback;
    }

    /**
     * Only http and https addresses are loaded into the web views.
     */
    public boolean isValid(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }
}

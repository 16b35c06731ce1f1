/*
 * Single-method callback where the enum tag names the event and the Bundle carries its data under
 * keys chosen by the sender.
 */
package com.jalnorio.wtyvideoplayerkit.audioplayer;

import android.os.Bundle;

/**
 * State reported by the audio service to the mini bar and to the audio page.
 */
public interface MusicCallbackToView {

    enum MusicPlayState {
        Prepared, Playing, Paused, Playhc, Completed, Stoped, UpdateSeekbar
    }

    void changedState(MusicPlayState tag, Bundle bundle);
}

/*
 * Same tag-plus-Bundle shape as MusicCallbackToView but with its own MusicPlayState enum, so the
 * two enums are distinct types and cannot be mixed.
 */
package com.jalnorio.wtyvideoplayerkit.audioplayer;

import android.os.Bundle;

/**
 * Commands sent to the audio service (Tools.musicListener).
 */
public interface OnMusicListener {

    enum MusicPlayState {
        Seekbar, Preparing, Playing, Paused, Previous, Next, Forward, Rewind, Speed, PrepareError, Stop
    }

    void changedState(MusicPlayState tag, Bundle bundle);
}

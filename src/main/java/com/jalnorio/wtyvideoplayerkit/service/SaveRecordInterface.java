/*
 * Mirrors the SeekBar listener's touch-start, touch-stop and progress-change events, each also
 * passing the media duration.
 */
package com.jalnorio.wtyvideoplayerkit.service;

import android.widget.SeekBar;

/**
 * Seek bar events a player hands to the screen that keeps the learn records.
 */
public interface SaveRecordInterface {

    void trackSeekBar(SeekBar seekBar, long duration);

    void afterTrackSeekbar(SeekBar seekBar, long duration);

    void progressChanged(SeekBar seekBar, long duration, boolean fromUser);
}

/*
 * Overrides only mapPosition of its base class, reading seekBase and the rate from the player on
 * every call.
 */
package com.jalnorio.mediaplayer;

import android.os.Looper;

/**
 * Text renderer for the subtitle track. Samples of the media tracks carry timestamps stretched by
 * the playback rate (PlaybackSampleSource.toPlaybackTime), so the player clock is mapped back to
 * media time, as getCurrentPosition does, before the cue is chosen.
 */
class SubtitleTrackRenderer extends com.a.a.a.c.g {
    final JalnorioMediaPlayerImpl player;

    SubtitleTrackRenderer(JalnorioMediaPlayerImpl player, com.a.a.a.t source, com.a.a.a.c.f output, Looper looper) {
        super(source, output, looper);
        this.player = player;
    }

    @Override
    protected long mapPosition(long positionUs) {
        long seekBaseUs = player.seekBase * 1000L;
        // Example: seekBase 10000 ms, position 16 s, rate 2.0: (16000000 - 10000000) * 2 +
        // 10000000 = 22000000 µs.
        return (long) ((positionUs - seekBaseUs) * player.getPlayBackRate() + seekBaseUs);
    }
}

/*
 * Stands in for VideoView's playback while keeping SurfaceViewShadow's surface behaviour, so tests
 * can drive a video view without a real decoder. setVideoPath resets everything, prepared() sets
 * the duration and fires the prepared listener, and start/pause/seekTo keep a stored position plus
 * the uptime at which the clock last started. While playing, the position is worked out from that
 * clock, and one posted runnable fires completed() when the remaining time runs out.
 */
package com.jalnorio.wtyvideoplayerkit;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.VideoView;

import com.jalnorio.mediaplayer.SurfaceViewShadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * VideoView beside SurfaceViewShadow (Robolectric's own VideoView shadow can't sit under it): keeps the path, the
 * listeners, the play state and the position the calls set; {@link #prepared(int)} is the renderer reporting the
 * file ready. While playing, the position follows the looper clock up to the duration, then it completes.
 */
@Implements(VideoView.class)
public class VideoViewShadow extends SurfaceViewShadow {
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private String path;
    private boolean playing;
    private int position;
    /**
     * -1 means not prepared yet; while it is not positive, start() posts no end and
     * getCurrentPosition returns the stored position unchanged.
     */
    private int duration = -1;
    private long since;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance is kept so every removeCallbacks(end) cancels exactly the completion
     * that was posted.
     */
    private final Runnable end = this::completed;

    /** The renderer has read the file: duration ms, then the prepared listener. */
    public void prepared(int durationMs) {
        duration = durationMs;
        preparedListener.onPrepared(null);
    }

    public void completed() {
        handler.removeCallbacks(end);
        playing = false;
        // The position is pinned to the duration, so a later start() sees the end and plays again
        // from 0.
        position = duration;
        completionListener.onCompletion(null);
    }

    public String getVideoPath() {
        return path;
    }

    @Implementation
    protected void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    @Implementation
    protected void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        completionListener = l;
    }

    @Implementation
    protected void setOnErrorListener(MediaPlayer.OnErrorListener l) {
    }

    @Implementation
    protected void setVideoPath(String path) {
        handler.removeCallbacks(end);
        this.path = path;
        playing = false;
        position = 0;
        duration = -1;
    }

    @Implementation
    protected void start() {
        // The current position is read before playing is set, so a running clock is folded into
        // position; e.g. duration 5000 and position 5000 restarts at 0, while position 2000 stays
        // at 2000.
        position = duration > 0 && getCurrentPosition() >= duration ? 0 : getCurrentPosition(); // over after the end
        since = SystemClock.uptimeMillis();
        playing = true;
        handler.removeCallbacks(end);
        if (duration > 0) {
            // Only the time left is waited out; e.g. duration 5000 from position 2000 fires
            // completed() after 3000 ms on the main looper.
            handler.postDelayed(end, duration - position);
        }
    }

    @Implementation
    protected void pause() {
        // The elapsed time is frozen into position before playing goes false; after that,
        // getCurrentPosition stops counting.
        position = getCurrentPosition();
        handler.removeCallbacks(end);
        playing = false;
    }

    @Implementation
    protected void stopPlayback() {
        handler.removeCallbacks(end);
        playing = false;
        path = null;
    }

    @Implementation
    protected void suspend() {
    }

    @Implementation
    protected void resume() {
    }

    @Implementation
    protected boolean isPlaying() {
        return playing;
    }

    @Implementation
    protected void seekTo(int msec) {
        position = msec;
        // The clock restarts at msec, so elapsed time counts from the seek point.
        since = SystemClock.uptimeMillis();
        if (playing) {
            // Restarting reposts the end for the new remaining time.
            start();
        }
    }

    @Implementation
    protected int getCurrentPosition() {
        // Stored position plus uptime since start, capped at the duration; e.g. position 1000
        // started 500 ms ago with duration 5000 gives 1500, and 6000 ms later gives 5000.
        return playing && duration > 0 ? (int) Math.min(duration, position + SystemClock.uptimeMillis() - since) : position;
    }

    @Implementation
    protected int getDuration() {
        return duration;
    }
}

package com.jalnorio.wtyvideoplayerkit;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.jalnorio.mediaplayer.SurfaceViewShadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * VideoView beside SurfaceViewShadow (Robolectric's own VideoView shadow can't sit under it): keeps the path, the
 * listeners, the play state and the position the calls set; {@link #prepared(int)} is the renderer reporting the
 * file ready.
 */
@Implements(VideoView.class)
public class VideoViewShadow extends SurfaceViewShadow {
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private String path;
    private boolean playing;
    private int position;
    private int duration = -1;

    /** The renderer has read the file: duration ms, then the prepared listener. */
    public void prepared(int durationMs) {
        duration = durationMs;
        preparedListener.onPrepared(null);
    }

    public void completed() {
        playing = false;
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
        this.path = path;
        playing = false;
        position = 0;
    }

    @Implementation
    protected void start() {
        playing = true;
    }

    @Implementation
    protected void pause() {
        playing = false;
    }

    @Implementation
    protected void stopPlayback() {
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
    }

    @Implementation
    protected int getCurrentPosition() {
        return position;
    }

    @Implementation
    protected int getDuration() {
        return duration;
    }
}

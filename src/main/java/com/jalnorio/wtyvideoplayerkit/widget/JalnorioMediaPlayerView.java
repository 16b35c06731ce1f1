/*
 * Abstract contract that every playback back end implements, so a fragment can switch back ends
 * without changing its calls. Each back end reports through the listener stored by
 * setPlayerViewListener, which may be null, so implementations check it before every callback.
 * Calls that mean nothing for a given back end are still abstract, and that subclass leaves them
 * empty, as the mp4 one does for quality, subtitle and server calls.
 */
package com.jalnorio.wtyvideoplayerkit.widget;

import android.app.Activity;
import android.view.SurfaceView;
import android.widget.TextView;

/**
 * One player back end (mp4 VideoView, json segments, Aliyun, image) as the player fragments drive it:
 * the same control calls for each, and its state changes reported to mPlayerViewListener.
 */
public abstract class JalnorioMediaPlayerView {

    /**
     * Null until setPlayerViewListener is called; subclasses guard each callback against that.
     */
    protected JalnorioMediaPlayerViewListener mPlayerViewListener;
    protected Activity mActivity;

    public JalnorioMediaPlayerView() {
    }

    /**
     * The no-argument constructor leaves mActivity null.
     */
    public JalnorioMediaPlayerView(Activity activity) {
        this.mActivity = activity;
    }

    public void setPlayerViewListener(JalnorioMediaPlayerViewListener listener) {
        this.mPlayerViewListener = listener;
    }

    /**
     * False for a back end that shows no video (the image view).
     */
    public boolean isVideoType() {
        return true;
    }

    public abstract void release();

    public abstract void suspend();

    public abstract void resume();

    /**
     * Milliseconds, as passed to VideoView.seekTo by the mp4 back end.
     */
    public abstract void seekTo(int msec);

    public abstract void pause();

    public abstract void start();

    public abstract void stop();

    /**
     * Milliseconds for the mp4 back end, which returns VideoView's value of -1 before the source
     * is prepared.
     */
    public abstract int getDuration();

    public abstract int getCurrentPosition();

    public abstract boolean isPlaying();

    public abstract void setFormat(int format);

    public abstract void setZOrderOnTop(boolean onTop);

    public abstract void setZOrderMediaOverlay(boolean overlay);

    /**
     * The mp4 back end ignores subtitleUrl, and its CLEAR_URL marker stops playback instead of
     * loading.
     */
    public abstract void setVideoPath(String url, String subtitleUrl);

    public abstract void setType(String type);

    public abstract String[] getQualityLevels();

    public abstract void setCurrentQuality(int quality, boolean playInBackground);

    public abstract int getCurrentQuality();

    public abstract void setPlayBackRate(double rate);

    public abstract void setAliCurrentQuality(String url, int currentPosition);

    public abstract void setPlayState(int playState);

    /**
     * Seconds as text. The mp4 back end applies it at the next prepare and then clears it.
     */
    public abstract void setSeekTime(String seekTime);

    public abstract SurfaceView getCurrentView();

    public abstract void setSurfaceViewSize(boolean needChange, int width, int height);

    public abstract void setTV_Sub(TextView tvSub);

    public abstract void setServers(String[] servers);

    public abstract void seekImageTime(int time);

    /**
     * Player state as the fragments show it.
     */
    public interface JalnorioMediaPlayerViewListener {
        void onPrepared();

        void onBuffering();

        void onBufferComplete();

        void onPlaying();

        void onPause();

        void onCompletion();

        void onError();

        void onSeekComplete();
    }
}

/*
 * Declares the player contract and its only factory. Factory.newInstance always builds a
 * JalnorioMediaPlayerImpl with the fixed values 1000 and 5000. Callers follow progress through
 * Listener callbacks and by polling getPlaybackState, the position getters and getDownloadSpeed.
 */
package com.jalnorio.mediaplayer;

import android.content.Context;
import android.view.SurfaceHolder;

import java.util.Map;

/**
 * Player of segmented FLV videos (a segment manifest JSON online, or a finished segment download
 * offline). Listener calls arrive on the main looper.
 */
public interface JalnorioMediaPlayer {

    interface Listener {
        void onPlaybackStateChange(JalnorioMediaPlayer player);

        void onVideoSizeChanged(JalnorioMediaPlayer player);

        void onSubtitle(JalnorioMediaPlayer player, String text);
    }

    enum PlayerState {
        Idle,
        Preparing,
        PreparingPaused,
        Prepared,
        PrepareError,
        Buffering,
        BufferingPaused,
        PLAYING,
        Paused,
        PlaybackCompleted
    }

    class Factory {
        /**
         * Fixed for every player the factory makes; no overload takes other values.
         */
        static final int MIN_BUFFER_MS = 1000;
        static final int MIN_REBUFFER_MS = 5000;

        public static JalnorioMediaPlayer newInstance(Context context) {
            return new JalnorioMediaPlayerImpl(context, MIN_BUFFER_MS, MIN_REBUFFER_MS);
        }
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    void setDataSource(String path);

    void setDataSource(JalnorioSegDownloadTaskRunner task);

    /**
     * Returns Object because either setDataSource overload, a String path or a segment runner, may
     * have been used.
     */
    Object getDataSource();

    void setSubtitle(String subtitle);

    void setSearchServers(String[] searchServers);

    void setServers(String[] servers);

    void setScreenOnWhilePlaying(boolean screenOn);

    void setDisplay(SurfaceHolder surfaceHolder);

    void start();

    void prepareAsync();

    long getDuration();

    boolean isPlaying();

    int getBufferPercentage();

    long getBufferedPosition();

    long getCurrentPosition();

    int getAudioSessionId();

    PlayerState getPlaybackState();

    String[] getQualityLevels();

    int getCurrentQuality();

    void setCurrentQuality(int level);

    void setCurrentQuality(int level, boolean setAsDefault);

    int getVideoHeight();

    int getVideoWidth();

    double getPlayBackRate();

    void setPlayBackRate(double rate);

    long getDownloadSpeed();

    void pause();

    void seekTo(long msec);

    void stop();

    void setAllowNetworkLoading(boolean flag);

    boolean istAllowNetworkLoading();

    void release();

    Map<String, String> getCustomHttpArgsMap();
}

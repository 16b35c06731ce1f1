/*
 * Adapts a VideoView to the back-end contract. The constructor routes the VideoView's prepared,
 * completion, error and info callbacks to the listener, and control calls go straight to the
 * VideoView. The MediaPlayer behind the view is reachable only after prepare, so it is captured in
 * onPrepared and cleared whenever the source stops or changes. The speed and a pending seek time
 * wait in fields until a MediaPlayer exists, so setPlayBackRate and setSeekTime may be called
 * before or after setVideoPath.
 */
package com.jalnorio.wtyvideoplayerkit.widget;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * mp4 back end: plays a file or http(s) address in the given VideoView. No qualities, no subtitles.
 */
public class JalnorioMp4PlayerView extends JalnorioMediaPlayerView {

    /**
     * setVideoPath with this marker stops the view and drops its source.
     */
    public static final String CLEAR_URL = "CLEAR_URL";

    private final VideoView mVideoView;
    /**
     * Set only in onPrepared and cleared by stop, release and every new path, so applyRate does
     * nothing between a new source and its prepare.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Kept across sources and applied again on each prepare.
     */
    private double mPlayBackRate = 1.0;
    private int mPlayState;
    /** The resume point in seconds, gone to once the next path is prepared. */
    private String mSeekTime;

    public JalnorioMp4PlayerView(Activity activity, VideoView videoView) {
        super(activity);
        this.mVideoView = videoView;
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The MediaPlayer created by the VideoView, which this class can reach only
                // through this callback.
                mMediaPlayer = mp;
                if (mp != null) {
                    // Each new source gets a new MediaPlayer, so the seek-complete listener is
                    // attached again on every prepare.
                    mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            if (mPlayerViewListener != null) {
                                mPlayerViewListener.onSeekComplete();
                            }
                        }
                    });
                }
                // The rate is applied before the resume seek and before onPrepared, so the
                // listener already sees the chosen speed.
                applyRate();
                if (!TextUtils.isEmpty(mSeekTime)) {
                    // Seconds are turned into milliseconds: "12.5" gives 12500. A non-numeric
                    // string throws NumberFormatException inside this callback. The value is
                    // cleared so that the next source starts from its beginning unless a new seek
                    // time is set.
                    mVideoView.seekTo((int) (Double.parseDouble(mSeekTime) * 1000));
                    mSeekTime = null;
                }
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onPrepared();
                }
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onCompletion();
                }
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onError();
                }
                // Returning true marks the error as handled, so VideoView shows no error dialog
                // and does not go on to the completion listener.
                return true;
            }
        });
        mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (mPlayerViewListener == null) {
                    return false;
                }
                // Only buffering start and end are forwarded; other info codes reach no callback.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    mPlayerViewListener.onBuffering();
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    mPlayerViewListener.onBufferComplete();
                }
                return false;
            }
        });
    }

    private void applyRate() {
        // setPlaybackParams needs API 23. A zero or negative rate is not applied, and the previous
        // speed stays.
        if (mMediaPlayer != null && Build.VERSION.SDK_INT >= 23 && mPlayBackRate > 0) {
            try {
                boolean wasPlaying = mMediaPlayer.isPlaying();
                PlaybackParams params = mMediaPlayer.getPlaybackParams();
                mMediaPlayer.setPlaybackParams(params.setSpeed((float) mPlayBackRate));
                // Setting a non-zero speed starts playback, so a player that was paused is paused
                // again.
                if (!wasPlaying) {
                    mMediaPlayer.pause();
                }
            } catch (Exception e) {
                // An illegal state or an unsupported speed is printed and swallowed; the stored
                // rate is tried again at the next prepare.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setVideoPath(String url, String subtitleUrl) {
        // Only the exact marker text stops playback. Clearing the MediaPlayer keeps applyRate away
        // from the stopped player.
        if (CLEAR_URL.equals(url)) {
            mVideoView.stopPlayback();
            mMediaPlayer = null;
            return;
        }
        // Dropped before switching, so a rate change during loading waits for onPrepared instead
        // of reaching the old player.
        mMediaPlayer = null;
        mVideoView.setVideoPath(url);
        if (mPlayerViewListener != null) {
            // onBuffering is reported at once, and the wait ends with onPrepared, not
            // onBufferComplete.
            mPlayerViewListener.onBuffering();
        }
    }

    @Override
    public void release() {
        mVideoView.stopPlayback();
        mMediaPlayer = null;
    }

    @Override
    public void suspend() {
        mVideoView.suspend();
    }

    @Override
    public void resume() {
        mVideoView.resume();
    }

    @Override
    public void seekTo(int msec) {
        mVideoView.seekTo(msec);
    }

    @Override
    public void pause() {
        // onPause is reported even when the view was already paused.
        mVideoView.pause();
        if (mPlayerViewListener != null) {
            mPlayerViewListener.onPause();
        }
    }

    @Override
    public void start() {
        // onPlaying reports the change to playing, as the JSON back end does: the split-screen fragments start
        // their bound player on it, and that player's start must not report it back again.
        boolean wasPlaying = mVideoView.isPlaying();
        // Before prepare, VideoView only records the intent to play and isPlaying stays false.
        // Playback then starts after prepare, but no onPlaying is sent for it.
        mVideoView.start();
        if (!wasPlaying && mVideoView.isPlaying() && mPlayerViewListener != null) {
            mPlayerViewListener.onPlaying();
        }
    }

    @Override
    public void stop() {
        // Same as release: the view drops its source, and only a new setVideoPath plays again.
        mVideoView.stopPlayback();
        mMediaPlayer = null;
    }

    @Override
    public int getDuration() {
        return mVideoView.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        // VideoView returns 0 before the source is prepared.
        return mVideoView.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    @Override
    public void setFormat(int format) {
        mVideoView.getHolder().setFormat(format);
    }

    @Override
    public void setZOrderOnTop(boolean onTop) {
        mVideoView.setZOrderOnTop(onTop);
    }

    @Override
    public void setZOrderMediaOverlay(boolean overlay) {
        mVideoView.setZOrderMediaOverlay(overlay);
    }

    @Override
    public void setType(String type) {
    }

    @Override
    public String[] getQualityLevels() {
        // An empty array, never null, so callers can read its length without a check.
        return new String[0];
    }

    @Override
    public void setCurrentQuality(int quality, boolean playInBackground) {
    }

    @Override
    public int getCurrentQuality() {
        return 0;
    }

    @Override
    public void setPlayBackRate(double rate) {
        // Stored even when no player exists yet; applyRate then does nothing, and onPrepared
        // applies the rate later.
        mPlayBackRate = rate;
        applyRate();
    }

    @Override
    public void setAliCurrentQuality(String url, int currentPosition) {
    }

    @Override
    public void setPlayState(int playState) {
        mPlayState = playState;
    }

    @Override
    public void setSeekTime(String seekTime) {
        // Takes effect only at the next onPrepared, so a value set after prepare waits for the
        // next source.
        mSeekTime = seekTime;
    }

    @Override
    public SurfaceView getCurrentView() {
        // The VideoView itself, which is a SurfaceView.
        return mVideoView;
    }

    @Override
    public void setSurfaceViewSize(boolean needChange, int width, int height) {
    }

    @Override
    public void setTV_Sub(TextView tvSub) {
    }

    @Override
    public void setServers(String[] servers) {
    }

    @Override
    public void seekImageTime(int time) {
    }
}

/*
 * Plays a local file or http(s) URL in a VideoView under a control bar. The prepared flag gates
 * every playback call. Calls made before preparation are turned into intent: start and pause set
 * autoStart, seekTo sets pendingSeek, and onPrepared then applies them. While playing,
 * progressTask redraws the seek bar and times once a second, and seek bar drags are reported to
 * SaveRecordInterface. Prepare, play, pause, completion and error reach the host through
 * StateListener.
 */
package com.jalnorio.wtyvideoplayerkit.mediaplayer;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalnorio.mediaplayer.JalnorioMediaPlayerFragment;
import com.jalnorio.wtyvideoplayerkit.R;
import com.jalnorio.wtyvideoplayerkit.service.SaveRecordInterface;
import com.jalnorio.wtyvideoplayerkit.widget.JalnorioMediaUtil;

/**
 * mp4 player fragment (a VideoView with a control bar), the counterpart of the json fragment in
 * JalnorioVideoView. Reports its state to a StateListener.
 */
public class JalnorioMediaPlayerMP4Fragment extends Fragment {
    /**
     * Milliseconds the control bar stays up after showMediaController.
     */
    private static final int SHOW_TIMEOUT = 3000;

    protected FrameLayout mRootView;
    protected VideoView mVideoView;
    protected ImageButton mPlayPauseButton;
    protected ImageButton mFullScreen;
    protected SeekBar mProgress;
    protected TextView mCurrentTime;
    protected TextView mEndTime;
    protected View mMediaControllerView;
    protected View mLoadingView;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Reuses the library fragment's handler type, so one host object can serve both fragments;
     * with no handler the full-screen button is hidden.
     */
    private JalnorioMediaPlayerFragment.FullScreenHandler mFullScreenHandler;
    private StateListener stateListener;
    private NoWifiCallBack noWifiCallBack;
    private SaveRecordInterface saveRecordInterface;
    private boolean autoStart = true;
    /**
     * False until the VideoView reports prepared and again after stop; while false, position and
     * duration read 0 and start or pause only record intent.
     */
    private boolean prepared;
    private boolean dragging;
    /**
     * Milliseconds to seek to once prepared; applied only when greater than 0, then cleared.
     */
    private int pendingSeek;
    private String videoPath;

    public interface NoWifiCallBack {
        void nowifi();
    }

    /**
     * Player state for the hosting view.
     */
    public interface StateListener {
        void onPrepared();

        void onPlay();

        void onPause();

        void onCompletion(long position, long duration);

        void onError();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (FrameLayout) inflater.inflate(R.layout.mo_wtyvideoplayerkit_mp4_fragment_layout, container, false);
        initViews();
        return mRootView;
    }

    protected void initViews() {
        mVideoView = (VideoView) mRootView.findViewById(R.id.mp4_surface_view);
        mLoadingView = mRootView.findViewById(R.id.loadingView);
        mMediaControllerView = mRootView.findViewById(R.id.mediacontroller);
        mPlayPauseButton = (ImageButton) mRootView.findViewById(R.id.mediacontroller_play_pause);
        mFullScreen = (ImageButton) mRootView.findViewById(R.id.mediacontroller_fullscreen);
        mProgress = (SeekBar) mRootView.findViewById(R.id.mediacontroller_seekbar);
        mCurrentTime = (TextView) mRootView.findViewById(R.id.mediacontroller_time_current);
        mEndTime = (TextView) mRootView.findViewById(R.id.mediacontroller_time_total);
        mProgress.setMax(1000);
        mProgress.setOnSeekBarChangeListener(seekListener);

        // Order matters: the pending seek is applied before the listener is told and before
        // autoStart calls start, so playback begins at the requested point.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                mLoadingView.setVisibility(View.GONE);
                if (pendingSeek > 0) {
                    mVideoView.seekTo(pendingSeek);
                    pendingSeek = 0;
                }
                if (stateListener != null) {
                    stateListener.onPrepared();
                }
                // autoStart may have been changed by start or pause calls made before preparation
                // finished.
                if (autoStart) {
                    start();
                }
                updateProgress();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                updatePausePlay();
                if (stateListener != null) {
                    // Position and duration are read here while prepared is still true, so they
                    // are the real values, not 0.
                    stateListener.onCompletion(getCurrentPosition(), getDuration());
                }
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mLoadingView.setVisibility(View.GONE);
                if (stateListener != null) {
                    stateListener.onError();
                }
                // Returning true marks the error as handled, so MediaPlayer does not go on to the
                // completion listener and the host hears only onError.
                return true;
            }
        });
        mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                }
                showMediaController();
            }
        });
        mFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFullScreenHandler != null) {
                    mFullScreenHandler.toggleFullScreen();
                }
            }
        });
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mMediaControllerView.getVisibility() == View.VISIBLE) {
                        hideMediaController();
                    } else {
                        showMediaController();
                    }
                }
                return true;
            }
        });
        updateFullScreen();
        updatePausePlay();
    }

    /**
     * Loads a file path or http(s) address; seekMs is applied once it is prepared.
     */
    public void setVideoPath(String path, int seekMs) {
        // Ignored until onCreateView has run, so it must be called after the view exists. Example:
        // seekMs 90000 is stored and applied in onPrepared; 0 starts at the beginning.
        if (TextUtils.isEmpty(path) || mVideoView == null) {
            return;
        }
        videoPath = path;
        prepared = false;
        pendingSeek = seekMs;
        mLoadingView.setVisibility(View.VISIBLE);
        mVideoView.setVideoPath(path);
        updatePausePlay();
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    /**
     * Plays now when prepared, else as soon as it is.
     */
    public void start() {
        if (mVideoView == null) {
            return;
        }
        // Before preparation this only sets autoStart; onPrepared then calls start again, which
        // passes this check.
        if (!prepared) {
            autoStart = true;
            return;
        }
        // Off Wi-Fi the callback is only told; playback still starts.
        if (noWifiCallBack != null && !isWifi()) {
            noWifiCallBack.nowifi();
        }
        mVideoView.start();
        updatePausePlay();
        // Removing first keeps a single progress loop, however often start is called.
        mHandler.removeCallbacks(progressTask);
        mHandler.post(progressTask);
        if (stateListener != null) {
            stateListener.onPlay();
        }
    }

    public void pause() {
        if (mVideoView == null) {
            return;
        }
        // Before preparation this cancels auto-start, so the video waits paused once it is
        // prepared.
        if (!prepared) {
            autoStart = false;
            return;
        }
        // onPause is reported only when playback was actually running, so pausing a paused video
        // stays silent.
        boolean wasPlaying = mVideoView.isPlaying();
        mVideoView.pause();
        updatePausePlay();
        if (wasPlaying && stateListener != null) {
            stateListener.onPause();
        }
    }

    /**
     * autoStart and pendingSeek are left as they are, so a later setVideoPath still honours them
     * unless it passes a new seek.
     */
    public void stop() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        prepared = false;
        videoPath = null;
        mHandler.removeCallbacks(progressTask);
        updatePausePlay();
    }

    public void seekTo(int msec) {
        if (mVideoView == null) {
            return;
        }
        // A seek made before preparation replaces the pending one and is applied in onPrepared;
        // values of 0 or less are then dropped.
        if (prepared) {
            mVideoView.seekTo(msec);
            updateProgress();
        } else {
            pendingSeek = msec;
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPlaying() {
        return mVideoView != null && prepared && mVideoView.isPlaying();
    }

    public int getCurrentPosition() {
        return mVideoView != null && prepared ? mVideoView.getCurrentPosition() : 0;
    }

    public int getDuration() {
        if (mVideoView == null || !prepared) {
            return 0;
        }
        // Negative durations, such as an unknown length, become 0 so updateProgress leaves the bar
        // alone.
        return Math.max(mVideoView.getDuration(), 0);
    }

    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    public void setNoWifiCallBack(NoWifiCallBack callBack) {
        this.noWifiCallBack = callBack;
    }

    public void setSaveRecordInterface(SaveRecordInterface recordInterface) {
        this.saveRecordInterface = recordInterface;
    }

    public void setFullScreenHandler(JalnorioMediaPlayerFragment.FullScreenHandler handler) {
        this.mFullScreenHandler = handler;
        updateFullScreen();
    }

    public void updateFullScreen() {
        if (mFullScreen == null) {
            return;
        }
        if (mFullScreenHandler == null) {
            mFullScreen.setVisibility(View.GONE);
            return;
        }
        mFullScreen.setVisibility(View.VISIBLE);
        mFullScreen.setImageResource(mFullScreenHandler.isFullScreen() ? R.mipmap.restore : R.mipmap.fullscreen);
    }

    public void hideMediaController() {
        if (mMediaControllerView != null) {
            mMediaControllerView.setVisibility(View.GONE);
        }
    }

    public void showMediaController() {
        if (mMediaControllerView == null) {
            return;
        }
        mMediaControllerView.setVisibility(View.VISIBLE);
        updatePausePlay();
        updateProgress();
        mHandler.removeCallbacks(fadeOut);
        mHandler.postDelayed(fadeOut, SHOW_TIMEOUT);
    }

    protected void updatePausePlay() {
        if (mPlayPauseButton != null) {
            mPlayPauseButton.setImageResource(isPlaying() ? R.drawable.pause_new : R.drawable.play_new);
        }
    }

    private boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Example: position 45000 of 180000 gives 1000 * 45000 / 180000 = 250. A zero duration leaves
     * the bar but still writes both labels.
     */
    private void updateProgress() {
        if (mProgress == null || dragging) {
            return;
        }
        long duration = getDuration();
        long position = getCurrentPosition();
        if (duration > 0) {
            mProgress.setProgress((int) (1000L * position / duration));
        }
        mCurrentTime.setText(JalnorioMediaUtil.stringForTime(position));
        mEndTime.setText(JalnorioMediaUtil.stringForTime(duration));
    }

    /**
     * Re-posts itself every 1000 ms only while playing, so it stops on pause, completion or stop
     * and is restarted by start.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (isPlaying()) {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    private final Runnable fadeOut = new Runnable() {
        @Override
        public void run() {
            hideMediaController();
        }
    };

    /**
     * Same per-mille mapping as the progress code; the seek happens on release, and
     * SaveRecordInterface sees each step with the duration.
     */
    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            dragging = true;
            mHandler.removeCallbacks(fadeOut);
            if (saveRecordInterface != null) {
                saveRecordInterface.trackSeekBar(bar, getDuration());
            }
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            long duration = getDuration();
            if (fromUser) {
                // Preview only, e.g. duration 180000 and progress 500 show 90000 ms.
                mCurrentTime.setText(JalnorioMediaUtil.stringForTime(duration * progress / 1000L));
            }
            if (saveRecordInterface != null) {
                saveRecordInterface.progressChanged(bar, duration, fromUser);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            dragging = false;
            long duration = getDuration();
            // Goes through seekTo, so a release before preparation becomes a pending seek; the bar
            // is then shown and its fade timer restarted.
            seekTo((int) (duration * bar.getProgress() / 1000L));
            if (saveRecordInterface != null) {
                saveRecordInterface.afterTrackSeekbar(bar, duration);
            }
            showMediaController();
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateFullScreen();
    }

    @Override
    public void onDestroy() {
        // Both runnables are cancelled first so none touches the VideoView after playback is
        // stopped.
        mHandler.removeCallbacks(progressTask);
        mHandler.removeCallbacks(fadeOut);
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        super.onDestroy();
    }
}

/*
 * Hosts a JalnorioMediaPlayer in a fragment and drives its on-screen controls. onCreate creates
 * the player, handler and network receiver, onCreateView inflates the layout and wires the views
 * through initViews, and onDestroy unregisters the receiver and releases the player. Player
 * callbacks for state, video size and subtitle update the loading, error, background, quality and
 * play/pause views. PlayerHandler runs timed messages that refresh progress each second, refresh
 * the buffering speed and hide the controller after a timeout. Connectivity broadcasts and the
 * cellular-access flag decide whether the player may load from the network, and onPause/onResume
 * pause and restart playback through the shared mPaused flag.
 */
package com.jalnorio.mediaplayer;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalnorio.download.DownloadState;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

/**
 * Implements OnLayoutChangeListener so any resize of the root view re-fits the surface, and the
 * player Listener so state, size and subtitle changes reach the views.
 */
public class JalnorioMediaPlayerFragment extends Fragment implements View.OnLayoutChangeListener, JalnorioMediaPlayer.Listener {
    protected FrameLayout mRootView;
    protected TextView mSubtitle;
    protected TextView mEndTime, mCurrentTime;
    protected TextView mSeekInfo;
    /**
     * True while the user holds the seek bar; setProgress skips all updates while it is set so the
     * thumb is not pulled back to the playback position, and SHOW_PROGRESS stops rescheduling
     * itself.
     */
    protected boolean mDragging;
    protected ImageButton mPlayPauseButton;
    protected ImageButton mFullScreen;
    protected TextView mDownloadSpeed;
    protected Button mQualityLevel;
    protected ProgressBar mProgress;
    protected TextView mPrepareFailed;
    protected TextView mNetworkInfoView;
    protected View mMediaControllerView, mLoadingView, mBackGroundView;
    protected SurfaceView mSurfaceView;
    /**
     * Writes into mFormatBuilder; stringForTime clears that builder before each format so results
     * do not pile up.
     */
    protected Formatter mFormatter;
    protected StringBuilder mFormatBuilder;
    protected JalnorioMediaPlayer mPlayer;
    protected PlayerHandler mHandler;
    /**
     * When true, onPlaybackStateChange starts the player as soon as it reaches Prepared; false
     * leaves it prepared but not started.
     */
    protected boolean mPlayWhenReady = true;
    /**
     * Set only when updatePausedOrPlay paused a playing player because the fragment was paused;
     * the next unpaused call clears it and starts playback again.
     */
    protected boolean should_start_when_resume = false;

    protected boolean pausePlayWhenOnPaused = true;
    /**
     * Tracks the fragment lifecycle: true between onPause and onResume.
     */
    protected boolean mPaused = false;


    protected ConnectivityManager mConnectivityManager;
    /**
     * Last active network from the ConnectivityManager, null when there is none; re-read on every
     * connectivity broadcast.
     */
    protected NetworkInfo mNetworkInfo;
    /**
     * Defaults to false, so unless changed only a WIFI network lets the player load.
     */
    protected boolean allowsCellularAccess;

    /**
     * Integer division keeps two decimals: 1234567 gives 100*1234567/1000/1000 = 123, then
     * 1.23MB/s; 1500 gives 1.5KB/s; exactly 1000 is not above the threshold and stays 1000B/s.
     */
    public static String getSpeedStr(long speed) {
        if (speed > 1000 * 1000)
            return 100 * speed / 1000 / 1000 / 100.0 + "MB/s";
        if (speed > 1000)
            return 100 * speed / 1000 / 100.0 + "KB/s";
        return speed + "B/s";
    }

    /**
     * Loading is allowed only with an active network that is WIFI or when cellular access is
     * allowed; no active network always disallows it. The warning view is refreshed even when
     * there is no player.
     */
    protected void updateShouldAllowNetworkLoading() {
        if (mPlayer != null) {
            if (mNetworkInfo != null && (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI || allowsCellularAccess)) {
                mPlayer.setAllowNetworkLoading(true);
            } else {
                mPlayer.setAllowNetworkLoading(false);
            }
        }
        updateNetworkInfoView();
    }

    /**
     * Requires mConnectivityManager, which onCreate sets just before its first call.
     */
    void updateNetworkState() {
        mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        updateShouldAllowNetworkLoading();
    }

    public boolean getAllowsCellularAccess() {
        return allowsCellularAccess;
    }

    /**
     * Reapplies the loading rule and the warning at once, so a change takes effect without waiting
     * for a connectivity broadcast.
     */
    public void setAllowsCellularAccess(boolean value) {
        allowsCellularAccess = value;
        updateShouldAllowNetworkLoading();
    }

    public boolean isPausePlayWhenOnPaused() {
        return pausePlayWhenOnPaused;
    }

    /**
     * @param pausePlayWhenOnPaused 如果设置为true，当app onPause时，会自动暂停播放。onResume时，会自动播放
     */
    public void setPausePlayWhenOnPaused(boolean pausePlayWhenOnPaused) {
        this.pausePlayWhenOnPaused = pausePlayWhenOnPaused;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player exists before any view does; initViews later attaches the surface, and this
        // fragment receives its callbacks from here on.
        mPlayer = JalnorioMediaPlayer.Factory.newInstance(getActivity());
        mPlayer.addListener(this);
        // The handler holds the fragment only weakly, so delayed messages still queued do not keep
        // the fragment alive.
        mHandler = new PlayerHandler(this);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());


        // Registered here and unregistered in onDestroy; the receiver only re-reads the active
        // network.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        //注册network广播接收器
        getActivity().registerReceiver(networkReceiver, filter);
        mConnectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reads the network once at creation so the player's loading permission is set before any
        // broadcast arrives.
        updateNetworkState();
    }

    @Override
    public void onDestroy() {
        // Mirrors onCreate: the receiver registration and the player both last for the whole
        // fragment, not just its view.
        getActivity().unregisterReceiver(networkReceiver);
        if (mPlayer != null)
            mPlayer.release();

        super.onDestroy();
    }

    public JalnorioMediaPlayer getMediaPlayer() {
        return mPlayer;
    }

    /**
     * 设置是否支持全屏。如果设置为null，按钮将会自动隐藏。
     *
     * @param handler 全屏symbol的点击监听。如果为空，按钮隐藏。否则显示。
     */
    public void setFullScreenHandler(FullScreenHandler handler) {
        // Before initViews mFullScreen is null, so the update then does nothing and the button is
        // next refreshed by showMediaController or a configuration change.
        this.mFullScreenHandler = handler;
        updateFullScreen();
    }

    public boolean isAutoStart() {
        return mPlayWhenReady;
    }

    /**
     * @param mPlayWhenReady 设置为true之后，当视频准备好，会自动播放。为false时，属于预加载状态。
     */
    public void setAutoStart(boolean mPlayWhenReady) {
        this.mPlayWhenReady = mPlayWhenReady;
    }

    /**
     * Null hides the fullscreen button; otherwise it decides the icon and receives the clicks.
     */
    protected FullScreenHandler mFullScreenHandler;


    public static interface FullScreenHandler {
        /**
         * @return 视频是否已经全屏
         */
        public boolean isFullScreen();

        /**
         * 全屏 或者 恢复。用户点击全屏切换按钮时，会调用此方法
         */
        public void toggleFullScreen();
    }


    /**
     * Notified only on real visibility transitions of the controller, from hideMediaController and
     * showMediaController.
     */
    protected ControllerViewHideShowListener mControllerViewHideShowHandler;

    /**
     * 如果设置了此Listener,则当控制条显示和隐藏组件本身可以跟着显示和隐藏
     */
    public static interface ControllerViewHideShowListener {
        void onHideMediaController();

        void onShowMediaController();
    }

    /**
     * 设置Listener
     *
     * @param listener 如果设置了此Listener,则当控制条显示和隐藏组件本身可以跟着显示和隐藏。
     */
    public void setControllerViewHideShowListener(ControllerViewHideShowListener listener) {
        mControllerViewHideShowHandler = listener;
    }

    /**
     * 初始化设置views.
     * 调用此函数，并且video区域大小或位置发生变化后，需要调用{@link JalnorioMediaPlayerFragment#adjustVideoSize()}
     */
    public void initViews() {
        // Needs the inflated layout; onCreateView calls this right after inflating, so an earlier
        // call does nothing.
        if (mRootView == null)
            return;

        // Each layout change of the root re-runs adjustVideoSize, which recomputes only when a
        // size actually changed.
        mRootView.addOnLayoutChangeListener(this);


        mSurfaceView = (SurfaceView) mRootView.findViewById(R.id.surfaceView);
        // Binds the player's output to the surface; the player itself was created in onCreate.
        if (mPlayer != null)
            mPlayer.setDisplay(mSurfaceView.getHolder());

        mLoadingView = mRootView.findViewById(R.id.loadingView);
        mDownloadSpeed = (TextView) mRootView.findViewById(R.id.download_speed);
        mPrepareFailed = (TextView) mRootView.findViewById(R.id.prepare_failed);
        mNetworkInfoView = (TextView) mRootView.findViewById(R.id.network_info);
        mBackGroundView = mRootView.findViewById(R.id.backgroundView);


        mMediaControllerView = mRootView.findViewById(R.id.mediacontroller);
        mEndTime = (TextView) mRootView.findViewById(R.id.mediacontroller_time_total);
        mCurrentTime = (TextView) mRootView.findViewById(R.id.mediacontroller_time_current);
        mSubtitle = (TextView) mRootView.findViewById(R.id.subtitle);


        mPlayPauseButton = (ImageButton) mRootView.findViewById(R.id.mediacontroller_play_pause);
        mProgress = (SeekBar) mRootView.findViewById(R.id.mediacontroller_seekbar);
        mQualityLevel = (Button) mRootView.findViewById(R.id.mediacontroller_quality_level);
        mFullScreen = (ImageButton) mRootView.findViewById(R.id.mediacontroller_fullscreen);

        mSeekInfo = (TextView) mRootView.findViewById(R.id.seekInfo);


        // A tap toggles the controller and a mostly horizontal drag scrubs playback. Coordinates
        // are scaled by 200, so one pixel of horizontal travel equals 200 ms of media time.
        mRootView.setOnTouchListener(new View.OnTouchListener() {

            // Per-gesture state kept across the events of one touch sequence and reset on
            // ACTION_DOWN.
            long startPosition;
            float startX, startY;
            float currentX, currentY;
            boolean seeking;
            long seekTarget;


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns true even without a player, so the gesture is still consumed.
                if (mPlayer == null)
                    return true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (mMediaControllerView != null) {
                            // Hides only when the controller is visible and the player is past
                            // Idle/Preparing; while loading a tap always shows it, which also
                            // restarts the hide timer.
                            if (mMediaControllerView.getVisibility() == View.VISIBLE && mPlayer.getPlaybackState() != JalnorioMediaPlayer.PlayerState.Idle && mPlayer.getPlaybackState() != JalnorioMediaPlayer.PlayerState.Preparing) {
                                hideMediaController();
                            } else {
                                showMediaController();
                            }
                        }

                        // Scaled by 200: a touch at x = 10 px is stored as 2000.
                        startX = event.getX() * 200;
                        startY = event.getY() * 200;
                        // Drag offsets are added to this starting position, not to the live one,
                        // so the target stays stable while playback continues.
                        startPosition = mPlayer.getCurrentPosition();
                        seeking = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        currentX = event.getX() * 200;
                        currentY = event.getY() * 200;

                        // Seeking starts once horizontal travel reaches 3000 scaled units (15 px)
                        // and exceeds vertical travel, and never while Idle or Preparing; once on
                        // it stays on for the rest of the gesture.
                        if (!seeking && Math.abs(currentX - startX) >= 3000 && (Math.abs(currentX - startX) > Math.abs(currentY - startY))
                                && mPlayer.getPlaybackState() != JalnorioMediaPlayer.PlayerState.Idle
                                && mPlayer.getPlaybackState() != JalnorioMediaPlayer.PlayerState.Preparing) {
                            seeking = true;
                        }

                        if (seeking) {
                            // Example: starting at 10000 ms and dragging 50 px right gives 10000 +
                            // 50*200 = 20000 ms, clamped to 0..duration.
                            seekTarget = (long) Math.min(mPlayer.getDuration(), Math.max(0, (startPosition + (currentX - startX))));
                            if (mSeekInfo != null) {
                                mSeekInfo.setVisibility(View.VISIBLE);
                                mSeekInfo.setText(stringForTime((int) seekTarget));
                            }
                        }


                        break;
                    case MotionEvent.ACTION_UP:
                        currentX = event.getX() * 200;
                        currentY = event.getY() * 200;
                        // The seek is applied only if the finger ends at least 1000 scaled units
                        // (5 px) from the start, so dragging back near the start cancels it.
                        if (seeking && Math.abs(currentX - startX) >= 1000) {
                            seekTarget = (long) Math.min(mPlayer.getDuration(), Math.max(0, (startPosition + (currentX - startX))));
                            mPlayer.seekTo(seekTarget);
                        }

                        // The preview text is hidden on every release, whether or not a seek
                        // happened.
                        if (mSeekInfo != null) {
                            mSeekInfo.setVisibility(View.GONE);
                        }

                        break;
                }
                return true;
            }
        });

        if (mMediaControllerView != null) {
            // Consuming touches on the controller keeps them from reaching the root's
            // tap-to-toggle handling, and each touch restarts the 3-second hide timer.
            mMediaControllerView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    showMediaController();
                    return true;
                }
            });
        }

        if (mPlayPauseButton != null) {
            mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPlayer != null) {
                        if (mPlayer.isPlaying())
                            mPlayer.pause();
                        else
                            mPlayer.start();

                        // Goes through updatePausePlay to refresh the icon and restarts the hide
                        // timer.
                        showMediaController();
                    }
                }
            });
        }

        if (mProgress != null) {
            if (mProgress instanceof SeekBar) {
                ((SeekBar) mProgress).setOnSeekBarChangeListener(seekBarListener);
            }
            // The bar works in thousandths of the duration; setProgress and the seek listener both
            // scale by 1000.
            mProgress.setMax(1000);

        }

        if (mFullScreen != null) {
            mFullScreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFullScreenHandler != null) {
                        mFullScreenHandler.toggleFullScreen();
                        // Re-reads isFullScreen after the toggle so the icon matches the new
                        // state.
                        updateFullScreen();
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the layout's root element to be a FrameLayout.
        mRootView = (FrameLayout) inflater.inflate(R.layout.jalnorio_video_player_fragment, container, false);
        initViews();
        return mRootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-reads isFullScreen so the icon follows the new configuration.
        updateFullScreen();
    }

    /**
     * 更新全屏按钮的状态
     */
    public void updateFullScreen() {
        if (mFullScreen != null) {
            if (mFullScreenHandler != null) {
                mFullScreen.setVisibility(View.VISIBLE);
                if (mFullScreenHandler.isFullScreen()) {
                    mFullScreen.setImageResource(R.drawable.jalnorio_mediaplayer_contract);
                } else {
                    mFullScreen.setImageResource(R.drawable.jalnorio_mediaplayer_fullscreen);
                }
            } else {
                mFullScreen.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 更新播放暂停按钮状态
     */
    public void updatePausePlay() {
        if (mPlayPauseButton == null || mPlayer == null)
            return;

        // Disabled while there is nothing to play or pause: Idle, Preparing and PrepareError.
        if (mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Idle || mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Preparing || mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.PrepareError) {
            mPlayPauseButton.setEnabled(false);
        } else {
            mPlayPauseButton.setEnabled(true);
        }


        // The icon shows the action a tap would take: pause while playing, play otherwise.
        if (mPlayer.isPlaying()) {
            mPlayPauseButton.setImageResource(R.drawable.jalnorio_mediaplayer_pause);
        } else {
            mPlayPauseButton.setImageResource(R.drawable.jalnorio_mediaplayer_play);
        }
    }

    /**
     * @param timeMs 时长（毫秒）
     * @return 将毫秒数换成格式化的字符串时间
     */
    public String stringForTime(long timeMs) {
        // Example: 3725000 ms is 3725 s, shown as 1:02:05; 65000 ms has no hours and is shown as
        // 01:05.
        int totalSeconds = (int) timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The Formatter appends into the shared builder, so it is emptied first; toString copies
        // the text out before the next call empties it again.
        mFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes,
                seconds).toString() : mFormatter.format("%02d:%02d",
                minutes, seconds).toString();
    }

    /**
     * 设置进度条的进度，时间字符串，和按钮的启用禁用。
     *
     * @return 当前播放器的播放进度（毫秒）
     */
    public long setProgress() {
        // Stays 0 when there is no player or the user is dragging, and then no view is touched.
        long position = 0;
        if (mPlayer != null && !mDragging) {
            position = mPlayer.getCurrentPosition();
            long duration = mPlayer.getDuration();
            if (mProgress != null) {
                // Skipped when the duration is zero or unknown to avoid dividing by zero; 30000 ms
                // of 120000 ms gives 250 of 1000.
                if (duration > 0) {
                    long pos = 1000L * position / duration;
                    mProgress.setProgress((int) pos);
                }
                int percent = mPlayer.getBufferPercentage();
                // The buffer percentage 0..100 is scaled to the 0..1000 range; 40% gives 400.
                mProgress.setSecondaryProgress(percent * 10);


                // Seeking is disabled in the same states that disable the play/pause button.
                if (mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Idle || mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Preparing || mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.PrepareError) {
                    mProgress.setEnabled(false);
                } else {
                    mProgress.setEnabled(true);
                }


            }

            if (mEndTime != null) {
                mEndTime.setText(stringForTime(duration));
            }
            if (mCurrentTime != null) {
                mCurrentTime.setText(stringForTime(position));
            }

        }
        // SHOW_PROGRESS uses the returned position to align its next tick.
        return position;
    }

    /**
     * 隐藏播放控制条
     */
    public void hideMediaController() {
        // The listener fires only on an actual visible-to-gone transition, so repeated hides do
        // not call it again.
        if (mMediaControllerView != null && mMediaControllerView.getVisibility() != View.GONE) {
            mMediaControllerView.setVisibility(View.GONE);
            if (mControllerViewHideShowHandler != null) {
                mControllerViewHideShowHandler.onHideMediaController();
            }
        }
    }

    /**
     * 显示播放控制条，3秒之后自动隐藏。
     */
    public void showMediaController() {
        showMediaController(3000);
    }

    /**
     * 显示播放控制条
     *
     * @param timeout 等于0时，不自动隐藏。否则当做时间（毫秒），之后自动隐藏。
     */
    public void showMediaController(int timeout) {
        // As with hiding, the listener fires only when the controller actually becomes visible.
        if (mMediaControllerView != null && mMediaControllerView.getVisibility() != View.VISIBLE) {
            mMediaControllerView.setVisibility(View.VISIBLE);
            if (mControllerViewHideShowHandler != null) {
                mControllerViewHideShowHandler.onShowMediaController();
            }
        }

        // The views are refreshed on every call, even when the controller was already showing.
        setProgress();
        updatePausePlay();
        updateFullScreen();


        // Clearing both pending messages first means each call restarts the hide countdown and
        // leaves a single progress loop, started immediately.
        mHandler.removeMessages(JalnorioMediaPlayerFragment.PlayerHandler.FADE_OUT);
        mHandler.removeMessages(JalnorioMediaPlayerFragment.PlayerHandler.SHOW_PROGRESS);
        mHandler.sendEmptyMessage(JalnorioMediaPlayerFragment.PlayerHandler.SHOW_PROGRESS);
        // A timeout of 0 keeps the controller up until it is hidden directly or a later call sets
        // a timeout.
        if (timeout != 0) {
            mHandler.sendEmptyMessageDelayed(JalnorioMediaPlayerFragment.PlayerHandler.FADE_OUT, timeout);
        }
    }


    /**
     * Scrubbing with the bar: the time text follows the thumb while dragging, and one seek is
     * issued when the drag ends.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // showMediaController runs before mDragging is set, so the SHOW_PROGRESS it queued is
            // removed right after to stop it overwriting the thumb during the drag.
            showMediaController();
            mDragging = true;
            mHandler.removeMessages(JalnorioMediaPlayerFragment.PlayerHandler.SHOW_PROGRESS);
            if (mSeekInfo != null) {
                mSeekInfo.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (mPlayer == null) {
                return;
            }

            // only the displayed time follows the bar here; the seek happens when tracking stops
            if (fromuser) {
                // Each user movement restarts the 3-second hide timer so the controller stays up
                // while scrubbing; the SHOW_PROGRESS this queues does not reschedule because
                // mDragging is set.
                showMediaController();
            }
            long duration = mPlayer.getDuration();
            // Example: progress 250 with a 120000 ms duration gives 30000 ms.
            long newposition = duration * progress / 1000L;
            if (mCurrentTime != null)
                mCurrentTime.setText(stringForTime(newposition));

            if (mSeekInfo != null) {
                mSeekInfo.setText(stringForTime(newposition));
            }


        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            if (mPlayer == null) {
                return;
            }
            // Cleared before setProgress at the end, which would otherwise skip its update.
            mDragging = false;
            long duration = mPlayer.getDuration();
            long newposition = duration * bar.getProgress() / 1000L;
            mPlayer.seekTo(newposition);

            if (mSeekInfo != null) {
                mSeekInfo.setVisibility(View.GONE);
            }

            setProgress();
        }
    };
    /**
     * Every connectivity broadcast re-reads the active network and reapplies the loading rule and
     * warning.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNetworkState();
        }
    };


    /**
     * Does the timed UI work on the looper of the thread that created it, which is onCreate's
     * thread.
     */
    private static class PlayerHandler extends Handler {
        /**
         * SHOW_PROGRESS and BUFFERING_UPDATE repost themselves while their conditions hold;
         * FADE_OUT fires once per posting.
         */
        final static int SHOW_PROGRESS = 2;
        final static int FADE_OUT = 3;
        final static int BUFFERING_UPDATE = 1;
        private final WeakReference<JalnorioMediaPlayerFragment> fragmentRef;

        PlayerHandler(JalnorioMediaPlayerFragment fragment) {
            fragmentRef = new WeakReference<JalnorioMediaPlayerFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            JalnorioMediaPlayerFragment fragment;
            fragment = fragmentRef.get();
            // Messages for a fragment that has already been collected are dropped.
            if (fragmentRef.get() == null) {
                return;
            }

            long pos;
            switch (msg.what) {
                case BUFFERING_UPDATE:
                    // Refreshes the speed text, then reposts itself after 1000 ms only while the
                    // loading view is visible and the player is Buffering or Preparing; otherwise
                    // the loop ends.
                    fragment.updateBufferingUI();
                    if (fragment.mDownloadSpeed != null && fragment.mLoadingView != null && fragment.mLoadingView.getVisibility() == View.VISIBLE && fragment.mPlayer != null && (fragment.mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Buffering || fragment.mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Preparing)) {
                        sendEmptyMessageDelayed(BUFFERING_UPDATE, 1000);
                    } else {
                        removeMessages(BUFFERING_UPDATE);
                    }
                    break;
                case FADE_OUT:
                    fragment.hideMediaController();
                    break;
                case SHOW_PROGRESS:
                    pos = fragment.setProgress();
                    // Reschedules only while not dragging, with the controller visible and the
                    // player PLAYING, Paused or Buffering.
                    if (!fragment.mDragging && fragment.mMediaControllerView != null && fragment.mMediaControllerView.getVisibility() == View.VISIBLE && fragment.mPlayer != null && (fragment.mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.PLAYING || fragment.mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Paused || fragment.mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Buffering)) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // Waits until the next whole second of playback: at 12345 ms the next tick
                        // comes after 655 ms, so the clock text changes near second boundaries.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));

                    }
                    break;
            }
        }
    }

    /**
     * Sizes last used by adjustVideoSize; the -1 start values make the first call compute a
     * layout.
     */
    private int videoWidth = -1;
    private int videoHeight = -1;
    private int rootWidth = -1;
    private int rootHeight = -1;

    /**
     * 重新调整视频播放区域（surfaceView）的布局参数。经过调整，视频区域的播放比例，和视频本身比例一致。
     * 如果外部，视频区域（base view)的大小或者位置发生了变化。需要调用此函数，重新调整surfaceView的布局参数。
     */
    public void adjustVideoSize() {
        if (mRootView != null && mPlayer != null && mSurfaceView != null) {
            // Only recomputes when the video or root size differs from the cached values, so
            // repeated layout callbacks with unchanged sizes leave the layout params alone.
            if (videoHeight != mPlayer.getVideoHeight() || videoWidth != mPlayer.getVideoWidth() || rootHeight != mRootView.getHeight() || rootWidth != mRootView.getWidth()) {
                rootWidth = mRootView.getWidth();
                rootHeight = mRootView.getHeight();
                videoWidth = mPlayer.getVideoWidth();
                videoHeight = mPlayer.getVideoHeight();


                /**
                 * 根据rootview，和视频实际的大小，调整surfaceview的显示位置。不管是横屏还是竖屏，
                 * 都要显示出完整的画面。
                 */
                if (videoWidth > 0 && videoHeight > 0) {
                    ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
                    // Cross-multiplying compares aspect ratios without division: a 1920x1080 root
                    // and 640x480 video give 921600 > 691200, so the surface becomes 1440x1080; a
                    // 1080x1920 root takes the else branch and gets 1080x810.
                    if (rootWidth * videoHeight > rootHeight * videoWidth) {
                        params.width = (rootHeight * videoWidth) / videoHeight;
                        params.height = rootHeight;
                    } else {
                        params.width = rootWidth;
                        params.height = (rootWidth * videoHeight) / videoWidth;
                    }
                    // Setting the params back is what makes the view re-lay itself out at the new
                    // size.
                    mSurfaceView.setLayoutParams(params);
                }
            }
        }
    }


    /**
     * Shows a warning only when network loading is held back; every other path falls through to
     * hide the view.
     */
    protected void updateNetworkInfoView() {
        if (mPlayer != null) {
            // Only in these three states; PreparingPaused picks the loading-stopped wording, the
            // others the buffering-stopped wording.
            if (mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.PreparingPaused ||
                    mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.BufferingPaused ||
                    mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.PLAYING) {
                // Playback from a JalnorioSegDownloadTaskRunner source never shows the network
                // warning.
                if (!(mPlayer.getDataSource() instanceof JalnorioSegDownloadTaskRunner)) {
                    // The reverse of the rule in updateShouldAllowNetworkLoading: no network, or a
                    // non-WIFI network without cellular permission.
                    if (mNetworkInfo == null || (mNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI && !allowsCellularAccess)) {
                        if (mNetworkInfoView != null) {
                            // Having no network and having a non-WIFI network get different
                            // messages.
                            if (mNetworkInfo == null) {
                                if (mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.PreparingPaused) {
                                    mNetworkInfoView.setText("无法连接网络，视频加载已经停止!");
                                } else {
                                    mNetworkInfoView.setText("无法连接网络，视频缓冲已经停止!");
                                }

                            } else {
                                if (mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.PreparingPaused) {
                                    mNetworkInfoView.setText("检测到现在使用的是非WIFI网络，视频加载已经停止!");
                                } else {
                                    mNetworkInfoView.setText("检测到现在使用的是非WIFI网络,视频缓冲已经停止!");
                                }
                            }
                            mNetworkInfoView.setVisibility(View.VISIBLE);
                        }
                        // Returns before the hide below so the warning stays up; with no warning
                        // view nothing is shown.
                        return;
                    }
                }
            }
        }
        if (mNetworkInfoView != null) {
            mNetworkInfoView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPlaybackStateChange(JalnorioMediaPlayer player) {
        if (mPrepareFailed != null) {
            if (player.getPlaybackState() == JalnorioMediaPlayer.PlayerState.PrepareError) {
                mPrepareFailed.setVisibility(View.VISIBLE);
            } else {
                mPrepareFailed.setVisibility(View.GONE);
            }
        }

        if (player.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Prepared) {
            if (mQualityLevel != null) {
                // The quality button appears only with at least two levels, labelled with the
                // current level's name.
                if (player.getQualityLevels() == null || player.getQualityLevels().length < 2) {
                    mQualityLevel.setVisibility(View.GONE);
                } else {
                    mQualityLevel.setText(player.getQualityLevels()[player.getCurrentQuality()]);
                    mQualityLevel.setVisibility(View.VISIBLE);
                    mQualityLevel.setOnClickListener(qualityButtonListener);
                }
            }
            // If the fragment is paused and the player then reports playing, updatePausedOrPlay at
            // the end of this method pauses it again.
            if (mPlayWhenReady)
                player.start();
        }

        if (mLoadingView != null) {
            if (player.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Buffering || player.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Preparing) {
                mLoadingView.setVisibility(View.VISIBLE);

                // Starts PlayerHandler's once-per-second speed refresh, which ends itself when the
                // conditions no longer hold.
                mHandler.sendEmptyMessage(PlayerHandler.BUFFERING_UPDATE);
            } else {
                mLoadingView.setVisibility(View.GONE);
                mHandler.removeMessages(PlayerHandler.BUFFERING_UPDATE);
            }
        }


        updateBackGroundView();

        setProgress();
        updatePausePlay();
        // Reapplied on each state change because the warning view depends on the current state.
        updateShouldAllowNetworkLoading();
        updatePausedOrPlay();
    }

    public void updateBackGroundView() {
        if (mBackGroundView != null) {
            // Shown while no video size is known or the player is Idle/Preparing; with no player
            // it is hidden.
            if (mPlayer != null && (mPlayer.getVideoWidth() <= 0 || mPlayer.getVideoHeight() <= 0 || mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Idle || mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Preparing)) {
                mBackGroundView.setVisibility(View.VISIBLE);
            } else {
                mBackGroundView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onVideoSizeChanged(JalnorioMediaPlayer player) {
        updateBackGroundView();
        // A new video size both hides or shows the background and re-fits the surface to the new
        // aspect ratio.
        adjustVideoSize();
    }


    private View.OnClickListener qualityButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same two-level minimum that onPlaybackStateChange uses to show the button.
            if (mPlayer == null || mPlayer.getQualityLevels() == null || mPlayer.getQualityLevels().length < 2) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(null);
            // Dialog items are the quality names, so the clicked index matches getQualityLevels.
            builder.setItems(mPlayer.getQualityLevels(), qualityChangeListener);
            builder.show();
        }
    };

    private DialogInterface.OnClickListener qualityChangeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mPlayer != null) {
                // which is the index into getQualityLevels, the same array the dialog listed.
                mPlayer.setCurrentQuality(which, true);
                if (mQualityLevel != null) {
                    mQualityLevel.setText(mPlayer.getQualityLevels()[which]);
                }
                showMediaController();
            }
        }
    };


    @Override
    public void onSubtitle(JalnorioMediaPlayer player, String subtitle) {
        mSubtitle.setText(subtitle);
    }


    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Any change to the root's bounds re-fits the surface; adjustVideoSize ignores calls with
        // unchanged sizes.
        adjustVideoSize();
    }

    public void updateBufferingUI() {
        if (mDownloadSpeed != null) {
            // While Buffering the text includes getDownloadSpeed, except when the source is a
            // JalnorioSegDownloadTaskRunner whose download is not Running, which gets the plain
            // buffering text.
            if (mPlayer != null && mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Buffering) {
                Object source = mPlayer.getDataSource();
                if (source instanceof JalnorioSegDownloadTaskRunner) {
                    if (((JalnorioSegDownloadTaskRunner) source).getDownloadState() != DownloadState.Running) {
                        mDownloadSpeed.setText("正在缓冲...");
                        return;
                    }
                }
                mDownloadSpeed.setText(String.format("正在缓冲...%s", getSpeedStr(mPlayer.getDownloadSpeed())));
            }

            // Preparing replaces the text with the loading message; other states leave the last
            // text in place.
            if (mPlayer != null && mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Preparing) {
                mDownloadSpeed.setText("正在加载...");
            }
        }
    }

    public void updatePausedOrPlay() {
        // Pauses only a player that is playing and records it, so resuming restarts only playback
        // this code paused; a pause made by the user stays paused.
        if (mPaused) {
            if (pausePlayWhenOnPaused) {
                if (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.pause();
                    should_start_when_resume = true;
                }
            }
        } else {
            // The flag is cleared before start so a later call cannot start playback twice.
            if (should_start_when_resume) {
                should_start_when_resume = false;
                if (mPlayer != null)
                    mPlayer.start();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // mPaused is updated before updatePausedOrPlay reads it.
        mPaused = false;
        updatePausedOrPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        // With pausePlayWhenOnPaused false, the flag is still set but playback keeps running.
        mPaused = true;
        updatePausedOrPlay();
    }


}

/*
 * Plays a URL through one AliPlayer and keeps a small control bar in step with it. The player is
 * built and given its listeners in onCreate, before any view exists, so every callback checks its
 * views for null. Prepare, state, position and completion events feed the cached mPlayerState and
 * currentPosition, which drive the play/pause icon, the 0..1000 seek bar and the time labels. They
 * also feed the AliPlayComplete, SetStartTime and SaveRecordInterface listeners set by the host.
 * Playback begins with setVideoPath, which resets and prepares the player; onPrepared then seeks,
 * reports and optionally starts.
 */
package com.jalnorio.wtyvideoplayerkit.mediaplayer;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.UrlSource;
import com.jalnorio.wtyvideoplayerkit.R;
import com.jalnorio.wtyvideoplayerkit.download.model.MCSectionModel;
import com.jalnorio.wtyvideoplayerkit.service.SaveRecordInterface;
import com.jalnorio.wtyvideoplayerkit.widget.JalnorioMediaUtil;

/**
 * Aliyun player fragment with its control bar (play/pause, seek bar, times, full screen, title);
 * hosted by AliJalnorioVideoView through AliFragmentChild.
 */
public class AliFragment extends Fragment {
    /**
     * Milliseconds the control bar stays up after showMediaController_ before fadeOut hides it.
     */
    private static final int SHOW_TIMEOUT = 3000;

    protected View mRootView;
    protected ImageButton mPlayPauseButton;
    protected ImageButton mFullScreen;
    protected SeekBar mProgress;
    protected TextView mCurrentTime;
    protected TextView mEndTime;
    protected TextView mTitle;
    protected View mLoadingView;
    protected View mMediaControllerView;
    protected SurfaceView mSurfaceView;
    protected AliPlayer mPlayer;
    /**
     * Aliyun state code; 3 = started
     */
    protected int mPlayerState = IPlayer.idle;
    /**
     * When null the full-screen button is hidden by updateFullScreen_; when set, its isFullScreen_
     * picks the button icon.
     */
    protected FullScreenHandler mFullScreenHandler;

    /**
     * Main-looper handler, used only to post and cancel fadeOut, so the hide always runs on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AliPlayComplete completeListener;
    private SetStartTime setStartTime;
    private NoWifiCallBack noWifiCallBack;
    private SaveRecordInterface saveRecordInterface;
    private MCSectionModel currentModel;
    /**
     * Read in onPrepared: when false the prepared source waits paused until start_ is called.
     */
    private boolean autoStart = true;
    /**
     * True while the user drags the seek bar; updateProgress skips its work meanwhile so position
     * events do not pull the thumb away from the finger.
     */
    private boolean dragging;
    /**
     * Playback position in milliseconds, as last known here: set by CurrentPosition info events,
     * by seekTo_ and by the seek in onPrepared, and reset to 0 by setVideoPath.
     */
    private long currentPosition;
    /**
     * Start offset in whole seconds as text, applied in onPrepared.
     */
    private String seekTime;
    private String title;

    public interface FullScreenHandler {
        boolean isFullScreen_();

        void toggleFullScreen_();
    }

    public interface AliPlayComplete {
        void complete(long currentPosition, long duration);

        void prepared(boolean isSeek);

        void play();

        void pause();
    }

    public interface SetStartTime {
        void setStartTime(String startTime);
    }

    public interface NoWifiCallBack {
        void nowifi();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creating the player here means the listeners below are in place before setVideoPath can
        // be called, but mLoadingView and the other views may still be null when they fire.
        mPlayer = AliPlayerFactory.createAliPlayer(getActivity());
        mPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                if (mLoadingView != null) {
                    mLoadingView.setVisibility(View.GONE);
                }
                // Empty or "0" means start at the beginning. Otherwise seconds become
                // milliseconds, e.g. "90" seeks to 90000. Non-numeric text resets the position to
                // 0 and skips both the seek and setStartTime. seekTime is not cleared here, so
                // each later prepare seeks to the same point until setSeekTime_ changes it.
                if (!TextUtils.isEmpty(seekTime) && !"0".equals(seekTime)) {
                    try {
                        currentPosition = Long.parseLong(seekTime) * 1000;
                        mPlayer.seekTo(currentPosition, IPlayer.SeekMode.Accurate);
                        if (setStartTime != null) {
                            setStartTime.setStartTime(seekTime);
                        }
                    } catch (NumberFormatException e) {
                        currentPosition = 0;
                    }
                }
                if (completeListener != null) {
                    // Always reports false, even when the block above has just seeked.
                    completeListener.prepared(false);
                }
                if (autoStart) {
                    start_();
                }
                updateProgress();
            }
        });
        mPlayer.setOnStateChangedListener(new IPlayer.OnStateChangedListener() {
            @Override
            public void onStateChanged(int state) {
                // The old state is kept so that play() and pause() reach the listener only on a
                // real change, while the button is redrawn on every callback.
                int old = mPlayerState;
                mPlayerState = state;
                updatePausedOrPlay();
                if (completeListener != null && old != state) {
                    if (state == IPlayer.started) {
                        completeListener.play();
                    } else if (state == IPlayer.paused) {
                        completeListener.pause();
                    }
                }
            }
        });
        mPlayer.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
                // Only position reports are used; their extra value is the position in
                // milliseconds, and updateProgress then redraws the bar and labels from it.
                if (infoBean.getCode() == InfoCode.CurrentPosition) {
                    currentPosition = infoBean.getExtraValue();
                    updateProgress();
                }
            }
        });
        mPlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                if (completeListener != null) {
                    // Passes the last reported position, which can trail the duration when the
                    // final position event came before the end.
                    completeListener.complete(currentPosition, mPlayer.getDuration());
                }
            }
        });
        mPlayer.setOnLoadingStatusListener(new IPlayer.OnLoadingStatusListener() {
            @Override
            public void onLoadingBegin() {
                if (mLoadingView != null) {
                    mLoadingView.setVisibility(View.VISIBLE);
                }
                // updateBufferingUI does nothing here, so loading begin, progress and end only
                // toggle mLoadingView.
                updateBufferingUI();
            }

            @Override
            public void onLoadingProgress(int percent, float netSpeed) {
                updateBufferingUI();
            }

            @Override
            public void onLoadingEnd() {
                if (mLoadingView != null) {
                    mLoadingView.setVisibility(View.GONE);
                }
                updateBufferingUI();
            }
        });
        mPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                // Errors only hide the loading view; no listener hears of them and the state is
                // left to the state callback.
                if (mLoadingView != null) {
                    mLoadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.mo_wtyvideoplayerkit_ali_fragment_layout, container, false);
        initViews();
        return mRootView;
    }

    public void initViews() {
        mSurfaceView = (SurfaceView) mRootView.findViewById(R.id.ali_sur);
        mLoadingView = mRootView.findViewById(R.id.loadingView);
        mMediaControllerView = mRootView.findViewById(R.id.mediacontroller);
        mPlayPauseButton = (ImageButton) mRootView.findViewById(R.id.mediacontroller_play_pause);
        mFullScreen = (ImageButton) mRootView.findViewById(R.id.mediacontroller_fullscreen);
        mProgress = (SeekBar) mRootView.findViewById(R.id.mediacontroller_seekbar);
        mCurrentTime = (TextView) mRootView.findViewById(R.id.mediacontroller_time_current);
        mEndTime = (TextView) mRootView.findViewById(R.id.mediacontroller_time_total);
        mTitle = (TextView) mRootView.findViewById(R.id.tv_common_title);
        // The bar runs 0..1000, a per-mille of the duration: updateProgress writes 1000 * position
        // / duration and the seek listener maps back with duration * progress / 1000.
        mProgress.setMax(1000);
        mProgress.setOnSeekBarChangeListener(seekListener);
        // The player draws only while the surface exists: it is attached on creation, redrawn on
        // size change and detached on destroy so it does not keep a dead surface.
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                mPlayer.redraw();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mPlayer.setDisplay(null);
            }
        });
        // Toggling uses the cached mPlayerState; the icon itself changes only when the state
        // callback comes back. Either way the bar is shown and its fade timer restarted.
        mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying_()) {
                    pause_();
                } else {
                    start_();
                }
                showMediaController_();
            }
        });
        mFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFullScreenHandler != null) {
                    mFullScreenHandler.toggleFullScreen_();
                }
            }
        });
        // Every touch is consumed; only ACTION_DOWN toggles the control bar, so one tap shows or
        // hides it once.
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mMediaControllerView.getVisibility() == View.VISIBLE) {
                        hideMediaController_();
                    } else {
                        showMediaController_();
                    }
                }
                return true;
            }
        });
        // A title passed through setTitle before the views existed is applied here.
        if (title != null && mTitle != null) {
            mTitle.setText(title);
        }
        // Brings the full-screen button and the play/pause icon into line with the handler and
        // state set so far.
        updateFullScreen_();
        updatePausedOrPlay();
    }

    public AliPlayer getMediaPlayer() {
        return mPlayer;
    }

    /**
     * Empty URLs are ignored and leave the current source. The player is reset before the new
     * source is set, and prepare is asynchronous: seeking, reporting and auto-start continue in
     * onPrepared.
     */
    public void setVideoPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        currentPosition = 0;
        UrlSource source = new UrlSource();
        source.setUri(url);
        mPlayer.reset();
        mPlayer.setDataSource(source);
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        mPlayer.prepare();
    }

    /**
     * Off Wi-Fi the callback is only told; playback starts regardless.
     */
    public void start_() {
        if (noWifiCallBack != null && !isWifi()) {
            noWifiCallBack.nowifi();
        }
        mPlayer.start();
    }

    public void pause_() {
        mPlayer.pause();
    }

    /**
     * currentPosition takes the target at once, so the bar and labels show it before the next
     * position event arrives.
     */
    public void seekTo_(int msec) {
        currentPosition = msec;
        mPlayer.seekTo(msec, IPlayer.SeekMode.Accurate);
        updateProgress();
    }

    /**
     * Reflects the last state callback, not a live query of the player.
     */
    public boolean isPlaying_() {
        return mPlayerState == IPlayer.started;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public void setAutoStart_(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setSeekTime_(String seekTime) {
        this.seekTime = seekTime;
    }

    public void setCurrentModel(MCSectionModel model) {
        this.currentModel = model;
    }

    public MCSectionModel getCurrentModel() {
        return currentModel;
    }

    public void setTitle(String title) {
        this.title = title;
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    public void setCompleteListener(AliPlayComplete listener) {
        this.completeListener = listener;
    }

    /**
     * Refreshes the button at once, so a handler set after the views exist shows it straight away.
     */
    public void setFullScreenHandler_(FullScreenHandler handler) {
        this.mFullScreenHandler = handler;
        updateFullScreen_();
    }

    public void setSetStartTimeListener(SetStartTime listener) {
        this.setStartTime = listener;
    }

    public void setNoWifiCallBack(NoWifiCallBack callBack) {
        this.noWifiCallBack = callBack;
    }

    public void setSaveRecordInterface(SaveRecordInterface recordInterface) {
        this.saveRecordInterface = recordInterface;
    }

    /**
     * Nothing happens before initViews has found the button; after that the button is hidden with
     * no handler, and otherwise shows the restore or full-screen icon according to isFullScreen_.
     */
    public void updateFullScreen_() {
        if (mFullScreen == null) {
            return;
        }
        if (mFullScreenHandler == null) {
            mFullScreen.setVisibility(View.GONE);
            return;
        }
        mFullScreen.setVisibility(View.VISIBLE);
        mFullScreen.setImageResource(mFullScreenHandler.isFullScreen_() ? R.mipmap.restore : R.mipmap.fullscreen);
    }

    public void hideMediaController_() {
        if (mMediaControllerView != null) {
            mMediaControllerView.setVisibility(View.GONE);
        }
    }

    /**
     * Pending fadeOut runs are removed before a new one is posted, so repeated calls extend the
     * three seconds rather than stacking hides.
     */
    public void showMediaController_() {
        if (mMediaControllerView == null) {
            return;
        }
        mMediaControllerView.setVisibility(View.VISIBLE);
        updatePausedOrPlay();
        updateProgress();
        mHandler.removeCallbacks(fadeOut);
        mHandler.postDelayed(fadeOut, SHOW_TIMEOUT);
    }

    /**
     * Draws the play/pause button for mPlayerState.
     */
    public void updatePausedOrPlay() {
        if (mPlayPauseButton != null) {
            mPlayPauseButton.setImageResource(isPlaying_() ? R.drawable.pause_new : R.drawable.play_new);
        }
    }

    /**
     * Empty hook, called on each loading event; subclasses can override it to draw buffering
     * state.
     */
    public void updateBufferingUI() {
    }

    /**
     * No ConnectivityManager or no active network counts as not Wi-Fi. getActivity() is used
     * unchecked, so this needs the fragment to be attached.
     */
    private boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * With an unknown duration (0 or less) the bar keeps its place but the labels are still
     * written. Example: position 30000 and duration 120000 give 1000 * 30000 / 120000 = 250. The
     * 1000L keeps the product in long arithmetic.
     */
    private void updateProgress() {
        if (mProgress == null || dragging) {
            return;
        }
        long duration = mPlayer.getDuration();
        if (duration > 0) {
            mProgress.setProgress((int) (1000L * currentPosition / duration));
        }
        mCurrentTime.setText(JalnorioMediaUtil.stringForTime(currentPosition));
        mEndTime.setText(JalnorioMediaUtil.stringForTime(duration));
    }

    private final Runnable fadeOut = new Runnable() {
        @Override
        public void run() {
            hideMediaController_();
        }
    };

    /**
     * Drives a seek from the bar and passes each drag step to SaveRecordInterface along with the
     * duration.
     */
    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Cancelling fadeOut keeps the bar visible for the whole drag; onStopTrackingTouch
            // restarts the timer.
            dragging = true;
            mHandler.removeCallbacks(fadeOut);
            if (saveRecordInterface != null) {
                saveRecordInterface.trackSeekBar(bar, mPlayer.getDuration());
            }
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            long duration = mPlayer.getDuration();
            if (fromUser) {
                // While dragging only the time label previews the target, e.g. duration 120000 and
                // progress 250 show 30000 ms; no seek happens until release.
                mCurrentTime.setText(JalnorioMediaUtil.stringForTime(duration * progress / 1000L));
            }
            if (saveRecordInterface != null) {
                saveRecordInterface.progressChanged(bar, duration, fromUser);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            dragging = false;
            long duration = mPlayer.getDuration();
            // The seek happens only on release, e.g. progress 500 of a 120000 ms video seeks to
            // 60000. The result is cast to int for seekTo_.
            seekTo_((int) (duration * bar.getProgress() / 1000L));
            if (saveRecordInterface != null) {
                saveRecordInterface.afterTrackSeekbar(bar, duration);
            }
            showMediaController_();
        }
    };

    /**
     * Rotation or resizing can change the full-screen state, so the button icon is redrawn.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateFullScreen_();
    }

    @Override
    public void onDestroy() {
        // The pending hide is cancelled and the player released here, in onDestroy rather than
        // onDestroyView, so no callback reaches a released player.
        mHandler.removeCallbacks(fadeOut);
        mPlayer.release();
        super.onDestroy();
    }
}

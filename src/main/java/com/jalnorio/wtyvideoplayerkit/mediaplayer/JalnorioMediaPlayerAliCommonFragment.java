/*
 * Hosts a video player inside a fragment and picks the player implementation from the URL suffix:
 * `.mp4`, `.json` or `.m3u8`, each drawn on its own surface in one inflated layout. It also drives
 * the controller bar, seek bar, touch gestures and the quality and speed popups around that
 * player. Player events arrive through `playerViewListener`, which updates the loading, cover and
 * replay views before forwarding to an optional `SFPMediaPlayerListener`. Most user actions (play,
 * pause, seek, replay, quality, speed, fullscreen) are repeated on a partner fragment held in
 * `bindVideo`, so two players stay in step. `MessageHandler` runs the progress refresh and
 * controller auto-hide, a `Timer` task re-seeks the partner every 2 s on the teacher screen, and a
 * connectivity receiver pauses or resumes on network changes. The constructor inflates and wires
 * everything through `BaseConstants.mainActivity`, and `onCreateView` does it again, so the later
 * views and player replace the earlier ones.
 */
package com.jalnorio.wtyvideoplayerkit.mediaplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.utils.AndroidLiuHaiUtils;
import com.jalnorio.webkit.baselib.utils.BaseTools;
import com.jalnorio.webkit.baselib.utils.ContextUtils;
import com.jalnorio.webkit.baselib.utils.DisplayUtils;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.jalnorio.wtyvideoplayerkit.R;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.network.MCNetwork;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.model.SFPMediaLineModel;
import com.jalnorio.webkit.baselib.utils.AppUtils;
import com.jalnorio.wtyvideoplayerkit.utils.LogUtil;
import com.jalnorio.wtyvideoplayerkit.widget.JalnorioAliPlayerView;
import com.jalnorio.wtyvideoplayerkit.widget.JalnorioJSONPlayerView;
import com.jalnorio.wtyvideoplayerkit.widget.JalnorioMediaPlayerView;
import com.jalnorio.wtyvideoplayerkit.widget.JalnorioMp4PlayerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class JalnorioMediaPlayerAliCommonFragment extends Fragment {
    private static final String TAG = "JalnorioMediaPlayerCommonFragment_studio";
    private JalnorioMediaPlayerView mPlayerView;
    /**
     * Partner fragment that receives mirrored play, pause, seek, quality, speed and replay
     * commands. Most calls check it for null, but it must be set before the player prepares on
     * Wi-Fi, before a configuration change, before the mini-screen button is tapped and before the
     * teacher-screen record task runs, because those paths dereference it directly.
     */
    private JalnorioMediaPlayerAliCommonFragment bindVideo;
    private View mLoadingView;
    private TextView mDownloadSpeed;
    private View mBackGroundView;
    /**
     * When false, `showMediaController(int)` does nothing and the gesture branch of the root touch
     * listener ignores every event; drag mode is not affected.
     */
    private boolean isControlShow = true;
    /**
     * Switches the root touch listener into drag mode, where the view follows the finger through
     * its margins and a tap calls `playNext`. While set, it also keeps the no-Wi-Fi overlay and
     * the replay icon from appearing.
     */
    private boolean isCanDrag = false;
    /**
     * Set by a move of more than 20 px from the down point; `ACTION_UP` treats the gesture as a
     * tap only while this is still false.
     */
    private boolean isDraging = false;
    /**
     * Read only by `showMediaController(int)` in landscape to show or hide the thumbs row; set
     * through `setVisibility`.
     */
    private boolean thumbIsShow = true;
    /**
     * Read only by `showMediaController(int)` in landscape to show or hide the chapter row; set
     * through `setVisibility`.
     */
    private boolean chapterIsShow = true;
    private boolean isFullScreen;
    /**
     * True after `start()` and false after `stop()`. `onError` shows a toast only when it is true;
     * otherwise it disables the seek bar and play button until `start()` re-enables them.
     */
    private boolean isStart = false;
    private ImageView mIvThumbs, mIvChapter, mIvMini_screen, mIvReplay;

    public View mMediaControllerView;
    /**
     * Set by `play`; when true, the record task keeps `bindVideo` aligned to this player's
     * position.
     */
    protected boolean isTeacherScreen;
    /**
     * Snapshot of the playback position taken just before resuming, either after the user accepts
     * mobile data or when Wi-Fi returns.
     */
    private int currentPosition;
    /**
     * Time of the last single tap in milliseconds; a down event within 500 ms of it counts as a
     * double tap.
     */
    private long exitTime = 0;
    /**
     * Becomes true when the user taps the no-Wi-Fi overlay. From then on, `play`, `onPrepared` and
     * `onBuffering` treat mobile data as allowed.
     */
    private boolean userIsClick = false;
    /**
     * Minimum movement in pixels on an axis before a move is classified as a vertical (volume or
     * brightness) or horizontal (seek) gesture.
     */
    private int threshHold = 54;
    private ListView listView;
    /**
     * Read fresh from the audio manager on every volume gesture step; -1 until the first step.
     */
    private int current_volume = -1;
    /**
     * Window brightness read on every brightness step; -1 until the first step.
     */
    private float current_brightness = -1;
    private FrameLayout light_frame, vol_frame;
    private ProgressBar light_pb, vol_pb;
    /**
     * Fractional volume steps carried between move events until their magnitude passes one whole
     * step, then applied and reset to 0.
     */
    private float volume_changed = 0;
    private float light_changed = 0;
    public FrameLayout mRootView;
    protected boolean isTouchMoving;
    /**
     * Height in dp used to clamp the dragged view vertically in portrait; changed through
     * `setHeight`.
     */
    private double height = 202;
    /**
     * Guards against opening a second speed popup; cleared by that popup's dismiss listener.
     */
    boolean isShowSpeed = false;
    /**
     * Guards against opening a second quality popup; cleared by that popup's dismiss listener.
     */
    boolean isShowDefinition = false;
    /**
     * Theme colour loaded only in `onCreateView`. The popups' highlight code calls `startsWith` on
     * it, so `onCreateView` must have run before a popup is shown. A value of `#` plus six
     * characters is used as the colour; anything else falls back to `R.color.theme_color`.
     */
    private String themeColor;
    /**
     * Set once the quality list contains the `"原画"` level and not cleared anywhere in this class.
     * It changes how `matchResult` and `matchResult1` map raw levels to labels.
     */
    boolean containBase = false;
    /**
     * Set when `"原画"` was offered under the `"高清"` label because no real level produced that
     * label.
     */
    boolean baseBelongHD = false;
    /**
     * Label computed for each raw quality level in order, null entries included. `matchResult`
     * consults it while it is still being filled, so earlier levels affect how later ones are
     * labelled.
     */
    List<String> listResult = new ArrayList<>();
    private PopupWindow menu_window;
    private PopupWindow menu_definition_window;
    private TextView mTvCommon_title;

    private TextView mCurrentTime, mEndTime, mSeekInfo, mTvRatio, mTvResolution;
    /**
     * True while the seek bar thumb or a horizontal gesture is being dragged. While set,
     * `setProgress` returns 0 without touching the bar, and the progress loop stops reposting.
     */
    private boolean mDragging, isJson;
    private ImageView mIvLock_screen;
    private ProgressBar mProgress;
    public LinearLayout mLandscape_btn;
    private LinearLayout mLock_screen;
    private FrameLayout fl_left, fl_right;
    private TextView tv_left, tv_right;
    private RelativeLayout mRl_notWifiStatu, mRlChapter, mRlThumbs;
    private ImageButton mPlayPauseButton, mPlayNext, mFullScreen;
    public LinearLayout mRight_controller;
    public View mRlCommon_top;
    private SurfaceView ali_surface_view, json_surface_view;
    private VideoView mp4_surface_view;
    private ListView speed_list_view;
    /**
     * Overlay drawn over the seek bar; watched segments are appended to its `sfpDrawRecordList`
     * and shown after `update()`.
     */
    private AnnProgress progressPaint;
    /**
     * Shared buffer for `stringForTime`; it is cleared before each format because `Formatter`
     * appends to it.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    /**
     * Upper bound of `STREAM_MUSIC`, used to turn gesture fractions into volume steps.
     */
    private int mMaxVolume;
    /**
     * Set from the seek bar callback or by the partner fragment. It decides whether a progress
     * change shows the controller (user change) or records a watched segment (playback change),
     * and is reset at the end of every callback.
     */
    boolean isFromUser = false;
    public SetStartTime setStartTime;
    private JalnorioMediaPlayerView.JalnorioMediaPlayerViewListener playerViewListener;
    private View.OnTouchListener mOnTouchListener;
    private SFPbtnOnClickListener sfpbtnOnClickListener;
    private SFPMediaPlayerListener mPlayerViewListener;
    private int parentViewId;
    private String playingUrl;
    private NetWorkBroadCastReceiver mReceiver;
    private AudioManager mAudioManager;
    private MCTimeInterface timeInterface;
    private SFPPlayComplete complete;
    /**
     * Playback second, as a decimal string, where the current watched segment began.
     * `onProgressChanged` parses it with `Long.parseLong`, so it must hold an integer.
     */
    private String seekTime;
    private SFPSaveRecordInterface saveRecordInterface;
    /**
     * Created on the first `startTaskRecord` call, reused by later calls and cancelled in
     * `onDestroy`.
     */
    private Timer timerRecord;
    private TimerTask taskRecord;
    public NoWifiCallBack callBack;
    /**
     * Static, so locking the screen on one instance locks every instance of this fragment, the
     * bound partner included.
     */
    private static boolean screenIsLock = false;
    /**
     * On Wi-Fi, `onPrepared` starts playback only when this flag and the partner's flag are both
     * true.
     */
    private boolean mPlayWhenReady;
    /**
     * True after `onPrepared`, false after `setVideoPath` or `onBuffering`. Each fragment checks
     * the partner's flag, so whichever of the two prepares second starts both.
     */
    private boolean isPreparedForPlayer;

    public boolean isPlaying() {
        return mPlayerView.isPlaying();
    }

    private boolean mOnlyUseWifi;

    private MessageHandler mHandler;

    private BufferingUpdateHandler mBufferingUpdateHandler;

    private FullScreenHandler mFullScreenHandler;

    private SeekToHandler mSeekToHandler;

    private PlayNextHandler mPlayNextListener;

    /**
     * Position of the last accepted move event. Gesture deltas are measured from it, and it is
     * reset to 0 on `ACTION_UP`.
     */
    private float mLastMotionX;
    private float mLastMotionY;

    /**
     * `getActivity()` is still null here, so the layout is inflated through
     * `BaseConstants.mainActivity`, which must be set before the fragment is constructed. Views,
     * listeners and a default Ali player therefore exist before `onCreateView`, and setters or
     * play calls made right after construction find them.
     */
    public JalnorioMediaPlayerAliCommonFragment() {
        mPlayWhenReady = true;
        mOnlyUseWifi = true;
        mHandler = new MessageHandler(this);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        LayoutInflater inflater = (LayoutInflater) BaseConstants.mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = (FrameLayout) inflater.inflate(R.layout.ali_test, null, false);
        initViews();
        initEvents();
    }

    /**
     * Keeps two decimals by multiplying by 100, dividing as integers, then dividing by 100.0. For
     * 1234567 this gives 123 and then "1.23MB/s". For 2500 it gives 250 and then "2.5KB/s".
     * Comparisons are strict, so exactly 1000 yields "1000B/s".
     */
    static String getSpeedStr(long b) {
        if (b > 1000000) {
            return b * 100L / 1000 / 1000 / 100.0 + "MB/s";
        } else if (b > 1000) {
            return b * 100L / 1000 / 100.0 + "KB/s";
        }
        return b + "B/s";
    }

    /**
     * Replaces the handler and formatter created by the constructor, registers for connectivity
     * broadcasts and caches the audio manager and its maximum music volume for
     * `changeVolumeSlide`. The fragment must be attached here because `getActivity()` is used
     * directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new MessageHandler(this);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mReceiver = new NetWorkBroadCastReceiver();
        // Paired with `unregisterReceiver` in `onDestroy`; the receiver pauses or resumes playback
        // when Wi-Fi comes or goes.
        getActivity().registerReceiver(mReceiver, filter);
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void setSaveSFPRecordListener(SFPSaveRecordInterface listener) {
        this.saveRecordInterface = listener;
    }

    public void setCompleteListener(SFPPlayComplete complete) {
        this.complete = complete;
    }

    public void setSeekTime(String time) {
        this.seekTime = time;
    }

    public void setFromUser(boolean isFromUser) {
        this.isFromUser = isFromUser;
    }

    public void setFullScreenHandler(FullScreenHandler listener) {
        this.mFullScreenHandler = listener;
    }

    public void setSeekToHandler(SeekToHandler listener) {
        this.mSeekToHandler = listener;
    }

    public void setPlayNextHandler(PlayNextHandler listener) {
        this.mPlayNextListener = listener;
    }

    /**
     * Binds every field to a view of the current `mRootView` and creates a fresh Ali player on
     * `ali_surface_view`. It runs from both the constructor and `onCreateView`, and each run
     * replaces the fields and the player with ones tied to the newly inflated tree.
     */
    @SuppressLint("WrongViewCast")
    public void initViews() {
        if (mRootView != null) {
            ali_surface_view = (SurfaceView) mRootView.findViewById(R.id.ali_surface_view);
            json_surface_view = (SurfaceView) mRootView.findViewById(R.id.json_surface_view);
            mp4_surface_view = (VideoView) mRootView.findViewById(R.id.mp4_surface_view);
            mLoadingView = mRootView.findViewById(R.id.loadingView);
            mDownloadSpeed = (TextView) mRootView.findViewById(R.id.download_speed);
            mBackGroundView = mRootView.findViewById(R.id.backgroundView);
            mMediaControllerView = mRootView.findViewById(R.id.mediacontroller);
            mEndTime = (TextView) mRootView.findViewById(R.id.mediacontroller_time_total);
            mCurrentTime = (TextView) mRootView.findViewById(R.id.mediacontroller_time_current);
            mPlayPauseButton = (ImageButton) mRootView.findViewById(R.id.mediacontroller_play_pause);
            mProgress = (ProgressBar) mRootView.findViewById(R.id.mediacontroller_seekbar);
            mFullScreen = (ImageButton) mRootView.findViewById(R.id.mediacontroller_fullscreen);
            mSeekInfo = (TextView) mRootView.findViewById(R.id.seekInfo);
            mPlayNext = (ImageButton) mRootView.findViewById(R.id.mediacontroller_play_next);
            progressPaint = (AnnProgress) mRootView.findViewById(R.id.progress_sfp);
            // The constructor runs this before the fragment has an activity.
            mPlayerView = new JalnorioAliPlayerView((Activity) ContextUtils.getContext(getActivity() != null ? getActivity() : BaseConstants.mainActivity), ali_surface_view);
            mRlCommon_top = mRootView.findViewById(R.id.rl_common_top);
            mTvCommon_title = (TextView) mRootView.findViewById(R.id.tv_common_title);
            mIvReplay = (ImageView) mRootView.findViewById(R.id.iv_replay);
            mIvChapter = (ImageView) mRootView.findViewById(R.id.iv_chapter);
            mIvMini_screen = (ImageView) mRootView.findViewById(R.id.iv_mini_screen);
            mIvThumbs = (ImageView) mRootView.findViewById(R.id.iv_thumbs);
            mRight_controller = (LinearLayout) mRootView.findViewById(R.id.ll_right_controller);
            mLandscape_btn = (LinearLayout) mRootView.findViewById(R.id.ll_landscape_btn);
            mTvRatio = (TextView) mRootView.findViewById(R.id.tv_ratio);
            mTvResolution = (TextView) mRootView.findViewById(R.id.tv_resolution);
            mRlChapter = (RelativeLayout) mRootView.findViewById(R.id.rl_chapter);
            mRlThumbs = (RelativeLayout) mRootView.findViewById(R.id.rl_thumbs);
            fl_left = mRootView.findViewById(R.id.left_frame);
            fl_right = mRootView.findViewById(R.id.right_frame);
            tv_left = mRootView.findViewById(R.id.left_tv);
            tv_right = mRootView.findViewById(R.id.right_tv);
            light_frame = mRootView.findViewById(R.id.light_frame);
            vol_frame = mRootView.findViewById(R.id.vol_frame);
            light_pb = mRootView.findViewById(R.id.light_pb);
            vol_pb = mRootView.findViewById(R.id.vol_pb);
            mLock_screen = mRootView.findViewById(R.id.lock_screen);
            mIvLock_screen = mRootView.findViewById(R.id.iv_lock_screen);
            mRl_notWifiStatu = mRootView.findViewById(R.id.rl_notWifiStatu);
            // The overlay starts hidden; `play` or the connectivity receiver shows it when there
            // is no Wi-Fi.
            mRl_notWifiStatu.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates a second tree into the container and re-runs `initViews` and `initEvents`. The
     * fields, listeners and player view built by the constructor are replaced by ones belonging to
     * the tree returned here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (FrameLayout) inflater.inflate(R.layout.ali_test, container, false);
        initViews();
        initEvents();
        themeColor = SharedPreferencesUtil.getStringData(getActivity(), "THEMECOLOR", "");
        return mRootView;
    }

    /**
     * Switches the controller between its landscape (45 dp, large play icon, landscape buttons)
     * and portrait (35 dp, fullscreen button) layouts. The play button's drawable level is read
     * before `setBackgroundResource` and restored after, so the playing or paused state of the
     * icon survives the swap.
     */
    public void updateControlView(boolean isfull) {
        int level = mPlayPauseButton.getBackground().getLevel();
        ViewGroup.LayoutParams params = mMediaControllerView.getLayoutParams();

        if (isfull) {
            mFullScreen.setVisibility(View.GONE);
            mLandscape_btn.setVisibility(View.VISIBLE);
            // Only non-JSON sources get their speed and quality labels reset to the defaults; JSON
            // sources keep what the popups last set.
            if (!isJsonPlayUrl()) {
                mTvRatio.setText("1.0X");
                mTvResolution.setText("流畅");
            }
            mPlayPauseButton.setBackgroundResource(R.drawable.jalnorio_mediaplayer_play_big_level);
            mFullScreen.setImageResource(R.mipmap.restore);
            params.height = (int) getActivity().getResources().getDimension(R.dimen.player_45_dp);
            // The next button stays hidden in landscape as well; only its click handler is wired
            // to `playNext` when a listener exists.
            if (mPlayNextListener != null) {
                mPlayNext.setVisibility(View.GONE);

                mPlayNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPlayNextListener.playNext();
                    }
                });
            }
        } else {
            mFullScreen.setVisibility(View.VISIBLE);
            mLandscape_btn.setVisibility(View.GONE);
            mPlayPauseButton.setBackgroundResource(R.drawable.jalnorio_mediaplayer_play_small_level);
            mFullScreen.setImageResource(R.mipmap.fullscreen);
            params.height = (int) getActivity().getResources().getDimension(R.dimen.player_35_dp);
            mPlayNext.setVisibility(View.GONE);
        }
        mMediaControllerView.setLayoutParams(params);
        mPlayPauseButton.getBackground().setLevel(level);
    }

    /**
     * Level 1 of the play button's level-list drawable shows the playing state and level 0 the
     * paused state.
     */
    public void updatePausePlay() {
        if (mPlayerView.isPlaying()) {
            mPlayPauseButton.getBackground().setLevel(1);
        } else {
            mPlayPauseButton.getBackground().setLevel(0);
        }
    }

    /**
     * Returns 0 until the controller has been measured in a layout pass.
     */
    public int getMediaControllerHeight() {
        return mMediaControllerView.getMeasuredHeight();
    }


    /**
     * Splits milliseconds into h:mm:ss, dropping the hour field when it is 0. For example, 3725000
     * ms is 3725 s, which gives "1:02:05", and 65000 ms gives "01:05".
     */
    private String stringForTime(long timeMs) {
        int totalSeconds = (int) timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : mFormatter
                .format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Maps the position onto the bar's 0–1000 scale, which `initEvents` sets with `setMax(1000)`.
     * For example, 30000 ms of 120000 ms gives 250. It returns the position so the progress loop
     * can align its next tick to a whole second, and returns 0 while dragging or without a player.
     */
    private long setProgress() {
        if (mPlayerView == null || mDragging) {
            return 0;
        }
        long position = mPlayerView.getCurrentPosition();
        long duration = mPlayerView.getDuration();
        if (mProgress != null) {
            // While the duration is 0 or unknown the bar keeps its value, but the time labels are
            // still written.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                mProgress.setProgress((int) pos);
            }
        }

        if (mEndTime != null) {
            mEndTime.setText(stringForTime(duration));
        }
        if (mCurrentTime != null) {
            mCurrentTime.setText(stringForTime(position));
        }
        return position;
    }

    /**
     * `INVISIBLE` keeps the bars' layout space while hiding them; the lock button is removed with
     * `GONE`. It runs from the hide message, single taps, the lock button and the no-Wi-Fi paths.
     */
    public void hideMediaController() {
        if (mMediaControllerView != null) {
            mMediaControllerView.setVisibility(View.INVISIBLE);
        }
        if (mRlCommon_top != null) {
            mRlCommon_top.setVisibility(View.INVISIBLE);
        }
        if (mRight_controller != null) {
            mRight_controller.setVisibility(View.INVISIBLE);
        }
        if (mLock_screen != null) {
            if (mLock_screen.getVisibility() != View.GONE) {
                mLock_screen.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When locked, only the lock button is shown and a hide is queued for 3 s; otherwise the full
     * controller is shown with a 3 s timeout.
     */
    public void showMediaController() {
        if (!screenIsLock) {
            showMediaController(3000);
        } else {
            if (mLock_screen != null) {
                mLock_screen.setVisibility(View.VISIBLE);
                mHandler.sendEmptyMessageDelayed(MessageHandler.MESSAGE_HIDE_CONTROLLER, 3000);
            }
        }
    }

    /**
     * The top bar, right-hand buttons and lock button appear only in landscape. Pending hide and
     * progress messages are removed before one progress message is posted, so only one progress
     * loop and one hide timer run at a time. A timeout of 0 leaves the controller up until
     * something else hides it.
     */
    public void showMediaController(int timeout) {
        if (isControlShow) {
            if (mMediaControllerView != null) {
                mMediaControllerView.setVisibility(View.VISIBLE);
            }
            if (mRight_controller != null && isFullScreen()) {
                if (mRlCommon_top != null) {
                    mRlCommon_top.setVisibility(View.VISIBLE);
                }
                mRight_controller.setVisibility(View.VISIBLE);
                if (chapterIsShow) {
                    mRlChapter.setVisibility(View.VISIBLE);
                } else {
                    mRlChapter.setVisibility(View.GONE);
                }
                if (thumbIsShow) {
                    mRlThumbs.setVisibility(View.VISIBLE);
                } else {
                    mRlThumbs.setVisibility(View.GONE);
                }
            }
            if (mLock_screen != null) {
                if (mLock_screen.getVisibility() != View.VISIBLE && isFullScreen()) {
                    mLock_screen.setVisibility(View.VISIBLE);
                }
            }
            setProgress();
            updatePausePlay();
            mHandler.removeMessages(MessageHandler.MESSAGE_HIDE_CONTROLLER);
            mHandler.removeMessages(MessageHandler.MESSAGE_SHOW_PROGRESS);
            mHandler.sendEmptyMessage(MessageHandler.MESSAGE_SHOW_PROGRESS);
            if (timeout != 0) {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MessageHandler.MESSAGE_HIDE_CONTROLLER), timeout);
            }
        }
    }

    /**
     * On notch screens the title is pushed down with a fixed 17 px top margin; its layout params
     * must be `RelativeLayout` params.
     */
    public void setmTopTitle(String topTitle) {
        if (mTvCommon_title != null) {
            mTvCommon_title.setText(topTitle);
            if (AndroidLiuHaiUtils.hasNotchScreen(getActivity())) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTvCommon_title.getLayoutParams();
                layoutParams.topMargin = 17;
                mTvCommon_title.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Reads the orientation of `BaseConstants.mainActivity`, not any state of this fragment, so
     * both bound fragments give the same answer.
     */
    public boolean isFullScreen() {
        return	BaseConstants.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

    }

    /**
     * Set by `initBeforePlay`; only JSON sources open the speed and quality popups.
     */
    public boolean isJsonPlayUrl() {
        return isJson;
    }

    /**
     * Drops any query string, then chooses the player by suffix. For example, "a/b.mp4?t=1"
     * becomes "a/b.mp4" and gets the MP4 player. An existing player of the right type is reused,
     * so its listener is attached only when a new instance is made. For `.m3u8` the surfaces'
     * visibility and `isJson` are left as they were. Other suffixes change nothing, and the root
     * touch listener is attached only in the three handled cases.
     */
    public void initBeforePlay(String currentUrl) {
        if (currentUrl.contains("?")) {
            currentUrl = currentUrl.substring(0, currentUrl.indexOf("?"));
        }
        if (currentUrl.endsWith(".mp4")) {
            isJson = false;
            if (mPlayerView == null || !(mPlayerView instanceof JalnorioMp4PlayerView)) {
                mPlayerView = new JalnorioMp4PlayerView(getActivity(), mp4_surface_view);
                mPlayerView.setPlayerViewListener(playerViewListener);
            }
            mp4_surface_view.setVisibility(View.VISIBLE);
            json_surface_view.setVisibility(View.GONE);
            mRootView.setOnTouchListener(mOnTouchListener);
        } else if (currentUrl.endsWith(".json")) {
            isJson = true;
            if (mPlayerView == null || !(mPlayerView instanceof JalnorioJSONPlayerView)) {
                mPlayerView = new JalnorioJSONPlayerView(getActivity(), json_surface_view);
                mPlayerView.setPlayerViewListener(playerViewListener);
            }
            json_surface_view.setVisibility(View.VISIBLE);
            mp4_surface_view.setVisibility(View.GONE);
            mRootView.setOnTouchListener(mOnTouchListener);
        } else if (currentUrl.endsWith(".m3u8")) {
            if (mPlayerView == null || !(mPlayerView instanceof JalnorioAliPlayerView)) {
                mPlayerView = new JalnorioAliPlayerView(getActivity(), ali_surface_view);
                mPlayerView.setPlayerViewListener(playerViewListener);
            }
            mRootView.setOnTouchListener(mOnTouchListener);
        }
    }

    /**
     * Same as `play`; kept as a separate entry point for callers.
     */
    public void preparePlay(String url, boolean isTeacherScreen) {
        play(url, isTeacherScreen);
    }

    /**
     * Handles three cases. If the URL equals the remembered one, it resumes this player and the
     * partner. If on Wi-Fi, or mobile data was accepted, it remembers and loads the URL. Otherwise
     * it loads without remembering and shows the no-Wi-Fi overlay unless in drag mode. Because the
     * last branch leaves `playingUrl` unset, calling again with the same URL reloads rather than
     * resumes.
     */
    public void play(String url, boolean isTeacherScreen) {
        this.isTeacherScreen = isTeacherScreen;
        if (playingUrl != null && playingUrl.equals(url)) {
            mPlayerView.start();
            if (bindVideo != null && bindVideo.getVideoView() != null) {
                bindVideo.getVideoView().start();
            }
        } else if (MCNetwork.isWifiContected(getActivity()) || (!MCNetwork.isWifiContected(getActivity()) && userIsClick)) {
            playingUrl = url;
            setVideoPath(url);
        } else {
            // At this point `userIsClick` is false, since the previous branch already took the
            // accepted-mobile case.
            if (!userIsClick) {
                setVideoPath(url);
                if (!isCanDrag) {
                    mRl_notWifiStatu.setVisibility(View.VISIBLE);
                    hideMediaController();
                }
            }
        }
    }

    public void setServices(String[] mLocalSerivces) {
        mPlayerView.setServers(mLocalSerivces);
    }

    /**
     * Clears the prepared flag so the partner's `onPrepared` waits for this player, shows the
     * cover view, picks the player type, loads the path with an empty second argument and restarts
     * the record task.
     */
    public void setVideoPath(String videoPath) {
        isPreparedForPlayer = false;
        mBackGroundView.setVisibility(View.VISIBLE);
        initBeforePlay(videoPath);
        mPlayerView.setVideoPath(videoPath, "");
        startTaskRecord();
    }

    /**
     * Position is in milliseconds, the same unit as `getCurrentPosition` and `getDuration`.
     */
    public void seekTo(int position) {
        mPlayerView.seekTo(position);
    }

    public void pause() {
        mPlayerView.pause();
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Re-enables the seek bar and play button, which `onError` disables when the error comes
     * before any start.
     */
    public void start() {
        mProgress.setEnabled(true);
        isStart = true;
        mPlayPauseButton.setEnabled(true);
        mPlayerView.start();
    }

    public void stop() {
        isStart = false;
        mPlayerView.stop();
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Pending progress and hide messages are removed first so the handler does not poll or touch
     * the player after it is released.
     */
    public void release() {
        mHandler.removeMessages(MessageHandler.MESSAGE_SHOW_PROGRESS);
        mHandler.removeMessages(MessageHandler.MESSAGE_HIDE_CONTROLLER);
        mPlayerView.release();
    }

    /**
     * The replay icon is not shown in drag mode.
     */
    public void setReplay() {
        if (mIvReplay.getVisibility() != View.VISIBLE) {
            if (!isCanDrag) {
                mIvReplay.setVisibility(View.VISIBLE);
            }
        }
    }

    public void removeReplay() {
        if (mIvReplay.getVisibility() == View.VISIBLE) {
            mIvReplay.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until a URL has been remembered by `play`. `seekTime` is reset to "0" so the
     * next recorded segment starts at the beginning, then the player seeks to 0 and starts.
     */
    public void replay() {
        if (!TextUtils.isEmpty(playingUrl)) {
            if (sfpbtnOnClickListener != null) {
                sfpbtnOnClickListener.replay();
            }
            setSeekTime("0");
            mPlayerView.seekTo(0);
            start();
        }
    }

    public void setAutoStart(boolean mPlayWhenReady) {
        this.mPlayWhenReady = mPlayWhenReady;
    }

    public JalnorioMediaPlayerView getVideoView() {
        return mPlayerView;
    }

    /**
     * Notifies the fullscreen handler, then lays out the controller for the orientation reported
     * now. The orientation change requested just before may not be in effect yet, so
     * `onConfigurationChanged` lays the controller out again once it arrives.
     */
    public void toggleFullScreen() {
        if (mFullScreenHandler != null) {
            mFullScreenHandler.afterToggleFullScreen(this);
        }
        updateControlView(isFullScreen());

    }

    /**
     * Runs the same steps as `toggleFullScreen`.
     */
    public void toggleFullScreen_() {
        if (mFullScreenHandler != null) {
            mFullScreenHandler.afterToggleFullScreen(this);
        }
        updateControlView(isFullScreen());
    }

    /**
     * Handler bound to the looper of the thread that constructs the fragment. It drives the
     * once-a-second progress loop, the loading text, the controller auto-hide and a start request;
     * messages are told apart by `what`.
     */
    private class MessageHandler extends Handler {
        public static final int MESSAGE_SHOW_PROGRESS = 2;

        public static final int MESSAGE_HIDE_CONTROLLER = 3;
        /**
         * Handled by calling `start()` on the fragment.
         */
        public static final int MESSAGE_PLAY_NEXT = 4;
        public static final int MESSAGE_DOWNLOAD_SPEED = 1;
        private final WeakReference<JalnorioMediaPlayerAliCommonFragment> video_fragment_ref;

        MessageHandler(JalnorioMediaPlayerAliCommonFragment video_fragment) {
            video_fragment_ref = new WeakReference<JalnorioMediaPlayerAliCommonFragment>(video_fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Stops as soon as the referenced fragment is gone.
            JalnorioMediaPlayerAliCommonFragment video_fragment = video_fragment_ref.get();
            if (video_fragment_ref.get() == null)
                return;
            long pos;
            switch (msg.what) {
                // Rewrites the loading text and reposts itself every second while the loading view
                // is visible; once it is hidden the loop ends.
                case MESSAGE_DOWNLOAD_SPEED:
                    if (video_fragment.mDownloadSpeed != null) {
                        video_fragment.mDownloadSpeed.setText("正在加载...");
                    }
                    if (video_fragment.mDownloadSpeed != null && video_fragment.mLoadingView != null && video_fragment.mLoadingView.getVisibility() == View.VISIBLE &&
                            video_fragment.mPlayerView != null) {
                        sendEmptyMessageDelayed(MESSAGE_DOWNLOAD_SPEED, 1000);
                    } else {
                        removeMessages(MESSAGE_DOWNLOAD_SPEED);
                    }
                    break;
                // With a buffering handler set, the loop reports the position every 1000 ms
                // whether or not the controller is visible. Without one, it reposts only while the
                // controller is visible, timed to the next whole second; for example, position
                // 12340 gives 1000 − 340 = 660 ms. While dragging it stops, and
                // `showMediaController` restarts it.
                case MESSAGE_SHOW_PROGRESS:
                    pos = video_fragment.setProgress();
                    if (!video_fragment.mDragging && mBufferingUpdateHandler != null) {
                        mBufferingUpdateHandler.afterBufferingUpdate((int) pos);

                        msg = obtainMessage(MESSAGE_SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000);
                    } else {
                        if (!video_fragment.mDragging) {
                            if (video_fragment.mMediaControllerView.getVisibility() == View.VISIBLE) {
                                msg = obtainMessage(MESSAGE_SHOW_PROGRESS);

                                sendMessageDelayed(msg, 1000 - (pos % 1000));
                            }
                        }
                    }
                    break;

                case MESSAGE_HIDE_CONTROLLER:
                    video_fragment.hideMediaController();
                    break;
                case MESSAGE_PLAY_NEXT:
                    video_fragment.start();
                    break;
            }
        }
    }

    public boolean isControlShow() {
        return isControlShow;
    }

    public void setControlShow(boolean isControlShow) {
        this.isControlShow = isControlShow;
    }

    public JalnorioMediaPlayerAliCommonFragment getBindVideo() {
        return bindVideo;
    }

    public boolean isCanDrag() {
        return isCanDrag;
    }

    public void setCanDrag(boolean isCanDrag) {
        this.isCanDrag = isCanDrag;
    }

    public void setBindVideo(JalnorioMediaPlayerAliCommonFragment bindVideo) {
        this.bindVideo = bindVideo;
    }

    public void setOnBufferingUpdate(BufferingUpdateHandler updateHandler) {
        mBufferingUpdateHandler = updateHandler;
    }

    public int getParentViewId() {
        return parentViewId;
    }

    public void setParentViewId(int parentViewId) {
        this.parentViewId = parentViewId;
    }

    public void setMCTimeListener(MCTimeInterface timeInterface) {
        this.timeInterface = timeInterface;
    }

    /**
     * Builds the player event listener and the root touch listener. `initEvents` calls this first
     * so both objects exist before they are attached to the player and to the root view.
     */
    private void initPlayerListener() {
        playerViewListener = new JalnorioMediaPlayerView.JalnorioMediaPlayerViewListener() {

            @Override
            public void onError() {
                LogUtil.e("JalnorioMediaPlayerViewListener----------", "onError===" + isTeacherScreen);
                // Only after playback has started is the user told by a toast; before that, the
                // controls are disabled instead.
                if (isStart) {
                    Toast.makeText(getActivity(), "该视频不能播放！", Toast.LENGTH_SHORT).show();
                } else {
                    mProgress.setEnabled(false);
                    mPlayPauseButton.setEnabled(false);
                }
                mLoadingView.setVisibility(View.GONE);
                mBackGroundView.setVisibility(View.VISIBLE);
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onError();
                }
            }

            @Override
            public void onCompletion() {
                LogUtil.e("JalnorioMediaPlayerViewListener----------", "onCompletion===" + isTeacherScreen);
                if (complete != null) {
                    complete.complete(mPlayerView.getCurrentPosition(), mPlayerView.getDuration());
                }
                mLoadingView.setVisibility(View.GONE);
                setReplay();
                if (getBindVideo() != null) {
                    getBindVideo().setReplay();
                }
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onCompletion();
                }
            }

            @Override
            public void onSeekComplete() {
                LogUtil.e("JalnorioMediaPlayerViewListener----------", "onSeekComplete===" + isTeacherScreen);
                mLoadingView.setVisibility(View.GONE);
                mBackGroundView.setVisibility(View.GONE);
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onSeekComplete();
                }
            }

            @Override
            public void onPrepared() {
                isPreparedForPlayer = true;
                LogUtil.e("JalnorioMediaPlayerViewListener----------", "onPrepared===" + isTeacherScreen);
                if (mPlayerView != null) {

                }
                if ((MCNetwork.isWifiContected(getActivity()) && bindVideo.isPreparedForPlayer && mPlayWhenReady && bindVideo.mPlayWhenReady) || (!MCNetwork.isWifiContected(getActivity()) && (userIsClick))){
                    mLoadingView.setVisibility(View.GONE);
                    mBackGroundView.setVisibility(View.INVISIBLE);
                    mPlayPauseButton.getBackground().setLevel(1);
                    start();
                    if (bindVideo != null) {
                        bindVideo.start();
                    }
                }
                // The duration is reported even when playback is not started here.
                if (timeInterface != null) {
                    timeInterface.getSFPTimeTotal(mPlayerView.getDuration());
                }
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onPrepared();
                }
            }

            @Override
            public void onBuffering() {
                isPreparedForPlayer = false;
                LogUtil.e("JalnorioMediaPlayerViewListener----------", "onBuffering===" + isTeacherScreen);
                if (!MCNetwork.isWifiContected(getActivity()) && userIsClick){
                    mLoadingView.setVisibility(View.VISIBLE);
                }else {
                    mLoadingView.setVisibility(View.INVISIBLE);
                }
                removeReplay();
                if (bindVideo != null) {
                    bindVideo.pause();
                }
                if (getBindVideo() != null) {
                    getBindVideo().removeReplay();
                }
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onBuffering();
                }
            }

            @Override
            public void onPlaying() {
                LogUtil.e("JalnorioMediaPlayerViewListener----------", "onPlaying===" + isTeacherScreen);
                mLoadingView.setVisibility(View.GONE);
                if (bindVideo != null) {
                    bindVideo.start();
                }
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onPlaying();
                }
            }

            @Override
            public void onPause() {
                LogUtil.e("JalnorioMediaPlayerViewListener----------", "onPause===" + isTeacherScreen);
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onPause();
                }
            }

            @Override
            public void onBufferComplete() {
                LogUtil.e("JalnorioMediaPlayerViewListener----------", "onBufferComplete===" + isTeacherScreen);
                mLoadingView.setVisibility(View.GONE);
                mBackGroundView.setVisibility(View.GONE);
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onBufferComplete();
                }
            }
        };
        // Holds gesture state across events. X and Y are multiplied by 200, so 1 px of horizontal
        // travel means 200 ms of seek. For example, going down at x=100 and up at x=160 seeks 60 ×
        // 200 = 12000 ms forward. Seeking begins after 3000 units (15 px) of horizontally dominant
        // travel and is applied on release only if the net travel is at least 1000 units (5 px).
        mOnTouchListener = new View.OnTouchListener() {
            long new_pos;
            long start_pos;
            float startX;
            float startY;
            float stopX;
            float stopY;
            boolean x_scroll_start;
            private int _xDelta;
            private int _yDelta;
            private int _x;
            private int _y;
            float fStartX;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                if (isCanDrag) {
                    // Drag mode uses raw screen coordinates so the offsets stay stable while the
                    // view itself moves.
                    final int X = (int) event.getRawX();
                    final int Y = (int) event.getRawY();
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        // Stores the gap between the finger and the current margins so the view
                        // follows the finger without jumping.
                        case MotionEvent.ACTION_DOWN:
                            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) mRootView.getLayoutParams();
                            _x = X;
                            _y = Y;
                            _xDelta = X - lParams.leftMargin;
                            _yDelta = Y - lParams.topMargin;
                            isDraging = false;
                            break;
                        // A release without a drag counts as a tap, which snaps the view back to
                        // the origin and asks for the next item.
                        case MotionEvent.ACTION_UP:
                            if (!isDraging) {
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRootView.getLayoutParams();
                                layoutParams.leftMargin = 0;
                                layoutParams.topMargin = 0;
                                layoutParams.rightMargin = 0;
                                layoutParams.bottomMargin = 0;
                                mRootView.setLayoutParams(layoutParams);
                                if (mPlayNextListener != null) {
                                    mPlayNextListener.playNext();
                                }
                            }
                            break;
                        // Margins follow the finger only after it moves more than 20 px from the
                        // down point. Negative right and bottom margins equal to the view's size
                        // keep it from shrinking near the parent's edges. The left margin is
                        // clamped to [0, screen width − view width]. The top margin is clamped to
                        // the screen height in landscape, or to `hei` in portrait; for example,
                        // 202 dp at density 3 gives 606 px, so a 300 px tall view can reach top
                        // 306.
                        case MotionEvent.ACTION_MOVE:
                            int hei = AppUtils.dp2px(getActivity(), (float) height);
                            if (Math.abs(_x - X) > 20 || Math.abs(_y - Y) > 20) {
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRootView.getLayoutParams();
                                layoutParams.leftMargin = X - _xDelta;
                                layoutParams.topMargin = Y - _yDelta;
                                layoutParams.rightMargin = 0 - layoutParams.width;
                                layoutParams.bottomMargin = 0 - layoutParams.height;
                                LogUtil.d("MOVE", "--leftmargin=" + layoutParams.leftMargin + "--topmargin=" + layoutParams.topMargin
                                        + "--rightmargin=" + layoutParams.rightMargin + "--bottommargin=" + layoutParams.bottomMargin);
                                if (layoutParams.leftMargin < 0) {
                                    layoutParams.leftMargin = 0;
                                }
                                if (layoutParams.topMargin < 0) {
                                    layoutParams.topMargin = 0;
                                }
                                if (layoutParams.leftMargin > DisplayUtils.getScreenWidth(BaseConstants.mainActivity) - layoutParams.width) {
                                    layoutParams.leftMargin = DisplayUtils.getScreenWidth(BaseConstants.mainActivity) - layoutParams.width;
                                }
                                if (isFullScreen()) {
                                    if (layoutParams.topMargin > DisplayUtils.getScreenHeight(BaseConstants.mainActivity) - layoutParams.height) {
                                        layoutParams.topMargin = DisplayUtils.getScreenHeight(BaseConstants.mainActivity) - layoutParams.height;
                                    }
                                } else {
                                    if (layoutParams.topMargin > hei - layoutParams.height) {
                                        layoutParams.topMargin = hei - layoutParams.height;
                                    }
                                }
                                mRootView.setLayoutParams(layoutParams);
                                isDraging = true;
                            }
                            break;
                    }
                    mRootView.invalidate();
                } else {
                    // Gesture mode: single tap toggles the controller, double tap toggles play,
                    // vertical slides change volume or brightness, and horizontal slides seek.
                    if (isControlShow) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                int downX = (int) event.getX();
                                int downY = (int) event.getY();
                                mLastMotionX = downX;
                                mLastMotionY = downY;

                                // a second tap within 500 ms toggles play / pause
                                if (System.currentTimeMillis() - exitTime < 500 && mPlayerView != null) {
                                    if (mPlayerView.isPlaying()) {
                                        mPlayerView.pause();
                                        if (getBindVideo() != null) {
                                            getBindVideo().pause();
                                        }
                                    } else {
                                        mPlayerView.start();
                                        if (getBindVideo() != null) {
                                            getBindVideo().start();
                                        }
                                    }

                                    // After a double-tap toggle the no-Wi-Fi overlay is cleared,
                                    // and the controller is shown only if the player is now
                                    // playing. The break skips the single-tap handling, and
                                    // `exitTime` keeps the first tap's time.
                                    mRl_notWifiStatu.setVisibility(View.GONE);
                                    if (mRl_notWifiStatu.getVisibility() == View.GONE && mPlayerView.isPlaying()) {
                                        showMediaController();
                                    }
                                    break;
                                }
                                // A single tap records its time for double-tap detection, then
                                // hides a visible controller or shows a hidden one, the latter
                                // only when the no-Wi-Fi overlay is gone.
                                exitTime = System.currentTimeMillis();
                                if (mMediaControllerView != null && mPlayerView != null) {
                                    if (mMediaControllerView.getVisibility() == View.VISIBLE) {
                                        hideMediaController();
                                    } else {
                                        if (mRl_notWifiStatu.getVisibility() == View.GONE) {
                                            showMediaController();
                                        }
                                    }
                                }

                                // Seek baseline in the ×200 scale together with the position at
                                // touch-down; the seek target is later computed from both.
                                startX = event.getX() * 200;
                                startY = event.getY() * 200;
                                start_pos = mPlayerView.getCurrentPosition();
                                x_scroll_start = false;
                                break;
                            // Ends every gesture: clears the moving and dragging flags, hides the
                            // volume and brightness indicators, and resets the last motion point.
                            case MotionEvent.ACTION_UP:
                                isTouchMoving = false;
                                hideAutoImage();
                                mLastMotionX = 0;
                                mLastMotionY = 0;
                                mDragging = false;
                                stopX = event.getX() * 200;
                                stopY = event.getY() * 200;
                                if (x_scroll_start) {
                                    // Applies the seek only for at least 1000 units (5 px) of net
                                    // travel, clamped to [0, duration]. `seekTime` becomes whole
                                    // seconds; for example, 12000 ms gives "12". The target then
                                    // goes to the start-time listener, the partner and the seek
                                    // handler.
                                    if (Math.abs(stopX - startX) >= 1000) {
                                        new_pos = (long) Math.min(mPlayerView.getDuration(), Math.max(0, start_pos + stopX - startX));
                                        seekTo((int) new_pos);
                                        seekTime = String.valueOf(new_pos / 1000);
                                        if (setStartTime != null) {
                                            setStartTime.setStartTime(seekTime);
                                        }
                                        if (bindVideo != null) {
                                            bindVideo.seekTo((int) new_pos);
                                        }
                                        if (mSeekToHandler != null) {
                                            mSeekToHandler.afterSeekTo((int) new_pos);
                                        }
                                    }
                                }
                                if (mSeekInfo != null) {
                                    mSeekInfo.setVisibility(View.GONE);
                                }
                                if (fl_left != null && fl_right != null) {
                                    fl_left.setVisibility(View.GONE);
                                    fl_right.setVisibility(View.GONE);
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // Gestures other than taps are ignored while the screen is locked.
                                if (!screenIsLock) {
                                    float deltaX = x - mLastMotionX;
                                    float deltaY = y - mLastMotionY;
                                    float absDeltaX = Math.abs(deltaX);
                                    float absDeltaY = Math.abs(deltaY);
                                    boolean isAdjustAudio = false;
                                    // When both axes pass the threshold, the larger one wins, and
                                    // a tie counts as horizontal. When only one passes, that axis
                                    // decides. When neither passes, the event is consumed without
                                    // moving the last point, so small moves add up until one axis
                                    // passes 54 px.
                                    if (absDeltaX > threshHold && absDeltaY > threshHold) {
                                        if (absDeltaX < absDeltaY) {
                                            isAdjustAudio = true;
                                        } else {
                                            isAdjustAudio = false;
                                        }
                                    } else if (absDeltaX < threshHold && absDeltaY > threshHold) {
                                        isAdjustAudio = true;
                                    } else if (absDeltaX > threshHold && absDeltaY < threshHold) {
                                        isAdjustAudio = false;
                                    } else {
                                        return true;
                                    }
                                    if (isAdjustAudio) {
                                        // A move up gives a negative `deltaY`, which becomes a
                                        // positive change; for example, −100 px gives +0.2. The
                                        // right half of the window adjusts volume and the left
                                        // half brightness, judged by the current x.
                                        if (Math.abs(deltaY) > 10) {
                                            float x_old = x;

                                            WindowManager wm = getActivity().getWindowManager();

                                            int windowWidth = wm.getDefaultDisplay().getWidth();

                                            float per = deltaY * 0.002f;
                                            // right half adjusts volume, left half adjusts brightness
                                            if (x_old > windowWidth / 2) {
                                                changeVolumeSlide(-per);
                                            } else {
                                                changeBrightnessSlide(-per);
                                            }
                                        }
                                    } else {
                                        // Sets `mDragging` so the progress loop and `setProgress`
                                        // do not move the bar under the gesture.
                                        isTouchMoving = true;
                                        mDragging = true;
                                        stopX = event.getX() * 200;
                                        stopY = event.getY() * 200;
                                        // Seeking begins only after 3000 units (15 px) of travel
                                        // from the down point, with x travel larger than y travel.
                                        if (!x_scroll_start) {
                                            if (Math.abs(stopX - startX) >= 3000) {
                                                if (Math.abs(stopX - startX) > Math.abs(stopY - startY)) {
                                                    if (mPlayerView != null) {
                                                        x_scroll_start = true;
                                                    }
                                                }
                                            }
                                        }
                                        if (x_scroll_start) {
                                            new_pos = (long) Math.min(mPlayerView.getDuration(),
                                                    Math.max(0, start_pos + stopX - startX));
                                            // Compares with the previous move's x (`fStartX`) to
                                            // choose the forward or backward indicator, whose
                                            // label shows target/duration. `fStartX` is 0 before
                                            // the first horizontal move, so the first move shows
                                            // the forward indicator.
                                            if (stopX > fStartX) {
                                                fl_right.setVisibility(View.VISIBLE);
                                                fl_left.setVisibility(View.INVISIBLE);
                                                tv_right.setText(stringForTime((int) new_pos) + "/" + stringForTime(mPlayerView.getDuration()));


                                            } else {
                                                fl_left.setVisibility(View.VISIBLE);
                                                fl_right.setVisibility(View.INVISIBLE);
                                                tv_left.setText(stringForTime((int) new_pos) + "/" + stringForTime(mPlayerView.getDuration()));


                                            }
                                            if (mRl_notWifiStatu.getVisibility() == View.GONE) {
                                                showMediaController();
                                            }
                                        }
                                        fStartX = event.getX() * 200;
                                    }
                                    // Updated only for moves that passed the threshold, so the
                                    // next delta is measured from the last accepted point.
                                    mLastMotionX = x;
                                    mLastMotionY = y;
                                }
                                break;
                        }
                    }
                }
                // Every path consumes the event, so views beneath the root never receive these
                // touches.
                return true;
            }
        };
    }

    public void setHeight(double h) {
        height = h;
    }

    /**
     * Turns a fraction of the full range into volume steps and accumulates them until more than
     * one whole step has gathered. For example, with max 15 and current 5, f = 0.2 adds 3 steps,
     * giving index 8 and bar 100 × 8 / 15 = 53. An f of 0.04 adds only 0.6 steps, which are
     * carried into the next move.
     */
    public void changeVolumeSlide(float f) {
        current_volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);  //获取当前值
        volume_changed = volume_changed + mMaxVolume * f;
        int current_progress = (int) (100 * (volume_changed + current_volume) / mMaxVolume);

        if (current_progress > 100) {
            current_progress = 100;
        } else if (current_progress < 0) {
            current_progress = 0;
        }

        if (Math.abs(volume_changed) > 1) {
            int index = (int) volume_changed + current_volume;
            vol_frame.setVisibility(View.VISIBLE);
            vol_pb.setVisibility(View.VISIBLE);


            // Beyond the range the index is clamped and the bar is pinned to 100 at the top or 1
            // at the bottom.
            if (index > mMaxVolume) {
                vol_pb.setProgress(100);
                index = mMaxVolume;
            } else if (index < 0) {
                vol_pb.setProgress(1);
                index = 0;
            } else {
                vol_pb.setProgress(current_progress);
            }
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
            volume_changed = 0;
        }

    }

    /**
     * A window brightness of -1 means the system value is in use; it is treated as 0.5 before
     * adding the change. For example, 0.5 + 0.2 = 0.7 shows 70 on the bar. The result is clamped
     * to [0.01, 1.0] and written back to the window, so it affects only this activity.
     */
    public void changeBrightnessSlide(float f) {
        Activity activity = getActivity();
        current_brightness = activity.getWindow().getAttributes().screenBrightness;
        if (current_brightness == -1) {
            current_brightness = 0.5f;
        }
        final WindowManager.LayoutParams lpa_light = activity.getWindow().getAttributes();
        lpa_light.screenBrightness = current_brightness + f;
        int current_progress = (int) (100 * lpa_light.screenBrightness);
        light_frame.setVisibility(View.VISIBLE);
        light_pb.setVisibility(View.VISIBLE);

        if (lpa_light.screenBrightness > 1.0f) {
            lpa_light.screenBrightness = 1.0f;
            light_pb.setProgress(100);
        } else if (lpa_light.screenBrightness < 0.01f) {
            lpa_light.screenBrightness = 0.01f;
            light_pb.setProgress(1);
        } else {
            light_pb.setMax(100);
            light_pb.setProgress((int) (current_progress));
        }
        activity.getWindow().setAttributes(lpa_light);
    }

    /**
     * Called on finger up so the volume and brightness indicators vanish once the gesture ends.
     */
    public void hideAutoImage() {
        light_frame.setVisibility(View.INVISIBLE);
        light_pb.setVisibility(View.INVISIBLE);
        vol_frame.setVisibility(View.INVISIBLE);
        vol_pb.setVisibility(View.INVISIBLE);
    }

    /**
     * `index` points into `getQualityLevels()`. The same index and label go to the partner, so
     * both players must list their levels in the same order.
     */
    private void setmQuality(int index, String ret) {
        if (mPlayerView != null) {
            mPlayerView.setCurrentQuality(index, true);
            setResolutionText(ret);
            showMediaController();
            if (getBindVideo() != null) {
                if (getBindVideo().getVideoView() != null) {
                    getBindVideo().getVideoView().setCurrentQuality(index, true);
                    getBindVideo().setResolutionText(ret);
                }
            }
        }

    }

    /**
     * Applies the rate and its label to this player and the partner; the label is whatever the
     * speed popup built, such as "1.25X".
     */
    private void setPlayBackRate(double rate, String speed) {
        if (mPlayerView != null) {
            mPlayerView.setPlayBackRate(rate);
            setSpeedText(speed);
            if (getBindVideo() != null) {
                if (getBindVideo().getVideoView() != null) {
                    getBindVideo().getVideoView().setPlayBackRate(rate);
                    getBindVideo().setSpeedText(speed);
                }
            }
        }
    }

    public void setResolutionText(String definition) {
        if (mTvResolution != null) {
            mTvResolution.setText(definition);
        }
    }

    public void setSpeedText(String st) {
        if (mTvRatio != null) {
            mTvRatio.setText(st);
        }
    }

    /**
     * Collapses the raw levels into at most three labels, with duplicates dropped through map
     * equality. Fewer than two levels leaves the list with synthetic entries only. For example,
     * ["240P","480P","原画"] maps to "流畅", "高清" and null. `containBase` is then set, and because
     * "高清" already exists and "超清" does not, "超清" is appended. Choosing "超清" later selects "原画" at
     * index 2.
     */
    public void choiceDefinitionPopWindow() {
        if (!isShowDefinition) {
            String[] definition = null;
            List<Map<String, String>> listData = new ArrayList<>();
            listResult.clear();
            final View contentV = View.inflate(getActivity(), R.layout.listview_menu, null);
            if (mPlayerView != null) {
                definition = mPlayerView.getQualityLevels();
            }
            if (definition != null && definition.length >= 2) {
                for (int i = 0; i < definition.length; i++) {
                    Map<String, String> map = new HashMap<>();
                    String result = matchResult(listResult, definition[i]);
                    map.put("DEFINITION", result);
                    if (!TextUtils.isEmpty(result)) {
                        if (!listData.contains(map)) {
                            listData.add(map);
                        }
                    }
                    listResult.add(result);
                    // `containBase` is set after the current level is mapped, so "原画" itself maps
                    // to null on the first pass.
                    if (TextUtils.equals(definition[i], "原画")) {
                        containBase = true;
                    }
                }
            }
            // Offers the base level under whichever label is missing: "高清" when no real level
            // produced it, otherwise "超清" when that is missing.
            if (!listResult.contains("高清")) {
                if (containBase) {
                    Map<String, String> map = new HashMap<>();
                    map.put("DEFINITION", "高清");
                    listData.add(map);
                    baseBelongHD = true;
                }
            } else {
                if (!listResult.contains("超清")) {
                    if (containBase && !baseBelongHD) {
                        Map<String, String> map = new HashMap<>();
                        map.put("DEFINITION", "超清");
                        listData.add(map);
                        baseBelongHD = false;
                    }
                }
            }
            SimpleAdapter adapter = new SimpleAdapter(getActivity(), listData, R.layout.item_text_view, new String[]{"DEFINITION"}, new int[]{R.id.onlytextview});
            //获取popWindow的ListView,并进行相关设置
            listView = (ListView) contentV.findViewById(R.id.list_menu);
            listView.setAdapter(adapter);
            // Highlights the tapped row, closes the popup and maps the label back to a raw level
            // index before applying it to both players.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TextView onlytextview = (TextView) view.findViewById(R.id.onlytextview);
                    if (themeColor.startsWith("#") && themeColor.length() == 7) {
                        onlytextview.setTextColor(BaseTools.getInstance().getColorResource(themeColor));
                    } else {
                        onlytextview.setTextColor(getResources().getColor(R.color.theme_color));
                    }
                    menu_definition_window.dismiss();
                    setmQuality(matchResult1(listResult, listData.get(position).get("DEFINITION"), mPlayerView.getQualityLevels()), listData.get(position).get("DEFINITION"));
                }
            });
            //设置默认选项
            listView.post(new Runnable() {
                @Override
                public void run() {
                    String result = null;
                    if (mPlayerView != null) {
                        String[] definition = mPlayerView.getQualityLevels();
                        int currentQuality = mPlayerView.getCurrentQuality();
                        if (definition != null && currentQuality >= 0 && currentQuality < definition.length) {
                            result = matchResult(listResult, definition[currentQuality]);
                        }
                    }
                    if (!TextUtils.isEmpty(result)) {
                        Map<String, String> map = new HashMap<>();
                        map.put("DEFINITION", result);
                        int i = listData.indexOf(map);
                        if (listView.getChildAt(i) == null) {
                            return;
                        }
                        TextView onlytextview = (TextView) listView.getChildAt(i).findViewById(R.id.onlytextview);
                        if (themeColor.startsWith("#") && themeColor.length() == 7) {
                            onlytextview.setTextColor(BaseTools.getInstance().getColorResource(themeColor));
                        } else {
                            onlytextview.setTextColor(getResources().getColor(R.color.theme_color));
                        }
                    }
                }
            });
            //弹窗显示
            int width = getActivity().getResources().getDimensionPixelSize(R.dimen.player_300_dp);
            // The popup is 300 dp wide and as tall as its parent; it is anchored to the top-end
            // corner and closes on an outside touch.
            menu_definition_window = new PopupWindow(contentV, width, ViewGroup.LayoutParams.MATCH_PARENT);
            menu_definition_window.setClippingEnabled(false);
            menu_definition_window.setOutsideTouchable(true);
            menu_definition_window.setAnimationStyle(R.style.dialog_anim_from_right_to_left);
            menu_definition_window.setBackgroundDrawable(getActivity().getResources().getDrawable(R.color.transparent));
            menu_definition_window.showAtLocation(LayoutInflater.from(getActivity()).inflate(R.layout.listview_menu, null), Gravity.TOP | Gravity.END, 0, 0);
            menu_definition_window.setFocusable(true);
            getActivity().getWindow().getDecorView().setSystemUiVisibility(0x00001504);
            // Set only after the popup is shown; the dismiss listener clears it so the button can
            // open it again.
            isShowDefinition = true;
            //弹窗关闭监听
            menu_definition_window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    isShowDefinition = false;
                }
            });
        }
    }

    /**
     * Maps a raw level to a label. "240P" and "144P" give "流畅", and "480P" and "360P" give "高清".
     * While no "超清" has been seen and a base level exists, any other non-base level also becomes
     * "高清"; for example, "720P" then gives "高清". Otherwise "720P", or "原画" when `containBase` is
     * set, gives "超清", and anything else gives null.
     */
    private String matchResult(List<String> listResult, String ret) {
        String result = null;
        if (TextUtils.equals("240P", ret) || TextUtils.equals("144P", ret)) {
            result = "流畅";
        } else if (TextUtils.equals("480P", ret) || TextUtils.equals("360P", ret)) {
            result = "高清";
        } else if (!listResult.contains("超清") && containBase && !TextUtils.equals("原画", ret)) {
            result = "高清";
        } else {
            if (TextUtils.equals("720P", ret) || (containBase && TextUtils.equals("原画", ret))) {
                result = "超清";
            }
        }
        return result;
    }

    /**
     * Same mapping as `matchResult`, but it acts as if a base level always exists. Any unmatched
     * non-base level becomes "高清" until "超清" is seen, and "原画" or "720P" otherwise gives "超清".
     */
    private String matchResultrFirst(List<String> listResult, String ret) {
        String result = null;
        if (TextUtils.equals("240P", ret) || TextUtils.equals("144P", ret)) {
            result = "流畅";
        } else if (TextUtils.equals("480P", ret) || TextUtils.equals("360P", ret)) {
            result = "高清";
        } else if (!listResult.contains("超清") && !TextUtils.equals("原画", ret)) {
            result = "高清";
        } else {
            if (TextUtils.equals("720P", ret) || TextUtils.equals("原画", ret)) {
                result = "超清";
            }
        }
        return result;
    }

    /**
     * Reverse of `matchResult`: picks a raw level for a label and returns its index in `strings`.
     * "流畅" prefers "240P" over "144P". "高清" means the base level when it stands in for "高清", else
     * "480P" then "360P". "超清" means the base level when present, else "720P". An unknown label or
     * a missing level returns 0, the first entry.
     */
    private int matchResult1(List<String> listResult, String ret, String[] strings) {
        int result = 0;
        String resultString = null;
        if (TextUtils.equals("流畅", ret)) {
            if (Arrays.asList(strings).contains("240P")) {
                resultString = "240P";
            } else if (Arrays.asList(strings).contains("144P")) {
                resultString = "144P";
            }
        } else if (TextUtils.equals("高清", ret)) {
            if (!listResult.contains("超清") && containBase) {
                resultString = "原画";
            } else {
                if (Arrays.asList(strings).contains("480P")) {
                    resultString = "480P";
                } else if (Arrays.asList(strings).contains("360P")) {
                    resultString = "360P";
                }
            }
        } else if (TextUtils.equals("超清", ret)) {
            if (containBase) {
                resultString = "原画";
            } else {
                if (Arrays.asList(strings).contains("720P")) {
                    resultString = "720P";
                }
            }
        }
        // If a level appears more than once, the last matching index is kept.
        for (int i = 0; i < strings.length; i++) {
            if (TextUtils.equals(resultString, strings[i])) {
                result = i;
            }
        }
        return result;
    }


    /**
     * Index into the fixed speed list of the last chosen speed, starting at 1 (1.0); used to
     * highlight that row when the popup opens.
     */
    int speedPosition = 1;


    /**
     * Offers five fixed speeds. `SimpleAdapter` shows each `Double` through `toString`, so rows
     * read "0.8", "1.0", "1.25", "1.5" and "2.0". Picking position 2 applies rate 1.25 with the
     * label "1.25X" to both players.
     */
    public void choicePlaySpeedPopwindow() {
        if (!isShowSpeed) {
            double[] speed = new double[]{0.8, 1.0, 1.25, 1.5, 2.0};
            List<Map<String, Double>> listData = new ArrayList<>();
            final View contentV = View.inflate(getActivity(), R.layout.speed_list_menu, null);
            for (int i = 0; i < speed.length; i++) {
                Map<String, Double> map = new HashMap<>();
                map.put("SPEED", speed[i]);
                listData.add(map);
            }
            SimpleAdapter adapter = new SimpleAdapter(getActivity(), listData, R.layout.item_speed_textview, new String[]{"SPEED"}, new int[]{R.id.onlytextview_speed});
            //获取popWindow的ListView,并进行相关设置
            speed_list_view = (ListView) contentV.findViewById(R.id.list_menu_speed);
            speed_list_view.setAdapter(adapter);
            speed_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    speedPosition = position;
                    TextView tv_speed = (TextView) view.findViewById(R.id.onlytextview_speed);
                    TextView tv_x = (TextView) view.findViewById(R.id.tv_x);
                    if (themeColor.startsWith("#") && themeColor.length() == 7) {
                        tv_speed.setTextColor(BaseTools.getInstance().getColorResource(themeColor));
                        tv_x.setTextColor(BaseTools.getInstance().getColorResource(themeColor));
                    } else {
                        tv_speed.setTextColor(getResources().getColor(R.color.theme_color));
                        tv_x.setTextColor(getResources().getColor(R.color.theme_color));
                    }
                    menu_window.dismiss();
                    setPlayBackRate((double) listData.get(position).get("SPEED"), listData.get(position).get("SPEED")+"X");
                }
            });
            //设置默认选项
            speed_list_view.post(new Runnable() {
                @Override
                public void run() {
                    // `indexOf` finds the map equal to the one at `speedPosition`, so `i` equals
                    // `speedPosition`; the row must already be laid out for `getChildAt` to return
                    // it.
                    double result = speed[speedPosition];
                    Map<String, Double> map = new HashMap<>();
                    map.put("SPEED", result);
                    int i = listData.indexOf(map);
                    TextView onlytextview = (TextView) speed_list_view.getChildAt(i).findViewById(R.id.onlytextview_speed);
                    TextView tv_x = (TextView) speed_list_view.getChildAt(i).findViewById(R.id.tv_x);
                    if (themeColor.startsWith("#") && themeColor.length() == 7) {
                        onlytextview.setTextColor(BaseTools.getInstance().getColorResource(themeColor));
                        tv_x.setTextColor(BaseTools.getInstance().getColorResource(themeColor));
                    } else {
                        onlytextview.setTextColor(getResources().getColor(R.color.theme_color));
                        tv_x.setTextColor(getResources().getColor(R.color.theme_color));
                    }
                }
            });
            //弹窗显示
            int width = getActivity().getResources().getDimensionPixelSize(R.dimen.player_300_dp);
            menu_window = new PopupWindow(contentV, width, ViewGroup.LayoutParams.MATCH_PARENT);
            menu_window.setClippingEnabled(false);
            menu_window.setOutsideTouchable(true);
            menu_window.setAnimationStyle(R.style.dialog_anim_from_right_to_left);
            menu_window.setBackgroundDrawable(getActivity().getResources().getDrawable(R.color.transparent));
            menu_window.showAtLocation(LayoutInflater.from(getActivity()).inflate(R.layout.speed_list_menu, null), Gravity.TOP | Gravity.END, 0, 0);
            menu_window.setFocusable(true);
            getActivity().getWindow().getDecorView().setSystemUiVisibility(0x00001504);
            isShowSpeed = true;
            //弹窗关闭监听
            menu_window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    isShowSpeed = false;
                }
            });
        }
    }

    /**
     * Makes this fragment and the partner visible again, since the mini-screen button may have
     * hidden the partner. It then closes any open popup and lays out the controller for the
     * orientation now in effect. The view, `bindVideo` and its view must exist when this runs.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getView().getVisibility() != View.VISIBLE) {
            getView().setVisibility(View.VISIBLE);
            getVideoView().getCurrentView().setVisibility(View.VISIBLE);
        }
        if (bindVideo.getView().getVisibility() != View.VISIBLE) {
            bindVideo.getView().setVisibility(View.VISIBLE);
            bindVideo.getVideoView().getCurrentView().setVisibility(View.VISIBLE);
        }
        if (menu_window != null) {
            menu_window.dismiss();
        }
        if (menu_definition_window != null) {
            menu_definition_window.dismiss();
        }
        updateControlView(isFullScreen());
    }

    /**
     * 右边控件的显示隐藏
     *
     * @param isChapterIsShow true显示，false隐藏
     * @param isThumbIsShow   true显示，false隐藏
     */
    public void setVisibility(boolean isChapterIsShow, boolean isThumbIsShow) {
        // Only stored here; the change takes effect the next time `showMediaController` runs in
        // landscape.
        chapterIsShow = isChapterIsShow;
        thumbIsShow = isThumbIsShow;
    }

    /**
     * Builds the listener objects first, attaches them to the current views, sets the bar's range
     * to 1000 to match `setProgress`, and finally hands the player listener to the player created
     * in `initViews`.
     */
    private void initEvents() {
        initPlayerListener();
        mSeekListener = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                showMediaController();
                mDragging = true;
                mHandler.removeMessages(MessageHandler.MESSAGE_SHOW_PROGRESS);
                if (mSeekInfo != null) {
                    mSeekInfo.setVisibility(View.VISIBLE);
                }
                if (saveRecordInterface != null) {
                    saveRecordInterface.trackSeekBar(bar, mPlayerView.getDuration());
                }
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
                if (isFullScreen()) {
                    progressPaint.setBarWidth(bar.getWidth());
                } else {
                    progressPaint.setBarWidth(bar.getWidth());
                }
                long duration = mPlayerView.getDuration();
                long newposition = (duration * bar.getProgress()) / 1000L;
                if (mCurrentTime != null) {
                    mCurrentTime.setText(stringForTime((int) newposition));
                }
                SFPMediaLineModel model = new SFPMediaLineModel();
                if (fromuser) {
                    isFromUser = true;
                }
                if (bindVideo != null) {
                    bindVideo.setFromUser(isFromUser);
                }
                if (isFromUser) {
                    showMediaController();
                } else {
                    if (seekTime != null) {
                        if (!isTouchMoving) {
                            // `seekTime` holds seconds, so it is scaled to milliseconds to match
                            // `newposition`.
                            model.startIndex = Long.parseLong(seekTime) * 1000;
                            model.endIndex = newposition;
                            model.duration = duration;
                            if (model.startIndex < model.endIndex) {
                                progressPaint.sfpDrawRecordList.add(model);
                                progressPaint.update();
                            }
                        }
                    }
                }
                if (saveRecordInterface != null) {
                    if (!isTouchMoving) {
                        saveRecordInterface.progressChanged(bar, mPlayerView.getDuration(), fromuser);
                    }
                }
                isFromUser = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                mDragging = false;
                long duration = mPlayerView.getDuration();
                long newposition = (duration * bar.getProgress()) / 1000L;
                seekTo((int) newposition);
                if (mSeekToHandler != null) {
                    mSeekToHandler.afterSeekTo((int) newposition);
                }
                if (bindVideo != null) {
                    bindVideo.seekTo((int) newposition);
                }
                if (mSeekInfo != null) {
                    mSeekInfo.setVisibility(View.GONE);
                }
                if (fl_left != null && fl_right != null) {
                    fl_left.setVisibility(View.GONE);
                    fl_right.setVisibility(View.GONE);
                }
                if (saveRecordInterface != null) {
                    saveRecordInterface.afterTrackSeekbar(bar, mPlayerView.getDuration());
                }
                seekTime = String.valueOf(newposition / 1000);
                if (bindVideo != null) {
                    bindVideo.setSeekTime(seekTime);
                }
                progressPaint.sfpDrawRecordList.add(new SFPMediaLineModel(newposition, newposition, duration));
                progressPaint.update();
                updatePausePlay();
                if (bindVideo != null) {
                    bindVideo.updatePausePlay();
                }
            }
        };
        // Touches on the controller restart its 3 s hide timer instead of reaching the gesture
        // listener underneath.
        if (mMediaControllerView != null) {
            mMediaControllerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    showMediaController();
                    return true;
                }
            });
        }
        if (mRlCommon_top != null) {
            mRlCommon_top.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    showMediaController();
                    return true;
                }
            });
        }
        if (mPlayPauseButton != null) {
            // Toggles this player and mirrors the change on the partner. Starting also removes the
            // cover views of both fragments.
            mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPlayerView.isPlaying()) {
                        mPlayerView.pause();
                        if (getBindVideo() != null) {
                            getBindVideo().pause();
                        }
                    } else {
                        mPlayerView.start();
                        mBackGroundView.setVisibility(View.GONE);
                        if (getBindVideo() != null) {
                            getBindVideo().start();
                            getBindVideo().mBackGroundView.setVisibility(View.GONE);
                        }
                    }
                    showMediaController();
                }
            });
        }
        if (mIvReplay != null) {
            // Restarts both fragments from 0 and removes their cover and replay icons.
            mIvReplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replay();
                    mBackGroundView.setVisibility(View.GONE);
                    mIvReplay.setVisibility(View.GONE);
                    if (bindVideo != null) {
                        bindVideo.replay();
                        bindVideo.mBackGroundView.setVisibility(View.GONE);
                        bindVideo.mIvReplay.setVisibility(View.GONE);
                    }
                }
            });
        }
        if (mIvMini_screen != null) {
            // Toggles the partner's fragment view and its player surface together.
            mIvMini_screen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bindVideo.getView().getVisibility() != View.VISIBLE) {
                        bindVideo.getView().setVisibility(View.VISIBLE);
                        bindVideo.getVideoView().getCurrentView().setVisibility(View.VISIBLE);
                    } else {
                        bindVideo.getView().setVisibility(View.INVISIBLE);
                        bindVideo.getVideoView().getCurrentView().setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
        if (mIvThumbs != null) {
            // Thumbs and chapter requests reach the listener only in landscape.
            mIvThumbs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sfpbtnOnClickListener != null) {
                        if (isFullScreen()) {
                            sfpbtnOnClickListener.showThumbs(isFullScreen());
                        }
                    }
                }
            });
        }
        if (mIvChapter != null) {
            mIvChapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sfpbtnOnClickListener != null) {
                        if (isFullScreen()) {
                            sfpbtnOnClickListener.showChapter(isFullScreen());
                        }
                    }
                }
            });
        }
        if (mTvRatio != null) {
            // The speed and quality popups open only for JSON sources.
            mTvRatio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isJsonPlayUrl()) {
                        choicePlaySpeedPopwindow();
                    }
                }
            });
        }
        if (mTvResolution != null) {
            mTvResolution.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isJsonPlayUrl()) {
                        choiceDefinitionPopWindow();
                    }
                }
            });
        }
        if (mProgress != null) {

            // Only a `SeekBar` gets the drag callbacks; a plain `ProgressBar` just displays
            // progress.
            if (mProgress instanceof SeekBar) {
                SeekBar seeker = (SeekBar) mProgress;
                seeker.setOnSeekBarChangeListener(mSeekListener);
            }

            mProgress.setMax(1000);
        }
        if (mFullScreen != null) {
            // Requests the opposite orientation, then toggles the partner before this fragment;
            // the controller is laid out again in `onConfigurationChanged`.
            mFullScreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFullScreen()) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    if (bindVideo != null) {
                        bindVideo.toggleFullScreen();
                    }
                    toggleFullScreen();
                }
            });
        }
        // Records that the user accepts mobile data, hides the overlay and starts from the current
        // position, seeking there first when it is not 0.
        mRl_notWifiStatu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userIsClick = true;
                mRl_notWifiStatu.setVisibility(View.GONE);
                currentPosition = mPlayerView.getCurrentPosition();
                if (currentPosition != 0) {
                    seekTo(currentPosition);
                    start();
                } else {
                    start();
                }
            }
        });
        // Toggles the lock shared by all instances and swaps the icon. Unlocking shows the
        // controller; locking hides it and queues a hide for 3 s.
        mLock_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (screenIsLock) {
                    screenIsLock = !screenIsLock;
                    mIvLock_screen.setImageDrawable(getResources().getDrawable(R.drawable.player_unlock));
                    showMediaController();
                } else {
                    screenIsLock = !screenIsLock;
                    mIvLock_screen.setImageDrawable(getResources().getDrawable(R.drawable.player_lock));
                    hideMediaController();
                    mHandler.sendEmptyMessageDelayed(MessageHandler.MESSAGE_HIDE_CONTROLLER, 3000);
                }
            }
        });
        // Attaches the event listener to the player created in `initViews`, because that player is
        // constructed without one.
        mPlayerView.setPlayerViewListener(playerViewListener);
    }

    /**
     * Built in `initEvents` and attached only when the progress view is a `SeekBar`.
     */
    private SeekBar.OnSeekBarChangeListener mSeekListener;

    public void setSFPbtnOnClickListener(SFPbtnOnClickListener listener) {
        this.sfpbtnOnClickListener = listener;
    }

    public void setSFPMediaPlayerListener(SFPMediaPlayerListener listener) {
        this.mPlayerViewListener = listener;
    }

    public interface BufferingUpdateHandler {
        /**
         * Receives the playback position in milliseconds once a second while the progress loop
         * runs.
         */
        void afterBufferingUpdate(int pos);
    }

    public interface FullScreenHandler {
        /**
         * Called before the controller is laid out for the new orientation.
         */
        void afterToggleFullScreen(JalnorioMediaPlayerAliCommonFragment videoView);
    }

    public interface SeekToHandler {
        /**
         * Receives the seek target in milliseconds after a seek-bar release or a horizontal
         * gesture.
         */
        void afterSeekTo(int pos);
    }

    public interface PlayNextHandler {
        /**
         * Called by a tap in drag mode or by the landscape next button.
         */
        void playNext();
    }

    public interface SFPbtnOnClickListener {
        void showThumbs(boolean isFullScreen);

        void showChapter(boolean isFullScreen);

        /**
         * Called before the player seeks back to 0.
         */
        void replay();
    }

    public interface SetStartTime {
        /**
         * Receives the seek target in whole seconds as a string after a horizontal gesture.
         */
        void setStartTime(String startTime);
    }

    public void setSetStartTimeListener(SetStartTime setStartTime) {
        this.setStartTime = setStartTime;
    }

    public interface SFPSaveRecordInterface {
        void trackSeekBar(SeekBar seekBar, long duration);

        /**
         * Not called while a horizontal gesture is moving.
         */
        void progressChanged(SeekBar seekBar, long duration, boolean fromUser);

        void afterTrackSeekbar(SeekBar seekBar, long duration);
    }

    /**
     * Each callback arrives after the fragment has updated its own views for that event.
     */
    public interface SFPMediaPlayerListener {
        void onError();

        void onPrepared();

        void onBuffering();

        void onCompletion();

        void onPlaying();

        void onPause();

        void onSeekComplete();

        void onBufferComplete();
    }

    public interface SFPPlayComplete {
        /**
         * Receives the position and duration in milliseconds at completion.
         */
        void complete(long currentTime, long duration);
    }

    public interface ControllerViewHideShowListener {
        void onHideMediaController();

        void onShowMediaController();
    }

    /**
     * Cancels any earlier task and schedules a new one every 2000 ms, starting at once, on the
     * `Timer`'s own thread. On the teacher screen, while this player plays and the partner does
     * not, the partner is seeked to this player's position.
     */
    public void startTaskRecord() {
        if (taskRecord != null) {
            taskRecord.cancel();
        }
        taskRecord = new TimerTask() {
            @Override
            public void run() {
                if (isTeacherScreen) {
                    if (isPlaying()) {
                        if (!bindVideo.isPlaying()) {
                            bindVideo.seekTo(mPlayerView.getCurrentPosition());
                        }

                    }
                }
            }
        };
        if (timerRecord == null) {
            timerRecord = new Timer();
        }
        timerRecord.schedule(taskRecord, 0, 2000);
    }

    /**
     * Unregisters the receiver and cancels both the task and the timer. A later `startTaskRecord`
     * would create a new timer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mReceiver);
        if (taskRecord != null) {
            taskRecord.cancel();
            taskRecord = null;
        }
        if (timerRecord != null) {
            timerRecord.cancel();
            timerRecord = null;
        }
    }

    /**
     * On each connectivity change it records the position. On Wi-Fi it seeks back there when that
     * is not 0, starts and hides the overlay. On mobile data or no network it pauses and shows the
     * overlay unless in drag mode. `userIsClick` is not consulted, so a switch to mobile data
     * pauses even after the user accepted it.
     */
    public class NetWorkBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) && mPlayerView != null) {
                currentPosition = mPlayerView.getCurrentPosition();
                if (MCNetwork.checkedNetwork(BaseConstants.mainActivity)) {
                    if (MCNetwork.isWifiContected(BaseConstants.mainActivity)) {
                        if (currentPosition != 0) {
                            seekTo(currentPosition);
                            start();
                        } else {
                            start();
                        }
                        mRl_notWifiStatu.setVisibility(View.GONE);
                    } else {
                        pause();
                        if (!isCanDrag) {
                            mRl_notWifiStatu.setVisibility(View.VISIBLE);
                            hideMediaController();
                        }
                    }
                } else {
                    pause();
                    if (!isCanDrag) {
                        mRl_notWifiStatu.setVisibility(View.VISIBLE);
                        hideMediaController();
                    }
                }
            }
        }
    }

    public void setNoWifiCallBack(NoWifiCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Visible only inside this package.
     */
    interface NoWifiCallBack {
        void nowifi();
    }
}

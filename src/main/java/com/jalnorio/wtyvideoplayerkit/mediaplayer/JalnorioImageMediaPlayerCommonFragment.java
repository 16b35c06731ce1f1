/*
 * Hosts one of three player views behind a single overlay controller, choosing the view by the URL
 * suffix: a VideoView for .mp4, and SurfaceViews for .json and for m3u8 streams. Most actions are
 * mirrored to a paired instance held in bindVideo: play, pause, seek, quality and speed. When this
 * player reports a position or duration of zero or less, the paired player's value is used
 * instead. MessageHandler keeps the seek bar refreshed and hides the controls after a timeout,
 * while two Timers report positions every second and resync the paired player every two seconds. A
 * connectivity receiver pauses playback off Wi-Fi and shows a tap-to-continue overlay. The host
 * must call setBindVideo before play, touch handling or fullscreen toggling, because those paths
 * dereference it.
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
import com.jalnorio.webkit.baselib.utils.DisplayUtils;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.jalnorio.webkit.wtymainframekit.widget.zxinglibrary.common.Constant;
import com.jalnorio.wtyvideoplayerkit.R;
import com.jalnorio.wtyvideoplayerkit.download.model.MCXmlSectionModel;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.network.MCNetwork;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.model.SFPMediaLineModel;
import com.jalnorio.webkit.baselib.utils.AppUtils;
import com.jalnorio.wtyvideoplayerkit.utils.LogUtil;
import com.jalnorio.wtyvideoplayerkit.widget.StrokeTextView;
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

/**
 * Views are inflated twice: once in the constructor through BaseConstants.mainActivity, and again
 * in onCreateView. After each inflation initViews and initEvents rebind every view field and
 * listener, so code holding an earlier view reference can point at a detached layout. onCreate
 * must run before any controller method that posts to mHandler, and it registers the receiver that
 * onDestroy unregisters.
 */
public class JalnorioImageMediaPlayerCommonFragment extends Fragment {

    private static final String TAG = "JalnorioImageMediaPlayerCommonFragment_studio";
    /**
     * Message codes for MessageHandler. FADE_OUT hides the controls and SHOW_PROGRESS refreshes
     * the seek bar and reschedules itself. The handler also reacts to the literal codes 1 (loading
     * text) and 4 (start).
     */
    private static final int FADE_OUT = 3;
    private static final int SHOW_PROGRESS = 2;
    public FrameLayout mRootView;
    /**
     * Gates showMediaController and all gesture handling. When false, taps and swipes in non-drag
     * mode are ignored and the controller is never shown.
     */
    private boolean isControlShow = true;
    /**
     * Switches the root touch listener into floating-window mode, where a finger moves the view by
     * editing its RelativeLayout margins. It also suppresses the replay icon and keeps the
     * no-Wi-Fi overlay from appearing.
     */
    private boolean isCanDrag = false;
    /**
     * Set by ACTION_MOVE once the finger has travelled past the 20 px slop. ACTION_UP reads it to
     * tell a drag from a tap.
     */
    private boolean isDraging = false;
    private boolean thumbIsShow = true;
    private boolean chapterIsShow = true;
    private String playingUrl;
    private boolean isStart = false;
    /**
     * Static, so locking the screen in one instance locks every instance, including the bound
     * partner. While it is set, showMediaController only shows the lock button and swipes are
     * ignored.
     */
    private static boolean screenIsLock = false;
    /**
     * Time in milliseconds of the last single tap. A second ACTION_DOWN within 500 ms of it is
     * treated as a double tap.
     */
    private long exitTime = 0;
    /**
     * Becomes true when the user taps the no-Wi-Fi overlay. From then on, play and onPrepared
     * allow playback on a non-Wi-Fi connection.
     */
    private boolean userIsClick = false;
    /**
     * Minimum travel in pixels on an axis, measured since the last accepted move, before a swipe
     * counts as a volume, brightness or seek gesture.
     */
    private int threshHold = 54;
    private int current_volume = -1;
    private float current_brightness = -1f;
    /**
     * Accumulates fractional volume steps across calls to changeVolumeSlide. The stream volume
     * only changes once the total exceeds one step.
     */
    private float volume_changed = 0;
    private float light_changed = 0;
    /**
     * Height in dp that limits vertical dragging in portrait when isCanDrag is set. The default is
     * 202 and setHeight changes it.
     */
    private double height = 202;
    boolean isShowSpeed = false;
    /**
     * Static map from a definition label to its m3u8 URL, filled by setXmlSectionModel and shared
     * by all instances.
     */
    static Map<String, String> defition = new HashMap<>();
    boolean isShowDefinition = false;
    /**
     * Set once a raw JSON quality level named "原画" is seen. Nothing in this class resets it, so it
     * stays true for the instance's life and shapes matchResult and matchResult1 afterwards.
     */
    boolean containBase = false;
    boolean containBase_Ali = false;
    /**
     * Records that the "原画" level was offered under the "高清" label. While it is set, the menu does
     * not also add a "超清" entry for it.
     */
    boolean baseBelongHD = false;
    boolean baseBelongHD_Ali = false;
    /**
     * Label produced for each raw quality level, in the same order as the levels, including null
     * for unmatched ones. matchResult consults it while the list is being built.
     */
    List<String> listResult = new ArrayList<>();
    List<String> listResult_ali = new ArrayList<>();
    private TextView tv_left;
    private TextView tv_right;
    private FrameLayout light_frame;
    private FrameLayout vol_frame;
    private ProgressBar light_pb;
    private ProgressBar vol_pb;
    /**
     * Index into the speeds array of choicePlaySpeedPopwindow. The default 1 selects 1.0 when no
     * speed has been saved.
     */
    int speedPosition = 1;
    boolean isFromUser = false;
    /**
     * The paired instance. Play, pause, seek, quality, speed, replay and fullscreen changes are
     * forwarded to it, and its position and duration serve as fallbacks.
     */
    private JalnorioImageMediaPlayerCommonFragment bindVideo;
    private AudioManager mAudioManager;
    /**
     * 最大声音
     */
    private int mMaxVolume;
    /**
     * The active player. initViews starts it as an mp4 view, and initBeforePlay or
     * preparePlayImage replace it when the URL suffix needs another view type.
     */
    private JalnorioMediaPlayerView mPlayerView;
    /**
     * The resync task and its Timer run every 2 s. The task and Timer below it report positions
     * every 1 s. Both are reused across restarts and cancelled only in onDestroy.
     */
    private TimerTask taskRecord;
    private Timer timerRecord;
    private TimerTask seekTask;
    private Timer seekTimer;
    private FullScreenHandler mFullScreenHandler;
    private BufferingUpdateHandler mBufferingUpdateHandler;
    public LinearLayout mLandscape_btn;
    private SeekToHandler mSeekToHandler;
    private SeekBar.OnSeekBarChangeListener mSeekListener;
    public View mMediaControllerView;
    public View mLoadingView;
    private ImageButton mPlayPauseButton;
    private ImageButton mFullScreen;
    private ProgressBar mProgress;
    private TextView mEndTime;
    private TextView mCurrentTime;
    private TextView mSeekInfo;
    public View mRlCommon_top;
    private ImageButton mPlayNext;
    private View mBackGroundView;
    private JalnorioMediaPlayerView.JalnorioMediaPlayerViewListener playerViewListener;
    private TextView mTvCommon_title;
    private ImageView mIvReplay;
    private ImageView mIvChapter;
    private ImageView mIvThumbs;
    private RelativeLayout mRlThumbs;
    public LinearLayout mRight_controller;
    public SetStartTime setStartTime;
    private RelativeLayout mRlChapter;
    private AnnProgress progressPaint;
    private SFPbtnOnClickListener sfpbtnOnClickListener;
    private SFPSaveRecordInterface saveRecordInterface;
    private SFPMediaPlayerListener mPlayerViewListener;
    /**
     * Start of the current watched segment, in whole seconds as a string. onProgressChanged uses
     * it as the left edge of the segment it draws on progressPaint.
     */
    private String seekTime;
    private SurfaceView json_surface_view;
    private VideoView mp4_surface_view;
    private SurfaceView ali_surface_view;
    private ImageView image_surface_view;

    private FrameLayout fl_left;
    private FrameLayout fl_right;
    /**
     * Set to false when a seek drag starts and again 2 s after each recorded progress tick. While
     * true, onProgressChanged records a zero-length segment that is then discarded.
     */
    private boolean onSeekcomplte;
    private SFPPlayComplete complete;
    private ImageView mIvMini_screen;
    private boolean isJson;
    private boolean isM3U8;
    public NoWifiCallBack callBack;
    private MCTimeInterface timeInterface;
    private TextView mTvRatio;
    private TextView mTvResolution;
    private int parentViewId;
    private LinearLayout mLock_screen;
    private boolean mDragging;
    private int currentPosition;
    private long image_currentPosition;
    private long image_Duration;
    private ImageView mIvLock_screen;
    private RelativeLayout mRl_notWifiStatu;
    /**
     * Autostart flag set by setAutoStart. On Wi-Fi, both this one and the bound instance's flag
     * must be true before play loads a new URL and onPrepared starts playback.
     */
    private boolean mPlayWhenReady = true;
    private boolean mOnlyUseWifi = true;
    /**
     * False from setVideoPath until onPrepared, and cleared again on buffering. The bound
     * instance's play reads this instance's value to decide whether to load a new URL.
     */
    private boolean isPreparedForPlayer;
    private ListView listView;
    private ListView speed_list_view;
    private PopupWindow menu_window;
    private PopupWindow menu_definition_window;
    private String themeColor;
    StrokeTextView tv_subtitle;
    String sub;
    protected boolean isTeacherScreen;
    protected boolean isTouchMoving;
    /**
     * Static list of the definition labels available for the m3u8 stream, in menu order.
     * setXmlSectionModel fills it and choiceDefinitionPopWindow_ali reads it.
     */
    static String[] qingxidu;
    /**
     * Static URL shared by all instances, set by preparePlay. setProgress, preparePlayImage and
     * the play/pause button test its text to pick JSON or m3u8 behaviour.
     */
    public static String play_url;
    static MCXmlSectionModel mcXmlSectionModel;
    private boolean isFullScreen;
    public boolean isM3U8Type;
    private TextView mDownloadSpeed;
    /**
     * Finger position at the last accepted move. Moves below threshHold leave it unchanged, so
     * small moves add up until one axis passes the threshold.
     */
    private float mLastMotionY;
    private float mLastMotionX;
    private View.OnTouchListener mOnTouchListener;

    /**
     * Integer division truncates before the final scale. For 1234 the code computes 123400 / 1000
     * = 123, then 123 / 100. = 1.23, giving "1.23KB/s". For 2,500,000 it computes 250,000,000 /
     * 1000 / 1000 = 250, giving "2.5MB/s". The value 1000 itself stays "1000B/s" because both
     * tests are strictly greater.
     */
    static String getSpeedStr(long speed) {
        String speedStr = speed + "B/s";
        if (speed > 1000)
            speedStr = (speed * 100) / 1000 / 100. + "KB/s";
        if (speed > 1000000)
            speedStr = (speed * 100) / 1000 / 1000  / 100. + "MB/s";

        return speedStr;
    }

    /**
     * Inflates the layout with the context in BaseConstants.mainActivity, so the views and
     * listeners exist before the fragment is attached. BaseConstants.mainActivity must be set
     * before construction.
     */
    public JalnorioImageMediaPlayerCommonFragment() {
        LayoutInflater layoutInflater = (LayoutInflater) BaseConstants.mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = (FrameLayout) layoutInflater.inflate(R.layout.jalnorio_image_player_common_fragment, null, false);
        initViews();
        initEvents();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The handler and formatter are rebuilt here, replacing the ones made by the field
        // initializers. The connectivity receiver registered here must be unregistered in
        // onDestroy. mMaxVolume is the divisor changeVolumeSlide scales its steps by.
        super.onCreate(savedInstanceState);
        mHandler = new MessageHandler(this);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mReceiver = new NetWorkBroadCastReceiver();
        getActivity().registerReceiver(mReceiver, mIntentFilter);
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Reports only this instance's player. updatePausePlay and the play/pause button also consult
     * the bound player.
     */
    public boolean isPlaying() {
        return mPlayerView.isPlaying();
    }

    public void setFullScreenHandler(FullScreenHandler fullScreenHandler) {
        this.mFullScreenHandler = fullScreenHandler;
    }

    public void setSeekToHandler(SeekToHandler seekToHandler) {
        mSeekToHandler = seekToHandler;
    }

    private PlayNextHandler mPlayNextListener;

    public void setPlayNextHandler(PlayNextHandler playNextListener) {
        this.mPlayNextListener = playNextListener;
    }

    public void setMLoadingViewVisblity() {
        if (mLoadingView != null) {
            mLoadingView.bringToFront();
        }
    }

    /**
     * Runs from both the constructor and onCreateView, each time against the current mRootView.
     * Every view field is reassigned here, so anything cached before a re-inflation refers to the
     * old views.
     */
    @SuppressLint("WrongViewCast")
    public void initViews() {
        if (mRootView != null) {
            json_surface_view = (SurfaceView) mRootView.findViewById(R.id.json_surface_view);
            ali_surface_view = (SurfaceView) mRootView.findViewById(R.id.ali_surface_view);
            mp4_surface_view = (VideoView) mRootView.findViewById(R.id.mp4_surface_view);
            image_surface_view = (ImageView) mRootView.findViewById(R.id.image_surface_view);
            mLoadingView = mRootView.findViewById(R.id.loadingView);
            mDownloadSpeed = (TextView) mRootView.findViewById(R.id.download_speed);
            mBackGroundView = mRootView.findViewById(R.id.backgroundView);
            mMediaControllerView = (View) mRootView.findViewById(R.id.mediacontroller);
            mEndTime = (TextView) mRootView.findViewById(R.id.mediacontroller_time_total);
            mCurrentTime = (TextView) mRootView.findViewById(R.id.mediacontroller_time_current);
            mPlayPauseButton = (ImageButton) mRootView.findViewById(R.id.mediacontroller_play_pause);
            mProgress = (ProgressBar) mRootView.findViewById(R.id.mediacontroller_seekbar);
            mFullScreen = (ImageButton) mRootView.findViewById(R.id.mediacontroller_fullscreen);
            mSeekInfo = (TextView) mRootView.findViewById(R.id.seekInfo);
            mPlayNext = (ImageButton) mRootView.findViewById(R.id.mediacontroller_play_next);
            progressPaint = (AnnProgress) mRootView.findViewById(R.id.progress_sfp);

            // An mp4 player is rebuilt on each call so it uses the current views. A JSON or m3u8
            // player already swapped in by initBeforePlay survives a second initViews.
            if (mPlayerView == null || mPlayerView instanceof JalnorioMp4PlayerView) {
                mPlayerView = new JalnorioMp4PlayerView(getActivity(), mp4_surface_view);
            }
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
            fl_left = (FrameLayout) mRootView.findViewById(R.id.left_frame);
            fl_right = (FrameLayout) mRootView.findViewById(R.id.right_frame);
            tv_left = (TextView) mRootView.findViewById(R.id.left_tv);
            tv_right = (TextView) mRootView.findViewById(R.id.right_tv);
            light_frame = (FrameLayout) mRootView.findViewById(R.id.light_frame);
            vol_frame = (FrameLayout) mRootView.findViewById(R.id.vol_frame);
            light_pb = (ProgressBar) mRootView.findViewById(R.id.light_pb);
            vol_pb = (ProgressBar) mRootView.findViewById(R.id.vol_pb);
            mLock_screen = (LinearLayout) mRootView.findViewById(R.id.lock_screen);
            mIvLock_screen = (ImageView) mRootView.findViewById(R.id.iv_lock_screen);
            mRl_notWifiStatu = (RelativeLayout) mRootView.findViewById(R.id.rl_notWifiStatu);
            // The no-Wi-Fi overlay starts hidden. It appears only when play or the receiver finds
            // no Wi-Fi and isCanDrag is false.
            mRl_notWifiStatu.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Replaces the root inflated by the constructor. initViews and initEvents then run again
        // so the fields and listeners refer to the views actually returned to the framework.
        mRootView = (FrameLayout) inflater.inflate(R.layout.jalnorio_image_player_common_fragment,
                container, false);
        initViews();
        initEvents();
        // The empty-string default keeps themeColor non-null. The menus can call startsWith on it
        // before falling back to R.color.theme_color.
        themeColor = SharedPreferencesUtil.getStringData(getActivity(), "THEMECOLOR", "");
        return mRootView;
    }

    public void bringRightToFont() {
        if (mRight_controller != null && isFullScreen()) {
            mRight_controller.bringToFront();
        }
    }

    public void bringNoWifiToFont() {
        if (mRl_notWifiStatu != null) {
            mRl_notWifiStatu.bringToFront();
        }
    }

    /**
     * setBackgroundResource replaces the drawable and loses its level, which selects the play or
     * pause image. The level is therefore read first and restored at the end. In fullscreen the
     * speed and definition labels come from saved preferences: JSON playback reads the "json_def"
     * key and others read "_currentDefination".
     */
    public void updateControlView(boolean isFull) {
        int level = mPlayPauseButton.getBackground().getLevel();
        ViewGroup.LayoutParams params = mMediaControllerView.getLayoutParams();
        if (isFull) {
            mFullScreen.setVisibility(View.GONE);
            mLandscape_btn.setVisibility(View.VISIBLE);
            if (!isJsonPlayUrl()) {
                if (!TextUtils.isEmpty(SharedPreferencesUtil.getStringData(getActivity(), "jsonimagespeed", ""))) {
                    mTvRatio.setText(SharedPreferencesUtil.getStringData(getActivity(), "jsonimagespeed", "") + "X");
                } else {
                    mTvRatio.setText("1.0X");
                }

                // The default "流畅" means the else branch only runs when an empty string was saved
                // under this key.
                if (!TextUtils.isEmpty(SharedPreferencesUtil.getStringData(getActivity(), "_currentDefination", "流畅"))) {
                    mTvResolution.setText(SharedPreferencesUtil.getStringData(getActivity(), "_currentDefination", "流畅"));
                } else {
                    mTvResolution.setText("流畅");
                }
            } else {
                if (!TextUtils.isEmpty(SharedPreferencesUtil.getStringData(getActivity(), "jsonimagespeed", ""))) {
                    mTvRatio.setText(SharedPreferencesUtil.getStringData(getActivity(), "jsonimagespeed", "") + "X");
                } else {
                    mTvRatio.setText("1.0X");
                }
                if (!TextUtils.isEmpty(SharedPreferencesUtil.getStringData(getActivity(), "json_def", ""))) {
                    mTvResolution.setText(SharedPreferencesUtil.getStringData(getActivity(), "json_def", "高清"));
                } else {
                    mTvResolution.setText("高清");
                }
            }
            mPlayPauseButton.setBackgroundResource(R.drawable.jalnorio_mediaplayer_play_big_level);
            mFullScreen.setImageResource(R.mipmap.restore);
            // The controller bar is 45 dp high in landscape and 35 dp in portrait. Each height is
            // paired with the big or small play/pause drawable.
            params.height = (int) (getActivity().getResources().getDimension(R.dimen.player_45_dp));

            // The play-next click is wired whenever a handler is set, but the button itself stays
            // GONE in both orientations.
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
            params.height = (int) (getActivity().getResources().getDimension(R.dimen.player_35_dp));
            mPlayNext.setVisibility(View.GONE);
        }
        mMediaControllerView.setLayoutParams(params);
        mPlayPauseButton.getBackground().setLevel(level);
    }

    public void updatePausePlay() {
        // Shows the pause state (level 1) when either player is playing. Without a bound instance
        // it always shows level 0, even while this player plays.
        if (this.getBindVideo() != null && (mPlayerView.isPlaying() || this.getBindVideo().mPlayerView.isPlaying())) {
            mPlayPauseButton.getBackground().setLevel(1);
        } else {
            mPlayPauseButton.getBackground().setLevel(0);
        }
    }

    public int getMediaControllerHeight() {
        return mMediaControllerView.getMeasuredHeight();
    }

    private StringBuilder mFormatBuilder = new StringBuilder();

    private Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

    /**
     * timeMs is cast to int before the division, so values beyond the int range wrap. Example:
     * 3,725,000 ms gives 3725 s, formatted as "1:02:05"; 65,000 ms gives "01:05". The shared
     * builder must be cleared first, or each format call appends to the previous text.
     */
    private String stringForTime(long timeMs) {
        int totalSeconds = (int) timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Returns the position in ms and writes progress on a 0..1000 scale to match
     * mProgress.setMax(1000). For a position of 30,000 and a duration of 120,000, the progress is
     * 1000 * 30,000 / 120,000 = 250. It returns 0 without touching the bar while mDragging, so a
     * drag or swipe is not overwritten by playback.
     */
    private long setProgress() {
        long position = 0;
        long duration = 0;
        if (mPlayerView == null || mDragging) {
            return position;
        }
        // The bound player's values are cached in fields. If the bound instance is later removed,
        // the last cached values still act as fallbacks.
        if (this.getBindVideo() != null) {
            image_currentPosition = this.getBindVideo().mPlayerView.getCurrentPosition();
            image_Duration = this.getBindVideo().mPlayerView.getDuration();
        }
        if (mPlayerView.getCurrentPosition() <= 0 && image_currentPosition > 0) {
            position = image_currentPosition;
        } else {
            // For JSON playback the position always comes from the bound player, even when this
            // player reports a positive one.
            if (play_url != null && play_url.contains("json")) {
                position = image_currentPosition;
            } else {
                position = mPlayerView.getCurrentPosition();
            }
        }
        if (mPlayerView.getDuration() <= 0 && image_Duration > 0) {
            duration = image_Duration;
        } else {
            duration = mPlayerView.getDuration();
        }
        if (mProgress != null) {
            // With a duration of zero the bar keeps its old value, but the time labels are still
            // written, showing "00:00" as the total.
            if (duration > 0) {
                long pos = 1000L * position / duration;
                mProgress.setProgress((int) pos);
            }
        }

        if (mEndTime != null)
            mEndTime.setText(stringForTime(duration));
        if (mCurrentTime != null)
            mCurrentTime.setText(stringForTime(position));
        return position;
    }

    /**
     * Stored only. setVideoPath hands it to both players with the next URL.
     */
    public void setSubTitle(String subTitle) {
        this.sub = subTitle;

    }

    public void setTV_SubTitle(StrokeTextView subTitle) {
        this.tv_subtitle = subTitle;
    }

    public void bringMediaControlToFront() {
        if (mMediaControllerView != null)
            mMediaControllerView.bringToFront();
    }

    /**
     * The bottom bar, top bar and right column become INVISIBLE, so they keep their layout space.
     * The lock button becomes GONE.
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
            int visibility = mLock_screen.getVisibility();
            if (visibility != View.GONE) {
                mLock_screen.setVisibility(View.GONE);
            }
        }
    }

    public void showMediaController() {
        // While the screen is locked, a touch reveals only the lock button. The 3 s fade timer is
        // not restarted in that case.
        if (!screenIsLock) {
            showMediaController(3000);
        } else {
            if (mLock_screen != null) {
                mLock_screen.setVisibility(View.VISIBLE);
            }
        }
    }

    public void showMediaController_Zoom() {
        if (!screenIsLock) {
            showMediaController(1000);
        } else {
            if (mLock_screen != null) {
                mLock_screen.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Does nothing when isControlShow is false. The top bar and right column appear only in
     * landscape, with chapter and thumbnail buttons following setVisibility. Pending FADE_OUT and
     * SHOW_PROGRESS messages are cleared so repeated calls restart the timeout instead of stacking
     * it. A timeout of 0 leaves the controls up until hidden explicitly.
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
                int visibility = mLock_screen.getVisibility();
                if (visibility != View.VISIBLE) {
                    if (isFullScreen()) {
                        mLock_screen.setVisibility(View.VISIBLE);
                    }
                }
            }
            setProgress();
            updatePausePlay();
            mHandler.removeMessages(FADE_OUT);
            mHandler.removeMessages(SHOW_PROGRESS);
            // Starts the SHOW_PROGRESS loop at once. MessageHandler then re-sends it every second
            // while the controller is visible or a BufferingUpdateHandler is set.
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
            if (timeout != 0) {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeout);
            }
        }
    }

    public void setmTopTitle(String title) {
        if (mTvCommon_title != null) {
            mTvCommon_title.setText(title);
            if (AndroidLiuHaiUtils.hasNotchScreen(getActivity())) {
                // The cast requires the title to sit in a RelativeLayout. The 17 is a raw pixel
                // margin applied on notch screens.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTvCommon_title.getLayoutParams();
                layoutParams.topMargin = 17;
                mTvCommon_title.setLayoutParams(layoutParams);
            }
        }
    }

    public boolean isFullScreen() {
        // Fullscreen is derived from the main activity's current orientation rather than stored
        // state, so it changes only after the orientation change has taken effect.
        return BaseConstants.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isJsonPlayUrl() {
        return isJson;
    }

    public boolean isM3U8PlayUrl() {
        return isM3U8;
    }

    /**
     * The query string is cut off before the suffix test, so "v/a.mp4?t=1" becomes "v/a.mp4". An
     * existing player of the right type is kept and otherwise a new one is built and given
     * playerViewListener. Only the matching surface stays visible. A URL ending in none of the
     * three suffixes changes nothing, so the previous player and flags remain.
     */
    public void initBeforePlay(String currentUrl) {
        if (currentUrl.contains("?")) {
            currentUrl = currentUrl.substring(0, currentUrl.indexOf("?"));
        }
        if (currentUrl.endsWith(".mp4")) {
            isJson = false;
            isM3U8 = false;
            if (mPlayerView != null) {
                if (!(mPlayerView instanceof JalnorioMp4PlayerView)) {
                    mPlayerView = new JalnorioMp4PlayerView(getActivity(), mp4_surface_view);
                    mPlayerView.setPlayerViewListener(playerViewListener);
                }
            } else {
                mPlayerView = new JalnorioMp4PlayerView(getActivity(), mp4_surface_view);
                mPlayerView.setPlayerViewListener(playerViewListener);
            }
            mp4_surface_view.setVisibility(View.VISIBLE);
            json_surface_view.setVisibility(View.GONE);
            ali_surface_view.setVisibility(View.GONE);
            mRootView.setOnTouchListener(mOnTouchListener);
        } else if (currentUrl.endsWith(".json")) {
            isJson = true;
            isM3U8 = false;
            if (mPlayerView != null) {
                if (!(mPlayerView instanceof JalnorioJSONPlayerView)) {
                    mPlayerView = new JalnorioJSONPlayerView(getActivity(), json_surface_view);
                    // BaseConstants.is is a global once-only flag. Only the first JSON player
                    // created anywhere gets the subtitle view, and later JSON players skip
                    // setTV_Sub.
                    if (tv_subtitle != null && !BaseConstants.is) {
                        mPlayerView.setTV_Sub(tv_subtitle);
                        BaseConstants.is = true;
                    }
                    mPlayerView.setPlayerViewListener(playerViewListener);
                }
            } else {
                mPlayerView = new JalnorioJSONPlayerView(getActivity(), json_surface_view);
                if (tv_subtitle != null && !BaseConstants.is) {
                    mPlayerView.setTV_Sub(tv_subtitle);
                    BaseConstants.is = true;
                }
                mPlayerView.setPlayerViewListener(playerViewListener);
            }
            json_surface_view.setVisibility(View.VISIBLE);
            mp4_surface_view.setVisibility(View.GONE);
            ali_surface_view.setVisibility(View.GONE);
            mRootView.setOnTouchListener(mOnTouchListener);
        } else if (currentUrl.endsWith("m3u8")) {
            isJson = false;
            isM3U8 = true;
            if (mPlayerView != null) {
                if (!(mPlayerView instanceof JalnorioAliPlayerView)) {
                    mPlayerView = new JalnorioAliPlayerView(getActivity(), ali_surface_view);
                    mPlayerView.setPlayerViewListener(playerViewListener);
                }
            } else {
                mPlayerView = new JalnorioAliPlayerView(getActivity(), ali_surface_view);
                mPlayerView.setPlayerViewListener(playerViewListener);
            }
            json_surface_view.setVisibility(View.GONE);
            mp4_surface_view.setVisibility(View.GONE);
            ali_surface_view.setVisibility(View.VISIBLE);
            mRootView.setOnTouchListener(mOnTouchListener);
        }
    }

    public void preparePlay(String url, boolean isScreenVideo) {
        // Stores the URL in the static play_url first. setProgress, preparePlayImage and the
        // play/pause button branch on it, for this instance and the bound one alike.
        play_url = url;
        play(url, isScreenVideo);
    }

    public void preparePlayImage(String url, boolean isScreenVideo) {
        // Chooses the player from the static play_url, not from the url argument, using contains
        // for json and m3u8 and endsWith for mp4. A new player is always built here and
        // setPlayerViewListener is not called on it.
        if (play_url != null && play_url.contains("json")) {
            isJson = true;
            isM3U8 = false;
            mPlayerView = new JalnorioJSONPlayerView(getActivity(), json_surface_view);
        } else if (play_url != null && play_url.contains("m3u8")) {
            isJson = false;
            isM3U8 = true;
            mPlayerView = new JalnorioAliPlayerView(getActivity(), ali_surface_view);
        } else if (play_url != null && play_url.endsWith("mp4")) {
            isJson = false;
            isM3U8 = false;
            mPlayerView = new JalnorioMp4PlayerView(getActivity(), mp4_surface_view);
        }
        mRootView.setOnTouchListener(mOnTouchListener);
    }

    /**
     * A repeated URL simply resumes both players. For a new URL on Wi-Fi, loading requires the
     * bound instance to be prepared and both autostart flags set; off Wi-Fi it requires
     * userIsClick. Example: off Wi-Fi with no user tap, the URL is still loaded but the overlay is
     * shown and playingUrl is not recorded, so the next call with that URL takes this branch
     * again. On Wi-Fi with userIsClick already true and the bound player unprepared, neither
     * branch runs.
     */
    public void play(String url, boolean isScreenVideo) {
        isTeacherScreen = isScreenVideo;
        if (playingUrl != null && playingUrl.equals(url)) {
            mPlayerView.start();
            if (bindVideo != null) {
                if (bindVideo.getVideoView() != null) {
                    bindVideo.getVideoView().start();
                }
            }
        } else {
            if ((MCNetwork.isWifiContected(getActivity()) && bindVideo.isPreparedForPlayer && mPlayWhenReady && bindVideo.mPlayWhenReady) || (!MCNetwork.isWifiContected(getActivity()) && userIsClick)) {
                playingUrl = url;
                setVideoPath(url);
            } else if (!userIsClick) {
                mRl_notWifiStatu.bringToFront();
                setVideoPath(url);
                if (!isCanDrag) {
                    mRl_notWifiStatu.setVisibility(View.VISIBLE);
                    hideMediaController();
                }
            }
        }
    }

    public void setServices(String[] services) {
        mPlayerView.setServers(services);
    }

    public void isM3U8Type(boolean m3u8) {
        isM3U8Type = m3u8;
    }

    public void setVideoPath(String url) {
        // Clears the prepared flag, which stays false until onPrepared. initBeforePlay must
        // precede setVideoPath because it may swap mPlayerView for a different player type. The
        // bound instance receives the same URL through its current player, with no suffix check on
        // its side.
        isPreparedForPlayer = false;
        mBackGroundView.setVisibility(View.GONE);
        initBeforePlay(url);
        mPlayerView.setVideoPath(url, sub);
        if (this.getBindVideo() != null) {
            this.getBindVideo().mPlayerView.setVideoPath(url, sub);
        }
        startTaskRecord();
    }

    /**
     * Loads with the type forced to "m3u8" and no subtitle. Unlike setVideoPath, the bound
     * instance is left alone.
     */
    public void setVideoPath_Zoom(String url) {
        isPreparedForPlayer = false;
        mBackGroundView.setVisibility(View.GONE);
        initBeforePlay(url);
        mPlayerView.setType("m3u8");
        mPlayerView.setVideoPath(url, "");
        startTaskRecord();
    }

    public void seekTo(int msec) {
        mPlayerView.seekTo(msec);
    }

    public void pause() {
        mPlayerView.pause();
        // The loading view is hidden here because no buffering callback is expected while paused.
        mLoadingView.setVisibility(View.GONE);
    }

    public void start() {
        // Re-enables the seek bar and play button that onError disables when an error arrives
        // before playback has started.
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
     * Removes pending handler messages so no progress refresh or fade-out touches the released
     * player. The two Timers keep running until onDestroy.
     */
    public void release() {
        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.removeMessages(FADE_OUT);
        mPlayerView.release();
    }

    public void setReplay() {
        // In floating drag mode the replay icon is never shown, since a tap there triggers
        // play-next instead.
        if (mIvReplay.getVisibility() != View.VISIBLE && !isCanDrag) {
            mIvReplay.setVisibility(View.VISIBLE);
        }
    }

    public void removeReplay() {
        if (mIvReplay.getVisibility() == View.VISIBLE) {
            mIvReplay.setVisibility(View.GONE);
        }
    }

    public void replay() {
        // Needs a URL already accepted by play. The recorded-segment start is reset to "0" before
        // seeking, so progress drawn after the replay begins at the start.
        if (!TextUtils.isEmpty(playingUrl)) {
            if (sfpbtnOnClickListener != null)
                sfpbtnOnClickListener.replay();
            setSeekTime("0");
            mPlayerView.seekTo(0);
            start();
        }
    }

    public void setAutoStart(boolean autoStart) {
        mPlayWhenReady = autoStart;
    }

    public JalnorioMediaPlayerView getVideoView() {
        return mPlayerView;
    }

    public ImageView getImageView() {
        return image_surface_view;
    }

    public void toggleFullScreen() {
        // The host's handler runs before the controls are resized. updateControlView reads the
        // orientation as it is at that moment.
        if (mFullScreenHandler != null) {
            mFullScreenHandler.afterToggleFullScreen(this);
        }
        updateControlView(isFullScreen());
    }

    public boolean isControlShow() {
        return isControlShow;
    }

    public void setControlShow(boolean isControlShow) {
        this.isControlShow = isControlShow;
    }

    public JalnorioImageMediaPlayerCommonFragment getBindVideo() {
        return bindVideo;
    }

    public boolean isCanDrag() {
        return isCanDrag;
    }

    public void setCanDrag(boolean isCanDrag) {
        this.isCanDrag = isCanDrag;
    }

    public void setBindVideo(JalnorioImageMediaPlayerCommonFragment bindVideo) {
        this.bindVideo = bindVideo;
    }

    public void setOnBufferingUpdate(BufferingUpdateHandler bufferingUpdateHandler) {
        this.mBufferingUpdateHandler = bufferingUpdateHandler;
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

    private void initPlayerListener() {
        // Every player callback updates this fragment's loading, background and replay views and,
        // where needed, the bound instance. It then forwards the same event to
        // mPlayerViewListener, if one is set.
        playerViewListener = new JalnorioMediaPlayerView.JalnorioMediaPlayerViewListener() {

            @Override
            public void onError() {
                LogUtil.e("JalnorioMediaPlayerViewListener----------", "onError===" + isTeacherScreen);
                // isStart tells whether start has already run. After it, an error shows a toast;
                // before it, the seek bar and play button are disabled until start re-enables
                // them.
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
                // Reports the final position and duration before the replay icons appear on both
                // instances.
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
                // Marks the player ready; the bound instance's play checks this flag. The loading
                // view is shown and then hidden again only when playback may begin: on Wi-Fi with
                // autostart, or off Wi-Fi after the user tapped the overlay. Starting also starts
                // the bound instance and the 1 s position timer.
                isPreparedForPlayer = true;
                LogUtil.e("JalnorioMediaPlayerViewListener----------", "onPrepared===" + isTeacherScreen);
                if (mPlayerView != null) {
                }

                if (mLoadingView != null) {
                    mLoadingView.setVisibility(View.VISIBLE);
                }

                if ((MCNetwork.isWifiContected(getActivity()) && mPlayWhenReady) || (!MCNetwork.isWifiContected(getActivity()) && userIsClick)) {
                    mLoadingView.setVisibility(View.GONE);
                    mBackGroundView.setVisibility(View.INVISIBLE);
                    mPlayPauseButton.getBackground().setLevel(1);
                    start();
                    if (bindVideo != null)
                        bindVideo.start();
                    startSeekTimer();
                }
                if (timeInterface != null) {
                    // Duration is reported whether or not playback was allowed to start.
                    timeInterface.getSFPTimeTotal(mPlayerView.getDuration());
                }
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onPrepared();
                }

            }

            @Override
            public void onBuffering() {
                // Buffering clears the prepared flag and pauses the bound instance so the two stay
                // in step. The loading view is shown, then left visible only off Wi-Fi after a
                // user tap; otherwise it ends INVISIBLE.
                isPreparedForPlayer = false;
                LogUtil.e("JalnorioMediaPlayerViewListener----------", "onBuffering===" + isTeacherScreen);
                if (mLoadingView != null) {
                    mLoadingView.setVisibility(View.VISIBLE);
                }
                if (!MCNetwork.isWifiContected(getActivity()) && userIsClick) {
                    mLoadingView.setVisibility(View.VISIBLE);
                } else {
                    mLoadingView.setVisibility(View.INVISIBLE);
                }
                removeReplay();
                if (bindVideo != null)
                    bindVideo.pause();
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
                // Resumes the bound instance that onBuffering paused.
                if (bindVideo != null) {
                    bindVideo.start();
                }
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onPlaying();
                }
            }

            @Override
            public void onPause() {
                mLoadingView.setVisibility(View.GONE);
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

        // Handles touches in two modes. With isCanDrag set it moves the root view around as a
        // floating window, and a tap without movement triggers play-next. Otherwise a single tap
        // toggles the controller, a double tap toggles playback, vertical swipes change volume or
        // brightness, and horizontal swipes seek.
        mOnTouchListener = new View.OnTouchListener() {
            private int _xDelta;
            private int _yDelta;
            private int _x;
            private int _y;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                if (isCanDrag) {

                    final int X = (int) event.getRawX();
                    final int Y = (int) event.getRawY();
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            // The root must sit in a RelativeLayout. The deltas record the offset
                            // between the finger and the view's margins, so the view does not jump
                            // to the finger on the first move.
                            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) mRootView.getLayoutParams();

                            _x = X;
                            _y = Y;
                            _xDelta = X - lParams.leftMargin;
                            _yDelta = Y - lParams.topMargin;
                            isDraging = false;
                            break;
                        case MotionEvent.ACTION_UP:
                            // An up with no accepted move counts as a tap: margins return to zero,
                            // the player gets play state 4, and mPlayNextListener.playNext runs.
                            // The host must set a PlayNextHandler whenever isCanDrag is set.
                            if (!isDraging) {
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRootView.getLayoutParams();

                                layoutParams.leftMargin = 0;
                                layoutParams.topMargin = 0;
                                layoutParams.rightMargin = 0;
                                layoutParams.bottomMargin = 0;

                                mRootView.setLayoutParams(layoutParams);
                                mPlayerView.setPlayState(4);
                                mPlayNextListener.playNext();
                            }
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int hei = AppUtils.dp2px(getActivity(), (float) height);
                            // A 20 px slop on either axis separates a drag from a tap.
                            if (Math.abs(_x - X) > 20 || Math.abs(_y - Y) > 20) {

                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRootView.getLayoutParams();

                                layoutParams.leftMargin = X - _xDelta;
                                layoutParams.topMargin = Y - _yDelta;
                                // Negative right and bottom margins equal to the view size let it
                                // move without being squeezed by the parent's edges.
                                layoutParams.rightMargin = 0 - layoutParams.width;
                                layoutParams.bottomMargin = 0 - layoutParams.height;
                                LogUtil.d("MOVE", "--leftmargin=" + layoutParams.leftMargin + "--topmargin=" + layoutParams.topMargin + "--rightmargin=" + layoutParams.rightMargin + "--bottommargin=" + layoutParams.bottomMargin);
                                if (layoutParams.leftMargin < 0) {
                                    layoutParams.leftMargin = 0;
                                }
                                if (layoutParams.topMargin < 0) {
                                    layoutParams.topMargin = 0;
                                }


                                // The view is clamped so it stays on screen. Example: a screen
                                // width of 1080 and a view width of 360 cap the left margin at
                                // 720. The vertical limit is the screen height in landscape, and
                                // the dp height from setHeight converted to pixels in portrait.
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
                    if (isControlShow) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                int downX = (int) event.getX();
                                int downY = (int) event.getY();
                                mLastMotionX = downX;
                                mLastMotionY = downY;

                                // 双击切换播放/暂停
                                if ((System.currentTimeMillis() - exitTime) < 500 && mPlayerView != null) {
                                    if (mPlayerView.isPlaying()) {
                                        mPlayerView.setPlayState(4);
                                        mPlayerView.pause();
                                        Constant.ZoomOp = true;
                                        if (getBindVideo() != null) {
                                            getBindVideo().pause();
                                        }
                                    } else {
                                        Constant.ZoomOp = false;
                                        mPlayerView.setPlayState(3);
                                        mPlayerView.start();
                                        if (getBindVideo() != null) {
                                            getBindVideo().start();
                                        }
                                    }

                                    mRl_notWifiStatu.setVisibility(View.GONE);
                                    if (mRl_notWifiStatu.getVisibility() == View.GONE && mPlayerView.isPlaying()) {
                                        showMediaController();
                                    }
                                    return true;
                                } else {
                                    // A single tap records its time for double-tap detection and
                                    // flips the controller's visibility. The controller is not
                                    // shown while the no-Wi-Fi overlay is up.
                                    exitTime = System.currentTimeMillis();
                                    if (mMediaControllerView != null) {
                                        if (mPlayerView != null) {
                                            if (mMediaControllerView.getVisibility() == View.VISIBLE) {
                                                hideMediaController();
                                            } else {
                                                if (mRl_notWifiStatu.getVisibility() == View.GONE) {
                                                    showMediaController();
                                                }
                                            }
                                        }

                                    }
                                }

                                // Coordinates are scaled by 200, so one pixel of finger travel
                                // equals 200 ms of media. Example: a 50 px swipe seeks 10,000 ms.
                                startX = event.getX() * 200;
                                startY = event.getY() * 200;
                                // The seek base falls back to the bound player's position when
                                // this player reports none.
                                if (getBindVideo() != null) {
                                    if (mPlayerView.getCurrentPosition() <= 0) {
                                        start_pos = getBindVideo().mPlayerView.getCurrentPosition();
                                    } else {
                                        start_pos = mPlayerView.getCurrentPosition();
                                    }
                                } else {
                                    start_pos = mPlayerView.getCurrentPosition();
                                }
                                x_scroll_start = false;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                if (!screenIsLock) {
                                    float deltaX = x - mLastMotionX; // x轴方向的距离
                                    float deltaY = y - mLastMotionY;
                                    float absDeltaX = Math.abs(deltaX);
                                    float absDeltaY = Math.abs(deltaY);
                                    boolean isAdjustAudio = false; // 是否调节音量
                                    // Classifies the move since the last accepted point. Example:
                                    // dx 80, dy 30 seeks; dx 10, dy 60 adjusts audio or
                                    // brightness; dx 80, dy 90 adjusts too, because vertical is
                                    // larger. When both axes stay under threshHold the switch
                                    // exits early and mLastMotionX/Y keep their old values, so
                                    // travel accumulates.
                                    if (absDeltaX > threshHold && absDeltaY > threshHold) {
                                        if (absDeltaX < absDeltaY) {
                                            isAdjustAudio = true;
                                        }
                                    } else if (absDeltaX < threshHold && absDeltaY > threshHold) {
                                        isAdjustAudio = true;
                                    } else if (absDeltaX > threshHold && absDeltaY < threshHold) {
                                        isAdjustAudio = false;
                                    } else {
                                        break;
                                    }

                                    if (isAdjustAudio) {
                                        // Only vertical steps above 10 px apply. The right half of
                                        // the window sets volume and the left half sets
                                        // brightness. The sign is flipped because an upward swipe
                                        // has a negative deltaY: a deltaY of -60 gives per = -0.12
                                        // and a change of +0.12.
                                        if (Math.abs(deltaY) > 10) {
                                            float x_old = x;
                                            WindowManager wm = getActivity().getWindowManager();
                                            int windowWidth = wm.getDefaultDisplay().getWidth();
                                            float per = deltaY * 0.002f;

                                            if (x_old > windowWidth / 2) {
                                                changeVolumeSlide(-per);
                                            } else {
                                                changeBrightnessSlide(-per);
                                            }
                                        }

                                    } else {
                                        // 水平滑动：快进/快退
                                        isTouchMoving = true;
                                        // Setting mDragging keeps setProgress from moving the bar
                                        // while the swipe previews a new position.
                                        mDragging = true;
                                        stopX = event.getX() * 200;
                                        stopY = event.getY() * 200;
                                        // Seeking latches on only after at least 3000 scaled units
                                        // (15 px) of horizontal travel from the down point, and
                                        // only if the horizontal travel exceeds the vertical. Once
                                        // latched it stays on until the next down.
                                        if (!x_scroll_start && Math.abs(stopX - startX) >= 3000) {
                                            if (Math.abs(stopX - startX) > Math.abs(stopY - startY) && mPlayerView != null) {
                                                x_scroll_start = true;//如果水平滑动的绝对值大于垂直滑动的绝对值，则进行位移操作。
                                            }
                                        }
                                        if (x_scroll_start) {
                                            if (getBindVideo() != null) {
                                                if (mPlayerView.getDuration() <= 0) {
                                                    // The target is clamped to the range 0..duration.
                                                    // Example: start_pos 60,000 plus a 100 px swipe
                                                    // (20,000) gives 80,000 ms, capped at the duration.
                                                    new_pos = (long) Math.min(getBindVideo().mPlayerView.getDuration(), Math.max(0, (start_pos + stopX - startX)));
                                                } else {
                                                    new_pos = (long) Math.min(mPlayerView.getDuration(), Math.max(0, (start_pos + stopX - startX)));
                                                }
                                            } else {
                                                new_pos = (long) Math.min(mPlayerView.getDuration(), Math.max(0, (start_pos + stopX - startX)));
                                            }
                                            // fStartX holds the previous event's scaled x, so the
                                            // forward or backward panel follows the latest
                                            // direction of motion rather than the net offset from
                                            // the start.
                                            if (stopX > fStartX) {//如果此时的x轴位置大于上个点的x轴位置，则显示快进信息
                                                fl_right.setVisibility(View.VISIBLE);
                                                fl_left.setVisibility(View.INVISIBLE);
                                                if (getBindVideo() != null) {
                                                    if (mPlayerView.getDuration() <= 0) {
                                                        tv_right.setText(stringForTime((int) new_pos) + "/" + stringForTime(getBindVideo().mPlayerView.getDuration()));
                                                    } else {
                                                        tv_right.setText(stringForTime((int) new_pos) + "/" + stringForTime(mPlayerView.getDuration()));
                                                    }
                                                } else {
                                                    tv_right.setText(stringForTime((int) new_pos) + "/" + stringForTime(mPlayerView.getDuration()));
                                                }
                                            } else {
                                                fl_left.setVisibility(View.VISIBLE);
                                                fl_right.setVisibility(View.INVISIBLE);
                                                if (getBindVideo() != null) {
                                                    if (mPlayerView.getDuration() <= 0) {
                                                        tv_left.setText(stringForTime((int) new_pos) + "/" + stringForTime(getBindVideo().mPlayerView.getDuration()));
                                                    } else {
                                                        tv_left.setText(stringForTime((int) new_pos) + "/" + stringForTime(mPlayerView.getDuration()));
                                                    }
                                                } else {
                                                    tv_left.setText(stringForTime((int) new_pos) + "/" + stringForTime(mPlayerView.getDuration()));
                                                }
                                            }
                                            if (mRl_notWifiStatu.getVisibility() == View.GONE) {
                                                showMediaController();
                                            }
                                        }
                                        fStartX = event.getX() * 200;
                                    }
                                    mLastMotionX = x;
                                    mLastMotionY = y;
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                                // Resets the gesture state and hides the volume and brightness
                                // panels. The seek is applied only if a seek latched and the net
                                // travel is at least 1000 scaled units (5 px).
                                isTouchMoving = false;
                                hideAutoImage();
                                mLastMotionX = 0;
                                mLastMotionY = 0;
                                mDragging = false;
                                stopX = event.getX() * 200;
                                stopY = event.getY() * 200;
                                if (x_scroll_start && Math.abs(stopX - startX) >= 1000) {
                                    if (mPlayerView.getDuration() <= 0) {
                                        if (getBindVideo() != null) {
                                            new_pos = (long) Math.min(getBindVideo().mPlayerView.getDuration(), Math.max(0, (start_pos + stopX - startX)));
                                        } else {
                                            new_pos = (long) Math.min(mPlayerView.getDuration(), Math.max(0, (start_pos + stopX - startX)));
                                        }
                                    } else {
                                        new_pos = (long) Math.min(mPlayerView.getDuration(), Math.max(0, (start_pos + stopX - startX)));
                                    }
                                    // Seeks this player, records the start of the new watched
                                    // segment in whole seconds, informs setStartTime, seeks the
                                    // bound instance and reports the position to mSeekToHandler.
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
                                if (mSeekInfo != null) {
                                    mSeekInfo.setVisibility(View.GONE);
                                }
                                if (fl_left != null && fl_right != null) {
                                    fl_left.setVisibility(View.GONE);
                                    fl_right.setVisibility(View.GONE);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                return true;
            }

            // These fields belong to the listener instance, so the gesture state carries over from
            // one touch event to the next within a gesture.
            long new_pos;
            long start_pos;
            float startX;
            float startY;
            float stopX;
            float stopY;
            float fStartX;
            boolean x_scroll_start;
        };
    }


    public void setHeight(double h) {
        height = h;
    }

    /**
     * The percent is scaled into volume steps and accumulated, and the volume only changes once
     * the total exceeds one step. Example: max 15 and percent 0.12 add 1.8; with current volume 7
     * the bar shows 100 * (1.8 + 7) / 15 = 58 and the volume becomes 8. The fractional 0.8 is then
     * discarded by the reset.
     */
    public void changeVolumeSlide(float percent) {
        current_volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);// 获取当前值
        volume_changed += mMaxVolume * percent;
        int current_progress = (int) (100 * (volume_changed + current_volume) / (mMaxVolume));
        if (current_progress > 100) {
            current_progress = 100;
        } else if (current_progress < 0) {
            current_progress = 0;
        }
        if (Math.abs(volume_changed) > 1) {
            int index = (int) volume_changed + current_volume;
            vol_frame.setVisibility(View.VISIBLE);
            vol_pb.setVisibility(View.VISIBLE);
            if (index > mMaxVolume) {
                vol_pb.setProgress(100);
                index = mMaxVolume;
            } else if (index < 0) {
                // A target below zero clamps the volume to 0 but shows progress 1, so the bar
                // stays slightly visible.
                vol_pb.setProgress(1);
                index = 0;
            } else {
                vol_pb.setProgress(current_progress);
            }
            // Flags of 0 set the volume without showing the system volume UI.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
            volume_changed = 0;
        }

    }

    public void changeBrightnessSlide(float percent) {
        Activity activity = getActivity();
        current_brightness = activity.getWindow().getAttributes().screenBrightness;
        // A screenBrightness of -1 means the window follows the system setting, so the code starts
        // from 0.5 instead. Example: 0.5 + 0.12 = 0.62, shown as 62.
        if (current_brightness == -1.0f) {
            current_brightness = 0.50f;
        }
        WindowManager.LayoutParams lpa_light = activity.getWindow().getAttributes();
        lpa_light.screenBrightness = (current_brightness + percent);
        int current_progress = (int) (lpa_light.screenBrightness * 100);
        light_frame.setVisibility(View.VISIBLE);
        light_pb.setVisibility(View.VISIBLE);
        // Brightness is clamped to the range 0.01..1.0. The lower bound keeps the window from
        // going fully dark.
        if (lpa_light.screenBrightness > 1.0f) {
            lpa_light.screenBrightness = 1.0f;
            light_pb.setProgress(100);
        } else if (lpa_light.screenBrightness < 0.01f) {
            lpa_light.screenBrightness = 0.01f;
            light_pb.setProgress(1);
        } else {
            light_pb.setMax(100);
            light_pb.setProgress(current_progress);
        }
        activity.getWindow().setAttributes(lpa_light);

    }

    public void hideAutoImage() {
        light_frame.setVisibility(View.INVISIBLE);
        light_pb.setVisibility(View.INVISIBLE);
        vol_frame.setVisibility(View.INVISIBLE);
        vol_pb.setVisibility(View.INVISIBLE);
    }

    /**
     * The quality is an index into the player's own quality levels. The same index and label are
     * applied to the bound instance, whose level list may differ.
     */
    private void setmQuality(int quality, String ret) {
        if (mPlayerView != null) {
            mPlayerView.setCurrentQuality(quality, true);
            setResolutionText(ret);
            showMediaController();
            if (getBindVideo() != null) {
                if (getBindVideo().getVideoView() != null) {
                    getBindVideo().getVideoView().setCurrentQuality(quality, true);
                    getBindVideo().setResolutionText(ret);
                }
            }
        }
    }

    /**
     * Labels map to stream URLs from the static section model: "高清" selects getHD, "超清" selects
     * getSD, and any other label selects getLD. With a bound instance, a URL is picked the same
     * way from getScreenM3U8Info and the bound label is updated. setXmlSectionModel must have run
     * first.
     */
    private void setmQuality_ali(int quality, String ret) {
        if (mPlayerView != null) {
            if (ret.equals("高清")) {
                mPlayerView.setAliCurrentQuality(mcXmlSectionModel.getVideoM3U8Info().getHD(), 1);
            } else if (ret.equals("超清")) {
                mPlayerView.setAliCurrentQuality(mcXmlSectionModel.getVideoM3U8Info().getSD(), 1);
            } else {
                mPlayerView.setAliCurrentQuality(mcXmlSectionModel.getVideoM3U8Info().getLD(), 1);
            }
            mPlayerView.setAliCurrentQuality("", 1);
            setResolutionText(ret);
            showMediaController();
            if (getBindVideo() != null) {
                if (getBindVideo().getVideoView() != null) {
                    if (ret.equals("高清")) {
                        mPlayerView.setAliCurrentQuality(mcXmlSectionModel.getScreenM3U8Info().getHD(), 1);
                    } else if (ret.equals("超清")) {
                        mPlayerView.setAliCurrentQuality(mcXmlSectionModel.getScreenM3U8Info().getSD(), 1);
                    } else {
                        mPlayerView.setAliCurrentQuality(mcXmlSectionModel.getScreenM3U8Info().getLD(), 1);
                    }
                    getBindVideo().setResolutionText(ret);
                }
            }
        }
    }

    /**
     * Applies the rate to both players and the "nX" label to both speed texts.
     */
    private void setPlayBackRate(double rate, String ret) {
        if (mPlayerView != null) {
            mPlayerView.setPlayBackRate(rate);
            setSpeedText(ret);
            if (getBindVideo() != null) {
                if (getBindVideo().getVideoView() != null) {
                    getBindVideo().getVideoView().setPlayBackRate(rate);
                    getBindVideo().setSpeedText(ret);
                }
            }
        }
    }

    public void setResolutionText(String resolution) {
        if (mTvResolution != null) {
            mTvResolution.setText(resolution);
        }
    }

    public void setSpeedText(String resolution) {
        if (mTvRatio != null) {
            mTvRatio.setText(resolution);
        }
    }

    /**
     * Builds the static label list from which stream URLs exist, and fills the label-to-URL map.
     * Example: LD and HD present without SD gives {"流畅", "高清"}; LD alone gives {"标清"}. If all
     * three are null, qingxidu keeps its previous value. getVideoM3U8Info must not return null.
     */
    public void setXmlSectionModel(MCXmlSectionModel model) {
        mcXmlSectionModel = model;
        MCXmlSectionModel.VideoM3U8Info m3U8Info = mcXmlSectionModel.getVideoM3U8Info();

        if (m3U8Info.getLD() != null && m3U8Info.getHD() != null && m3U8Info.getSD() == null) {
            qingxidu = new String[]{"流畅", "高清"};
        }
        if (m3U8Info.getLD() != null && m3U8Info.getHD() != null && m3U8Info.getSD() != null) {
            qingxidu = new String[]{"流畅", "高清", "超清"};
        }
        if (m3U8Info.getLD() != null && m3U8Info.getSD() != null && m3U8Info.getHD() == null) {
            qingxidu = new String[]{"流畅", "超清"};
        }
        if (m3U8Info.getLD() == null && m3U8Info.getSD() != null && m3U8Info.getHD() != null) {
            qingxidu = new String[]{"高清", "超清"};
        }
        if (m3U8Info.getLD() == null && m3U8Info.getHD() == null && m3U8Info.getSD() != null) {
            qingxidu = new String[]{"超清"};
        }
        if (m3U8Info.getLD() != null && m3U8Info.getHD() == null && m3U8Info.getSD() == null) {
            qingxidu = new String[]{"标清"};
        }
        if (m3U8Info.getLD() == null && m3U8Info.getHD() != null && m3U8Info.getSD() == null) {
            qingxidu = new String[]{"高清"};
        }
        // The map always keys the LD URL as "标清", even when the menu list shows that stream as
        // "流畅".
        if (m3U8Info.getLD() != null) {
            defition.put("标清", m3U8Info.getLD());
        }
        if (m3U8Info.getHD() != null) {
            defition.put("高清", m3U8Info.getHD());
        }
        if (m3U8Info.getSD() != null) {
            defition.put("超清", m3U8Info.getSD());
        }

    }

    /**
     * Builds a right-side menu from the raw quality levels of this player, or of the bound player
     * when this one has none. isShowDefinition blocks a second menu until the dismiss listener
     * clears it. Fewer than two levels yields no mapped entries, only the possible "原画" fallback.
     */
    public void choiceDefinitionPopWindow() {
        if (!isShowDefinition) {
            String[] definitions = null;
            final List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
            listResult.clear();
            final View contentV = View.inflate(getActivity(),
                    R.layout.listview_menu, null);
            if (mPlayerView != null) {
                definitions = mPlayerView.getQualityLevels();
                if (definitions == null && getBindVideo() != null) {
                    definitions = getBindVideo().mPlayerView.getQualityLevels();
                }
            }

            if (definitions != null && definitions.length >= 2) {
                for (int i = 0; i < definitions.length; i++) {
                    Map<String, String> item = new HashMap<String, String>();
                    // Each raw level becomes a label through matchResult. Null labels are skipped,
                    // and duplicate labels are dropped because HashMap equality compares contents.
                    // Every label, including nulls, is appended to listResult so its order matches
                    // the levels. Example: {"240P", "480P", "720P"} gives "流畅", "高清", "超清".
                    String result = matchResult(listResult, definitions[i]);
                    item.put("DEFINITION", result);
                    if (!TextUtils.isEmpty(result)) {
                        if (!listData.contains(item)) {
                            listData.add(item);
                        }
                    }
                    listResult.add(result);
                    if (TextUtils.equals(definitions[i], "原画")) {
                        containBase = true;
                    }

                }
            }
            // If no level produced "高清" but "原画" exists, a "高清" row stands in for it and
            // baseBelongHD is set. Otherwise, when "超清" is missing, a "超清" row is added for "原画"
            // unless it was already offered as "高清".
            if (!listResult.contains("高清")) {
                if (containBase) {
                    Map<String, String> item = new HashMap<String, String>();
                    item.put("DEFINITION", "高清");
                    listData.add(item);
                    baseBelongHD = true;
                }
            } else {
                if (!listResult.contains("超清")) {
                    if (containBase) {
                        if (!baseBelongHD) {
                            Map<String, String> item = new HashMap<String, String>();
                            item.put("DEFINITION", "超清");
                            listData.add(item);
                            baseBelongHD = false;
                        }
                    }
                }
            }

            SimpleAdapter adapter = new SimpleAdapter(getActivity(), listData,
                    R.layout.item_text_view, new String[]{"DEFINITION",},
                    new int[]{R.id.onlytextview});
            listView = (ListView) contentV.findViewById(R.id.list_menu);
            listView
                    .setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    TextView onlytextview = (TextView) view.findViewById(R.id.onlytextview);
                    // The tapped row takes the theme color when themeColor is a 7-character
                    // "#RRGGBB" string, and R.color.theme_color otherwise.
                    if (themeColor.startsWith("#") && themeColor.length() == 7) {
                        onlytextview.setTextColor(BaseTools.getInstance().getColorResource(themeColor));
                    } else {
                        onlytextview.setTextColor(getResources().getColor(R.color.theme_color));
                    }
                    menu_definition_window.dismiss();

                    // The chosen label is saved under "json_def", which updateControlView shows in
                    // fullscreen. It is then mapped back to a level index with matchResult1,
                    // against the same level list the menu was built from.
                    SharedPreferencesUtil.saveStringData(getActivity(), "json_def", listData.get(position).get("DEFINITION"));
                    if (mPlayerView.getQualityLevels() == null && bindVideo != null) {
                        setmQuality(matchResult1(listResult, listData.get(position).get("DEFINITION"), bindVideo.mPlayerView.getQualityLevels()), listData.get(position).get("DEFINITION"));
                    } else {
                        setmQuality(matchResult1(listResult, listData.get(position).get("DEFINITION"), mPlayerView.getQualityLevels()), listData.get(position).get("DEFINITION"));
                    }
                }
            });

            // Posted so it runs after the list has laid out its rows. It highlights the row of the
            // current quality, taken from the bound player when that reports an index above 0.
            // getChildAt uses visible positions and returns null for rows not laid out, and the
            // method then returns without highlighting.
            listView.post(new Runnable() {

                @Override
                public void run() {
                    String result = null;
                    if (mPlayerView != null) {
                        String[] definition = mPlayerView
                                .getQualityLevels();
                        if (getBindVideo() != null) {
                            if (definition == null) {
                                definition = getBindVideo().mPlayerView
                                        .getQualityLevels();
                            }
                        }
                        int currentQuality = mPlayerView.getCurrentQuality();
                        if (getBindVideo() != null) {
                            if (getBindVideo().mPlayerView.getCurrentQuality() > 0) {
                                currentQuality = getBindVideo().mPlayerView.getCurrentQuality();
                            }
                        }
                        result = matchResult(listResult,
                                definition[currentQuality]);
                    }
                    if (!TextUtils.isEmpty(result)) {
                        Map<String, String> item = new HashMap<String, String>();
                        item.put("DEFINITION", result);
                        int i = listData.indexOf(item);
                        View child = listView.getChildAt(i);
                        if (child == null) {
                            return;
                        }
                        TextView onlytextview = (TextView) child.findViewById(R.id.onlytextview);
                        if (themeColor.startsWith("#") && themeColor.length() == 7) {
                            onlytextview.setTextColor(BaseTools.getInstance().getColorResource(themeColor));
                        } else {
                            onlytextview.setTextColor(getResources().getColor(R.color.theme_color));
                        }
                    }
                }

            });
            // The popup is 300 dp wide, fills the height, slides in from the right and is placed
            // at the top end. The system UI flags then hide the status bar in sticky immersive
            // mode while the menu is open.
            int width = getActivity().getResources().getDimensionPixelSize(R.dimen.player_300_dp);
            menu_definition_window = new PopupWindow(contentV, width,
                    WindowManager.LayoutParams.MATCH_PARENT);
            menu_definition_window.setClippingEnabled(false);
            menu_definition_window.setOutsideTouchable(true);
            menu_definition_window.setAnimationStyle(R.style.dialog_anim_from_right_to_left);
            menu_definition_window.setBackgroundDrawable(getActivity().getResources().getDrawable(R.color.transparent));
            View parent = LayoutInflater.from(getActivity()).inflate(
                    R.layout.listview_menu, null);

            menu_definition_window.showAtLocation(parent, Gravity.TOP | Gravity.END, 0, 0);
            menu_definition_window.setFocusable(true);
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getActivity().getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            isShowDefinition = true;
            menu_definition_window.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    isShowDefinition = false;
                }
            });
        }
    }

    /**
     * Same menu flow as choiceDefinitionPopWindow, but the levels are the static qingxidu labels
     * from setXmlSectionModel. The choice is saved under "_currentDefination" and applied as a
     * stream URL through setmQuality_ali instead of a level index.
     */
    public void choiceDefinitionPopWindow_ali() {
        if (!isShowDefinition) {
            String[] definitions = null;
            final List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
            listResult_ali.clear();
            final View contentV = View.inflate(getActivity(),
                    R.layout.listview_menu, null);
            if (mPlayerView != null) {
                definitions = qingxidu;
            }

            if (definitions != null && definitions.length >= 2) {
                for (int i = 0; i < definitions.length; i++) {
                    Map<String, String> item = new HashMap<String, String>();
                    String result = matchResult_ali(listResult_ali, definitions[i]);
                    item.put("DEFINITION", result);
                    if (!TextUtils.isEmpty(result)) {
                        if (!listData.contains(item)) {
                            listData.add(item);
                        }
                    }
                    listResult_ali.add(result);
                    if (TextUtils.equals(definitions[i], "原画")) {
                        containBase_Ali = true;
                    }

                }
            }
            if (!listResult_ali.contains("高清")) {
                if (containBase_Ali) {
                    Map<String, String> item = new HashMap<String, String>();
                    item.put("DEFINITION", "高清");
                    listData.add(item);
                    baseBelongHD_Ali = true;
                }
            } else {
                if (!listResult_ali.contains("超清")) {
                    if (containBase_Ali) {
                        if (!baseBelongHD_Ali) {
                            Map<String, String> item = new HashMap<String, String>();
                            item.put("DEFINITION", "超清");
                            listData.add(item);
                            baseBelongHD_Ali = false;
                        }
                    }
                }
            }

            SimpleAdapter adapter = new SimpleAdapter(getActivity(), listData,
                    R.layout.item_text_view, new String[]{"DEFINITION",},
                    new int[]{R.id.onlytextview});
            listView = (ListView) contentV.findViewById(R.id.list_menu);

            listView
                    .setAdapter(adapter);
            // Captures the label list at build time. A later setXmlSectionModel call does not
            // change the indexes this menu resolves against.
            final String[] finalDefinitions = definitions;
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    TextView onlytextview = (TextView) view.findViewById(R.id.onlytextview);
                    if (themeColor.startsWith("#") && themeColor.length() == 7) {
                        onlytextview.setTextColor(BaseTools.getInstance().getColorResource(themeColor));
                    } else {
                        onlytextview.setTextColor(getResources().getColor(R.color.theme_color));
                    }
                    SharedPreferencesUtil.saveStringData(getActivity(), "_currentDefination", listData.get(position).get("DEFINITION"));
                    menu_definition_window.dismiss();
                    setmQuality_ali(matchResult1_ali(listResult_ali, listData.get(position).get("DEFINITION"), finalDefinitions), listData.get(position).get("DEFINITION"));
                }
            });

            listView.post(new Runnable() {

                @Override
                public void run() {
                    String result = null;
                    if (mPlayerView != null) {
                        String[] qingxidu = JalnorioImageMediaPlayerCommonFragment.qingxidu;
                        // The highlighted row follows the saved label, not the player. The "LD"
                        // default matches no menu label, so nothing is highlighted until a choice
                        // has been saved.
                        String currentQuality = SharedPreferencesUtil.getStringData(getActivity(), "_currentDefination", "LD");
                        result = matchResult_ali(listResult_ali, currentQuality);
                    }
                    if (!TextUtils.isEmpty(result)) {
                        Map<String, String> item = new HashMap<String, String>();
                        item.put("DEFINITION", result);
                        int i = listData.indexOf(item);
                        View child = listView.getChildAt(i);
                        if (child == null) {
                            return;
                        }
                        TextView onlytextview = (TextView) child.findViewById(R.id.onlytextview);
                        if (themeColor.startsWith("#") && themeColor.length() == 7) {
                            onlytextview.setTextColor(BaseTools.getInstance().getColorResource(themeColor));
                        } else {
                            onlytextview.setTextColor(getResources().getColor(R.color.theme_color));
                        }
                    }
                }

            });
            int width = getActivity().getResources().getDimensionPixelSize(R.dimen.player_300_dp);
            menu_definition_window = new PopupWindow(contentV, width,
                    WindowManager.LayoutParams.MATCH_PARENT);
            menu_definition_window.setClippingEnabled(false);
            menu_definition_window.setOutsideTouchable(true);
            menu_definition_window.setAnimationStyle(R.style.dialog_anim_from_right_to_left);
            menu_definition_window.setBackgroundDrawable(getActivity().getResources().getDrawable(R.color.transparent));
            View parent = LayoutInflater.from(getActivity()).inflate(
                    R.layout.listview_menu, null);

            menu_definition_window.showAtLocation(parent, Gravity.TOP | Gravity.END, 0, 0);
            menu_definition_window.setFocusable(true);
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getActivity().getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            isShowDefinition = true;
            menu_definition_window.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    isShowDefinition = false;
                }
            });
        }
    }

    /**
     * Maps raw JSON quality names to menu labels. "240P" and "144P" map to "流畅", "480P" and "360P"
     * to "高清", and "720P" to "超清". The result depends on the labels already in listResult: while
     * no "超清" has been produced and "原画" is present, any other name (for example "1080P") becomes
     * "高清". Unmatched names return null and are left out of the menu.
     */
    private String matchResult(List<String> listResult, String ret) {
        String result = null;
        if (TextUtils.equals("240P", ret) || TextUtils.equals("144P", ret)) {
            result = "流畅";
        } else if (TextUtils.equals("480P", ret) || TextUtils.equals("360P", ret)) {
            result = "高清";
        } else {
            if (!listResult.contains("超清")) {
                if (containBase && !TextUtils.equals("原画", ret)) {
                    result = "高清";
                } else if (TextUtils.equals("720P", ret) || (containBase && TextUtils.equals("原画", ret))) {
                    result = "超清";
                }
            } else if (TextUtils.equals("720P", ret) || (containBase && TextUtils.equals("原画", ret))) {
                result = "超清";
            }
        }
        return result;
    }

    /**
     * m3u8 levels are already labels, so "流畅", "高清" and "超清" map to themselves. Any other name
     * yields null unless the containBase branch turns it into "高清".
     */
    private String matchResult_ali(List<String> listResult, String ret) {
        String result = null;
        if (TextUtils.equals("流畅", ret) || TextUtils.equals("流畅", ret)) {
            result = "流畅";
        } else if (TextUtils.equals("高清", ret) || TextUtils.equals("高清", ret)) {
            result = "高清";
        } else {
            if (!listResult.contains("超清")) {
                if (containBase && !TextUtils.equals("原画", ret)) {
                    result = "高清";
                } else if (TextUtils.equals("超清", ret) || (containBase_Ali && TextUtils.equals("超清", ret))) {
                    result = "超清";
                }
            } else if (TextUtils.equals("超清", ret) || (containBase_Ali && TextUtils.equals("超清", ret))) {
                result = "超清";
            }
        }
        return result;
    }

    /**
     * Returns the index in definition of the raw level for a label, preferring 240P over 144P and
     * 480P over 360P. If nothing matches it returns 0, the first level, and the last equal entry
     * wins. "超清" follows containBase, the flag from the JSON menu.
     */
    private int matchResult1(List<String> listResult, String ret, String[] definition) {
        int result = 0;
        String resultString = null;
        if (TextUtils.equals("流畅", ret)) {
            if (Arrays.asList(definition).contains("240P")) {
                resultString = "240P";
            } else if (Arrays.asList(definition).contains("144P")) {
                resultString = "144P";
            }
        } else if (TextUtils.equals("高清", ret)) {
            if (!listResult.contains("超清")) {
                if (containBase) {
                    resultString = "原画";
                } else {
                    if (Arrays.asList(definition).contains("480P")) {
                        resultString = "480P";
                    } else if (Arrays.asList(definition).contains("360P")) {
                        resultString = "360P";
                    }
                }
            } else {
                if (Arrays.asList(definition).contains("480P")) {
                    resultString = "480P";
                } else if (Arrays.asList(definition).contains("360P")) {
                    resultString = "360P";
                }
            }
        } else if (TextUtils.equals("超清", ret)) {
            if (containBase) {
                resultString = "原画";
            } else {
                if (Arrays.asList(definition).contains("720P")) {
                    resultString = "720P";
                }
            }
        }
        for (int i = 0; i < definition.length; i++) {
            if (TextUtils.equals(resultString, definition[i])) {
                result = i;
            }
        }
        return result;
    }

    /**
     * The definition array holds labels, so this returns the position of the chosen label in it.
     * Example: {"流畅", "高清", "超清"} with "超清" returns 2. A "高清" request becomes "超清" when
     * containBase is set and listResult has no "超清". An unmatched label returns 0.
     */
    private int matchResult1_ali(List<String> listResult, String ret, String[] definition) {
        int result = 0;
        String resultString = null;
        if (TextUtils.equals("流畅", ret)) {
            if (Arrays.asList(definition).contains("流畅")) {
                resultString = "流畅";
            } else if (Arrays.asList(definition).contains("流畅")) {
                resultString = "流畅";
            }
        } else if (TextUtils.equals("高清", ret)) {
            if (!listResult.contains("超清")) {
                if (containBase) {
                    resultString = "超清";
                } else {
                    if (Arrays.asList(definition).contains("高清")) {
                        resultString = "高清";
                    } else if (Arrays.asList(definition).contains("高清")) {
                        resultString = "高清";
                    }
                }
            } else {
                if (Arrays.asList(definition).contains("高清")) {
                    resultString = "高清";
                } else if (Arrays.asList(definition).contains("高清")) {
                    resultString = "高清";
                }
            }
        } else if (TextUtils.equals("超清", ret)) {
            if (containBase_Ali) {
                resultString = "超清";
            } else {
                if (Arrays.asList(definition).contains("超清")) {
                    resultString = "超清";
                }
            }
        }
        for (int i = 0; i < definition.length; i++) {
            if (TextUtils.equals(resultString, definition[i])) {
                result = i;
            }
        }
        return result;
    }


    /**
     * Offers five fixed rates. The chosen rate is saved under "jsonimagespeed" as Double text such
     * as "1.25" and shown as "1.25X". isShowSpeed blocks a second menu until dismissal.
     */
    public void choicePlaySpeedPopwindow() {
        if (!isShowSpeed) {
            double[] speeds = {0.8, 1.0, 1.25, 1.5, 2.0};
            final List<Map<String, Double>> listData = new ArrayList<Map<String, Double>>();
            final View contentV = View.inflate(getActivity(),
                    R.layout.speed_list_menu, null);
            for (int i = 0; i < speeds.length; i++) {
                Map<String, Double> item = new HashMap<String, Double>();
                item.put("SPEED", speeds[i]);
                listData.add(item);
            }
            SimpleAdapter adapter = new SimpleAdapter(getActivity(), listData,
                    R.layout.item_speed_textview, new String[]{"SPEED",},
                    new int[]{R.id.onlytextview_speed});

            speed_list_view = (ListView) contentV.findViewById(R.id.list_menu_speed);

            speed_list_view
                    .setAdapter(adapter);
            speed_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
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
                    SharedPreferencesUtil.saveStringData(getActivity(), "jsonimagespeed", listData.get(position).get("SPEED") + "");
                    setPlayBackRate(listData.get(position).get("SPEED"), listData.get(position).get("SPEED") + "X");
                }
            });
            // Runs after layout to highlight the current rate. The saved text is parsed back to a
            // Double so that HashMap equality finds its row; with nothing saved,
            // speeds[speedPosition] is used, which is 1.0 at first. The row is looked up with
            // getChildAt, so it must be laid out.
            speed_list_view.post(new Runnable() {
                @Override
                public void run() {
                    double result;
                    if (!TextUtils.isEmpty(SharedPreferencesUtil.getStringData(getActivity(), "jsonimagespeed", ""))) {
                        result = Double.parseDouble(SharedPreferencesUtil.getStringData(getActivity(), "jsonimagespeed", ""));
                    } else {
                        result = speeds[speedPosition];
                    }
                    Map<String, Double> item = new HashMap<String, Double>();
                    item.put("SPEED", result);
                    int i = listData.indexOf(item);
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
            int width = getActivity().getResources().getDimensionPixelSize(R.dimen.player_300_dp);
            menu_window = new PopupWindow(contentV, width,
                    WindowManager.LayoutParams.MATCH_PARENT);
            menu_window.setClippingEnabled(false);
            menu_window.setOutsideTouchable(true);
            menu_window.setAnimationStyle(R.style.dialog_anim_from_right_to_left);
            menu_window.setBackgroundDrawable(getActivity().getResources().getDrawable(R.color.transparent));
            View parent = LayoutInflater.from(getActivity()).inflate(
                    R.layout.speed_list_menu, null);

            menu_window.showAtLocation(parent, Gravity.TOP | Gravity.END, 0, 0);
            menu_window.setFocusable(true);
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getActivity().getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            isShowSpeed = true;
            menu_window.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    isShowSpeed = false;
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The mini-screen button can hide the bound instance. Rotation makes both instances and
        // their current player views visible again, and bindVideo must be set here.
        if (this.getView().getVisibility() != View.VISIBLE) {
            this.getView().setVisibility(View.VISIBLE);
            this.getVideoView().getCurrentView().setVisibility(View.VISIBLE);
        }

        if (this.bindVideo.getView().getVisibility() != View.VISIBLE) {
            this.bindVideo.getView().setVisibility(View.VISIBLE);
            this.bindVideo.getVideoView().getCurrentView().setVisibility(View.VISIBLE);
        }
        // Open menus are dismissed because their size and position were computed for the old
        // orientation.
        if (menu_window != null) {
            menu_window.dismiss();
        }
        if (menu_definition_window != null) {
            menu_definition_window.dismiss();
        }
        // Resizes the controls for the orientation that is now in effect. The fullscreen button's
        // own call ran before the rotation had applied.
        updateControlView(isFullScreen());
    }

    public void setVisibility(boolean chapterIsShow, boolean thumbIsShow) {
        this.chapterIsShow = chapterIsShow;
        this.thumbIsShow = thumbIsShow;
    }

    /**
     * This initializer lets the constructor-time listeners post messages. onCreate later replaces
     * it with a fresh handler.
     */
    private MessageHandler mHandler = new MessageHandler(this);
    private NetWorkBroadCastReceiver mReceiver;

    /**
     * Runs after every initViews and rebuilds the listeners for the current views. It ends by
     * attaching playerViewListener to whatever player initViews left in mPlayerView.
     */
    private void initEvents() {

        initPlayerListener();

        mSeekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                onSeekcomplte = false;
                showMediaController();
                mDragging = true;
                mHandler.removeMessages(SHOW_PROGRESS);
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
                if (duration <= 0) {
                    if (JalnorioImageMediaPlayerCommonFragment.this.getBindVideo() != null) {
                        duration = getBindVideo().mPlayerView.getDuration();
                    }
                }
                // The bar runs from 0 to 1000, so the position is duration * progress / 1000.
                // Example: a duration of 600,000 and progress 250 give 150,000 ms, shown as
                // "02:30". A duration of zero or less falls back to the bound player's.
                long newposition = (duration * bar.getProgress()) / 1000L;
                if (mSeekToHandler != null) {
                    mSeekToHandler.afterSeekTo((int) newposition);
                }


                if (mCurrentTime != null) {
                    mCurrentTime.setText(stringForTime((int) newposition));
                }
                SFPMediaLineModel model = new SFPMediaLineModel();
                if (fromuser)
                    isFromUser = true;
                if (bindVideo != null) {
                    bindVideo.setFromUser(isFromUser);
                }
                // User moves only keep the controls up. Changes made by setProgress during
                // playback record the segment watched since seekTime: with seekTime "30" and a new
                // position of 45,000, the segment 30,000..45,000 is added to progressPaint.
                // Decimal seconds such as "12.5" are cut to "12", and zero-length segments are not
                // drawn. Nothing is recorded before seekTime is first set.
                if (isFromUser) {
                    showMediaController();
                } else {
                    if (seekTime != null && !isTouchMoving) {
                        if (seekTime.contains(".")) {
                            seekTime = seekTime.substring(0, seekTime.indexOf("."));
                        }
                        if (onSeekcomplte) {
                            model.startIndex = Long.parseLong(seekTime) * 1000;
                            model.endIndex = Long.parseLong(seekTime) * 1000;
                        } else {
                            model.startIndex = Long.parseLong(seekTime) * 1000;
                            model.endIndex = newposition;
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onSeekcomplte = false;
                            }
                        }, 2 * 1000);
                        model.duration = duration;
                        if (model.startIndex < model.endIndex) {
                            progressPaint.sfpDrawRecordList.add(model);
                            progressPaint.update();
                        }
                    }
                }
                if (saveRecordInterface != null && !isTouchMoving) {
                    saveRecordInterface.progressChanged(bar, duration, fromuser);
                }
                // The user flag is consumed on each call. The bound instance gets the value
                // through setFromUser before it is cleared.
                isFromUser = false;

            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {

                // Applies the drag: both players seek to duration * progress / 1000 and
                // mSeekToHandler is informed. seekTime then restarts at the new second on both
                // instances, so later playback records segments from there. A zero-length marker
                // is added to progressPaint at the new position.
                mHandler.removeMessages(SHOW_PROGRESS);
                mDragging = false;
                long duration = mPlayerView.getDuration();
                if (duration <= 0) {
                    if (JalnorioImageMediaPlayerCommonFragment.this.getBindVideo() != null) {
                        duration = getBindVideo().mPlayerView.getDuration();
                    }
                }
                long newposition = (duration * bar.getProgress()) / 1000L;
                seekTo((int) newposition);
                if (mSeekToHandler != null) {
                    mSeekToHandler.afterSeekTo((int) newposition);
                }
                if (bindVideo != null) {
                    bindVideo.seekTo((int) newposition);
                }
                if (getBindVideo() != null) {
                    getBindVideo().seekTo((int) newposition);
                }
                if (mSeekInfo != null) {
                    mSeekInfo.setVisibility(View.GONE);
                }
                if (fl_left != null && fl_right != null) {
                    fl_left.setVisibility(View.GONE);
                    fl_right.setVisibility(View.GONE);
                }
                if (saveRecordInterface != null) {
                    saveRecordInterface.afterTrackSeekbar(bar, duration);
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

        if (mMediaControllerView != null) {
            // Touches on the controller bar and top bar are consumed and restart the fade timer,
            // so they never reach the root gesture listener.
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
            mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // For m3u8 only this player's state decides between pause and play; other
                    // types pause when either player is playing. Both branches use getBindVideo
                    // without a null check, set Constant.ZoomOp and state 4 or 3 on both players,
                    // and hide the background view when resuming.
                    if (!TextUtils.isEmpty(play_url) && play_url.contains("m3u8")) {
                        if (mPlayerView.isPlaying()) {
                            Constant.ZoomOp = true;
                            mPlayerView.setPlayState(4);
                            getBindVideo().mPlayerView.setPlayState(4);
                            mPlayerView.pause();
                            getBindVideo().pause();
                            JalnorioImageMediaPlayerCommonFragment.this.pause();
                            getBindVideo().mPlayerView.pause();
                        } else {
                            Constant.ZoomOp = false;
                            mPlayerView.setPlayState(3);
                            getBindVideo().mPlayerView.setPlayState(3);
                            mPlayerView.start();
                            getBindVideo().start();
                            mBackGroundView.setVisibility(View.GONE);
                            getBindVideo().mBackGroundView.setVisibility(View.GONE);
                        }
                    } else {
                        if (mPlayerView.isPlaying() || getBindVideo().mPlayerView.isPlaying()) {
                            Constant.ZoomOp = true;
                            mPlayerView.setPlayState(4);
                            getBindVideo().mPlayerView.setPlayState(4);
                            mPlayerView.pause();
                            getBindVideo().pause();
                            JalnorioImageMediaPlayerCommonFragment.this.pause();
                            getBindVideo().mPlayerView.pause();
                        } else {
                            Constant.ZoomOp = false;
                            mPlayerView.setPlayState(3);
                            getBindVideo().mPlayerView.setPlayState(3);
                            mPlayerView.start();
                            getBindVideo().start();
                            mBackGroundView.setVisibility(View.GONE);
                            getBindVideo().mBackGroundView.setVisibility(View.GONE);
                        }
                    }
                    showMediaController();
                }
            });
        }
        if (mIvReplay != null) {
            mIvReplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replays this instance and the bound one, and hides the background and replay
                    // icon on both.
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
            mIvMini_screen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the bound instance and its current player view between VISIBLE and
                    // INVISIBLE. onConfigurationChanged makes them visible again on rotation.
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
            mIvThumbs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sfpbtnOnClickListener != null && isFullScreen()) {
                        sfpbtnOnClickListener.showThumbs(isFullScreen());
                    }
                }
            });
        }
        if (mIvChapter != null) {
            mIvChapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sfpbtnOnClickListener != null && isFullScreen()) {
                        sfpbtnOnClickListener.showChapter(isFullScreen());
                    }
                }
            });
        }
        if (mTvRatio != null) {
            mTvRatio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The speed menu opens only for JSON or m3u8 playback. For mp4 a tap does
                    // nothing.
                    if (JalnorioImageMediaPlayerCommonFragment.this.isJsonPlayUrl() || JalnorioImageMediaPlayerCommonFragment.this.isM3U8PlayUrl()) {
                        choicePlaySpeedPopwindow();
                    }
                }
            });
        }
        if (mTvResolution != null) {
            mTvResolution.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // JSON playback uses the level-based menu, and every other type uses the
                    // label-based m3u8 menu backed by setXmlSectionModel.
                    if (isJsonPlayUrl()) {
                        choiceDefinitionPopWindow();
                    } else {
                        choiceDefinitionPopWindow_ali();
                    }
                }
            });
        }

        if (mProgress != null) {
            if (mProgress instanceof SeekBar) {
                SeekBar seeker = (SeekBar) mProgress;
                seeker.setOnSeekBarChangeListener(mSeekListener);
            }
            // A maximum of 1000 is the scale that setProgress and the seek listener assume when
            // converting between progress and milliseconds.
            mProgress.setMax(1000);
        }


        if (mFullScreen != null) {
            mFullScreen.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Requests the opposite orientation, then toggles the bound instance and this
                    // one. isFullScreen still reflects the old orientation at this moment, and
                    // onConfigurationChanged resizes the controls again once the rotation applies.
                    mPlayerView.setPlayState(4);
                    if (isFullScreen()) {
                        getActivity().
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                    } else {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    if (bindVideo != null) {
                        bindVideo.toggleFullScreen();
                    }
                    JalnorioImageMediaPlayerCommonFragment.this.toggleFullScreen();
                }

            });
        }

        mRl_notWifiStatu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the overlay grants playback on mobile data for this instance and sets
                // the global BaseConstants.isUserClick. Both players then resume, from this
                // player's position when it is non-zero.
                userIsClick = true;
                BaseConstants.isUserClick = true;
                mRl_notWifiStatu.setVisibility(View.GONE);
                currentPosition = mPlayerView.getCurrentPosition();
                if (currentPosition != 0) {
                    if (getBindVideo() != null) {
                        getBindVideo().seekTo(currentPosition);
                        getBindVideo().start();
                    }
                    seekTo(currentPosition);
                    start();
                } else {
                    if (getBindVideo() != null) {
                        getBindVideo().start();
                    }
                    start();
                }

            }
        });

        mLock_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlocking restores the normal controls. Locking hides them and queues a FADE_OUT
                // after 3 s, which also hides the lock button until the next touch shows it again.
                if (screenIsLock) {
                    screenIsLock = screenIsLock ? false : true;
                    mIvLock_screen.setImageDrawable(getResources().getDrawable(R.drawable.player_unlock));
                    showMediaController();
                } else {
                    screenIsLock = screenIsLock ? false : true;
                    mIvLock_screen.setImageDrawable(getResources().getDrawable(R.drawable.player_lock));

                    hideMediaController();
                    mHandler.sendEmptyMessageDelayed(FADE_OUT, 3000);
                }
            }
        });
        mPlayerView.setPlayerViewListener(playerViewListener);
    }

    public void setSaveSFPRecordListener(SFPSaveRecordInterface recordListener) {
        this.saveRecordInterface = recordListener;
    }

    public void setCompleteListener(SFPPlayComplete completeListener) {
        this.complete = completeListener;
    }

    /**
     * Also pushes the value into the player. Replay and the bound instance's seek rely on this to
     * reset the recorded-segment start.
     */
    public void setSeekTime(String time) {
        this.seekTime = time;
        mPlayerView.setSeekTime(seekTime);
    }

    public void setFromUser(boolean fromUser) {
        this.isFromUser = fromUser;
    }

    public void setSwitchSizeLogo(int id) {
        mPlayNext.setBackgroundResource(id);
    }

    public void setSFPbtnOnClickListener(SFPbtnOnClickListener listener) {
        this.sfpbtnOnClickListener = listener;
    }

    public void setSFPMediaPlayerListener(SFPMediaPlayerListener listener) {
        this.mPlayerViewListener = listener;
    }


    public void setSetStartTimeListener(SetStartTime startTime) {
        this.setStartTime = startTime;
    }

    /**
     * Any previous task is cancelled before the shared Timer is reused. Every second this reports
     * this player's position to mSeekToHandler, or the bound player's when this one reports none.
     * The task runs on the Timer's background thread, so the callback must not touch views
     * directly.
     */
    public void startSeekTimer() {
        if (seekTask != null) {
            seekTask.cancel();
        }
        seekTask = new TimerTask() {
            @Override
            public void run() {
                if (mSeekToHandler != null) {
                    if (mPlayerView.getCurrentPosition() > 0) {
                        mSeekToHandler.afterSeekTo(mPlayerView.getCurrentPosition());
                    } else {
                        if (JalnorioImageMediaPlayerCommonFragment.this.getBindVideo() != null && JalnorioImageMediaPlayerCommonFragment.this.getBindVideo().mPlayerView.getCurrentPosition() > 0) {
                            mSeekToHandler.afterSeekTo(getBindVideo().mPlayerView.getCurrentPosition());
                        }
                    }
                }
            }
        };
        if (seekTimer == null) {
            seekTimer = new Timer();
        }
        seekTimer.schedule(seekTask, 0, 1000);
    }

    /**
     * Every 2 s, while this is the teacher-screen player and it plays but the bound player does
     * not, the bound player is seeked to this position. isTeacherScreen is set by play, and the
     * task needs bindVideo to be set while it is true.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate. The tasks and Timers are cancelled and cleared
        // so no background tick reaches a destroyed fragment.
        getActivity().unregisterReceiver(mReceiver);
        if (taskRecord != null) {
            taskRecord.cancel();
            taskRecord = null;
        }
        if (timerRecord != null) {
            timerRecord.cancel();
            timerRecord = null;
        }
        if (seekTask != null) {
            seekTask.cancel();
            seekTask = null;
        }
        if (seekTimer != null) {
            seekTimer.cancel();
            seekTimer = null;
        }
    }

    public void setNoWifiCallBack(NoWifiCallBack noWifiCallBack) {
        this.callBack = noWifiCallBack;
    }

    /**
     * Within this class only whether a handler is set matters. When set, the SHOW_PROGRESS loop
     * keeps running every second even while the controls are hidden.
     */
    public interface BufferingUpdateHandler {
        void afterBufferingUpdate(int percent);
    }

    /**
     * Receives positions in ms from the progress loop, the 1 s timer, seek-bar moves and completed
     * swipes, so it is called often and from both the main and Timer threads.
     */
    public interface SeekToHandler {
        void afterSeekTo(int position);
    }

    public interface FullScreenHandler {
        void afterToggleFullScreen(JalnorioImageMediaPlayerCommonFragment videoFragment);
    }

    public interface ControllerViewHideShowListener {
        void onHideMediaController();

        void onShowMediaController();
    }

    public interface SFPbtnOnClickListener {
        void showThumbs(boolean isFull);

        void showChapter(boolean isFull);

        void replay();
    }

    public interface SetStartTime {
        void setStartTime(String startTime);
    }

    /**
     * Called in the order trackSeekBar, progressChanged for each change, then afterTrackSeekbar.
     * progressChanged is also called for playback-driven changes, but not during a swipe gesture.
     */
    public interface SFPSaveRecordInterface {
        void trackSeekBar(SeekBar bar, long duration);

        void progressChanged(SeekBar bar, long duration, boolean fromuser);

        void afterTrackSeekbar(SeekBar bar, long duration);
    }

    public interface SFPPlayComplete {
        void complete(long currentPosition, long duration);
    }

    interface NoWifiCallBack {
        void nowifi();
    }

    public interface PlayNextHandler {
        void playNext();
    }

    /**
     * Each method is called after the fragment has applied its own loading, background and replay
     * changes for the same player event.
     */
    public interface SFPMediaPlayerListener {
        void onError();

        void onCompletion();

        void onSeekComplete();

        void onPrepared();

        void onBuffering();

        void onPlaying();

        void onPause();

        void onBufferComplete();

    }

    private class MessageHandler extends Handler {

        /**
         * The fragment is held weakly, and messages arriving after it has been collected are
         * dropped at the null check below.
         */
        private final WeakReference<JalnorioImageMediaPlayerCommonFragment> videoFragmentRef;

        MessageHandler(JalnorioImageMediaPlayerCommonFragment videoFragment) {
            this.videoFragmentRef = new WeakReference<>(videoFragment);
        }

        @Override
        public void handleMessage(Message msg) {

            long pos;
            JalnorioImageMediaPlayerCommonFragment videoFragment = videoFragmentRef.get();

            if (videoFragmentRef.get() == null) {
                return;
            }

            switch (msg.what) {
                case FADE_OUT:
                    videoFragment.hideMediaController();
                    break;
                case SHOW_PROGRESS:
                    // Refreshes the bar and reports the position. With a BufferingUpdateHandler
                    // set, it re-arms every 1000 ms. Otherwise it re-arms only while the
                    // controller is visible, aligned to the next whole second: a position of
                    // 12,300 gives a 700 ms delay. Both paths stop while a drag is in progress.
                    pos = videoFragment.setProgress();

                    if (mSeekToHandler != null) {
                        mSeekToHandler.afterSeekTo((int) pos);
                    }

                    if (!videoFragment.mDragging && mBufferingUpdateHandler != null) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000);
                    } else if (!videoFragment.mDragging && videoFragment.mMediaControllerView.getVisibility() == View.VISIBLE) {
                        // This should be called only when the controller is shown
                        msg = obtainMessage(SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
                // Shows a loading text and repeats each second while the loading view stays
                // visible. Once that view is hidden, the pending repeats are removed.
                case 1:
                    if (mDownloadSpeed != null)
                        mDownloadSpeed.setText("正在加载...");
                    if (mDownloadSpeed != null && mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE && mPlayerView != null) {
                        sendEmptyMessageDelayed(1, 1000);
                    } else {
                        removeMessages(1);
                    }
                    break;
                case 4:
                    videoFragment.start();
                    break;

            }

        }
    }

    public class NetWorkBroadCastReceiver extends BroadcastReceiver {
        /**
         * On each connectivity change: on Wi-Fi, playback resumes from the current position and
         * the overlay is hidden. On mobile data or no network, playback pauses and the overlay
         * appears unless in drag mode. userIsClick is not consulted here, so a change to mobile
         * data pauses even after the user has allowed it.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                if (mPlayerView != null) {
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
    }


}

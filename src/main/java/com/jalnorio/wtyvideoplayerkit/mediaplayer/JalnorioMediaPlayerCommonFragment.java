/*
 * Hosts a video player fragment that picks one of three player views by the URL's ending (.mp4,
 * .json or m3u8). It draws its own controller, gestures and popup menus over the player. It can
 * mirror play, pause, seek, speed and quality onto a second bound fragment. Player events arrive
 * through one shared JalnorioMediaPlayerViewListener, which updates the loading, background and
 * replay views, starts or pauses the partner, and forwards each event to an optional
 * SFPMediaPlayerListener. A MessageHandler drives the one-second progress refresh (message 2) and
 * the delayed hiding of the controls (message 3), while a Timer re-seeks the partner every 2 s for
 * teacher-screen videos. initViews and initEvents must bind and wire the views before any playback
 * call, because most methods use the player and views directly.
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

public class JalnorioMediaPlayerCommonFragment extends Fragment {
    private static final String TAG = "JalnorioMediaPlayerCommonFragment_studio";
    /**
     * Static, so one lock state is shared by every instance of this fragment in the process. While
     * it is true, a tap shows only the lock button and swipe gestures are ignored.
     */
    private static boolean screenIsLock = false;
    public FrameLayout mRootView;
    public View mMediaControllerView;
    public LinearLayout mRight_controller;
    public LinearLayout mLandscape_btn;
    public View mRlCommon_top;
    /**
     * Subtitle source passed along with each URL to the player's setVideoPath; set it through
     * setSubTitle before calling play.
     */
    public String sub;
    public SetStartTime setStartTime;
    /**
     * Static map from quality label to m3u8 URL, shared by all instances and filled by
     * setXmlSectionModel. Entries are only added or overwritten here, never removed.
     */
    static Map<String, String> defition = new HashMap<>();
    /**
     * Static list of the quality labels offered by the m3u8 quality menu, rebuilt by
     * setXmlSectionModel from the stream URLs that exist.
     */
    static String[] qingxidu;
    /**
     * Static section model whose video and screen m3u8 URLs setmQuality_ali looks up;
     * setXmlSectionModel must store it before a quality is picked from the menu.
     */
    static MCXmlSectionModel mcXmlSectionModel;
    private int parentViewId;
    private boolean isControlShow = true;
    /**
     * When true, touches on the root move the whole view instead of controlling playback, and the
     * no-Wi-Fi overlay and the replay icon are suppressed.
     */
    private boolean isCanDrag = false;
    /**
     * Set once a drag in movable mode passes 20 px, so ACTION_UP can tell a tap from a move.
     */
    private boolean isDraging = false;
    /**
     * Copied in by setVisibility; in landscape they decide whether the thumbnail and chapter rows
     * appear.
     */
    private boolean thumbIsShow = true;
    private boolean chapterIsShow = true;
    /**
     * True after start(); onError uses it to choose between showing a toast and disabling the
     * controls.
     */
    private boolean isStart = false;
    /**
     * When true, the next progress callback that is not from the user records a zero-length
     * segment at seekTime. Each such callback also posts a reset of this flag 2 s later.
     */
    private boolean onSeekcomplte;
    private View mLoadingView;
    private ProgressBar mProgress;
    private SeekBar.OnSeekBarChangeListener mSeekListener;
    private View.OnTouchListener mOnTouchListener;
    private AnnProgress progressPaint;
    /**
     * Recreated in onCreate; this initializer gives the constructor's wiring a handler before
     * onCreate runs.
     */
    private MessageHandler mHandler = new MessageHandler(this);
    private BufferingUpdateHandler mBufferingUpdateHandler;
    private PlayNextHandler mPlayNextListener;
    private SFPSaveRecordInterface saveRecordInterface;
    private SFPPlayComplete complete;
    private FullScreenHandler mFullScreenHandler;
    /**
     * Json和阿里播放器的surface不同，
     * 播放的需要根据url做相应的切换
     */
    private SurfaceView json_surface_view;
    /**
     * Only one of the three surfaces is visible at a time; initBeforePlay shows the one that
     * belongs to the chosen player.
     */
    private SurfaceView ali_surface_view;
    private VideoView mp4_surface_view;
    /**
     * One Timer reused across startTaskRecord calls; onDestroy cancels it and sets it back to
     * null.
     */
    private Timer timerRecord;
    private TimerTask taskRecord;
    private TextView mDownloadSpeed;
    private TextView mCurrentTime;
    private TextView mEndTime;
    private ImageButton mPlayPauseButton;
    private ImageButton mFullScreen;
    private ImageButton mPlayNext;
    /**
     * The current player. initBeforePlay replaces it when the URL type changes, so code should
     * read this field each time rather than keep its own reference.
     */
    private JalnorioMediaPlayerView mPlayerView;
    /**
     * Partner fragment that play, pause, seek, quality, speed and replay are mirrored onto.
     * onPrepared on Wi-Fi, configuration changes, the mini-screen button and the play/pause button
     * call it directly, so setBindVideo must run first.
     */
    private JalnorioMediaPlayerCommonFragment bindVideo;
    /**
     * URL last accepted for playback; play compares the new URL against it to choose between
     * loading and resuming.
     */
    private String playingUrl;
    /**
     * True while the seek bar or a horizontal swipe is being dragged. setProgress then leaves the
     * bar alone, and the progress loop skips its buffering callback.
     */
    private boolean mDragging;
    private SeekToHandler mSeekToHandler;
    private boolean isFullScreen;
    private SFPbtnOnClickListener sfpbtnOnClickListener;
    private SFPMediaPlayerListener mPlayerViewListener;
    private TextView mTvCommon_title;
    private ImageView mIvReplay;
    private ImageView mIvChapter;
    private ImageView mIvMini_screen;
    private ImageView mIvThumbs;
    private TextView mTvRatio;
    private TextView mTvResolution;
    private RelativeLayout mRlChapter;
    private RelativeLayout mRlThumbs;
    /**
     * Auto-start flag. On Wi-Fi, onPrepared starts playback only when this flag and the partner's
     * flag are both true.
     */
    private boolean mPlayWhenReady = true;
    /**
     * Reused by stringForTime, which clears it at the start of every call before formatting into
     * it.
     */
    private StringBuilder mFormatBuilder = new StringBuilder();
    private Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    private ImageView mIvLock_screen;
    private RelativeLayout mRl_notWifiStatu;
    private NetWorkBroadCastReceiver mReceiver;
    public NoWifiCallBack callBack;
    private TextView mSeekInfo;
    /**
     * Set by initBeforePlay from the URL's ending. They choose which menus open and which stored
     * keys updateControlView reads.
     */
    private boolean isJson;
    private boolean isM3U8;
    /**
     * 网络状况的相关参数
     */
    private boolean mOnlyUseWifi = true;
    /**
     * Set by play. When true, the task in startTaskRecord re-seeks the partner to this player's
     * position.
     */
    protected boolean isTeacherScreen;
    /**
     * 记录播放时间 的 相关变量
     */
    private int currentPosition;
    /**
     * 标记user是否点击了“继续播放”
     */
    private boolean userIsClick = false;
    /**
     * Time of the previous ACTION_DOWN; a second down within 500 ms of it counts as a double tap.
     */
    private long exitTime = 0;
    /**
     * Cleared when a URL is loaded or buffering starts, and set on prepare. The partner's copy of
     * this flag gates auto-start in onPrepared.
     */
    private boolean isPreparedForPlayer;
    private StrokeTextView tv_subtitle;
    /**
     * Read from preferences in onCreateView. A value of seven characters starting with # colors
     * the highlighted menu rows; any other value falls back to R.color.theme_color.
     */
    private String themeColor;
    private JalnorioMediaPlayerView.JalnorioMediaPlayerViewListener playerViewListener;
    /**
     * Last seek target in whole seconds, as a string. onProgressChanged uses it as the start of
     * the watched segment it records.
     */
    private String seekTime;
    private FrameLayout fl_left;
    private FrameLayout fl_right;
    private TextView tv_left;
    private TextView tv_right;
    private FrameLayout light_frame;
    private FrameLayout vol_frame;
    private ProgressBar light_pb;
    private ProgressBar vol_pb;
    /**
     * Reference point for swipe deltas. It moves only after a move passes the threshold, so small
     * moves add up until one counts.
     */
    private float mLastMotionX;
    private float mLastMotionY;
    /**
     * Distance in pixels a swipe must exceed on an axis before it counts as a volume, brightness
     * or seek gesture.
     */
    private int threshHold = 54;
    private int mMaxVolume;
    private int current_volume = -1;// 当前音量
    private float current_brightness = -1;// 当前亮度值
    /**
     * volume_changed carries fractional volume steps between swipe events until they add up to
     * more than one step.
     */
    private float volume_changed = 0; //NO I18N音量改变值
    private float light_changed = 0;   //NO I18N亮度改变值
    /**
     * Height in dp used as the lower drag limit in portrait when the view is movable; setHeight
     * changes it.
     */
    private double height = 202;

    public void setNoWifiCallBack(NoWifiCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Inflates the layout from BaseConstants.mainActivity with no parent and wires it at once, so
     * the view fields exist before the fragment is attached. onCreateView later inflates and wires
     * a fresh copy, which replaces mRootView and every view field.
     */
    public JalnorioMediaPlayerCommonFragment() {
        LayoutInflater inflater = (LayoutInflater) BaseConstants.mainActivity.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        mRootView = (FrameLayout) inflater.inflate(R.layout.jalnorio_video_player_common_fragment, null, false);
        initViews();
        initEvents();

    }

    /**
     * Formats a bytes-per-second rate with two decimals cut off, not rounded. For 1,234,567:
     * 123,456,700 / 1000 / 1000 = 123, then 123 / 100.0 gives 1.23MB/s. For 1,500 the result is
     * 1.5KB/s. Both limits are strict, so exactly 1000 prints 1000B/s, and a whole result keeps
     * one zero, as in 2.0MB/s.
     */
    static String getSpeedStr(long spee) {
        if (spee > 1000000) {
            double mbpf = ((spee * 100) / 1000 / 1000) / 100.0;
            return mbpf + "MB/s";//NON I18N
        } else if (spee > 1000) {
            double kbps = ((spee * 100) / 1000) / 100.0;
            return kbps + "KB/s";//NON I18N

        } else return spee + "B/s";//NON I18N
    }

    /**
     * Registers the connectivity receiver that onDestroy unregisters, and reads the music stream's
     * maximum volume, which changeVolumeSlide uses to scale swipes. The handler and formatter are
     * made again here, after field initialization.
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
        getActivity().registerReceiver(mReceiver, filter);
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    protected boolean isTouchMoving;

    /**
     * Asks whatever player is current, so the answer follows initBeforePlay's swaps.
     */
    public boolean isPlaying() {
        return mPlayerView.isPlaying();
    }

    public void setFullScreenHandler(FullScreenHandler fullScreenHandler) {
        mFullScreenHandler = fullScreenHandler;
    }

    public void setSeekToHandler(SeekToHandler seekToHandler) {
        mSeekToHandler = seekToHandler;
    }

    public void setPlayNextHandler(PlayNextHandler playNextListener) {
        mPlayNextListener = playNextListener;
    }

    public void setSubTitle(String subTitle) {
        sub = subTitle;
    }

    public void setTV_SubTitle(StrokeTextView subTitle) {
        tv_subtitle = subTitle;
    }

    /**
     * Binds every view from the current mRootView and creates a new MP4 player, so mPlayerView is
     * set before the first URL arrives. It runs from both the constructor and onCreateView,
     * binding to the latest inflated tree each time.
     */
    @SuppressLint("WrongViewCast")
    public void initViews() {
        if (mRootView != null) {
            json_surface_view = mRootView.findViewById(R.id.json_surface_view);
            ali_surface_view = mRootView.findViewById(R.id.ali_surface_view);
            mp4_surface_view = mRootView.findViewById(R.id.mp4_surface_view);
            mLoadingView = mRootView.findViewById(R.id.loadingView);
            mDownloadSpeed = mRootView.findViewById(R.id.download_speed);
            mBackGroundView = mRootView.findViewById(R.id.backgroundView);
            //底部控制栏
            mMediaControllerView = mRootView.findViewById(R.id.mediacontroller);
            mEndTime = mRootView.findViewById(R.id.mediacontroller_time_total);
            mCurrentTime = mRootView.findViewById(R.id.mediacontroller_time_current);
            mPlayPauseButton = mRootView.findViewById(R.id.mediacontroller_play_pause);
            mProgress = mRootView.findViewById(R.id.mediacontroller_seekbar);
            mFullScreen = mRootView.findViewById(R.id.mediacontroller_fullscreen);
            mSeekInfo = mRootView.findViewById(R.id.seekInfo);
            mPlayNext = mRootView.findViewById(R.id.mediacontroller_play_next);
            // Painter over the seek bar that collects watched segments; onProgressChanged and
            // onStopTrackingTouch add to its list and call update.
            progressPaint = mRootView.findViewById(R.id.progress_sfp);
            //mp4的player
            mPlayerView = new JalnorioMp4PlayerView(getActivity(), mp4_surface_view);
            //左上title
            mRlCommon_top = mRootView.findViewById(R.id.rl_common_top);
            mTvCommon_title = mRootView.findViewById(R.id.tv_common_title);
            mIvReplay = mRootView.findViewById(R.id.iv_replay);
            mIvChapter = mRootView.findViewById(R.id.iv_chapter);
            mIvMini_screen = mRootView.findViewById(R.id.iv_mini_screen);
            mIvThumbs = mRootView.findViewById(R.id.iv_thumbs);
            mRight_controller = mRootView.findViewById(R.id.ll_right_controller);
            mLandscape_btn = mRootView.findViewById(R.id.ll_landscape_btn);
            mTvRatio = mRootView.findViewById(R.id.tv_ratio);
            mTvResolution = mRootView.findViewById(R.id.tv_resolution);
            mRlChapter = mRootView.findViewById(R.id.rl_chapter);
            mRlThumbs = mRootView.findViewById(R.id.rl_thumbs);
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

            // The no-Wi-Fi overlay starts hidden; play and the connectivity receiver show it.
            mRl_notWifiStatu.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates against the real container, then repeats view binding and event wiring on the new
     * tree. initViews runs again here, so any player created before this call is replaced by a new
     * MP4 player.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (FrameLayout) inflater.inflate(R.layout.jalnorio_video_player_common_fragment, container, false);
        initViews();
        initEvents();

        // Read only here, so the theme color is null until onCreateView has run.
        themeColor = SharedPreferencesUtil.getStringData(getActivity(), "THEMECOLOR", "");
        return mRootView;
    }

    /**
     * Switches the controller between landscape and portrait. Landscape hides the full-screen
     * button, shows the speed and quality buttons with their stored labels and uses a 45dp bar;
     * portrait shows the full-screen button and uses a 35dp bar.
     */
    public void updateControlView(boolean isFull) {
        // The play/pause level is saved because setBackgroundResource replaces the drawable, and
        // its level with it. The level is restored at the end so the icon keeps its play or pause
        // state.
        int level = mPlayPauseButton.getBackground().getLevel();
        ViewGroup.LayoutParams params = mMediaControllerView.getLayoutParams();
        if (isFull) {
            //设置一部分control全屏时可以看见
            mFullScreen.setVisibility(View.GONE);
            mLandscape_btn.setVisibility(View.VISIBLE);
            // Non-JSON players always show 1.0X and take the quality label the m3u8 menu stored
            // under __currentDefination. JSON players read the speed and label their menus stored
            // under the json__ keys.
            if (!isJsonPlayUrl()) {
                mTvRatio.setText("1.0X");
                //default defition
                if (!TextUtils.isEmpty(SharedPreferencesUtil.getStringData(getActivity(), "__currentDefination", "流畅"))) {
                    mTvResolution.setText(SharedPreferencesUtil.getStringData(getActivity(), "__currentDefination", "流畅"));
                } else {
                    mTvResolution.setText("流畅");
                }
            } else {
                if (!TextUtils.isEmpty(SharedPreferencesUtil.getStringData(getActivity(), "json__speed", ""))) {
                    mTvRatio.setText(SharedPreferencesUtil.getStringData(getActivity(), "json__speed", "") + "X");
                } else {
                    mTvRatio.setText("1.0X");
                }
                if (!TextUtils.isEmpty(SharedPreferencesUtil.getStringData(getActivity(), "json__currentDefination", ""))) {
                    mTvResolution.setText(SharedPreferencesUtil.getStringData(getActivity(), "json__currentDefination", "高清"));
                } else {
                    mTvResolution.setText("高清");
                }
            }
            mPlayPauseButton.setBackgroundResource(R.drawable.jalnorio_mediaplayer_play_big_level);
            mFullScreen.setImageResource(R.mipmap.restore);

            params.height = (int) getActivity().getResources().getDimension(R.dimen.player_45_dp);

            // The next button stays GONE in both modes; in landscape only its click listener is
            // attached, and only when a PlayNextHandler exists.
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
     * The background is a level drawable: level 1 while playing, 0 otherwise. updateControlView
     * keeps this level across background swaps.
     */
    public void updatePausePlay() {
        if (mPlayerView.isPlaying()) {
            mPlayPauseButton.getBackground().setLevel(1);
        } else {
            mPlayPauseButton.getBackground().setLevel(0);
        }
    }

    /**
     * Returns 0 until the controller has been measured by a layout pass.
     */
    public int getMediaControllerHeight() {
        return mMediaControllerView.getMeasuredHeight();
    }

    /**
     * Splits milliseconds into h:mm:ss, or into mm:ss under one hour. For 3,725,000 ms: 3725 s
     * gives 5 s, 2 min and 1 h, printed as 1:02:05; 65,000 ms prints 01:05. The builder is cleared
     * first because the formatter appends to it.
     */
    private String stringForTime(long timeMs) {

        int totalSeconds = (int) timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        return hours > 0 ?
                mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() :
                mFormatter.format("%02d:%02d", minutes, seconds).toString();

    }

    /**
     * Refreshes the seek bar and the time labels from the player and returns the position in ms.
     * The bar's maximum is 1000, so position 30,000 of a 120,000 ms video sets progress 250. While
     * dragging nothing is read and 0 is returned. A duration of 0 or less leaves the bar unchanged
     * but still updates the labels.
     */
    private long setProgress() {
        long position = 0;
        if (mPlayerView != null) {
            if (!mDragging) {
                position = mPlayerView.getCurrentPosition();
                long duration = mPlayerView.getDuration();

                if (mProgress != null) {
                    if (duration > 0) {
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
            }

        }
        return position;
    }

    /**
     * The bars become INVISIBLE, so the layout keeps their space, but the lock button becomes
     * GONE.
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
     * Shows the controls for 3 s. When the screen is locked only the lock button appears, and
     * message 3 hides everything again after 3 s.
     */
    public void showMediaController() {
        if (!screenIsLock) {
            showMediaController(3000);
        } else {
            if (mLock_screen != null) {
                mLock_screen.setVisibility(View.VISIBLE);
                mHandler.sendEmptyMessageDelayed(3, 3000);
            }
        }

    }

    /**
     * Does nothing while isControlShow is false. The top bar, the right-hand controls and the lock
     * button appear only in landscape; the chapter and thumbnail rows follow the setVisibility
     * flags.
     */
    public void showMediaController(int timeout) {
        if (isControlShow) {
            if (mMediaControllerView != null) {
                mMediaControllerView.setVisibility(View.VISIBLE);
            }


            if (mRight_controller != null) {
                if (isFullScreen()) {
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
            }
            if (mLock_screen != null) {
                if (mLock_screen.getVisibility() != View.VISIBLE) {
                    if (isFullScreen()) {
                        mLock_screen.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Values are refreshed before the bars show. Then any pending hide (message 3) is
            // dropped and the progress loop (message 2) starts again.
            setProgress();
            updatePausePlay();

            mHandler.removeMessages(3);
            mHandler.sendEmptyMessage(2);

            // A timeout of 0 keeps the controls up until something else hides them.
            if (timeout != 0) {
                mHandler.sendEmptyMessageDelayed(3, timeout);
            }
        }
    }

    /**
     * On notched screens the title is pushed down by a top margin of 17 px; layout-param margins
     * are in pixels.
     */
    public void setmTopTitle(String title) {
        if (mTvCommon_title != null) {
            mTvCommon_title.setText(title);
            if (AndroidLiuHaiUtils.hasNotchScreen(getActivity())) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTvCommon_title.getLayoutParams();
                layoutParams.topMargin = 17;
                mTvCommon_title.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Full screen means BaseConstants.mainActivity is in landscape. It reports the orientation in
     * effect at the call, not one that was only just requested.
     */
    public boolean isFullScreen() {
        return BaseConstants.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isJsonPlayUrl() {
        return isJson;
    }

    public boolean isM3U8PlayUrl() {
        return isM3U8;
    }

    public void initBeforePlay(String currentUrl) {
        if (currentUrl.contains("?")) {
            currentUrl = currentUrl.substring(0, currentUrl.indexOf("?"));
        }
        if (currentUrl.endsWith(".mp4")) {
            isJson = false;
            isM3U8 = false;
            //mp4
            if (mPlayerView == null || !(mPlayerView instanceof JalnorioMp4PlayerView)) {
                mPlayerView = new JalnorioMp4PlayerView(getActivity(), mp4_surface_view);
                mPlayerView.setPlayerViewListener(playerViewListener);
            }
            mp4_surface_view.setVisibility(View.VISIBLE);
            json_surface_view.setVisibility(View.GONE);
            ali_surface_view.setVisibility(View.GONE);
            // The gesture listener goes on the root for every type; it reads isCanDrag at touch
            // time to choose between dragging and playback gestures.
            mRootView.setOnTouchListener(mOnTouchListener);
        } else if (currentUrl.endsWith(".json")) {
            isJson = true;
            isM3U8 = false;
            //设置播放器
            if (mPlayerView == null || !(mPlayerView instanceof JalnorioJSONPlayerView)) {
                mPlayerView = new JalnorioJSONPlayerView(getActivity(), json_surface_view);
                // The subtitle view goes only to a JSON player created while BaseConstants.is is
                // false, and that static flag is then set. JSON players created while it stays set
                // get no subtitle view.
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
            //ali
            isJson = false;
            // The m3u8 branch matches any path ending in m3u8, with or without a dot.
            isM3U8 = true;

            if (mPlayerView == null || !(mPlayerView instanceof JalnorioAliPlayerView)) {
                mPlayerView = new JalnorioAliPlayerView(getActivity(), ali_surface_view);
                mPlayerView.setPlayerViewListener(playerViewListener);
            }
            json_surface_view.setVisibility(View.GONE);
            mp4_surface_view.setVisibility(View.GONE);
            ali_surface_view.setVisibility(View.VISIBLE);
            mRootView.setOnTouchListener(mOnTouchListener);
        }
    }

    /**
     * Same as play, with the same arguments.
     */
    public void preparePlay(String url, boolean isScreenVideo) {
        play(url, isScreenVideo);
    }

    public void bringMediaControlToFront() {
        if (mMediaControllerView != null) {
            mMediaControllerView.bringToFront();
        }
    }

    /**
     * Loads a new URL, or resumes both players when the URL equals playingUrl. Off Wi-Fi, before
     * the user taps the continue overlay, the URL is still loaded but not kept in playingUrl, and
     * the overlay covers the view unless it is draggable; onPrepared then holds back the start.
     * Since playingUrl is not updated in that case, calling again with the same URL loads it
     * again.
     */
    public void play(String url, boolean isScreenVideo) {
        isTeacherScreen = isScreenVideo;
        if (playingUrl == null || !playingUrl.equals(url)) {
            //当前不是WIFI
            if (!MCNetwork.isWifiContected(getActivity())) {
                //用户已点击“继续播放”
                if (!MCNetwork.isWifiContected(getActivity()) && userIsClick) {

                    // In this branch Wi-Fi is already known to be off, so userIsClick alone
                    // decides. After the continue tap the URL is kept and loaded.
                    playingUrl = url;
                    setVideoPath(playingUrl);
                } else {
                    if (!userIsClick) {
                        setVideoPath(url);
                        if (!isCanDrag) {
                            mRl_notWifiStatu.setVisibility(View.VISIBLE);
                            hideMediaController();
                        }
                    }
                }
            } else {
                playingUrl = url;
                setVideoPath(playingUrl);
            }

        } else {
            // Same URL: resumes this player and the partner's player without reloading.
            mPlayerView.start();

            if (bindVideo != null && bindVideo.getVideoView() != null) {
                bindVideo.getVideoView().start();
            }
        }
    }

    /**
     * Gives the server list to the current player object only; a player created later by
     * initBeforePlay does not receive it from here.
     */
    public void setServices(String[] services) {
        mPlayerView.setServers(services);
    }

    /**
     * Order matters here. The prepared flag is cleared first so onPrepared decides auto-start
     * afresh. initBeforePlay must swap in the right player before setVideoPath is called on it.
     * The partner sync task is then restarted for the new video.
     */
    public void setVideoPath(final String url) {
        isPreparedForPlayer = false;

        mBackGroundView.setVisibility(View.GONE);

        initBeforePlay(url);
        mPlayerView.setVideoPath(url, sub);
        startTaskRecord();
    }

    public void seekTo(int msec) {
        mPlayerView.seekTo(msec);
    }

    /**
     * The loading overlay is hidden so a paused player shows no spinner.
     */
    public void pause() {
        mPlayerView.pause();
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Re-enables the seek bar and play button that onError may have disabled, then starts the
     * partner's player directly. That bypasses the partner's start(), so the partner's controls
     * are not re-enabled here.
     */
    public void start() {
        mProgress.setEnabled(true);
        isStart = true;
        mPlayPauseButton.setEnabled(true);
        mPlayerView.start();
        if (getBindVideo() != null) {
            getBindVideo().mPlayerView.start();
        }
    }

    public void stop() {
        isStart = false;
        mPlayerView.stop();
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * The progress and hide messages are removed before release, so queued handler work does not
     * run against a released player.
     */
    public void release() {
        mHandler.removeMessages(2);
        mHandler.removeMessages(3);
        mPlayerView.release();
    }

    /**
     * Shows the replay icon after completion, except in draggable mode.
     */
    public void setReplay() {
        if (mIvReplay.getVisibility() != View.VISIBLE && !isCanDrag) {
            mIvReplay.setVisibility(View.VISIBLE);
        }

    }


    public void removeReplay() {
        if (mIvReplay.getVisibility() == View.VISIBLE) {
            mIvReplay.setVisibility(View.GONE);
        }
    }

    /**
     * Needs a URL kept by play. setSeekTime("0") moves the watched-segment start back to the
     * beginning, then the player seeks to 0 and starts.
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

    public void setAutoStart(boolean autoStart) {
        mPlayWhenReady = autoStart;
    }

    /**
     * Returns the current player, which changes when the URL type changes.
     */
    public JalnorioMediaPlayerView getVideoView() {
        return mPlayerView;
    }

    /**
     * The handler runs before the controls are laid out again. Since updateControlView reads the
     * current orientation, onConfigurationChanged calls it again once the rotation arrives.
     */
    public void toggleFullScreen() {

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

    public JalnorioMediaPlayerCommonFragment getBindVideo() {
        return bindVideo;
    }

    public boolean isCanDrag() {
        return isCanDrag;
    }

    public void setCanDrag(boolean isCanDrag) {
        this.isCanDrag = isCanDrag;
    }

    public void setBindVideo(JalnorioMediaPlayerCommonFragment bindVideo) {
        this.bindVideo = bindVideo;
    }

    public void setOnBufferingUpdate(BufferingUpdateHandler bufferingUpdateHandler) {
        mBufferingUpdateHandler = bufferingUpdateHandler;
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

    private AudioManager mAudioManager;
    private LinearLayout mLock_screen;
    private View mBackGroundView;
    private MCTimeInterface timeInterface;

    /**
     * Builds the two listeners shared by every player this fragment creates. playerViewListener
     * reacts to playback events and mirrors them onto the partner. mOnTouchListener handles
     * dragging the view, or tap, double-tap and swipe gestures. It must run before initBeforePlay
     * creates a player, since new players are given playerViewListener.
     */
    private void initPlayerListener() {
        playerViewListener = new JalnorioMediaPlayerView.JalnorioMediaPlayerViewListener() {

            @Override
            public void onError() {
                LogUtil.e("JalnorioMediaPlayerViewListener----------", "onError===" + isTeacherScreen);
                // After start() a failure shows a toast. Before it, the seek bar and play button
                // are disabled until start() enables them again. In both cases the background view
                // covers the failed video.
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
                // Reports the final position and duration, then shows the replay icon on this
                // fragment and on the partner.
                if (complete != null) {
                    complete.complete(mPlayerView.getCurrentPosition(), mPlayerView.getDuration());
                }
                mLoadingView.setVisibility(View.GONE);
                //播放结束，显示继续播放或者重新播放
                setReplay();
                //当绑定的view 存在时，两个都显示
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
                // Marks this player prepared, then applies the auto-start rule. On Wi-Fi both
                // players must be prepared and both must allow auto-start; off Wi-Fi the user must
                // have tapped the continue overlay. Otherwise the player stays prepared and idle.
                // The partner is read directly on Wi-Fi, so it must be bound first.
                isPreparedForPlayer = true;
                LogUtil.e("JalnorioMediaPlayerViewListener----------", "onPrepared===" + isTeacherScreen);
                //网络条件复杂
                if ((MCNetwork.isWifiContected(getActivity()) && (bindVideo.isPreparedForPlayer && mPlayWhenReady &&
                        bindVideo.mPlayWhenReady)) || (!MCNetwork.isWifiContected(getActivity()) && userIsClick)) {
                    mLoadingView.setVisibility(View.GONE);
                    mBackGroundView.setVisibility(View.INVISIBLE);
                    mPlayPauseButton.getBackground().setLevel(1);
                    start();
                    if (bindVideo != null) {
                        bindVideo.start();
                    }
                }

                // The duration is reported whether or not playback started.
                if (timeInterface != null) {
                    timeInterface.getSFPTimeTotal(mPlayerView.getDuration());
                }
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onPrepared();
                }
            }

            @Override
            public void onBuffering() {

                // Buffering clears the prepared flag and pauses the partner so the two stay in
                // step; onPlaying starts the partner again.
                isPreparedForPlayer = false;
                LogUtil.e("JalnorioMediaPlayerViewListener----------", "onBuffering===" + isTeacherScreen);
                // The spinner is VISIBLE only off Wi-Fi after the continue tap; in every other
                // case it is INVISIBLE.
                if (!MCNetwork.isWifiContected(getActivity()) && userIsClick) {
                    mLoadingView.setVisibility(View.VISIBLE);
                } else {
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
                // Restarts the partner that onBuffering paused.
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
        // Its fields keep gesture state between events: the raw down point and margin offsets for
        // dragging, and the scaled start and stop points plus the start position for seek swipes.
        mOnTouchListener = new View.OnTouchListener() {
            private int _xDelta;
            private int _yDelta;
            private int _x;
            private int _y;
            long start_pos;
            long new_pos;
            // Touch x and y are stored times 200, so each pixel of horizontal travel equals 200 ms
            // of seek; this is how a swipe becomes a time offset.
            float startX;
            float startY;
            float stopX;
            float stopY;
            float fStartX;
            boolean x_scroll_start;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                // Draggable mode: DOWN stores the raw touch point and its offset from the current
                // margins, MOVE past 20 px moves the view, and UP without a drag counts as a tap.
                // The root's layout params must be RelativeLayout.LayoutParams.
                if (isCanDrag) {
                    final int X = (int) event.getRawX();
                    final int Y = (int) event.getRawY();
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) mRootView
                                    .getLayoutParams();
                            _x = X;
                            _y = Y;
                            _xDelta = X - lParams.leftMargin;
                            _yDelta = Y - lParams.topMargin;
                            isDraging = false;
                            break;

                        case MotionEvent.ACTION_UP:
                            //未拖动时视为点击，复位并切换
                            if (!isDraging) {
                                // A tap resets all margins to zero, sets play state 4 and calls
                                // the PlayNextHandler, which must be set in this mode.
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mRootView.getLayoutParams();
                                layoutParams.leftMargin = 0;
                                layoutParams.topMargin = 0;
                                layoutParams.rightMargin = 0;
                                layoutParams.bottomMargin = 0;
                                mRootView.setLayoutParams(layoutParams);
                                mPlayerView.setPlayState(4);
                                mPlayNextListener.playNext();
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int hei = AppUtils.dp2px(getActivity(), (float) height);
                            // Moves under 20 px on both axes from the down point are ignored, so a
                            // shaky tap still counts as a tap.
                            if (Math.abs(_x - X) >20 || Math.abs(_y - Y) >20){
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRootView
                                        .getLayoutParams();
                                // The view follows the finger and keeps the first grab offset. A
                                // down at raw x 300 with leftMargin 100 gives _xDelta 200, and a
                                // move to raw x 420 then sets leftMargin 220.
                                layoutParams.leftMargin = X - _xDelta;
                                layoutParams.topMargin = Y - _yDelta;
                                // The right and bottom margins are set to minus the view's width
                                // and height before the clamping below.
                                layoutParams.rightMargin = 0 - layoutParams.width;
                                layoutParams.bottomMargin = 0 - layoutParams.height;
                                LogUtil.d("MOVE", "--leftmargin=" + layoutParams.leftMargin + "--topmargin=" + layoutParams.topMargin
                                        + "--rightmargin=" + layoutParams.rightMargin + "--bottommargin=" + layoutParams.bottomMargin);
                                // Clamped so the view stays inside the screen width, and inside
                                // the screen height in landscape or dp2px(height) in portrait. If
                                // dp2px(height) is 606 px and the view is 300 px tall, topMargin
                                // tops out at 306.
                                if (layoutParams.leftMargin < 0) {
                                    layoutParams.leftMargin = 0;
                                }
                                if (layoutParams.topMargin < 0) {
                                    layoutParams.topMargin = 0;
                                }
                                if (layoutParams.leftMargin > DisplayUtils.getScreenWidth(BaseConstants.mainActivity)
                                        - layoutParams.width) {
                                    layoutParams.leftMargin = DisplayUtils.getScreenWidth(BaseConstants.mainActivity)
                                            - layoutParams.width;
                                }
                                //横屏的和竖屏下的高度临界点不一样
                                if (isFullScreen()) {
                                    if (layoutParams.topMargin > DisplayUtils.getScreenHeight(BaseConstants.mainActivity)
                                            - layoutParams.height) {
                                        layoutParams.topMargin = DisplayUtils.getScreenHeight(BaseConstants.mainActivity)
                                                - layoutParams.height;
                                    }
                                } else {
                                    if (layoutParams.topMargin > hei
                                            - layoutParams.height) {
                                        layoutParams.topMargin = hei
                                                - layoutParams.height;
                                    }
                                }
                                mRootView.setLayoutParams(layoutParams);
                                isDraging = true;
                            }
                            break;
                        default:
                            break;
                    }
                    mRootView.invalidate();

                } else {
                    // Gestures are handled only while isControlShow is true; the listener still
                    // consumes every event.
                    if (isControlShow) {
                        // The action is compared without masking, so a second finger's pointer
                        // down or up matches none of these cases.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                int X = (int) event.getX();
                                int Y = (int) event.getY();
                                mLastMotionX = X;
                                mLastMotionY = Y;
                                // Double tap: a DOWN within 500 ms of the previous one toggles
                                // play and pause on both players, hides the no-Wi-Fi overlay and
                                // shows the controls if now playing. It then ends handling of this
                                // event without updating exitTime or the swipe start.
                                if (System.currentTimeMillis() - exitTime < 500 && mPlayerView != null) {
                                    if (mPlayerView.isPlaying()) {
                                        Constant.ZoomOp = true;
                                        mPlayerView.setPlayState(4);
                                        mPlayerView.pause();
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
                                    break;
                                } else {
                                    // 记录点击时间，用于判断双击
                                    exitTime = System.currentTimeMillis();
                                }
                                // A single tap toggles the controls, but does not bring them up
                                // while the no-Wi-Fi overlay is visible.
                                if (mMediaControllerView != null && mPlayerView != null) {
                                    if (mMediaControllerView.getVisibility() == View.VISIBLE) {
                                        hideMediaController();
                                    } else {
                                        if (mRl_notWifiStatu.getVisibility() == View.GONE) {
                                            showMediaController();
                                        }
                                    }
                                }
                                // Swipe start point, scaled by 200 into milliseconds, and the
                                // position a seek swipe is measured from.
                                startX = event.getX() * 200;
                                startY = event.getY() * 200;
                                start_pos = mPlayerView.getCurrentPosition();
                                x_scroll_start = false;
                                break;
                            case MotionEvent.ACTION_UP:
                                // Lifting the finger clears the moving and dragging flags and the
                                // swipe reference, so the seek bar and the progress loop go back
                                // to normal updates.
                                isTouchMoving = false;
                                hideAutoImage();
                                mLastMotionX = 0;
                                mLastMotionY = 0;
                                mDragging = false;
                                stopX = event.getX() * 200;
                                stopY = event.getY() * 200;
                                // A seek needs the swipe to have started as horizontal and to end
                                // at least 1000 scaled units (5 px) from the start. The target is
                                // the start position plus the travel, clamped to [0, duration]:
                                // starting at 10,000 ms and ending 50 px to the right gives 10,000
                                // + 10,000 = 20,000 ms.
                                if (x_scroll_start && Math.abs(stopX - startX) >= 1000) {
                                    // 改变 播放 的 完成度
                                    new_pos = (long) Math.min(mPlayerView.getDuration(), Math.max(0, start_pos + stopX - startX));
                                    seekTo((int) new_pos);
                                    // The target in whole seconds becomes the new segment start
                                    // and is passed to the SetStartTime listener. The partner is
                                    // seeked too, but its seekTime is not changed here.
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
                            case MotionEvent.ACTION_MOVE:
                                // Swipes are ignored while the screen is locked.
                                if (!screenIsLock) {

                                    float deltaX = x - mLastMotionX;//NON I18N
                                    float deltaY = y - mLastMotionY;//NON I18N
                                    float absDeltaX = Math.abs(deltaX);
                                    float absDeltaY = Math.abs(deltaY);
                                    boolean isAdjustAudio = false;//是否改变音量

                                    // Chooses a vertical or horizontal gesture once movement since
                                    // the reference point passes threshHold on at least one axis.
                                    // Vertical wins when it is the larger move or the only one
                                    // over the limit. Every other case, including a value exactly
                                    // equal to threshHold, drops the event and keeps the
                                    // reference, so small moves add up.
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
                                        break;
                                    }
                                    if (isAdjustAudio) {
                                        // This check always passes here, since a vertical gesture
                                        // already moved more than threshHold.
                                        if (Math.abs(deltaY) > 10) {
                                            float x_old = x;
                                            WindowManager wm = (WindowManager) getActivity()
                                                    .getWindowManager();
                                            int windowWidth = wm.getDefaultDisplay().getWidth();// 屏幕宽度

                                            // Swiping up gives a negative deltaY, so the sign is
                                            // flipped: a 60 px upward swipe gives per -0.12 and a
                                            // change of +0.12. The right half of the window
                                            // controls volume and the left half brightness, split
                                            // at the current touch x.
                                            float per = 0.002f * (float) deltaY;//NON I18N
                                            if (x_old > windowWidth / 2) {
                                                changeVolumeSlide(-per);
                                            } else {
                                                changeBrightnessSlide(-per);
                                            }
                                        }
                                    } else {
                                        // Horizontal gesture: marks a touch-driven drag, so
                                        // onProgressChanged records nothing and setProgress does
                                        // not overwrite the bar.
                                        isTouchMoving = true;
                                        mDragging = true;
                                        // Seek mode begins only after 3000 scaled units (15 px) of
                                        // horizontal travel that is larger than the vertical
                                        // travel; once started it lasts until ACTION_UP.
                                        stopX = event.getX() * 200;
                                        stopY = event.getY() * 200;
                                        //判断是否是移动事件
                                        if (!x_scroll_start && Math.abs(stopX - startX) >= 3000 && Math.abs(stopX - startX) > Math.abs(stopY
                                                - startY)) {
                                            if (mPlayerView != null) {
                                                x_scroll_start = true;
                                            }
                                        }
                                        if (x_scroll_start) {
                                            // 改变 播放 的 完成度
                                            new_pos = (long) Math.min(mPlayerView.getDuration(), Math.max(0, start_pos + stopX - startX));

                                            // fStartX holds the previous move's scaled x, so the
                                            // target/duration overlay shows on the right while
                                            // moving forward and on the left while moving back.
                                            if (stopX > fStartX) {//NON I18N
                                                fl_right.setVisibility(View.VISIBLE); //NON I18N
                                                fl_left.setVisibility(View.INVISIBLE);//NON I18N
                                                tv_right.setText(stringForTime((int) new_pos) + "/" + stringForTime(mPlayerView.getDuration()));//NON I18N
                                            } else {
                                                fl_left.setVisibility(View.VISIBLE);//NON I18N
                                                fl_right.setVisibility(View.INVISIBLE);//NON I18N
                                                tv_left.setText(stringForTime((int) new_pos) + "/" + stringForTime(mPlayerView.getDuration()));//NON I18N
                                            }

                                            if (mRl_notWifiStatu.getVisibility() == View.GONE) {
                                                showMediaController();
                                            }
                                        }
                                        fStartX = event.getX() * 200;
                                    }
                                    // The reference point moves only after a gesture step was
                                    // handled.
                                    mLastMotionX = x;
                                    mLastMotionY = y;
                                    break;
                                }

                            // A move while the screen is locked falls through to here.
                            default:
                                break;
                        }
                    }
                }
                return true;
            }
        };
    }

    /**
     * Sets the portrait drag-limit height, in dp.
     */
    public void setHeight(double h){
        this.height = h;
    }

    /**
     * 滑动改变声音大小
     *
     * @param percent
     */
    public void changeVolumeSlide(float percent) {

        // Adds percent times the maximum volume to a running fractional change and applies it once
        // it exceeds one step. With maximum 15, current 5 and percent 0.12 the change is 1.8, the
        // bar shows (1.8 + 5) * 100 / 15 = 45, and the index becomes 6. The fraction is dropped
        // after applying; changes of one step or less wait for the next call.
        current_volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);// 获取当前值
        volume_changed += mMaxVolume * percent; //当前改变值的大小
        int current_progress = (int) ((volume_changed + current_volume) * 100 / mMaxVolume);

        if (current_progress > 100) {
            current_progress = 100;
        } else if (current_progress < 0) {
            current_progress = 0;
        }

        // Indexes above the maximum or below 0 are clamped, and the bar is pinned at 100 or 1.
        if (Math.abs(volume_changed) > 1) {

            int index = (int) volume_changed + current_volume;
            vol_frame.setVisibility(View.VISIBLE);
            vol_pb.setVisibility(View.VISIBLE);

            if (index > mMaxVolume) {
                vol_pb.setProgress(100);
                index = mMaxVolume;
            } else if (index < 0) {
                vol_pb.setProgress(1);
                index = 0;
            } else {
                vol_pb.setProgress(current_progress);
            }

            // Flag 0 sets the volume without showing the system volume UI.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
            volume_changed = 0;
        }


    }


    /**
     * 滑动改变亮度
     *
     * @param percent
     */
    public void changeBrightnessSlide(float percent) {
        // Adds percent to the window's brightness override and clamps it to [0.01, 1.0]. The
        // default -1 (no override) counts as 0.5, so a +0.12 swipe from the default sets 0.62 and
        // progress 62. Only this activity's window changes.
        Activity activity = getActivity();
        current_brightness = activity.getWindow().getAttributes().screenBrightness;
        if (current_brightness == -1) {
            current_brightness = 0.5f;
        }
        WindowManager.LayoutParams lpa_light = activity.getWindow().getAttributes();
        lpa_light.screenBrightness = current_brightness + percent;
        int current_progress = (int) (lpa_light.screenBrightness * 100);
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
            light_pb.setProgress(current_progress);
        }

        activity.getWindow().setAttributes(lpa_light);
    }

    /**
     * Called on ACTION_UP to hide the volume and brightness indicators.
     */
    public void hideAutoImage() {
        light_frame.setVisibility(View.INVISIBLE);
        light_pb.setVisibility(View.INVISIBLE);
        vol_frame.setVisibility(View.INVISIBLE);
        vol_pb.setVisibility(View.INVISIBLE);
    }

    /**
     * Applies a JSON quality index, found by matchResult1, to this player and the partner and
     * updates both labels.
     */
    private void setmQuality(int quality, String ret) {
        if (mPlayerView != null) {
            mPlayerView.setCurrentQuality(quality, true);
            setResolutionText(ret);
            showMediaController();

            if (getBindVideo() != null && getBindVideo().getVideoView() != null) {
                getBindVideo().getVideoView().setCurrentQuality(quality, true);
                getBindVideo().setResolutionText(ret);
            }
        }
    }

    /**
     * Picks the m3u8 URL by label from the static section model: video streams for this player,
     * screen streams for the partner. "高清" uses getHD, "超清" uses getSD and any other label getLD.
     */
    private void setmQuality_ali(int quality, String ret) {
        Constant.ZoomOp = false;
        if (mPlayerView != null) {
            if (ret.equals("高清")) {
                mPlayerView.setAliCurrentQuality(mcXmlSectionModel.getVideoM3U8Info().getHD(), 1);

            } else if (ret.equals("超清")) {
                mPlayerView.setAliCurrentQuality(mcXmlSectionModel.getVideoM3U8Info().getSD(), 1);
            } else {
                mPlayerView.setAliCurrentQuality(mcXmlSectionModel.getVideoM3U8Info().getLD(), 1);
            }
            setResolutionText(ret);
            showMediaController();

            if (getBindVideo() != null && getBindVideo().getVideoView() != null) {
                if (ret.equals("高清")) {
                    getBindVideo().getVideoView().setAliCurrentQuality(mcXmlSectionModel.getScreenM3U8Info().getHD(), 1);
                } else if (ret.equals("超清")) {
                    getBindVideo().getVideoView().setAliCurrentQuality(mcXmlSectionModel.getScreenM3U8Info().getSD(), 1);
                } else {
                    getBindVideo().getVideoView().setAliCurrentQuality(mcXmlSectionModel.getScreenM3U8Info().getLD(), 1);
                }
                getBindVideo().setResolutionText(ret);
            }
        }
    }

    /**
     * Applies the rate to both players and sets both speed labels, for example rate 1.25 with
     * label 1.25X.
     */
    private void setPlayBackRate(double rate, String ret) {
        if (mPlayerView != null) {
            mPlayerView.setPlayBackRate(rate);
            setSpeedText(ret);
            if (getBindVideo() != null && getBindVideo().getVideoView() != null) {
                getBindVideo().getVideoView().setPlayBackRate(rate);
                getBindVideo().setSpeedText(ret);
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
     * Rebuilds the static label list from which of the LD, HD and SD URLs exist; LD and HD without
     * SD gives {"流畅", "高清"}. LD alone is labelled "标清" rather than "流畅", and when all three are
     * null the previous list is kept. Each URL that exists is then put into the label map, with LD
     * under "标清".
     */
    public void setXmlSectionModel(MCXmlSectionModel model) {
        mcXmlSectionModel = model;
        MCXmlSectionModel.VideoM3U8Info m3U8Info = mcXmlSectionModel.getVideoM3U8Info();
        //清晰度 列表
        if (m3U8Info.getLD() != null && m3U8Info.getHD() != null && m3U8Info.getSD() == null) {
            qingxidu = new String[]{"流畅", "高清"};//NON I18N
        }
        if (m3U8Info.getLD() != null && m3U8Info.getHD() != null && m3U8Info.getSD() != null) {
            qingxidu = new String[]{"流畅", "高清", "超清"};//NON I18N
        }
        if (m3U8Info.getLD() != null && m3U8Info.getSD() != null && m3U8Info.getHD() == null) {
            qingxidu = new String[]{"流畅", "超清"}; //NON I18N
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
        //清晰度对应url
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
     * The two isShow flags stop a menu from opening twice and are cleared by each popup's dismiss
     * listener. The containBase flags remember that a "原画" level was seen; the menus never reset
     * them, so they carry into later openings.
     */
    boolean isShowSpeed = false;
    boolean isShowDefinition = false;
    boolean containBase = false;
    boolean containBase_Ali = false;
    boolean baseBelongHD = false;
    boolean baseBelongHD_Ali = false;
    List<String> listResult = new ArrayList<>();
    List<String> listResult_ali = new ArrayList<>();
    /**
     * Row of the speed list used when no speed is stored; it starts at 1, the 1x entry.
     */
    int speedPosition = 1;
    /**
     * Set by the seek bar for a user change, or by the partner through setFromUser, and cleared
     * after each progress callback.
     */
    boolean isFromUser = false;
    private ListView listView;
    private ListView speed_list_view;
    private PopupWindow menu_window;
    private PopupWindow menu_definition_window;

    /**
     * Builds the JSON quality menu. Player levels such as 240P, 480P and 原画 are mapped to display
     * labels by matchResult, with duplicates and nulls dropped. With fewer than two levels the
     * list starts empty. A "原画" level then adds a missing "高清" or "超清" entry.
     */
    public void choiceDefinitionPopWindow() {

        if (!isShowDefinition) {
            String[] definitions = null;
            List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
            listResult.clear();
            View contentV = View.inflate(getActivity(), R.layout.listview_menu, null);

            if (mPlayerView != null) {
                definitions = mPlayerView.getQualityLevels();
            }
            // Trace for levels {240P, 480P, 原画} on a first call: 240P maps to 流畅, 480P to 高清, and
            // 原画 to null, since containBase is set only after its own match. The list then has 高清
            // but no 超清 while containBase is true, so 超清 is appended, giving 流畅, 高清, 超清.
            if (definitions != null && definitions.length >= 2) {
                for (int i = 0; i < definitions.length; i++) {
                    Map<String, String> item = new HashMap<String, String>();
                    String result = matchResult(listResult, definitions[i]);
                    item.put("DEFINITION", result);
                    if (!TextUtils.isEmpty(result) && !listData.contains(item)) {
                        listData.add(item);
                    }
                    // listResult keeps every mapped result in level order, nulls included;
                    // matchResult and matchResult1 both read it.
                    listResult.add(result);

                    if (TextUtils.equals(definitions[i], "原画")) {
                        containBase = true;
                    }
                }
            }

            // When no level mapped to 高清, the original-quality level is offered as 高清 and
            // baseBelongHD records that. Otherwise it is offered as 超清 if that label is missing.
            if (!listResult.contains("高清") && containBase) {
                Map<String, String> item = new HashMap<String, String>();
                item.put("DEFINITION", "高清");
                listData.add(item);
                baseBelongHD = true;
            } else if (listResult.contains("高清") && !listResult.contains("超清") && containBase && !baseBelongHD) {
                Map<String, String> item = new HashMap<String, String>();
                item.put("DEFINITION", "超清");
                listData.add(item);
                baseBelongHD = false;
            }
            // 创建一个SimpleAdapter
            SimpleAdapter adapter = new SimpleAdapter(getActivity(), listData, R.layout.item_text_view,
                    new String[]{"DEFINITION"}, new int[]{R.id.onlytextview});

            //设置listView属性
            listView = (ListView) contentV.findViewById(R.id.list_menu);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TextView onlytextview = (TextView) view.findViewById(R.id.onlytextview);
                    // Only a value of seven characters starting with # goes to getColorResource;
                    // any other value uses the theme color resource.
                    if (themeColor.startsWith("#") && themeColor.length() == 7) {
                        onlytextview.setTextColor(BaseTools.getInstance().getColorResource(themeColor));
                    } else {
                        onlytextview.setTextColor(getResources().getColor(R.color.theme_color));
                    }
                    // Stored under the key updateControlView reads for JSON videos, so the label
                    // shows again in the next landscape layout.
                    SharedPreferencesUtil.saveStringData(getActivity(), "json__currentDefination", listData.get(position).get("DEFINITION"));

                    menu_definition_window.dismiss();
                    // matchResult1 turns the label back into an index into the player's levels,
                    // falling back to index 0.
                    setmQuality(matchResult1(listResult, listData.get(position).get("DEFINITION"),
                            mPlayerView.getQualityLevels()), listData.get(position).get("DEFINITION"));
                }
            });

            // Posted so it runs after the list has laid out its rows; it highlights the row of the
            // player's current quality. getChildAt returns null for index -1 or a row not on
            // screen, and then the highlight is skipped.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    String result = null;
                    if (mPlayerView != null) {
                        String[] definition = mPlayerView.getQualityLevels();
                        int currentQuality = mPlayerView.getCurrentQuality();
                        result = matchResult(listResult, definition[currentQuality]);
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
            // A panel 300dp wide and full height, shown at the top-end corner. Outside touches
            // dismiss it, and the system bars are hidden in immersive sticky mode while it is up.
            int width = getActivity().getResources().getDimensionPixelSize(R.dimen.player_300_dp);
            menu_definition_window = new PopupWindow(contentV, width, ViewGroup.LayoutParams.MATCH_PARENT);
            menu_definition_window.setClippingEnabled(false);
            // 触摸外部可关闭
            menu_definition_window.setOutsideTouchable(true);
            // popWindow设置动画
            menu_definition_window.setAnimationStyle(R.style.dialog_anim_from_right_to_left);
            // 设置背景颜色
            menu_definition_window.setBackgroundDrawable(getActivity().getResources().getDrawable(R.color.transparent));
            menu_definition_window.showAtLocation(LayoutInflater.from(getActivity()).inflate(R.layout.listview_menu, null), Gravity.END | Gravity.TOP, 0, 0);
            menu_definition_window.setFocusable(true);
            getActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            // Stops a second open until the dismiss listener clears the flag.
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
     * Same menu for m3u8 videos, built from the static label list set by setXmlSectionModel
     * instead of player levels; matchResult_ali mostly maps labels to themselves. The choice is
     * stored under __currentDefination, which updateControlView reads for non-JSON videos, and
     * applied by label through setmQuality_ali.
     */
    public void choiceDefinitionPopWindow_ali() {

        if (!isShowDefinition) {
            String[] definitions = null;
            List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
            listResult_ali.clear();
            View contentV = View.inflate(getActivity(), R.layout.listview_menu, null);

            if (mPlayerView != null) {

                definitions = qingxidu;
            }
            if (definitions != null && definitions.length >= 2) {
                for (int i = 0; i < definitions.length; i++) {
                    Map<String, String> item = new HashMap<String, String>();
                    String result = matchResult_ali(listResult_ali, definitions[i]);
                    item.put("DEFINITION", result);
                    if (!TextUtils.isEmpty(result) && !listData.contains(item)) {
                        listData.add(item);
                    }
                    listResult_ali.add(result);

                    if (TextUtils.equals(definitions[i], "原画")) {
                        containBase_Ali = true;
                    }
                }
            }

            if (!listResult_ali.contains("高清") && containBase_Ali) {
                Map<String, String> item = new HashMap<String, String>();
                item.put("DEFINITION", "高清");
                listData.add(item);
                baseBelongHD_Ali = true;
            } else if (listResult_ali.contains("高清") && !listResult_ali.contains("超清") && containBase_Ali && !baseBelongHD_Ali) {//NON I18N
                Map<String, String> item = new HashMap<String, String>();
                item.put("DEFINITION", "超清");
                listData.add(item);
                baseBelongHD_Ali = false;
            }
            // 创建一个SimpleAdapter
            SimpleAdapter adapter = new SimpleAdapter(getActivity(), listData, R.layout.item_text_view,
                    new String[]{"DEFINITION"}, new int[]{R.id.onlytextview});

            //设置listView属性
            listView = (ListView) contentV.findViewById(R.id.list_menu);
            listView.setAdapter(adapter);
            // Captured for the click listener, which needs an effectively final array.
            String[] finalDefinitions = definitions;
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TextView onlytextview = (TextView) view.findViewById(R.id.onlytextview);
                    if (themeColor.startsWith("#") && themeColor.length() == 7) {
                        onlytextview.setTextColor(BaseTools.getInstance().getColorResource(themeColor));
                    } else {
                        onlytextview.setTextColor(getResources().getColor(R.color.theme_color));
                    }
                    SharedPreferencesUtil.saveStringData(getActivity(), "__currentDefination", listData.get(position).get("DEFINITION"));

                    menu_definition_window.dismiss();
                    setmQuality_ali(matchResult1_ali(listResult_ali, listData.get(position).get("DEFINITION"),
                            finalDefinitions), listData.get(position).get("DEFINITION"));
                }
            });

            listView.post(new Runnable() {
                @Override
                public void run() {
                    String result = null;
                    if (mPlayerView != null) {
                        String[] qingxidu = JalnorioMediaPlayerCommonFragment.qingxidu;
                        // The stored label, or LD when none is stored, picks the row to highlight.
                        String currentDefination = SharedPreferencesUtil.getStringData(getActivity(), "__currentDefination", "LD");
                        result = matchResult_ali(listResult_ali, currentDefination);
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
            menu_definition_window = new PopupWindow(contentV, width, ViewGroup.LayoutParams.MATCH_PARENT);
            menu_definition_window.setClippingEnabled(false);
            // 触摸外部可关闭
            menu_definition_window.setOutsideTouchable(true);
            // popWindow设置动画
            menu_definition_window.setAnimationStyle(R.style.dialog_anim_from_right_to_left);
            // 设置背景颜色
            menu_definition_window.setBackgroundDrawable(getActivity().getResources().getDrawable(R.color.transparent));
            menu_definition_window.showAtLocation(LayoutInflater.from(getActivity()).inflate(R.layout.listview_menu, null), Gravity.END | Gravity.TOP, 0, 0);
            menu_definition_window.setFocusable(true);
            getActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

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
     * Maps a player level name to a display label: 240P and 144P to 流畅, 480P and 360P to 高清, 720P
     * to 超清. Because && binds tighter than ||, any level other than 原画 also becomes 高清 when
     * containBase is set and no 超清 has been seen yet. 原画 becomes 超清 only once containBase is set.
     * Anything else returns null.
     */
    private String matchResult(List<String> listResult, String ret) {
        String result = null;
        if (TextUtils.equals("240P", ret) || TextUtils.equals("144P", ret)) {//NON I18N
            result = "流畅";
        } else if (TextUtils.equals("480P", ret) || TextUtils.equals("360P", ret) || (!listResult.contains("超清") && containBase)
                && !TextUtils.equals("原画", ret)) {//NON I18N
            result = "高清";
        } else if (TextUtils.equals("720P", ret) || (containBase && TextUtils.equals("原画", ret))) {//NON I18N
            result = "超清";
        }
        return result;
    }

    /**
     * Label-to-label variant for m3u8: 流畅, 高清 and 超清 map to themselves, and the containBase clause
     * can also turn other labels, except 原画, into 高清. Unknown labels return null.
     */
    private String matchResult_ali(List<String> listResult, String ret) {
        String result = null;
        if (TextUtils.equals("流畅", ret) || TextUtils.equals("流畅", ret)) {//NON I18N
            result = "流畅";
        } else if (TextUtils.equals("高清", ret) || TextUtils.equals("高清", ret) || (!listResult.contains("超清") && containBase)
                && !TextUtils.equals("原画", ret)) {//NON I18N
            result = "高清";
        } else if (TextUtils.equals("超清", ret) || (containBase_Ali && TextUtils.equals("超清", ret))) {//NON I18N
            result = "超清";
        }
        return result;
    }

    /**
     * Reverse of matchResult: finds the level name for a label, then its index in definition. 超清
     * with containBase picks 原画, which is index 2 in {240P, 480P, 原画}. If no name is found nothing
     * matches and index 0 is returned; with repeated names the last one wins.
     */
    private int matchResult1(List<String> listResult, String ret, String[] definition) {
        int result = 0;
        String resultString = null;
        if (TextUtils.equals("流畅", ret)) {//NON I18N
            if (Arrays.asList(definition).contains("240P")) {
                resultString = "240P";
            } else if (Arrays.asList(definition).contains("144P")) {//NON I18N
                resultString = "144P";
            }
        } else if (TextUtils.equals("高清", ret)) {
            if (!listResult.contains("超清") && containBase) {//NON I18N
                resultString = "原画";
            } else if (Arrays.asList(definition).contains("480P")) {//NON I18N
                resultString = "480P";
            } else if (Arrays.asList(definition).contains("360P")) {//NON I18N
                resultString = "360P";
            }
        } else if (TextUtils.equals("超清", ret)) {
            if (containBase) {
                resultString = "原画";
            } else if (Arrays.asList(definition).contains("720P")) {//NON I18N
                resultString = "720P";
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
     * Index of the chosen label in the static label list: 超清 in {流畅, 高清, 超清} is 2. A label not in
     * the list gives 0.
     */
    private int matchResult1_ali(List<String> listResult, String ret, String[] definition) {
        int result = 0;
        String resultString = null;
        if (TextUtils.equals("流畅", ret)) {//NON I18N
            if (Arrays.asList(definition).contains("流畅")) {
                resultString = "流畅";
            } else if (Arrays.asList(definition).contains("流畅")) {//NON I18N
                resultString = "流畅";
            }
        } else if (TextUtils.equals("高清", ret)) {
            if (!listResult.contains("超清") && containBase) {//NON I18N
                resultString = "超清";
            } else if (Arrays.asList(definition).contains("高清")) {//NON I18N
                resultString = "高清";
            } else if (Arrays.asList(definition).contains("高清")) {//NON I18N
                resultString = "高清";
            }
        } else if (TextUtils.equals("超清", ret)) {
            if (containBase_Ali) {
                resultString = "超清";
            } else if (Arrays.asList(definition).contains("超清")) {//NON I18N
                resultString = "超清";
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
     * Builds the speed menu from fixed rates between 0.8 and 2. A tap stores the rate as text
     * under json__speed, such as "1.25", which updateControlView reads back for JSON videos, and
     * applies it to both players.
     */
    public void choicePlaySpeedPopwindow() {

        if (!isShowSpeed) {
            double[] speeds = {0.8, 1, 1.25, 1.5, 2};
            List<Map<String, Double>> listData = new ArrayList<Map<String, Double>>();
            View contentV = View.inflate(getActivity(), R.layout.speed_list_menu, null);

            for (int i = 0; i < speeds.length; i++) {
                Map<String, Double> item = new HashMap<String, Double>();
                item.put("SPEED", speeds[i]);
                listData.add(item);
            }
            // 创建一个SimpleAdapter
            SimpleAdapter adapter = new SimpleAdapter(getActivity(), listData, R.layout.item_speed_textview,
                    new String[]{"SPEED"}, new int[]{R.id.onlytextview_speed});

            //设置listView属性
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
                    SharedPreferencesUtil.saveStringData(getActivity(), "json__speed", listData.get(position).get("SPEED") + "");
                    setPlayBackRate(listData.get(position).get("SPEED"), listData.get(position).get("SPEED") + "X");//NON I18N
                }
            });
            speed_list_view.post(new Runnable() {
                @Override
                public void run() {
                    double result;
                    // The stored rate, or speeds[speedPosition] when none is stored, is matched
                    // against the rows by Map equality on Double values; a stored "1.0" parses to
                    // 1.0 and matches the second row.
                    String speed_ = SharedPreferencesUtil.getStringData(getActivity(), "json__speed", "");
                    if (TextUtils.isEmpty(SharedPreferencesUtil.getStringData(getActivity(), "json__speed", ""))) {
                        result = speeds[speedPosition];
                    }else{
                        result=Double.parseDouble(SharedPreferencesUtil.getStringData(getActivity(), "json__speed", ""));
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
            menu_window = new PopupWindow(contentV, width, ViewGroup.LayoutParams.MATCH_PARENT);
            menu_window.setClippingEnabled(false);
            // 触摸外部可关闭
            menu_window.setOutsideTouchable(true);
            // popWindow设置动画
            menu_window.setAnimationStyle(R.style.dialog_anim_from_right_to_left);
            // 设置背景颜色
            menu_window.setBackgroundDrawable(getActivity().getResources().getDrawable(R.color.transparent));
            menu_window.showAtLocation(LayoutInflater.from(getActivity()).inflate(R.layout.speed_list_menu, null), Gravity.END | Gravity.TOP, 0, 0);
            menu_window.setFocusable(true);
            getActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            isShowSpeed = true;
            menu_window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    isShowSpeed = false;
                }
            });
        }
    }

    /**
     * Shows this fragment and the partner again if the mini-screen button hid them, closes any
     * open menu, and lays out the controller again for the new orientation. The partner must be
     * bound.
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
     * Both flags take effect at the next showMediaController call in landscape.
     */
    public void setVisibility(boolean chapterIsShow, boolean thumbIsShow) {
        this.chapterIsShow = chapterIsShow;
        this.thumbIsShow = thumbIsShow;
    }

    /**
     * Wires all controller listeners and finally attaches playerViewListener to the player from
     * initViews. initPlayerListener runs first because the listener and touch handler it builds
     * are used here and by initBeforePlay.
     */
    private void initEvents() {
        initPlayerListener();
        mSeekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(android.widget.SeekBar bar) {
                // Starting a drag clears onSeekcomplte, keeps the controls up, marks dragging so
                // setProgress stops moving the bar, and removes the pending progress message.
                onSeekcomplte = false;
                showMediaController();
                mDragging = true;
                mHandler.removeMessages(2);
                if (mSeekInfo != null) {
                    mSeekInfo.setVisibility(View.VISIBLE);
                }
                if (saveRecordInterface != null) {
                    saveRecordInterface.trackSeekBar(bar, mPlayerView.getDuration());
                }
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
                // Both branches give the painter the bar width, which it uses to place segments.
                if (isFullScreen()) {
                    progressPaint.setBarWidth(bar.getWidth());
                } else {
                    progressPaint.setBarWidth(bar.getWidth());
                }
                long duration = mPlayerView.getDuration();
                // Progress is in thousandths of the duration: progress 250 of a 120,000 ms video
                // gives 30,000 ms.
                long newposition = (bar.getProgress() * duration) / 1000L;
                if (mCurrentTime != null) {
                    mCurrentTime.setText(stringForTime((int) newposition));
                }
                SFPMediaLineModel model = new SFPMediaLineModel();

                if (fromuser) {
                    isFromUser = true;
                }

                // The user flag is copied to the partner, so the partner's next progress callback
                // is also treated as user-driven and records no segment.
                if (bindVideo != null) {
                    bindVideo.setFromUser(isFromUser);
                }

                if (isFromUser) {
                    showMediaController();
                } else {
                    // For changes driven by playback, a watched segment is recorded from the last
                    // seek point to now: seekTime "30" and position 45,000 ms give 30,000 to
                    // 45,000. Right after a seek the segment has zero length, and only segments
                    // whose start is before their end are added.
                    if (seekTime != null && !isTouchMoving) {
                        if (onSeekcomplte) {
                            model.startIndex = Long.parseLong(seekTime) * 1000;
                            model.endIndex = Long.parseLong(seekTime) * 1000;
                        } else {
                            model.startIndex = Long.parseLong(seekTime) * 1000;
                            model.endIndex = newposition;
                        }
                        // Each callback posts this reset 2 s later on a new Handler bound to the
                        // current thread's looper.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onSeekcomplte = false;
                            }
                        }, 2000);

                        model.duration = duration;
                        if (model.startIndex < model.endIndex) {
                            progressPaint.sfpDrawRecordList.add(model);
                            progressPaint.update();
                        }
                    }
                }

                if (saveRecordInterface != null && !isTouchMoving) {
                    saveRecordInterface.progressChanged(bar, mPlayerView.getDuration(), fromuser);
                }
                // Reset so the flag applies to one callback only.
                isFromUser = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Ending a drag seeks both players to the bar position, stores the new segment
                // start in seconds on both, and adds a zero-length marker there. Progress 500 of a
                // 600,000 ms video seeks to 300,000 ms and sets seekTime "300".
                mHandler.removeMessages(2);
                mDragging = false;

                long duration = mPlayerView.getDuration();
                long newposition = (bar.getProgress() * duration) / 1000L;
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
                //联动另一个view
                if (bindVideo != null) {
                    bindVideo.updatePausePlay();
                }
            }
        };

        if (mMediaControllerView != null) {
            // Touching the bars only keeps them visible longer; the events are consumed so they do
            // not reach the root's gesture handler.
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

        //播放 暂停 事件
        if (mPlayPauseButton != null) {
            mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Play/pause acts on both players and needs a bound partner. Play state 4 or 3
                    // is set before pausing or starting, and starting also hides both background
                    // views.
                    if (mPlayerView.isPlaying()) {
                        Constant.ZoomOp = true;
                        mPlayerView.setPlayState(4);
                        mPlayerView.pause();
                        getBindVideo().pause();

                    } else {
                        Constant.ZoomOp = false;
                        mPlayerView.setPlayState(3);
                        mPlayerView.start();
                        getBindVideo().start();
                        mBackGroundView.setVisibility(View.GONE);
                        getBindVideo().mBackGroundView.setVisibility(View.GONE);
                    }

                    showMediaController();
                }

            });
        }

        if (mIvReplay != null) {
            mIvReplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replays both fragments and clears their background and replay views.
                    replay();
                    mBackGroundView.setVisibility(View.GONE);
                    mIvReplay.setVisibility(View.GONE);
                    //当绑定了另外一个view存在时，触发另一个动作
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
                    // Toggles the partner's fragment view and its player surface between VISIBLE
                    // and INVISIBLE; onConfigurationChanged shows them again.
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
                    if (sfpbtnOnClickListener != null) {
                        // Thumbnail and chapter requests are forwarded only in landscape.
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
            mTvRatio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 仅Json和m3u8视频可选择倍速
                    if (isJsonPlayUrl() || isM3U8PlayUrl()){
                        choicePlaySpeedPopwindow();
                    }
                }
            });
        }

        if (mTvResolution != null) {
            mTvResolution.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // JSON videos open the player-level menu; every other type, MP4 included,
                    // opens the m3u8 label menu.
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
            // A maximum of 1000 makes progress a thousandth of the duration, which setProgress and
            // the seek callbacks rely on.
            mProgress.setMax(1000);
        }

        //切屏

        if (mFullScreen != null) {

            mFullScreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //暂停
                    mPlayerView.setPlayState(4);

                    // Requests the opposite orientation to the current one, then lays out the
                    // partner's controls and then this fragment's.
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
        //继续播放
        mRl_notWifiStatu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records consent to play off Wi-Fi, for this fragment and in
                // BaseConstants.isUserClick. It then resumes from the current position, seeking
                // only when that position is not 0.
                userIsClick = true;
                BaseConstants.isUserClick = userIsClick;
                mRl_notWifiStatu.setVisibility(View.GONE);
                currentPosition = mPlayerView.getCurrentPosition();
                //判断当前视频是否播放过
                if (currentPosition != 0) {
                    seekTo(currentPosition);
                    start();
                } else {
                    start();
                }
            }
        });
        //上锁

        mLock_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the static lock. Locking hides the controls and queues another hide
                // after 3 s; unlocking shows them.
                if (!screenIsLock){
                    screenIsLock = !screenIsLock ? true : false;
                    mIvLock_screen.setImageDrawable(getResources().getDrawable(R.drawable.player_lock));
                    hideMediaController();
                    mHandler.sendEmptyMessageDelayed(3, 3000);
                }else{
                    screenIsLock = !screenIsLock ? true : false;
                    mIvLock_screen.setImageDrawable(getResources().getDrawable(R.drawable.player_unlock));
                    showMediaController();
                }
            }
        });

        // The player created in initViews has no event listener until this line.
        mPlayerView.setPlayerViewListener(playerViewListener);
    }

    public void setSaveSFPRecordListener(SFPSaveRecordInterface saveRecord) {
        saveRecordInterface = saveRecord;
    }

    public void setCompleteListener(SFPPlayComplete playComplete) {
        complete = playComplete;
    }

    /**
     * Stores the segment start and passes it on to the player as well.
     */
    public void setSeekTime(String seekTo) {
        this.seekTime = seekTo;
        mPlayerView.setSeekTime(seekTime);
    }

    public void setFromUser(boolean isFromUser) {
        this.isFromUser = isFromUser;
    }

    public void setSwitchSizeLogo(int id) {
        mPlayNext.setBackgroundResource(id);

    }

    public void setSFPbtnOnClickListener(SFPbtnOnClickListener sfpbtnOnClickListener) {
        this.sfpbtnOnClickListener = sfpbtnOnClickListener;
    }

    public void setSFPMediaPlayerListener(SFPMediaPlayerListener listener) {
        this.mPlayerViewListener = listener;
    }

    public void setSetStartTimeListener(SetStartTime setStartTime) {
        this.setStartTime = setStartTime;
    }

    /**
     * Every 2 s from now, on the Timer's background thread, re-seeks the partner to this player's
     * position when this is a teacher-screen video that is playing and the partner is not. Any
     * earlier task is cancelled first so only one runs; the Timer itself is reused.
     */
    public void startTaskRecord() {
        if (taskRecord != null) {
            taskRecord.cancel();
        }

        taskRecord = new TimerTask() {
            @Override
            public void run() {
                if (isTeacherScreen && isPlaying() && !bindVideo.isPlaying()) {
                    bindVideo.seekTo(mPlayerView.getCurrentPosition());
                }
            }
        };

        if (timerRecord == null) {
            timerRecord = new Timer();
        }
        timerRecord.schedule(taskRecord, 0, 2000);
    }

    /**
     * Unregisters the receiver from onCreate and cancels the sync task and its Timer, so nothing
     * touches the players after destruction.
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
     * 监听网络状况的广播
     */
    public class NetWorkBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Runs on each connectivity change while a player exists. Connected over Wi-Fi, it
            // resumes from the saved position and hides the overlay. Any other state pauses and
            // shows the overlay unless the view is draggable. The overlay comes back on each
            // non-Wi-Fi change, even after an earlier continue tap.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && mPlayerView != null) {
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
                            //隐藏 mediaController
                            hideMediaController();
                        }

                    }
                } else {
                    pause();
                    if (!isCanDrag) {
                        mRl_notWifiStatu.setVisibility(View.VISIBLE);
                        //隐藏 mediaController
                        hideMediaController();
                    }
                }
            }
        }
    }

    interface NoWifiCallBack {
        void nowifi();
    }

    public interface ControllerViewHideShowListener {
        void onHideMediaController();

        void onShowMediaController();
    }

    public interface SetStartTime {
        void setStartTime(String startTime);
    }

    /**
     * Called by toggleFullScreen before the controls are laid out again.
     */
    public interface FullScreenHandler {
        void afterToggleFullScreen(JalnorioMediaPlayerCommonFragment thiz);
    }

    /**
     * Called after a seek from the bar or a swipe, with the target in ms.
     */
    public interface SeekToHandler {
        void afterSeekTo(int msec);
    }

    /**
     * Receives the current position in ms from the progress loop, about once a second while not
     * dragging.
     */
    public interface BufferingUpdateHandler {
        void afterBufferingUpdate(int percent);
    }

    /**
     * Required in draggable mode, where a tap on the view calls it.
     */
    public interface PlayNextHandler {
        void playNext();
    }

    /**
     * Seek-bar hooks for the owner; progressChanged is skipped during touch swipes.
     */
    public interface SFPSaveRecordInterface {
        void trackSeekBar(SeekBar seekBar, long duration);

        void progressChanged(SeekBar seekBar, long duration, boolean fromUser);

        void afterTrackSeekbar(SeekBar seekBar, long duration);
    }

    /**
     * Receives the position and duration when playback completes.
     */
    public interface SFPPlayComplete {
        void complete(long currentPosition, long duration);
    }

    /**
     * Receives replay taps, and thumbnail and chapter taps made in landscape.
     */
    public interface SFPbtnOnClickListener {
        void replay();

        void showThumbs(boolean isFullScreen);

        void showChapter(boolean isFullScreen);
    }

    /**
     * Each method is called after this fragment has done its own handling of the matching player
     * event.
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

    /**
     * 处理加载提示、进度刷新和控制器隐藏的Handler
     */
    private class MessageHandler extends Handler {
        /**
         * Holds the fragment weakly; handleMessage returns early once it has been collected.
         */
        private final WeakReference<JalnorioMediaPlayerCommonFragment> video_fragment_ref;

        MessageHandler(JalnorioMediaPlayerCommonFragment video_fragment) {
            video_fragment_ref = new WeakReference<JalnorioMediaPlayerCommonFragment>(video_fragment);


        }

        @Override
        public void handleMessage(Message msg) {

            JalnorioMediaPlayerCommonFragment video_fragment = video_fragment_ref.get();
            if (video_fragment_ref.get() == null) {
                return;
            }
            long pos;
            switch (msg.what) {
                // Message 1 shows a loading text and repeats every second while the loading view
                // is visible.
                case 1:
                    if (video_fragment.mDownloadSpeed != null) {
                        video_fragment.mDownloadSpeed.setText("正在加载...");
                    }
                    if (video_fragment.mDownloadSpeed != null && video_fragment.mLoadingView != null && video_fragment.mLoadingView
                            .getVisibility() ==
                            android.view.View.VISIBLE
                            && video_fragment
                            .mPlayerView != null) {      //"播放器显示&加载透明层显示（加载时）"
                        sendEmptyMessageDelayed(1, 1000);
                    } else {
                        removeMessages(1);
                    }
                    break;
                case 2:
                    // Message 2 refreshes progress. With a buffering handler and no drag, it
                    // reports the position and repeats in 1 s. Otherwise it repeats only while the
                    // controls are visible, timed to the next whole second: position 12,345 ms
                    // waits 655 ms. In that branch the loop stops once the controls hide, until
                    // showMediaController sends message 2 again.
                    pos = video_fragment.setProgress();
                    if (!video_fragment.mDragging && mBufferingUpdateHandler != null) {
                        mBufferingUpdateHandler.afterBufferingUpdate((int) pos);
                        msg = obtainMessage(2);
                        sendMessageDelayed(msg, 1000);

                    } else {
                        if (!video_fragment.mDragging && video_fragment.mMediaControllerView.getVisibility() == View
                                .VISIBLE) {        //中断"progress"，等mediacontroller恢复显示时再恢复
                            msg = obtainMessage(2);
                            sendMessageDelayed(msg, 1000 - (pos % 1000));
                        }
                    }
                    break;
                // Message 3 hides the controls; message 4 starts playback.
                case 3:                                               //隐藏控制层
                    video_fragment.hideMediaController();
                    break;
                case 4:                                              //开始播放
                    video_fragment.start();
                    break;
            }
        }
    }

}

/*
 * Hosts a course page in a WebView and overlays a native video player whose size, position and
 * playback the page drives through JavaScript bridges. The page calls into JsBridge ("local") to
 * create, switch, pause or remove the player; those calls parse the section JSON into playInfo and
 * mShouldPlaySection and send a REFRESH message, which checks the network and then starts play().
 * Player state flows back to the page by evaluating javascript: URLs such as videoPlayerTimerKit
 * and saveBreakPointKit. Two timers run alongside: one pushes the play position every second, the
 * other commits learn records every five minutes. Lifecycle callbacks save the position, learn
 * time and breakpoints, and register or unregister a receiver for connectivity and module
 * broadcasts.
 */
package com.jalnorio.wtyvideoplayerkit.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.fragment.BackBaseFragment;
import com.jalnorio.webkit.baselib.i.FragmentKeyDown;
import com.jalnorio.webkit.baselib.i.IEventHandler;
import com.jalnorio.webkit.baselib.impl.EventHandlerImpll;
import com.jalnorio.webkit.baselib.manager.ScreenManager;
import com.jalnorio.webkit.baselib.manager.ThreadManager;
import com.jalnorio.webkit.baselib.manager.statusbar.StatusBarFontHelper;
import com.jalnorio.webkit.baselib.utils.AppUtils;
import com.jalnorio.webkit.baselib.utils.BaseTools;
import com.jalnorio.webkit.baselib.utils.DisplayUtils;
import com.jalnorio.webkit.wtymainframekit.widget.ShimmerLayout;
import com.jalnorio.webkit.baselib.widget.SwipeWebView;
import com.jalnorio.wtyvideoplayerkit.R;
import com.jalnorio.wtyvideoplayerkit.activity.MediaOfflineActivity;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadVideoNode;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;
import com.jalnorio.wtyvideoplayerkit.download.model.MCSectionModel;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.network.MCNetwork;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.ResDownloadManager;
import com.jalnorio.wtyvideoplayerkit.fragment.model.NativeWebPageBean;
import com.jalnorio.wtyvideoplayerkit.learntime.DBManager;
import com.jalnorio.wtyvideoplayerkit.learntime.model.LearnTimeModel;
import com.jalnorio.wtyvideoplayerkit.maneger.DialogManager;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.JalnorioVideoView;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.model.BreakPiontModel;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.model.MediaPlayerModel;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.wtyvideoplayerkit.utils.CookieUtil;
import com.jalnorio.wtyvideoplayerkit.utils.DataFactory;
import com.jalnorio.wtyvideoplayerkit.utils.HttpBitMap;
import com.jalnorio.wtyvideoplayerkit.utils.LogUtil;
import com.jalnorio.wtyvideoplayerkit.utils.MCResolution;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.jalnorio.wtyvideoplayerkit.utils.Tools;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives full-screen and fix-button callbacks from the player view it creates, and key events
 * from its host through FragmentKeyDown.
 */
public class MediaAndWebFragment extends BackBaseFragment implements FragmentKeyDown, JalnorioVideoView.FullScreenCallBack,
View.OnClickListener, JalnorioVideoView.FixBtnCallBack{

    private LinearLayout include_shimmer;
    private Activity mContext;
    /**
     * Overlay shown when playback waits for the user to accept a non-wifi network; tapping it
     * starts playback through onClick.
     */
    public RelativeLayout mRl_notWifiStatu;
    /**
     * Player frame geometry in dp, as decimal strings from the page JSON; setVerticalScreen parses
     * them each time it lays out.
     */
    private String mTopParam, mLeftParam, mWidthParam, mHeightParam;
    /**
     * URL-decoded resource URL of the current section; it starts empty, so play() does nothing
     * until formartData sets it.
     */
    private String play_URL = "";
    private String wb_url;
    private SwipeWebView mWebView;
    private View mErrorView;
    /**
     * Set in showErrorPage and cleared in onPageStarted and hideErrorPage; hideAllView reads it to
     * keep an error page shown after a failed load finishes.
     */
    boolean mIsErrorPage;
    private JalnorioVideoView mVideoFragment;
    private MediaPlayerModel playInfo;
    /**
     * Time in ms of the last onResume.
     */
    private long OtherAppBackTime = 0;
    private ShimmerLayout mShimmer_layout;

    // 定时器成员变量
    private Timer timer, timerRecord;
    /**
     * task and timer drive the one-second position updates to the page; taskRecord and timerRecord
     * drive the five-minute learn-record commits.
     */
    private TimerTask task, taskRecord;
    /**
     * Message codes for the handler: REFRESH runs preparePlay, COMMITRECORD commits learn records.
     */
    private int REFRESH = 0;
    private int COMMITRECORD = 1;

    private boolean isPause;
    private String courseId;
    /**
     * Set once the user taps the non-wifi overlay; from then on preparePlay plays over a mobile
     * network without asking again.
     */
    private boolean userIsClick = false;
    private FrameLayout mPlayerLayout;
    /**
     * Static, so one position in ms is shared by every instance of this fragment; onPause, onClick
     * and the network receiver read and write it to resume playback.
     */
    private static int currentPosition;
    private NetWorkBroadCastReceiver mReceiver;
    private boolean isRemovePlayer;
    /**
     * Section being played, built by setShouldPlayingSection; its course id, item id and seek time
     * feed breakpoints and the resume point in play().
     */
    private MCSectionModel mShouldPlaySection;

    private IEventHandler mIEventHandler;

    /**
     * The bundle must hold "Play_info", the page URL, and "courseID"; onViewCreated reads both
     * without a null check on the bundle.
     */
    public static MediaAndWebFragment getInstance(Bundle bundle){
        MediaAndWebFragment fragment = new MediaAndWebFragment();
        if (fragment != null){
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onViewCreated runs before this callback, so code reached from onViewCreated uses
        // getActivity() rather than mContext.
        mContext = getActivity();
    }

    @Override
    public int getContentLayout() {
        return R.layout.mo_wtyvideoplayerkit_composite_activity_layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are only ever set by getInstance.
        Bundle bundle = getArguments();

        wb_url = bundle.getString("Play_info");
        courseId = bundle.getString("courseID");

        // Cookies are set for the page URL before initWebView loads it.
        CookieUtil.setCookie(getActivity(), wb_url);

        initView(view);

        // The shimmer placeholder stays visible until onPageFinished calls hideAllView.
        showShimmerLayout();

        initWebView();
    }

    private void initView(View view) {

        mWebView = view.findViewById(R.id.webview);
        mPlayerLayout = view.findViewById(R.id.player_layout);
        mRl_notWifiStatu = view.findViewById(R.id.rl_notWifiStatu);
        mShimmer_layout = view.findViewById(R.id.shimmer_layout);
        include_shimmer = view.findViewById(R.id.inc_shimmer);

        mRl_notWifiStatu.setOnClickListener(this);

        mRl_notWifiStatu.setVisibility(View.GONE);
    }


    private void initWebView() {
        mWebView.isRightSlideBack(true);
        // The page lifecycle drives the placeholder and error views: onPageStarted clears the
        // error flag, an error swaps in the error view, and onPageFinished hides the shimmer and
        // removes the error view only if no error was flagged.
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mIsErrorPage = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The WebView is published on the BaseTools singleton, then the page's
                // videoLoadCompletedKit hook is called so the page can start its player calls.
                BaseTools.getInstance().mWebView = mWebView;
                mWebView.loadUrl("javascript:videoLoadCompletedKit()");
                hideAllView();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                showErrorPage();
            }

            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Only main-frame failures reach the older overload and show the error page; a
                // failed image or script on the page is ignored.
                if (req.isForMainFrame()) {
                    onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(),
                            req.getUrl().toString());
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient());

        WebSettings webSettings = mWebView.getSettings();

        // 支持js
        webSettings.setJavaScriptEnabled(true);
        //JS接口
        mWebView.addJavascriptInterface(new JsBridge(), "local");
        // The page reaches JsBridge as window.local and JsBridge1 as window.webConfig.
        mWebView.addJavascriptInterface(new JsBridge1(), "webConfig");

        // 支持通过js打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 支持缩放
        webSettings.setSupportZoom(true);
        // 文字缩放固定为100%
        webSettings.setTextZoom(100);
        //是否允许访问Content　Provider的资源
        webSettings.setAllowContentAccess(true);
        //是否允许访问文件
        webSettings.setAllowFileAccess(false);
        // 是否开启数据库存储
        webSettings.setDatabaseEnabled(false);
        // 是否开启本地DOM存储  
        webSettings.setDomStorageEnabled(true);
        // 设置是否允许应用程序使用其appCache
        webSettings.setAppCacheEnabled(false);
        //设置为true表明WebView应保存密码  该方法使用保存在WebView数据库中的用户名和密码自动填写Web表单
        webSettings.setSavePassword(false);
        //设置为true表明WebView应保存用户输入的表单数据
        webSettings.setSaveFormData(false);
        // 调整图片至适合webview的大小
        webSettings.setUseWideViewPort(true);
        // 缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // add android标识
        String ua = webSettings.getUserAgentString();
        // The page can detect the app from this suffix on the user agent, which includes the
        // device model.
        webSettings.setUserAgentString(ua + " jalnorioAppAndroid [" + AppUtils.getSystemModel() + "]");

        mWebView.loadUrl(wb_url);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_notWifiStatu) {
            // Recording the tap makes later REFRESH and connectivity handling play on mobile data
            // without showing the overlay again.
            userIsClick = true;
            mRl_notWifiStatu.setVisibility(View.GONE);
            // Resumes from the player's position if it has one; with 0, nothing has played yet, so
            // play() loads the section from its seek time.
            currentPosition = mVideoFragment.getCurrentPosition();
            if (currentPosition != 0) {
                mVideoFragment.start(currentPosition);
            } else {
                play();
            }
        }
    }

    /**
     * Builds the breakpoint for the current video section, giving null when no section or player
     * exists; missing course or item ids become empty strings.
     */
    private String breakModel_VideoToJson(MCSectionModel mShouldPlaySection) {
        String json = null;
        if (mShouldPlaySection != null && mVideoFragment != null){
            BreakPiontModel breakPiontModel = new BreakPiontModel();
            breakPiontModel.setCourseId(mShouldPlaySection.getCourseId() == null ? "" : mShouldPlaySection.getCourseId());
            breakPiontModel.setItemId(mShouldPlaySection.getId() == null ? "" : mShouldPlaySection.getId());
            breakPiontModel.setLoginId(VideoConfig.loginId);
            // The position is sent in whole seconds: 125900 ms becomes "125".
            breakPiontModel.setTime(String.valueOf(mVideoFragment.getCurrentPosition() / 1000));

            json = DataFactory.objToJson(breakPiontModel);
        }
        return json;
    }

    /**
     * Like breakModel_VideoToJson but for a non-video item: the caller supplies the item id and no
     * time is set.
     */
    private String breakModel_OtherToJson(MCSectionModel mShouldPlaySection, String itemId) {
        String json = null;
        if (mShouldPlaySection != null){
            BreakPiontModel breakPiontModel = new BreakPiontModel();
            breakPiontModel.setCourseId(mShouldPlaySection.getCourseId() == null ? "" : mShouldPlaySection.getCourseId());
            breakPiontModel.setItemId(itemId);
            breakPiontModel.setLoginId(VideoConfig.loginId);

            json = DataFactory.objToJson(breakPiontModel);
        }
        return json;
    }

    /**
     * Sends the video breakpoint to the page's saveBreakPointKit only while isVideoPlay marks a
     * video section as current.
     */
    public void saveVideoBreakPoint(){
        if (isVideoPlay){
            mWebView.loadUrl("javascript:saveBreakPointKit('" + breakModel_VideoToJson(mShouldPlaySection) + "')");
        }
    }

    /**
     * Saves a breakpoint for the native page item in section, using the course of the current
     * video section.
     */
    public void saveOtherBreakPoint(String section){
        NativeWebPageBean pageBean = (NativeWebPageBean)DataFactory.getInstanceByJson(NativeWebPageBean.class, section);
        // A section with an empty itemId saves no breakpoint.
        if (!TextUtils.isEmpty(pageBean.getItemId())){
            mWebView.loadUrl("javascript:saveBreakPointKit('" + breakModel_OtherToJson(mShouldPlaySection, pageBean.getItemId()) + "')");
        }
        // Cleared in every case, so a later saveVideoBreakPoint sends nothing until a video
        // section sets the flag again.
        isVideoPlay = false;
    }

    @Override
    public void clickBack(){
        ScreenManager.pullScreen();
    }

    /**
     * Starts the five-minute learn-record timer for the current section, first firing at once; it
     * needs playInfo with a title.
     */
    private void startTaskRecord() {
        if (playInfo == null || playInfo.getTitle() == null) {
            return;
        }
        if (mVideoFragment != null) {
            mVideoFragment.setCourseName(playInfo.getTitle());
        }
        // The title "宣传视频" still gets its course name on the player, but no record timer is
        // started for it.
        if (playInfo.getTitle().equals("宣传视频")) {
            return;
        }
        // A TimerTask can be scheduled only once, so the old task is cancelled and a new one made
        // for each section.
        if (taskRecord != null) {
            taskRecord.cancel();
        }
        taskRecord = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = COMMITRECORD;
                handler.sendMessage(msg);
            }
        };
        // The Timer is reused across sections; openNativeWebPageKit cancels and nulls it, and a
        // cancelled Timer cannot schedule again, so a fresh one is made here.
        if (timerRecord == null) {
            timerRecord = new Timer();
        }
        // Period 300 × 1000 ms = five minutes; the first run has no delay.
        timerRecord.schedule(taskRecord, 0, 300 * 1000);
    }

    /**
     * Bound to the looper of the thread that builds this fragment; timer and bridge threads send
     * messages here so preparePlay and commitLearnRecords run on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == REFRESH) {
                preparePlay();
            } else if (msg.what == COMMITRECORD) {
                if (mVideoFragment != null){
                    mVideoFragment.commitLearnRecords();
                }
            }
        }

        ;
    };

    //通过广播发送微模块方法，比如暂停开始播放。
    private void sendModuleKit(String mothod) {
        // Copied to a final local so the Runnable can use it.
        final String moduleMethod = mothod;
        // Broadcasts action "module_method_broadcast" with the method name in "MODULE_METHOD";
        // while resumed, this fragment's receiver also gets it, but acts only on "pause" and
        // "start".
        ThreadManager.postTaskToFastNetworkHandler(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("MODULE_METHOD", moduleMethod);
                intent.setAction("module_method_broadcast");
                mContext.sendBroadcast(intent);
            }
        });
    }

    /**
     * Called by the player when it changes mode; picks the full-screen or page-positioned layout
     * for mPlayerLayout.
     */
    @Override
    public void adjustVideoView() {
        if (mVideoFragment != null && mVideoFragment.isFullScreen()){
            setFullScreen();
        }else{
            setVerticalScreen();
        }
    }

    /**
     * Waits for the first global layout so the player has its real size, then fetches the cover
     * image from play_URL on a new thread and scales it to that size.
     */
    public void setBackGroup() {
        if (play_URL != null){
            mVideoFragment.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap mBitMap = HttpBitMap.getHttpBitmap(play_URL);
                            if (mBitMap != null) {
                                mBitMap = Bitmap.createScaledBitmap(mBitMap, mVideoFragment.getWidth(), mVideoFragment.getHeight(), true);
                                mVideoFragment.setBackGroup(mBitMap);
                            }
                        }
                    }).start();
                    // Removing the listener inside the callback means the image is fetched once,
                    // not on every layout pass.
                    mVideoFragment.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
        mVideoFragment.setCourseName(playInfo.getTitle());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume and unregistered in onPause, so broadcasts arrive only while
        // the fragment is in the foreground.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("module_method_broadcast");
        mReceiver = new NetWorkBroadCastReceiver();
        mContext.registerReceiver(mReceiver, filter);
        OtherAppBackTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        // Setting this global flag stops the mp4 prepare callback from telling the page the player
        // is ready.
        VideoConfig.isPause = true;
        if (mVideoFragment != null) {
            if (mVideoFragment.isPlaying()) {
                mVideoFragment.pause();
            }
            mVideoFragment.commitLearnRecords();

            // The position is kept in ms in the static field and in seconds on the section, so
            // play() can restart from the section's seek time.
            currentPosition = mVideoFragment.getCurrentPosition();

            if (mShouldPlaySection != null){
                mShouldPlaySection.setSeekTime(String.valueOf(mVideoFragment.getCurrentPosition() / 1000));
            }

        }
        // 与onResume中的注册一一对应
        mContext.unregisterReceiver(mReceiver);
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start of the visible period whose length onStop stores as learn time.
        VideoConfig.startTime = System.currentTimeMillis();
    }

    /**
     * Stores the learn time for the visible period in the database before the fragment stops.
     */
    @Override
    public void onStop() {
        //将时间保存到数据库中
        setLearnTimeDataToModel();
        super.onStop();
    }

    /**
     * 判断应用是否在前后台运行
     *
     * @return true 前台运行， false 后台运行
     */
    public boolean isRunningForeground() {
        // Looks through the running processes for one in the foreground whose name matches this
        // app's process; it returns true only on a match.
        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context
                .ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager
                .getRunningAppProcesses();
        // 枚举进程
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
            if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo
                    .IMPORTANCE_FOREGROUND) {
                if (appProcessInfo.processName.equals(getActivity().getApplicationInfo().processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Database access for learn-time rows, used by setLearnTimeDataToModel and commitLearnTime.
     */
    public DBManager dbManager = new DBManager();

    /**
     * Builds a learn-time row from the course id (taken from playInfo when it has one, else from
     * the arguments) and the seconds since onStart.
     */
    public void setLearnTimeDataToModel() {
        LearnTimeModel model = new LearnTimeModel();
        if (playInfo == null) {
            model.setCourseId(courseId);
        } else {
            if (TextUtils.isEmpty(playInfo.getCourseID())) {
                model.setCourseId(courseId);
            } else {
                model.setCourseId(playInfo.getCourseID());
            }
        }
        model.setLoginId(VideoConfig.loginId);
        // Both times are cut to whole seconds before subtracting: start 1000500 ms and end 1090999
        // ms give 1090 − 1000 = 90 seconds.
        long endTime = System.currentTimeMillis() / 1000L;
        long startTime = VideoConfig.startTime / 1000L;
        long time = endTime - startTime;
        model.setLearnTime(String.valueOf(time));
        dbManager.insertTimeData(model);
    }

    /**
     * Decides whether the section may play now; it runs from the REFRESH message after a section
     * is set.
     */
    private void preparePlay() {
        // With no network at all, the player is told to cancel and nothing starts.
        if (!MCNetwork.checkedNetwork(mContext)) {
            mVideoFragment.cancleWhenNoWifi();
        } else if (MCNetwork.isWifiContected(mContext) || !MCNetwork.isWifiContected(mContext) && userIsClick) {
            play();
        } else if (!userIsClick) {
            mRl_notWifiStatu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Attaches state listeners that forward player events to the page, then hands the URL and seek
     * time to the player.
     */
    public void play() {
        if (!TextUtils.isEmpty(play_URL)){
            // A URL containing "json" anywhere takes the JSON listener path; every other URL is
            // treated as mp4.
            if (play_URL.contains("json")) {
                mVideoFragment.setJsonLisener(
                        new JalnorioVideoView.JsonBackStateComplete() {
                            @Override
                            public void json_backStateComplete(long currentPosition, long duration) {
                                ThreadManager.postTaskToUIHandler(new Runnable() {
                                    @Override
                                    public void run() {
                                        mWebView.loadUrl("javascript:videoPlayerEndKit()");
                                    }
                                });
                            }

                            @Override
                            public void json_backStatePrepare() {
                                ThreadManager.postTaskToUIHandler(new Runnable() {
                                    @Override
                                    public void run() {
                                        mWebView.loadUrl("javascript:videoPlayerPrepareKit()");
                                    }
                                });
                            }

                            @Override
                            public void json_backStatePlay() {
                                ThreadManager.postTaskToUIHandler(new Runnable() {
                                    @Override
                                    public void run() {
                                        mWebView.loadUrl("javascript:videoPlayerCompletedKit()");
                                        updateSeekbar();
                                    }
                                });
                            }

                            @Override
                            public void json_backStatePause() {
                            }
                        });
            } else {

                mVideoFragment.setMp4Lisener(
                        new JalnorioVideoView.Mp4BackStateComplete() {
                            @Override
                            public void mp4_backStateComplete(long currentPosition, long duration) {
                                ThreadManager.postTaskToUIHandler(new Runnable() {
                                    @Override
                                    public void run() {
                                        mWebView.loadUrl("javascript:videoPlayerEndKit()");
                                    }
                                });
                            }

                            @Override
                            public void mp4_backStatePrepare() {
                                // Unlike the JSON path, the mp4 prepare event is not sent to the
                                // page once onPause has set VideoConfig.isPause.
                                if (!VideoConfig.isPause) {
                                    ThreadManager.postTaskToUIHandler(new Runnable() {
                                        @Override
                                        public void run() {
                                            mWebView.loadUrl("javascript:videoPlayerPrepareKit()");
                                        }
                                    });
                                }
                            }

                            @Override
                            public void mp4_backStatePlay() {
                                ThreadManager.postTaskToUIHandler(new Runnable() {
                                    @Override
                                    public void run() {
                                        mWebView.loadUrl("javascript:videoPlayerCompletedKit()");
                                        updateSeekbar();
                                    }
                                });
                            }

                            @Override
                            public void mp4_backStatePause() {
                                ThreadManager.postTaskToUIHandler(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });

                            }
                        });
            }

            // Without a section, or when its seek time is empty, playback gets "" as its start
            // time.
            if (mShouldPlaySection == null){
                mVideoFragment.setMediaUrlAndTime(play_URL, "");
            }else{
                mVideoFragment.setMediaUrlAndTime(play_URL, TextUtils.isEmpty(mShouldPlaySection.getSeekTime()) ? "" : mShouldPlaySection.getSeekTime());
            }
        }

    }


    /**
     * Restarts the one-second position report to the page; each play event calls it, and
     * cancelling the old task first keeps a single task ticking.
     */
    private void updateSeekbar() {

        // Each call makes a new task, since a TimerTask that was already scheduled cannot be
        // scheduled again.
        if (task != null) {
            task.cancel();
        }

        task = new TimerTask() {
            @Override
            public void run() {
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:videoPlayerTimerKit(" + mVideoFragment.getCurrentPosition() / 1000 + ")");
                    }
                });
            }
        };

        if (timer == null) {
            timer = new Timer();
        }

        // First report after 1 s, then every 1 s, in whole seconds: 42750 ms is sent as
        // videoPlayerTimerKit(42).
        timer.schedule(task, 1000, 1000);
    }

    /**
     * True while the current section is a video other than the "宣传视频" title; it gates
     * saveVideoBreakPoint.
     */
    private boolean isVideoPlay;

    /**
     * Parses the page's section JSON into playInfo, then takes the decoded URL and the geometry
     * and lays out the player; empty input or a failed parse leaves everything as it was.
     */
    private void formartData(String ret) {
        if (!TextUtils.isEmpty(ret)){
            playInfo = (MediaPlayerModel)DataFactory.getInstanceByJson(MediaPlayerModel.class, ret);
            if (playInfo != null){
                // The flag is only ever set here, never cleared, so a promo section keeps whatever
                // value came before.
                if (!"宣传视频".equals(playInfo.getTitle())){
                    isVideoPlay = true;
                }
                // Null geometry fields keep the previous section's values.
                play_URL = DataFactory.toURLDecoded(playInfo.getResourceURL());
                if (playInfo.getTop() != null) {
                    mTopParam = playInfo.getTop();
                }
                if (playInfo.getLeft() != null) {
                    mLeftParam = playInfo.getLeft();
                }
                if (playInfo.getWidth() != null) {
                    mWidthParam = playInfo.getWidth();
                }
                if (playInfo.getHeight() != null) {
                    mHeightParam = playInfo.getHeight();
                }
                setVerticalScreen();
            }
        }
    }

    /**
     * Lays out mPlayerLayout at the page-given dp box, on the UI handler; it relies on formartData
     * having set all four geometry strings.
     */
    private void setVerticalScreen() {
        if (playInfo != null) {
            ThreadManager.postTaskToUIHandler(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Decimals are cut toward zero: "320.7" gives 320.
                            int widthInfo = (int) Double.parseDouble(mWidthParam.trim());
                            int heightInfo = (int) Double.parseDouble(mHeightParam.trim());
                            int topInfo = (int) Double.parseDouble(mTopParam.trim());
                            int leftInfo = (int) Double.parseDouble(mLeftParam.trim());

                            ViewGroup.LayoutParams params = mPlayerLayout.getLayoutParams();

                            // If the box is at least as wide as the screen, it is fitted to the
                            // screen width at the same aspect: a 1080 px screen with 320 dp at 4×
                            // density (1280 px) gives width 1080 and height 1080 × 180 / 320 = 607
                            // by integer division. Otherwise the dp size is used as is.
                            if (MCResolution.getInstance(mContext).getDevWidth(mContext) <= com.jalnorio.webkit.baselib.utils.AppUtils.dp2px(mContext, widthInfo)) {
                                params.width = MCResolution.getInstance(mContext).getDevWidth(mContext);
                                params.height = (params.width * heightInfo) / widthInfo;
                            } else {
                                params.width = com.jalnorio.webkit.baselib.utils.AppUtils.dp2px(mContext, widthInfo);
                                params.height = com.jalnorio.webkit.baselib.utils.AppUtils.dp2px(mContext, heightInfo);
                            }

                            mPlayerLayout.setLayoutParams(params);
                            ViewGroup.MarginLayoutParams marginParams;
                            // Margins need MarginLayoutParams; other params are wrapped so the dp
                            // offsets can still be set.
                            if (params instanceof ViewGroup.MarginLayoutParams) {
                                marginParams = (ViewGroup.MarginLayoutParams) params;
                            } else {
                                marginParams = new ViewGroup.MarginLayoutParams(params);
                            }
                            // Left and top offsets from the page in dp, converted to px; right and
                            // bottom margins are zero.
                            marginParams.setMargins(com.jalnorio.webkit.baselib.utils.AppUtils.dp2px(mContext, leftInfo), com.jalnorio.webkit.baselib.utils.AppUtils.dp2px(mContext, topInfo), 0, 0);
                            mPlayerLayout.setLayoutParams(marginParams);
                        }
                    });
        }
    }

    /**
     * Lays out the player over the whole display with no margins, on the UI handler.
     */
    private void setFullScreen() {
        ThreadManager.postTaskToUIHandler(
                new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams params = mPlayerLayout.getLayoutParams();
                        DisplayUtils.getInstance(mContext);
                        params.height = DisplayUtils.getDpiH(mContext);
                        DisplayUtils.getInstance(mContext);
                        params.width = DisplayUtils.getDpiW(mContext);

                        mPlayerLayout.setLayoutParams(params);
                        ViewGroup.MarginLayoutParams marginParams;
                        if (params instanceof ViewGroup.MarginLayoutParams) {
                            marginParams = (ViewGroup.MarginLayoutParams) params;
                        } else {
                            marginParams = new ViewGroup.MarginLayoutParams(params);
                        }
                        marginParams.setMargins(0, 0, 0, 0);
                        mPlayerLayout.setLayoutParams(marginParams);
                    }
                });
    }

    /**
     * Turns playInfo into the current section and gives it to the player if one exists; with null
     * input an empty section goes to the player, while the stored section stays unchanged and is
     * returned.
     */
    public MCSectionModel setShouldPlayingSection(MediaPlayerModel infoModel) {
        MCSectionModel section = new MCSectionModel();
        if (infoModel != null){
            section.setCourseId(TextUtils.isEmpty(infoModel.getCourseID()) ? "" : infoModel.getCourseID());
            section.setId(TextUtils.isEmpty(infoModel.getItemID()) ? "" : infoModel.getItemID());
            section.setMediaUrl(infoModel.getResourceURL());
            section.setName(infoModel.getTitle());
            section.setSeekTime(TextUtils.isEmpty(infoModel.getSeekTime()) ? "" : infoModel.getSeekTime());
            // The seek time must be a whole number string: "95" gives 95, empty gives 0, and
            // "12.5" makes parseLong throw.
            section.setStartTime(Long.parseLong(TextUtils.isEmpty(infoModel.getSeekTime()) ? "0" : infoModel.getSeekTime()));

            mShouldPlaySection = section;
        }

        // When the page has not created the player yet, videoPlayerInitializationKit hands the
        // section on later.
        if (mVideoFragment != null){
            mVideoFragment.setCurrentPlayingSection(section);
        }

        return mShouldPlaySection;
    }

    /**
     * Handles network changes for the player and the module pause and start broadcasts; it is
     * registered only between onResume and onPause.
     */
    public class NetWorkBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                if (mVideoFragment == null) {
                    return;
                }
                // A stored position is kept; only a zero one is replaced with the player's current
                // position before any pause.
                if (currentPosition == 0) {
                    currentPosition = mVideoFragment.getCurrentPosition();
                }
                // No network pauses the player and shows the overlay; wifi resumes from the stored
                // position or plays from the start and hides it; any other network pauses and
                // shows it, even after an earlier tap.
                if (!MCNetwork.checkedNetwork(BaseConstants.mainActivity)) {
                    mVideoFragment.pause();
                    mVideoFragment.cancleWhenNoWifi();
                    mRl_notWifiStatu.setVisibility(View.VISIBLE);
                } else if (MCNetwork.isWifiContected(BaseConstants.mainActivity)) {
                    // 当前为wifi网络  
                    if (currentPosition != 0) {
                        mVideoFragment.start(currentPosition);
                    } else {
                        play();
                    }
                    mRl_notWifiStatu.setVisibility(View.GONE);
                } else {
                    mVideoFragment.pause();
                    mVideoFragment.cancleWhenNoWifi();
                    mRl_notWifiStatu.setVisibility(View.VISIBLE);
                }
            }

            // Checked separately from the connectivity branch, so each broadcast is matched
            // against both actions.
            if (intent.getAction().equals("module_method_broadcast")) {
                String module_method = intent.getStringExtra("MODULE_METHOD");
                if (mVideoFragment == null) {
                    return;
                }
                if (TextUtils.equals("pause", module_method)) {
                    mVideoFragment.pause();
                } else if (TextUtils.equals("start", module_method)) {
                    mVideoFragment.startPlay();
                }
            }
        }
    }

    /**
     * Removes the JSON and mp4 child fragments found by id, each only while
     * VideoConfig.mainActivity is set.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void removeChildFragment() {
        try {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                Fragment childFragment_json = fragmentManager.findFragmentById(R.id._json_fragment_);
                Fragment childFragment_mp4 = fragmentManager.findFragmentById(R.id._mp4_fragment_);
                if (childFragment_json != null && VideoConfig.mainActivity != null) {
                    // commitAllowingStateLoss is used because plain commit throws
                    // IllegalStateException once the activity has saved its state, which can
                    // already be so during onDestroy.
                    fragmentManager.beginTransaction().remove(childFragment_json).commitAllowingStateLoss();
                }
                if (childFragment_mp4 != null && VideoConfig.mainActivity != null) {
                    fragmentManager.beginTransaction().remove(childFragment_mp4).commitAllowingStateLoss();
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Order matters: the breakpoint is sent while the WebView and player still exist, then the
     * player is released, learn time committed and both timers stopped.
     */
    @Override
    public void onDestroy() {
        // Sends nothing unless a video section is current.
        saveVideoBreakPoint();
        if (mVideoFragment != null) {
            mVideoFragment.release();
            removeChildFragment();
        }
        commitLearnTime();
        super.onDestroy();
        // Each Timer is cancelled and nulled, so no scheduled report or commit runs after
        // destruction.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timerRecord != null) {
            timerRecord.cancel();
            timerRecord = null;
        }
        if (taskRecord != null) {
            taskRecord.cancel();
            taskRecord = null;
        }
    }

    /**
     * Uses playInfo's course id whenever playInfo exists, and the argument's courseId before any
     * section has been parsed.
     */
    private void commitLearnTime() {
        if (playInfo == null) {
            dbManager.commitLearnRecords(VideoConfig.loginId, courseId);
        } else {
            dbManager.commitLearnRecords(VideoConfig.loginId, playInfo.getCourseID());
        }
    }

    /**
     * Called when a page load finishes: always hides the shimmer, and removes the error view
     * unless this load failed.
     */
    public void hideAllView() {
        mShimmer_layout.setVisibility(View.GONE);
        include_shimmer.setVisibility(View.GONE);
        if (mIsErrorPage == false) {
            hideErrorPage();
        }
    }

    public void showShimmerLayout() {
        include_shimmer.setVisibility(View.VISIBLE);
        mShimmer_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the error view above the WebView in its LinearLayout parent, which must end with the
     * WebView.
     */
    protected void showErrorPage() {
        LinearLayout webParentView = (LinearLayout) mWebView.getParent();
        haveNetWork();
        if (webParentView != null) {
            // Everything before the last child goes, so repeated errors never stack views: with
            // [error, WebView] only the WebView remains before the new error view is added.
            while (webParentView.getChildCount() > 1) {
                webParentView.removeViewAt(0);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Inserted at index 0 with MATCH_PARENT in both directions.
            webParentView.addView(mErrorView, 0, lp);
            mIsErrorPage = true;
        }
    }

    /**
     * Leaves only the last child, the WebView, in the parent.
     */
    protected void hideErrorPage() {
        LinearLayout webParentView = (LinearLayout) mWebView.getParent();
        if (webParentView != null) {
            while (webParentView.getChildCount() > 1) {
                webParentView.removeViewAt(0);
            }
            mIsErrorPage = false;
        }
    }

    /**
     * Inflates the no-network view once, wiring its retry text to reload the page.
     */
    public void showNotnet() {
        // mErrorView is made only once, so whichever of showNotnet or showError runs first decides
        // the layout for the fragment's lifetime.
        if (mErrorView == null) {
            mErrorView = View.inflate(BaseConstants.mainActivity, R.layout.mo_wtybaselibkit_notnet_layout,
                    null);
            TextView layout = mErrorView.findViewById(R.id.notnet_restart);
            layout.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mWebView.reload();
                        }
                    });
            // A null listener still makes the view clickable, so taps on it stop there.
            mErrorView.setOnClickListener(null);
        }
    }

    public void showError() {
        if (mErrorView == null) {
            mErrorView = View.inflate(BaseConstants.mainActivity, R.layout.mo_wtybaselibkit_error_layout,
                    null);
            TextView layout = mErrorView.findViewById(R.id.error_restart);
            layout.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mWebView.reload();
                        }
                    });
            mErrorView.setOnClickListener(null);
        }
    }

    /**
     * Chooses the no-network or generic error layout from the current network state.
     */
    public void haveNetWork() {
        if (!MCNetwork.checkedNetwork(BaseConstants.mainActivity)) {
            showNotnet();
        } else {
            showError();
        }
    }


    /**
     * Back navigation: while the WebView has history, the key goes to the event handler made
     * lazily for it; otherwise the fragment handles it as back and reports it consumed.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {
        boolean isConsumed = false;

        if (mWebView != null && mWebView.canGoBack()) {
            if (mIEventHandler == null) {
                mIEventHandler = EventHandlerImpll.getInstantce(mWebView);
            }
            isConsumed = mIEventHandler.onKeyDown(keyCode, keyEvent);
        } else {
            // Returns true after its own back handling, so the host does not act on the key again.
            onBackPressed();
            isConsumed = true;
        }

        return isConsumed;
    }

    @Override
    public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
        return handleKeyEvent(keyCode, event);
    }

    @Override
    public void fragmentOnKeyDown() {
        onBackPressed();
    }

    /**
     * 返回
     */
    public void onBackPressed() {
        // On a phone in landscape, back only rotates to portrait; in portrait, or on a tablet, it
        // leaves the screen.
        if (BaseConstants.mainActivity != null
                && BaseConstants.mainActivity.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE &&
                !AppUtils.isTabletDevice(BaseConstants.mainActivity)) {
            BaseConstants.mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            ScreenManager.pullScreen();
        }
    }

    /**
     * Methods the page calls as window.local; they run on a WebView thread, so view work is posted
     * to the UI handler.
     */
    public class JsBridge {
        @JavascriptInterface
        public void getHtmlToken(String token){
            SharedPreferencesUtil.saveStringData(mContext, "LOGINTOKEN", token);
        }

        /**
         * Creates and adds a new player view, parses the section, starts the record timer and
         * sends REFRESH so preparePlay decides whether to play.
         */
        @JavascriptInterface
        public void videoPlayerInitializationKit(final String info) {
            BaseConstants.ThreeVideoIsShow = false;
            ThreadManager.postTaskToUIHandler(new Runnable() {
                @Override
                public void run() {
                    // Each call builds a new player and adds it to mPlayerLayout, with autoplay
                    // off so playback waits for preparePlay.
                    mVideoFragment= new JalnorioVideoView(mContext);
                    mPlayerLayout.addView(mVideoFragment);
                    mVideoFragment.initWithActivity(getActivity());
                    mVideoFragment.setAutoPlay(false);
                    mVideoFragment.setFullScreenCallBack(MediaAndWebFragment.this);
                    mVideoFragment.setFixBtnCallBack(MediaAndWebFragment.this);
                    // the section was set before this view existed: hand it on for its learn records
                    mVideoFragment.setCurrentPlayingSection(mShouldPlaySection);
                    mPlayerLayout.setVisibility(View.VISIBLE);
                    mRl_notWifiStatu.bringToFront();
                    isRemovePlayer = false;
                }
            });
            // These run on the bridge thread right away, while the view creation above runs when
            // the UI handler gets to it.
            formartData(info);
            setShouldPlayingSection(playInfo);
            startTaskRecord();
            // The REFRESH message is sent after the view creation is posted.
            Message msg = handler.obtainMessage();
            msg.what = REFRESH;
            handler.sendMessage(msg);
        }

        /**
         * Stops the player and takes it out of the layout; mVideoFragment keeps referring to the
         * removed view.
         */
        @JavascriptInterface
        public void videoPlayerDestroyKit() {
            ThreadManager.postTaskToUIHandler(new Runnable() {
                @Override
                public void run() {
                    mVideoFragment.stop();
                    mPlayerLayout.removeView(mVideoFragment);
                    mPlayerLayout.setVisibility(View.GONE);
                    isRemovePlayer = true;
                }
            });
        }

        /**
         * Page-driven start and pause; both do nothing until a player has been created.
         */
        @JavascriptInterface
        public void videoPlayerStartKit(){
            ThreadManager.postTaskToUIHandler(new Runnable() {
                @Override
                public void run() {
                    if (mVideoFragment != null){
                        mVideoFragment.startPlay();
                    }
                }
            });
        }

        @JavascriptInterface
        public void videoPlayerPauseKit() {
            ThreadManager.postTaskToUIHandler(new Runnable() {
                @Override
                public void run() {
                    if (mVideoFragment != null){
                        mVideoFragment.pause();
                    }
                }
            });
        }

        /**
         * Moves to another video section: the old section's breakpoint is sent, its learn records
         * are committed, then the new section is parsed, stored, timed and queued for play.
         */
        @JavascriptInterface
        public void openSwitchNodeKit(final String section_info) {
            BaseConstants.ThreeVideoIsShow = false;
            isVideoPlay = true;
            ThreadManager.postTaskToUIHandler(new Runnable() {
                @Override
                public void run() {
                    // Posted to the UI handler, so it runs after this method has carried on.
                    saveVideoBreakPoint();
                }
            });
            LogUtil.i("=============section_info==========",section_info);
            formartData(section_info);
            // Commits records for the section being left before setShouldPlayingSection replaces
            // it.
            if (mVideoFragment != null) {
                mVideoFragment.commitLearnRecords();
            }
            setShouldPlayingSection(playInfo);
            startTaskRecord();
            Message msg = handler.obtainMessage();
            msg.what = REFRESH;
            handler.sendMessage(msg);
        }

        /**
         * Leaves video for a native web page: stops the record timer, saves breakpoints, passes
         * the page info to the host listener and tells the module to hide its player.
         */
        @JavascriptInterface
        public void openNativeWebPageKit(final String section_info) {

            // The Timer is nulled after cancelling so startTaskRecord can make a new one later.
            if (timerRecord != null){
                timerRecord.cancel();
                timerRecord = null;
            }
            if (taskRecord != null){
                taskRecord.cancel();
            }

            isVideoPlay = false;
            LogUtil.i("=============section_info==========",section_info);
            // Both saves run later on the UI thread, after isVideoPlay has been cleared above.
            ThreadManager.postTaskToUIHandler(new Runnable() {
                @Override
                public void run() {
                    saveVideoBreakPoint();
                    saveOtherBreakPoint(section_info);
                }
            });

            Bundle bundle = new Bundle();
            bundle.putString("WEB_INFO", section_info);
            // The section JSON goes to the host listener under "WEB_INFO" with code 20001.
            Tools.getInstance().listener.onController(20001, bundle);

            // The broadcast also comes back to this fragment's receiver, which does nothing with
            // this name.
            sendModuleKit("hidePlayerKit");
        }

        /**
         * Hands off to the host's audio player: reads audioURL, courseID and itemId from the JSON,
         * saves a breakpoint for the audio item and passes course id and URL with code 20005.
         */
        @JavascriptInterface
        public void openAudioPlayerKit(String msg) {
            sendModuleKit("hidePlayerKit");
            isVideoPlay = false;

            saveVideoBreakPoint();

            JSONObject jsonObject = null;
            String courseID = "", itemId = "", url = "";
            try {
                // optString gives "" for a missing key; bad JSON leaves all three values at "".
                jsonObject = new JSONObject(msg);
                url = jsonObject.optString("audioURL");
                courseID = jsonObject.optString("courseID");
                itemId = jsonObject.optString("itemId");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final String finalItemId = itemId;
            // The audio breakpoint uses the current video section's course with the audio item id.
            ThreadManager.postTaskToUIHandler(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:saveBreakPointKit('" + breakModel_OtherToJson(mShouldPlaySection, finalItemId) + "')");
                }
            });

            Bundle bundle = new Bundle();
            bundle.putString("courseId", courseID);
            bundle.putString("url", url);
            Tools.getInstance().listener.onController(20005, bundle);

        }

        /**
         * The homework dialog gets the page JSON and the current player, which may be null if none
         * was created.
         */
        @JavascriptInterface
        public void showWorkBoxKit(String json_info) {
            DialogManager.getInstance1(mContext, mVideoFragment).showHomeworkDialog(json_info);
        }

        @JavascriptInterface
        public void goBackClick() {
            ThreadManager.postTaskToUIHandler(new Runnable() {
                @Override
                public void run() {
                    ScreenManager.pullScreen();
                }
            });
        }

        /**
         * The page's parameter string goes to the host listener unchanged, with code 20007 here
         * and 20011 and 20012 in the next two methods.
         */
        @JavascriptInterface
        public void openThreeVideoKit(String param_info) {
            Bundle bundle = new Bundle();
            bundle.putString("param", param_info);
            Tools.getInstance().listener.onController(20007, bundle);
        }

        //打开直播拉流
        @JavascriptInterface
        public void openLiveKit(String param_info){
            Bundle bundle = new Bundle();
            bundle.putString("param", param_info);
            Tools.getInstance().listener.onController(20011, bundle);
        }

        @JavascriptInterface
        public void openLiveWatch(String param_info) {
            Bundle bundle = new Bundle();
            bundle.putString("param", param_info);
            Tools.getInstance().listener.onController(20012, bundle);
        }

        /**
         * Opens downloaded content or asks the host to download it; type_info is the page's
         * resource JSON and also the key for the download manager's lookup.
         */
        @JavascriptInterface
        public void downloadResources(String type_info){

            MCDownloadVideoNode taskNode = ResDownloadManager.getInstanceManager(mContext).getTaskNode(type_info, "");

            // A downloaded video opens MediaOfflineActivity with task, course, section and title
            // inside one "INFO" bundle; other downloaded types go to the host as a script with the
            // same four values, code 20009.
            if (ResDownloadManager.getInstanceManager(mContext).isDownloaded(type_info, "")){
                if (taskNode.getNodeType().equals(MCBaseDefine.MCDownloadNodeType.MC_VIDEO_TYPE)) {
                    Intent intent = new Intent(mContext, MediaOfflineActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("task_info", taskNode.getTaskId());
                    bundle.putSerializable("courseId_info", taskNode.getCourseId());
                    bundle.putSerializable("sectionId_info", taskNode.getSectionId());
                    bundle.putSerializable("title_info", taskNode.getCourseName());
                    intent.putExtra("INFO", bundle);
                    mContext.startActivity(intent);

                }else {
                    String msg_info = "(function (p){var o=api.require(\"WTYMainFrameKit\");if(!o){return}o.downloadResourcesKit(p)}).call(this, " + scriptParam("task_info", taskNode.getTaskId(), "courseId_info", taskNode.getCourseId(), "sectionId_info", taskNode.getSectionId(), "title_info", taskNode.getCourseName()) + ");";
                    Bundle bundle = new Bundle();
                    bundle.putString("param", msg_info);
                    Tools.getInstance().listener.onController(20009, bundle);
                }
            }else {
                String sectionId = null;
                String type = null;
                String title = null;
                String resourceURL = null;
                try {
                    // For content not yet downloaded, the script is built from the page's id,
                    // type, title and resourceURL; bad JSON leaves them null, and scriptParam
                    // writes a null as the text "null".
                    JSONObject jsonObject = new JSONObject(type_info);

                    sectionId = jsonObject.optString("id");
                    type = jsonObject.optString("type");
                    title = jsonObject.optString("title");
                    resourceURL = jsonObject.optString("resourceURL");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String msg_info = "(function (p){var o=api.require(\"WTYMainFrameKit\");if(!o){return}o.downloadResourcesKit(p)}).call(this, " + scriptParam("type", type, "title", title, "sectionId_info", sectionId, "resourceURL", resourceURL) + ");";
                Bundle bundle = new Bundle();
                bundle.putString("param", msg_info);
                Tools.getInstance().listener.onController(20009, bundle);
            }
        }

        /** The script's parameter object, its values quoted as JSON strings (a page value with a quote stays a value). */
        private String scriptParam(String... keysAndValues) {
            JSONObject param = new JSONObject();
            try {
                // Reads the arguments as key, value pairs; an odd last argument is dropped, so
                // five arguments give pairs 0–1 and 2–3 and argument 4 is ignored.
                for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                    param.put(keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return param.toString();
        }

        /**
         * 向host端发送脚本
         * @param json_info
         */
        @JavascriptInterface
        public void appExecScript(String json_info){
            // The page's script text is forwarded unchanged with code 20009, the same code used
            // for download scripts.
            Bundle bundle = new Bundle();
            bundle.putString("param", json_info);
            Tools.getInstance().listener.onController(20009, bundle);
        }
    }

    private NativeWebPageBean infoBean;
    boolean isFirst = true;
    private boolean isCurrentRunningForeground = true;

    /**
     * Methods the page calls as window.webConfig to set up the native frame around it.
     */
    public class JsBridge1 {
        @JavascriptInterface
        public void webCustomMadeKit(String topBar_info){
            // Only the first call takes effect; later ones are ignored for the fragment's
            // lifetime.
            if (isFirst) {
                infoBean = (NativeWebPageBean) DataFactory.getInstanceByJson(NativeWebPageBean.class,topBar_info);
                if (infoBean.isIsSystemRefresh().equals("true")){
                }

                // A true isWebStatusStyle calls setStatusBarMode with false, and any other value
                // calls it with true.
                if (infoBean.isWebStatusStyle()){
                    StatusBarFontHelper.setStatusBarMode(BaseConstants.mainActivity,false);
                } else {
                    StatusBarFontHelper.setStatusBarMode(BaseConstants.mainActivity,true);
                }
                isFirst = false;
            }
        }
    }
}

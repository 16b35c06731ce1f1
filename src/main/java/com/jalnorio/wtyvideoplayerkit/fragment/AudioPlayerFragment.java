/*
 * Hosts a web page that draws an audio player and links it to a native playback service. The page
 * calls the "local" and "webConfig" bridge objects to play, pause, seek, switch tracks or change
 * speed. Those calls move the shared position state (index, dataBean, audioSwitchBean) and forward
 * a state plus a Bundle to the listeners held by Tools. The service reports back through
 * changedState, which turns each report into javascript: calls that push duration, progress and
 * end of track into the page. Before each jump and on destroy, the current section's end position
 * and duration are saved as a learning record.
 */
package com.jalnorio.wtyvideoplayerkit.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.fragment.SwipeBackFragment;
import com.jalnorio.webkit.baselib.manager.ScreenManager;
import com.jalnorio.webkit.baselib.manager.ThreadManager;
import com.jalnorio.webkit.baselib.manager.statusbar.StatusBarFontHelper;
import com.jalnorio.webkit.baselib.utils.AppUtils;
import com.jalnorio.webkit.baselib.utils.BaseTools;
import com.jalnorio.wtyvideoplayerkit.utils.CookieUtil;
import com.jalnorio.wtyvideoplayerkit.utils.LogUtil;
import com.jalnorio.webkit.wtymainframekit.widget.ShimmerLayout;
import com.jalnorio.webkit.baselib.widget.SwipeWebView;
import com.jalnorio.wtyvideoplayerkit.R;
import com.jalnorio.wtyvideoplayerkit.audioplayer.AudioPlayBean;
import com.jalnorio.wtyvideoplayerkit.audioplayer.AudioPlayService;
import com.jalnorio.wtyvideoplayerkit.audioplayer.MusicCallbackToView;
import com.jalnorio.wtyvideoplayerkit.audioplayer.OnMusicListener;
import com.jalnorio.wtyvideoplayerkit.download.model.MCSectionModel;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.model.ResDownloadBean;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.network.MCNetwork;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.MCAnalyzeBackBlock;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.MCServiceResult;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.ResDownloadManager;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.ResDownloadService;
import com.jalnorio.wtyvideoplayerkit.fragment.model.AudioSwitchBean;
import com.jalnorio.wtyvideoplayerkit.fragment.model.NativeWebPageBean;
import com.jalnorio.wtyvideoplayerkit.learnrecord.LearnRecordManager;
import com.jalnorio.wtyvideoplayerkit.learnrecord.LearnRecordUtils;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.wtyvideoplayerkit.utils.DataFactory;
import com.jalnorio.wtyvideoplayerkit.utils.Tools;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音频播放器 fragment
 */
public class AudioPlayerFragment extends SwipeBackFragment implements
    MusicCallbackToView {

    /**
     * Built from the package name plus the simple class name, so it holds the full class name. It
     * is used as the log tag in onDestroy.
     */
    public static final String TAG = AudioPlayerFragment.class
        .getPackage().getName()
        + "."
        + AudioPlayerFragment.class.getSimpleName();

    /**
     * Shared instance handed out by getInstance. Because it is reused, field state such as the
     * playlist, index and refreshData carries over between uses.
     */
    private static AudioPlayerFragment fragment;

    /**
     * WebView对象
     */
    public static SwipeWebView mWebView;
    /**
     * 加载遮罩外层视图
     */
    private LinearLayout include_shimmer;
    /**
     * 当前播放歌曲的position
     */
    private int index = 0;

    /**
     * Captured in onActivityCreated. Learning records and the broadcast in onDestroyView read it,
     * so they depend on that callback having run.
     */
    private Activity mContext;

    /**
     * 是否播放结束标志位
     */
    private boolean isPlayEnd = false;


    /**
     * When true, onViewCreated leaves wb_url and courseId as they are instead of reading the
     * arguments Bundle, so setAudioArguments must have supplied them.
     */
    public boolean refreshData = false;

    /**
     * Whole playlist. index points into its data list, and parseData or setAudioPlayBean replace
     * it.
     */
    private AudioPlayBean playBean = new AudioPlayBean();

    /**
     * Current item. Its prepared and play-end flags make changedState send the one-off prepare and
     * end calls to the page once per track.
     */
    private AudioPlayBean.DataBean dataBean = new AudioPlayBean.DataBean();
    /**
     * Track details that updataPlayer serializes to the page: index as text, title, image and
     * media URL. resetDataBean refreshes it, and audioPlayerSwitchKit replaces it with parsed page
     * data.
     */
    private AudioSwitchBean audioSwitchBean = new AudioSwitchBean();


    /**
     * 当前播放音频地址
     */
    private String resourceURL;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AudioPlayerFragment getInstance() {
        if (fragment == null) {
            fragment = new AudioPlayerFragment();
        }
        return fragment;
    }

    /**
     * Takes a playlist from native code and selects the item at bean.getIndex(). It clears that
     * item's flags and isPlayEnd so the next Prepared and Completed callbacks reach the page. It
     * then mirrors the item into audioSwitchBean and rebuilds the learning-record section. A null
     * bean leaves all state unchanged.
     */
    public void setAudioPlayBean(AudioPlayBean bean) {

        if (bean != null) {

            this.playBean = bean;

            index = bean.getIndex();

            dataBean = bean.getData().get(bean.getIndex());

            dataBean.setPrepared(false);

            dataBean.setPlayEnd(false);

            isPlayEnd = false;

            resetDataBean(bean.getIndex(), bean.getData().get(bean.getIndex()));

            // The section takes courseId as it is now, so the arguments or setAudioArguments must
            // come first; otherwise the course id is stored as "".
            setShouldPlayingSection(bean.getData().get(bean.getIndex()));
        }
    }

    /**
     * Copies the item's title, image and media URL into audioSwitchBean. The index is stored as
     * text, for example 3 becomes "3", and audioPlayerSwitchKit parses it back with
     * Integer.parseInt.
     */
    private void resetDataBean(int index, AudioPlayBean.DataBean dataBean) {

        audioSwitchBean.setIndex(String.valueOf(index));

        audioSwitchBean.setTitle(dataBean.getTitle());

        audioSwitchBean.setImageURL(dataBean.getImageURL());

        audioSwitchBean.setResourceURL(dataBean.getResourceURL());

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        mContext = getActivity();

        // Registers this fragment with the Tools singleton as the receiver of playback callbacks,
        // which arrive through changedState.
        Tools.getInstance().setMusicCallFragmentListener(this);
    }

    @Override
    public int getContentLayout() {
        return R.layout.mo_video_test_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // On a normal first display, the page URL comes from "Play_info" and the course id from
        // "courseId". The cookie for that URL is set here, before initWebView loads it.
        if (!refreshData) {

            Bundle arguments = this.getArguments();

            wb_url = arguments.getString("Play_info");

            CookieUtil.setCookie(getActivity(), wb_url);

            courseId = arguments.getString("courseId");
        }

        initView(view);

        initWebView();

        // Sends controller code 20003 with an empty Bundle once the view is built. onHiddenChanged
        // sends the same code whenever the fragment is shown again.
        Tools.getInstance().listener.onController(20003, new Bundle());

    }

    /**
     * Does the same argument handling as onViewCreated. When refreshData is true, this is the only
     * place wb_url and courseId get their values.
     */
    public void setAudioArguments(Bundle bundle) {

        wb_url = bundle.getString("Play_info");

        CookieUtil.setCookie(getActivity(), wb_url);

        courseId = bundle.getString("courseId");

    }


    private String wb_url;
    /**
     * 网页加载遮罩动画
     */
    private ShimmerLayout mShimmer_layout;


    /**
     * Binds the WebView and the two shimmer views from the layout, and turns off the right-swipe
     * back gesture on the WebView.
     */
    private void initView(View view) {

        mWebView = (SwipeWebView) view.findViewById(R.id.webview);

        mShimmer_layout = (ShimmerLayout) view.findViewById(R.id.shimmer_layout);

        include_shimmer = (LinearLayout) view.findViewById(R.id.inc_shimmer);

        mWebView.isRightSlideBack(false);
    }

    /**
     * 初始化 WebView
     */
    private void initWebView() {

        // Installs the clients, the two JavaScript bridges and the settings before any load
        // starts, so callbacks from the first page are not missed.
        mWebView.setWebChromeClient(new WebChromeClient());

        // On page start, the error flag is cleared. On finish, duration, play state and track
        // details are pushed to the page. On a main-frame error, the error view is shown.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);

                // Cleared at every start, so hideAllView at finish removes an older error view
                // unless a new error is reported during this load.
                mIsErrorPage = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);

                // 页面加载完成后同步播放状态
                mTotalTime = AudioPlayService.getPlayDuration();

                // The duration is read from the service here instead of waiting for the next
                // Prepared callback. A reload, such as the one in onHiddenChanged, would otherwise
                // leave the new page without it.
                mWebView.loadUrl("javascript:audioPlayerTotalTimeKit(" + mTotalTime + ")");

                // audioLoadingCompletedKit fires only when the finished URL differs from the last
                // one seen. mUrl starts null, so the first load always fires it, and reloads of
                // the same URL skip it.
                if (!TextUtils.equals(mUrl, url)) {

                    mWebView.loadUrl("javascript:audioLoadingCompletedKit()");

                    mUrl = url;
                }

                // Button state is sent as 1 when the service reports playing and 0 otherwise.
                if (AudioPlayService.getPlayStatus()) {

                    mWebView.loadUrl("javascript:audioPlayerBtnStatusKit(" + 1 + ")");

                } else {

                    mWebView.loadUrl("javascript:audioPlayerBtnStatusKit(" + 0 + ")");
                }

                // The shimmer is hidden first. Then updataPlayer sends the current track details
                // to the page that has just finished loading.
                hideAllView();

                updataPlayer();

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                super.onReceivedError(view, errorCode, description, failingUrl);

                showErrorPage();
            }

            // API 23+ overload. Only main-frame failures are passed to the older overload, so a
            // failing image or script does not replace the page with the error view.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {

                if (req.isForMainFrame()) {

                    onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                }
            }
        });


        WebSettings webSettings = mWebView.getSettings();
        //支持Js
        webSettings.setJavaScriptEnabled(true);

        // The page reaches playback calls through the object named "local" and styling calls
        // through "webConfig". Both must be added before loadUrl, which runs further down.
        mWebView.addJavascriptInterface(new JsBridge(), "local");
        mWebView.addJavascriptInterface(new JsBridge1(), "webConfig");
        //允许JS打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //提高渲染的优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //是否可访问Content Provider的资源，默认值 true
        webSettings.setAllowContentAccess(true);
        //是否可访问本地文件，默认值 true
        webSettings.setAllowFileAccess(false);
        //启用数据库
        webSettings.setDatabaseEnabled(true);
        //开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        // Together with LOAD_NO_CACHE below, this makes every load fetch the page from the
        // network.
        webSettings.setAppCacheEnabled(false);
        //是否保存密码
        webSettings.setSavePassword(false);
        //保存表单数据
        webSettings.setSaveFormData(false);
        // 设置支持viewport 主要是支持HTML的head标签里的meta标签的content属性
        webSettings.setUseWideViewPort(true);
        // 缩放至屏幕大小
        webSettings.setLoadWithOverviewMode(true);
        // 设置排版 单列显示
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 自定义user agent
        String userAgent = webSettings.getUserAgentString();

        // Keeps the default agent string and appends a fixed app marker followed by the device
        // model in square brackets.
        webSettings.setUserAgentString(userAgent + " jalnorioAppAndroid [" + AppUtils.getSystemModel() + "]");

        // Loads the page only after clients, bridges and settings are all in place.
        mWebView.loadUrl(wb_url);

    }

    /**
     * Learning record for the current track. Seek calls move its start time, and addPreviousRecord
     * fills in the end time and total time before saving it.
     */
    private MCSectionModel mShouldPlaySection;
    /**
     * 当前播放位置
     ***/
    private long mCurrentPosition;
    private String courseId;
    /**
     * 音频总时长
     */
    private long mTotalTime;

    /**
     * Builds a fresh section from the item, with a null or empty course id or item id stored as
     * "". A null item keeps the previous section and returns it, which may still be null.
     */
    public MCSectionModel setShouldPlayingSection(AudioPlayBean.DataBean dataBean) {

        MCSectionModel section = new MCSectionModel();

        if (dataBean != null) {

            section.setCourseId(TextUtils.isEmpty(courseId) ? "" : courseId);

            section.setId(TextUtils.isEmpty(dataBean.getItemID()) ? "" : dataBean.getItemID());

            section.setMediaUrl(dataBean.getResourceURL());

            section.setName(dataBean.getTitle());

            this.mShouldPlaySection = section;
        }

        return this.mShouldPlaySection;
    }

    /**
     * Last URL that finished loading; onPageFinished compares against it.
     */
    private String mUrl;

    /**
     * @param tag：Completed-播放结束；Prepared-播放准备就绪；UpdateSeekbar-进度更新
     * @param bundle：结构根据tag不同而不同：
     * Completed-index - 当前歌曲在播放列表中的index
     * Prepared-duration - 当前歌曲的总时长
     * @see MusicCallbackToView#changedState(MusicPlayState, Bundle)
     * @see MusicCallbackToView.MusicPlayState#Completed
     * @see MusicCallbackToView.MusicPlayState#Prepared
     */
    @Override
    public void changedState(MusicPlayState tag, Bundle bundle) {

        // Called by the playback side. Only the UpdateSeekbar branch posts its page call to the UI
        // handler; Completed and Prepared call loadUrl on the calling thread.
        switch (tag) {

            // 播放结束
            case Completed:

                // Index of the finished track as text. It is passed into the script call unquoted,
                // so "2" becomes audioPlayerEndKit(2).
                String ret = bundle.getString("index");

                // Both flags must be false. dataBean's flag is reset when a track is loaded or
                // switched, while isPlayEnd is reset at once by previousPlay but only 2000 ms
                // after nextPlay. Repeated Completed reports for one track are therefore sent to
                // the page only once.
                if (!dataBean.isPlayEnd() && !isPlayEnd) {

                    dataBean.setPlayEnd(true);

                    isPlayEnd = true;

                    mWebView.loadUrl("javascript:audioPlayerEndKit(" + ret + ")");

                    // Saves the record when a track ends, using the last progress value from
                    // UpdateSeekbar as its end time.
                    addPreviousRecord();

                }
                break;
            // 播放准备
            case Prepared:

                // Bundle.getLong gives 0 when "duration" is missing, so the page would then
                // receive 0.
                Long totalTime = bundle.getLong("duration");

                mTotalTime = totalTime;

                mWebView.loadUrl("javascript:audioPlayerTotalTimeKit(" + totalTime + ")");

                // The total time is sent on every Prepared. audioPlayerPrepareKit is sent only the
                // first time per track, until a load or switch clears the prepared flag.
                if (!dataBean.isPrepared()) {

                    mWebView.loadUrl("javascript:audioPlayerPrepareKit(" + totalTime + ")");

                    dataBean.setPrepared(true);
                }

                break;
            // 进度更新
            case UpdateSeekbar:

                final String currentStatus = bundle.getString("status");

                final Long currentPosition = bundle.getLong("currentPosition");

                // Kept for the record's end time and for the start-time arithmetic in fast-forward
                // and rewind.
                mCurrentPosition = currentPosition;

                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {

                        if (mWebView != null) {

                            if (TextUtils.equals(currentStatus, "playing")) {

                            }
                            // The position is passed as a quoted string, for example 15000 becomes
                            // audioPlayerCurrentProgressKit('15000').
                            mWebView.loadUrl("javascript:audioPlayerCurrentProgressKit('" + String.valueOf(currentPosition) + "')");
                        }
                    }
                });

                break;
        }
    }


    /**
     * 播放音乐
     */
    private void startPlay() {

        // Sends Playing with the current item and index to the service listener. It mirrors the
        // same state to the view callback only when one is registered.
        Bundle bundle = new Bundle();

        bundle.putSerializable("INFO", dataBean);

        bundle.putInt("index", index);

        Tools.getInstance().musicListener.changedState(OnMusicListener.MusicPlayState.Playing, bundle);

        if (Tools.getInstance().musicCallbackToView != null) {

            Tools.getInstance().musicCallbackToView.changedState(MusicCallbackToView.MusicPlayState.Playing, bundle);
        }
    }


    /**
     * 下一首播放
     */
    private void nextPlay() {

        // Advances only when the current item is not the last one. With 5 items, index 3 moves to
        // 4, while index 4 stays at 4 and nothing is sent.
        if (playBean != null && playBean.getData() != null && index < playBean.getData().size() - 1) {

            index++;

            resourceURL = playBean.getData().get(index).getResourceURL();

            dataBean = playBean.getData().get(index);

            dataBean.setPrepared(false);

            resetDataBean(index, dataBean);

            Bundle bundle = new Bundle();

            bundle.putSerializable("INFO", dataBean);

            bundle.putInt("index", index);

            Tools.getInstance().musicListener.changedState(OnMusicListener.MusicPlayState.Next, bundle);

            if (Tools.getInstance().musicCallbackToView != null) {

                Tools.getInstance().musicCallbackToView.changedState(MusicCallbackToView.MusicPlayState.Playing, bundle);

            }
        }

        // Reuses the existing section instead of building a new one. The start time is reset to 0
        // and the id and media URL are taken from the current item.
        if (mShouldPlaySection != null) {

            this.mShouldPlaySection.setStartTime(0);

            this.mShouldPlaySection.setId(dataBean.getItemID());

            this.mShouldPlaySection.setMediaUrl(dataBean.getResourceURL());
        }

        // isPlayEnd is cleared only after 2000 ms, so Completed reports arriving in that window
        // are ignored.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                isPlayEnd = false;

            }
        }, 2000);
    }

    /**
     * 播放上一首音频
     */
    private void previousPlay() {

        // The index stops at 0, so calling this at the first item reloads that same item. Unlike
        // nextPlay, isPlayEnd is cleared at once and the notifications are always sent.
        if (index != 0) {

            index--;
        }

        if (playBean != null) {

            resourceURL = playBean.getData().get(index).getResourceURL();

            dataBean = playBean.getData().get(index);

            dataBean.setPrepared(false);

            isPlayEnd = false;

            resetDataBean(index, dataBean);
        }

        if (mShouldPlaySection != null) {

            this.mShouldPlaySection.setStartTime(0);

            this.mShouldPlaySection.setId(dataBean.getItemID());

            this.mShouldPlaySection.setMediaUrl(dataBean.getResourceURL());
        }

        Bundle bundle = new Bundle();

        bundle.putSerializable("INFO", dataBean);

        bundle.putInt("index", index);

        Tools.getInstance().musicListener.changedState(OnMusicListener.MusicPlayState.Previous, bundle);

        if (Tools.getInstance().musicCallbackToView != null) {

            Tools.getInstance().musicCallbackToView.changedState(MusicCallbackToView.MusicPlayState.Playing, bundle);
        }
    }

    /**
     * 准备播放
     */
    private void praprePlay() {
        // Sends Preparing with the current item and index. audioPlayerListKit calls it right after
        // parseData has selected the item.
        Bundle mbundle = new Bundle();
        mbundle.putSerializable("INFO", dataBean);
        mbundle.putInt("index", index);
        Tools.getInstance().musicListener.changedState(OnMusicListener.MusicPlayState.Preparing, mbundle);

    }

    /**
     * 改变播放速度
     */
    private void changePlaySpeed(String msg) {

        // The speed text from the page is passed on without parsing, under the key "speed".
        Bundle bundle = new Bundle();

        bundle.putString("speed", msg);

        Tools.getInstance().musicListener.changedState(OnMusicListener.MusicPlayState.Speed, bundle);
    }


    /**
     * Parses a JSON playlist and selects the item at its index. It clears that item's flags,
     * rebuilds the section and mirrors the item into audioSwitchBean. An empty message leaves all
     * state unchanged. A null parse result still replaces playBean, but index and dataBean keep
     * the old item.
     */
    private void parseData(String msg) {

        if (!TextUtils.isEmpty(msg)) {

            playBean = DataFactory.getInstanceByJson(AudioPlayBean.class, msg);

            if (playBean != null) {

                index = playBean.getIndex();

                dataBean = playBean.getData().get(index);

                resourceURL = playBean.getData().get(index).getResourceURL();

                setShouldPlayingSection(playBean.getData().get(index));

                dataBean.setPrepared(false);

                dataBean.setPlayEnd(false);

                isPlayEnd = false;

                resetDataBean(index, dataBean);
            }
        }
    }


    /**
     * Stamps the section with the last reported position as its end time and the last known
     * duration as its total, then stores it. For example, position 42000 with duration 180000
     * gives end 42000 and total 180000. It does nothing while no section exists.
     */
    public void addPreviousRecord() {

        if (mShouldPlaySection != null) {
            // 记录保存当前课程信息
            this.mShouldPlaySection.setEndTime(mCurrentPosition);

            this.mShouldPlaySection.setTotalTime(mTotalTime);

            LearnRecordManager.addLearnRecord(mContext, mShouldPlaySection);
        }
    }

    /**
     * Writes the switch data into the existing dataBean object instead of creating a new item. It
     * clears both flags so the next Prepared and Completed reach the page. A null bean returns
     * dataBean untouched.
     */
    private AudioPlayBean.DataBean setPlayBean(AudioSwitchBean bean) {

        if (bean != null) {

            dataBean.setResourceURL(bean.getResourceURL());

            dataBean.setTitle(bean.getTitle());

            dataBean.setImageURL(bean.getImageURL());

            dataBean.setItemID(bean.getItemID());

            dataBean.setPlayEnd(false);

            dataBean.setPrepared(false);

        }

        return dataBean;
    }

    /**
     * Sends title, media URL and index from audioSwitchBean as one JSON string. imageURL is always
     * sent as "".
     */
    private void updataPlayer() {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("title", audioSwitchBean.getTitle());
            jsonObject.put("imageURL", "");
            jsonObject.put("resourceURL", audioSwitchBean.getResourceURL());
            jsonObject.put("index", audioSwitchBean.getIndex());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (mWebView != null) {

            // 以转义后的字符串字面量传入，避免标题中的引号破坏脚本
            mWebView.loadUrl("javascript:audioPlayerDetailUpdateKit(" + JSONObject.quote(jsonObject.toString()) + ")");

        }

    }

    /**
     * Each hide or show reloads wb_url with its cookie and notifies the back-key handler. Hiding
     * sets both static hidden flags and sends code 20002; showing clears them and sends 20003.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // 更新当前页面url
        if (mWebView != null) {

            CookieUtil.setCookie(getActivity(), wb_url);

            mWebView.loadUrl(this.wb_url);

        }

        // 通知返回键处理
        if (BaseTools.getInstance().keyBackEventHandler != null) {

            BaseTools.getInstance().keyBackEventHandler.setOnKeyDown();
        }


        if (hidden) {

            BaseConstants.audioFragmentIsHidden = true;

            VideoConfig.audioFragmentIsHidden = true;

            Tools.getInstance().listener.onController(20002, new Bundle());


        } else {

            if (mWebView != null) {

                // The known duration is pushed at once on show. onPageFinished pushes it again
                // after the reload started above.
                mWebView.loadUrl("javascript:audioPlayerTotalTimeKit(" + mTotalTime + ")");
            }

            BaseConstants.audioFragmentIsHidden = false;

            VideoConfig.audioFragmentIsHidden = false;

            Tools.getInstance().listener.onController(20003, new Bundle());

        }
    }

    /**
     * 播放音频的js交互回掉接口
     */
    public class JsBridge {

        /**
         * 开始播放
         */
        @JavascriptInterface
        public void audioPlayerStartKit() {
            // Starts the current item. Bridge methods run on the WebView's own background thread,
            // not the UI thread.
            startPlay();
        }

        /**
         * 暂停播放
         */
        @JavascriptInterface
        public void audioPlayerPauseKit() {
            Tools.getInstance().musicListener.changedState(OnMusicListener.MusicPlayState.Paused, new Bundle());
        }

        /**
         * 播放上一首
         */
        @JavascriptInterface
        public void audioPlayerLastKit() {
            // The record is saved before the index moves, so it belongs to the track being left.
            // audioPlayerNextKit below keeps the same order.
            addPreviousRecord();
            previousPlay();
        }


        /**
         * 播放下一首
         */
        @JavascriptInterface
        public void audioPlayerNextKit() {
            addPreviousRecord();
            nextPlay();
        }

        /**
         * 切换音频
         */
        @JavascriptInterface
        public void audioPlayerSwitchKit(String msg) {

            // An empty message skips parsing and reuses the previous audioSwitchBean for the index
            // sent below. A parsed index such as "2" becomes 2.
            if (!TextUtils.isEmpty(msg)) {

                audioSwitchBean = DataFactory.getInstanceByJson(AudioSwitchBean.class, msg);

                dataBean.setTitle(audioSwitchBean.getTitle());

                dataBean.setResourceURL(audioSwitchBean.getResourceURL());

                index = Integer.parseInt(audioSwitchBean.getIndex());

                dataBean = setPlayBean(audioSwitchBean);
            }

            Bundle bundle = new Bundle();

            bundle.putSerializable("INFO", dataBean);

            bundle.putInt("index", Integer.parseInt(audioSwitchBean.getIndex()));

            Tools.getInstance().musicListener.changedState(OnMusicListener.MusicPlayState.Preparing, bundle);

            // updataPlayer calls loadUrl, so it is posted to the UI handler instead of running on
            // the bridge thread.
            ThreadManager.postTaskToUIHandler(new Runnable() {
                @Override
                public void run() {

                    updataPlayer();
                }
            });
        }

        /**
         * 快进 时间
         */
        @JavascriptInterface
        public void audioPlayerFastKit(String msg) {

            dataBean.setPlayEnd(false);

            addPreviousRecord();

            // The new start is the last position plus the offset from the page, for example 30000
            // + 15000 = 45000, in the units the service reports.
            mShouldPlaySection.setStartTime(mCurrentPosition + Long.parseLong(msg));

            Bundle bundle = new Bundle();

            bundle.putString("time", msg);

            Tools.getInstance().musicListener.changedState(OnMusicListener.MusicPlayState.Forward, bundle);

        }

        /**
         * 快退　时间
         */
        @JavascriptInterface
        public void audioPlayerRecedeKit(String msg) {
            dataBean.setPlayEnd(false);
            addPreviousRecord();

            // Rewind stops at 0. Position 30000 with offset 15000 starts at 15000, while position
            // 10000 with offset 15000 starts at 0.
            if (mCurrentPosition > Long.parseLong(msg)) {

                mShouldPlaySection.setStartTime(mCurrentPosition - Long.parseLong(msg));
            } else {

                mShouldPlaySection.setStartTime(0);
            }

            Bundle bundle = new Bundle();

            bundle.putString("time", msg);

            Tools.getInstance().musicListener.changedState(OnMusicListener.MusicPlayState.Rewind, bundle);


        }

        /**
         * 倍速开关
         */
        @JavascriptInterface
        public void audioPlayerDoubleSpeedKit(String msg) {

            changePlaySpeed(msg);
        }

        /**
         * 拖动进度条
         */
        @JavascriptInterface
        public void audioPlayerDragSliderKit(String msg) {

            dataBean.setPlayEnd(false);

            addPreviousRecord();

            // The message is a fraction of the whole track. For example, "0.25" with a total of
            // 200000 gives a start of 50000. The raw string goes to the service under "progress".
            mShouldPlaySection.setStartTime((long) (Float.parseFloat(msg) * mTotalTime));

            // 操作进度条
            Bundle bundle = new Bundle();

            bundle.putString("progress", msg);

            Tools.getInstance().musicListener.changedState(OnMusicListener.MusicPlayState.Seekbar, bundle);
        }

        /**
         * 循环开关
         */
        @JavascriptInterface
        public void audioPlayerLoopKit(String msg) {
        }

        /**
         * 加载音频列表
         */
        @JavascriptInterface
        public void audioPlayerListKit(String msg) {

            // Loads the playlist first, then sends Preparing with the item it selected.
            parseData(msg);

            praprePlay();
        }

        /**
         * 最小化音频播放器
         */
        @JavascriptInterface
        public void audioPlayerMinimizeKit(String msg) {

            Bundle bundle = new Bundle();
            // Hands the current item and the page's raw config string to the controller with code
            // 20002.
            bundle.putSerializable("play_info", dataBean);
            bundle.putString("play_config", msg);
            Tools.getInstance().listener.onController(20002, bundle);

        }

        /**
         * 还原音频播放器
         */
        @JavascriptInterface
        public void audioPlayerMaximizeKit() {

            Tools.getInstance().listener.onController(20003, new Bundle());
        }

        /**
         * 销毁播放器
         */
        @JavascriptInterface
        public void audioPlayerDestroyKit(String msg) {

            // "0" sends code 20004; any other value, including null, sends 20003.
            if (TextUtils.equals("0", msg)) {

                Tools.getInstance().listener.onController(20004, new Bundle());

            } else {

                Tools.getInstance().listener.onController(20003, new Bundle());

            }

        }

        /**
         * 打开原生网页页面
         */
        @JavascriptInterface
        public void openNativeWebPageKit(String msg) {

            Bundle bundle = new Bundle();

            bundle.putString("WEB_INFO", msg);

            // Opens DetailBrowserFragment with the page's raw message under "WEB_INFO", without
            // parsing it.
            ScreenManager.pushScreen(DetailBrowserFragment.class, bundle);
        }

        @JavascriptInterface
        public void downloadResources(final String msg) {

            // The raw message is the queue key: it is queued only if not already present, and the
            // result callback ignores its arguments. The status is then looked up by the parsed
            // resource URL and pushed to the page on the UI thread.
            if (!ResDownloadManager.getInstanceManager(getActivity()).isInDownloadQueue(msg)) {

                final ResDownloadService resDownloadService = new ResDownloadService();

                resDownloadService.addCheckToDownloadQueue(msg, new MCAnalyzeBackBlock() {

                    @Override
                    public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
                    }
                }, getActivity());
            }

            ResDownloadBean downloadBean = DataFactory.getInstanceByJson(ResDownloadBean.class, msg);

            if (downloadBean != null) {

                final String downloadStuta = ResDownloadManager.getInstanceManager(getActivity()).getDownloadStuta(downloadBean.getResourceURL());

                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {

                        mWebView.loadUrl("javascript:updatedDownloadStatuClick('" + downloadStuta + "')");
                    }
                });

            }

        }

        /**
         * 返回上一个界面
         */
        @JavascriptInterface
        public void goBackClick() {

            // Screen navigation is posted to the UI handler because this method runs on the bridge
            // thread.
            ThreadManager.postTaskToUIHandler(new Runnable() {

                @Override
                public void run() {

                    ScreenManager.pullScreen();
                }
            });

        }


        /**
         * 调用APICloud
         */
        @JavascriptInterface
        public void invokeAPICloud(String msg) {

            Bundle bundle = new Bundle();

            bundle.putString("param", msg);

            // The message is forwarded unchanged under "param" with controller code 20008.
            Tools.getInstance().listener.onController(20008, bundle);
        }

    }

    /**
     * Exposed to the page as "webConfig". It holds only the page styling call.
     */
    public class JsBridge1 {

        /**
         * 自定义网页样式
         */
        @JavascriptInterface
        public void webCustomMadeKit(String msg) {

            // The message is parsed on every call, but the status bar is changed only while
            // isFirst is true.
            infoBean = DataFactory.getInstanceByJson(NativeWebPageBean.class, msg);

            ThreadManager.postTaskToUIHandler(new Runnable() {

                @Override
                public void run() {
                    // 自定义界面UI
                    if (isFirst) {
                        // 根据网页状态栏样式设置状态栏字体颜色
                        if (infoBean.isWebStatusStyle()) {

                            // A true isWebStatusStyle passes false to setStatusBarMode; otherwise
                            // true is passed.
                            StatusBarFontHelper.setStatusBarMode(getActivity(), false);

                        } else {

                            StatusBarFontHelper.setStatusBarMode(getActivity(), true);

                        }

                        isFirst = false;
                    }

                }
            });
        }
    }


    /**
     * Never set back to true in this class, so the status bar mode is applied once per instance.
     */
    boolean isFirst = true;

    private NativeWebPageBean infoBean;

    /**
     * If the fragment is not already marked hidden, it sends 20002 and marks it hidden. It then
     * reads the name of the top back-stack entry; when ThreeVideoIsShow is set and that entry is
     * MediaAndWebFragment, it broadcasts "module_method_broadcast" with MODULE_METHOD
     * "showPlayerKit".
     */
    @Override
    public void onDestroyView() {

        super.onDestroyView();

        if (!BaseConstants.audioFragmentIsHidden) {

            Tools.getInstance().listener.onController(20002, new Bundle());

            BaseConstants.audioFragmentIsHidden = true;
        }

        String fragmentName = BaseConstants.fragmentManager.getBackStackEntryAt(BaseConstants.fragmentManager.getBackStackEntryCount() - 1).getName();

        if (BaseConstants.ThreeVideoIsShow) {

            if (TextUtils.equals("com.jalnorio.wtyvideoplayerkit.fragment.MediaAndWebFragment", fragmentName)) {

                Intent intent = new Intent();

                intent.putExtra("MODULE_METHOD", "showPlayerKit");

                intent.setAction("module_method_broadcast");

                mContext.sendBroadcast(intent);
            }
        }

    }

    @Override
    public void onDestroy() {

        // Order matters: playback stops first, then the WebView is destroyed, then the record is
        // saved and committed. The commit uses the section's course id, so it needs the section
        // built earlier.
        Tools.getInstance().musicListener.changedState(OnMusicListener.MusicPlayState.Stop, new Bundle());

        if (mWebView != null) {

            mWebView.destroy();
        }
        // 保存当前学习记录
        addPreviousRecord();

        if (mShouldPlaySection != null) {

            // 记录离开时课程信息
            LearnRecordUtils.getInstance(mContext).commitLearnRecords(VideoConfig.loginId, mShouldPlaySection.getCourseId());

        }
        super.onDestroy();

        LogUtil.w(TAG, "onDestroy");
    }

    /**
     * 是否有错误页的标志位
     */
    boolean mIsErrorPage;

    /**
     * Inflated once by showNotnet or showError. Both return early once it exists, so the first
     * layout chosen is reused for every later error.
     */
    private View mErrorView;

    /**
     * Hides both shimmer views. The error view is removed only if no error was reported since the
     * current load started.
     */
    public void hideAllView() {

        mShimmer_layout.setVisibility(View.GONE);

        include_shimmer.setVisibility(View.GONE);

        if (!mIsErrorPage) {

            hideErrorPage();
        }
    }

    /**
     * Shows both shimmer views, the outer one first.
     */
    public void showShimmerLayout() {

        include_shimmer.setVisibility(View.VISIBLE);

        mShimmer_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Expects the WebView's parent to be a LinearLayout with the WebView as its last child. It
     * keeps only that last child and inserts the error view at position 0, filling the parent.
     * haveNetWork runs first so mErrorView has been inflated. Removing earlier children first also
     * detaches a reused error view before it is added again.
     */
    protected void showErrorPage() {
        LinearLayout webParentView = (LinearLayout) mWebView.getParent();
        haveNetWork();
        if (webParentView != null) {
            while(webParentView.getChildCount() > 1) {
                webParentView.removeViewAt(0);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            webParentView.addView(mErrorView, 0, lp);
            mIsErrorPage = true;
        }

    }

    /**
     * Removes every child except the last one, the WebView, which takes out the error view added
     * by showErrorPage.
     */
    protected void hideErrorPage() {
        LinearLayout webParentView = (LinearLayout) mWebView.getParent();
        if (webParentView != null) {
            while(webParentView.getChildCount() > 1) {
                webParentView.removeViewAt(0);
            }

            mIsErrorPage = false;
        }
    }

    /**
     * Inflates the no-network layout once, and its retry button reloads the WebView. Setting a
     * null click listener on the root still marks it clickable, so taps on it are consumed.
     */
    public void showNotnet() {

        if (mErrorView == null) {

            mErrorView = View.inflate(getActivity(), R.layout.mo_wtybaselibkit_notnet_layout,null);

            TextView restartView = (TextView) mErrorView.findViewById(R.id.notnet_restart);

            restartView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    mWebView.reload();
                }
            });

            mErrorView.setOnClickListener(null);

        }
    }

    /**
     * Same as showNotnet but with the general error layout and its own retry button.
     */
    public void showError() {

        if (mErrorView == null) {

            mErrorView = View.inflate(getActivity(), R.layout.mo_wtybaselibkit_error_layout,null);

            TextView restartView = (TextView) mErrorView.findViewById(R.id.error_restart);

            restartView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    mWebView.reload();
                }
            });

            mErrorView.setOnClickListener(null);

        }
    }

    /**
     * Picks the no-network layout when MCNetwork reports no connection and the general error
     * layout otherwise. Only the first call inflates a view.
     */
    public void haveNetWork() {
        if (!MCNetwork.checkedNetwork(getActivity())) {
            showNotnet();
        } else {
            showError();
        }
    }
}

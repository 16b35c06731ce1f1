/*
 * Shows one web page inside a swipe-back fragment. The page's options arrive as JSON under the
 * "WEB_INFO" argument; they pick the URL and decide whether the WebView sits under a
 * pull-to-refresh layout or in a plain container. Page scripts call back into native code through
 * two bridges, "local" and "webConfig". These forward audio-player and navigation actions to the
 * listeners held by Tools, or restyle the status bar. On destroy the WebView is torn down and,
 * depending on the top back-stack entry, another player is shown again; back keys walk the WebView
 * history before the fragment closes.
 */
package com.jalnorio.wtyvideoplayerkit.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.fragment.SwipeBackFragment;
import com.jalnorio.webkit.baselib.i.FragmentKeyDown;
import com.jalnorio.webkit.baselib.i.IEventHandler;
import com.jalnorio.webkit.baselib.impl.EventHandlerImpll;
import com.jalnorio.webkit.baselib.manager.ScreenManager;
import com.jalnorio.webkit.baselib.manager.ThreadManager;
import com.jalnorio.webkit.baselib.manager.statusbar.StatusBarFontHelper;
import com.jalnorio.webkit.baselib.utils.AppUtils;
import com.jalnorio.webkit.baselib.utils.BaseTools;
import com.jalnorio.wtyvideoplayerkit.utils.DataFactory;
import com.jalnorio.webkit.baselib.widget.WebView4Scroll;
import com.jalnorio.wtyvideoplayerkit.R;
import com.jalnorio.wtyvideoplayerkit.audioplayer.AudioPlayBean;
import com.jalnorio.wtyvideoplayerkit.audioplayer.MusicCallbackToView;
import com.jalnorio.wtyvideoplayerkit.audioplayer.OnMusicListener;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.ResDownloadManager;
import com.jalnorio.wtyvideoplayerkit.fragment.model.AudioSwitchBean;
import com.jalnorio.wtyvideoplayerkit.fragment.model.NativeWebPageBean;
import com.jalnorio.wtyvideoplayerkit.utils.CookieUtil;
import com.jalnorio.wtyvideoplayerkit.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements FragmentKeyDown so key events reach handleKeyEvent, which spends WebView history
 * before leaving the fragment.
 */
public class DetailBrowserFragment extends SwipeBackFragment implements FragmentKeyDown {


    private WebView4Scroll webView;
    private IEventHandler mIEventHandler;
    /**
     * Stays empty when no page bean was parsed; onReceivedError compares failing URLs against this
     * value to spot a failure of the page itself.
     */
    private String Url = "";
    private LinearLayout linearLayout;
    /**
     * Options parsed from the arguments; the first webCustomMadeKit call replaces them with JSON
     * sent by the page itself.
     */
    private NativeWebPageBean infoBean;
    private SwipeRefreshLayout swipe;


    /**
     * Callers must put a JSON string under "WEB_INFO" in the bundle, because onViewCreated parses
     * that key.
     */
    public static DetailBrowserFragment getInstance(Bundle bundle) {
        DetailBrowserFragment fragment = new DetailBrowserFragment();
        if (null != fragment) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public int getContentLayout() {
        return R.layout.mo_wtyvideo_second_browser_fragment_layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bean is parsed before initView because initView branches on it to choose the layout.
        String info = getArguments().getString("WEB_INFO");
        infoBean = (NativeWebPageBean) DataFactory.getInstanceByJson(NativeWebPageBean.class, info);
        if (infoBean != null) {
            Url = infoBean.getWebURL();
            CookieUtil.setCookie(mContext, Url);
        }

        // initView must run first: it creates webView, which initWebView uses right away.
        initView();

        initWebView();
    }

    private void initView() {

        linearLayout = rootView.findViewById(R.id.status_bar);

        swipe = rootView.findViewById(R.id.swipe);

        if (infoBean != null) {
            // The flag is compared as a string, so only the exact value "true" gives
            // pull-to-refresh. Any other value shows the plain container llinearLayout1 and hides
            // and disables the swipe layout, so pulling down does nothing.
            if (infoBean.isIsSystemRefresh().equals("true")) {
                initSwipe();
            } else {
                LinearLayout linearLayout = rootView.findViewById(R.id.llinearLayout1);
                linearLayout.setVisibility(View.VISIBLE);
                swipe.setVisibility(View.GONE);
                swipe.setEnabled(false);
                webView = new WebView4Scroll(getActivity(), swipe);
                //滚动条风格
                webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                webView.setLayoutParams(layoutParams);
                linearLayout.addView(webView);
            }

            // Only the exact string "false" turns right-slide-back off; "true" or any other value
            // keeps the WebView's default.
            if (infoBean.isIsRightSlideBack().equals("false")) {
                webView.isRightSlideBack(false);
            }


        } else {
            // With no parsed bean the refreshable layout is the default.
            initSwipe();
        }


    }

    /**
     * Builds the WebView inside llinearLayout under the swipe layout and shows the spinner at
     * once. A pull reloads the page, and onPageFinished clears the spinner again.
     */
    private void initSwipe() {

        LinearLayout linearLayout = rootView.findViewById(R.id.llinearLayout);

        webView = new WebView4Scroll(getActivity(), swipe);
        //滚动条风格
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        linearLayout.addView(webView);

        swipe.setColorSchemeResources(R.color.colorRed,
                R.color.colorUnBus,
                R.color.colorUnRun,
                R.color.black);

        // Turned on through post so it runs from the UI queue; it stays visible until
        // onPageFinished of the first load turns it off.
        swipe.post(new Runnable() {
            @Override
            public void run() {
                swipe.setRefreshing(true);
            }
        });
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                webView.reload();
            }
        });
    }

    private void initWebView() {

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs for both layouts; in the plain-container case the spinner was never
                // started. After that the page is told it has finished loading through its
                // webLoadCompletedKit function.
                swipe.post(new Runnable() {

                    @Override
                    public void run() {
                        swipe.setRefreshing(false);
                    }
                });
                //js当页面加载完成时回调
                webView.loadUrl("javascript:webLoadCompletedKit()");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {


                // Returning true stops the WebView from navigating by itself. Empty URLs and URLs
                // that fail Tools.isValid are blocked this way. Valid ones are passed to loadUrl
                // on the same view, and false is returned.
                boolean isURIS = true;

                if (TextUtils.isEmpty(url)) {
                    isURIS = true;
                } else {
                    if (Tools.getInstance().isValid(url)) {
                        isURIS = false;
                        view.loadUrl(url);
                    } else {
                        isURIS = true;
                    }

                }

                return isURIS;


            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only a failure of the URL this fragment loaded counts. Errors from other pages
                // reached by navigation are ignored. If the bean says right-slide-back is "true"
                // and a global key-back handler is set, setOnKeyDown is called on it.
                if (TextUtils.equals(failingUrl, Url)) {
                    if (
                            infoBean.isIsRightSlideBack().equals("true") && BaseTools.getInstance().keyBackEventHandler != null) {
                        BaseTools.getInstance().keyBackEventHandler.setOnKeyDown();
                    }
                }
            }


            // On API 23 and newer WebView calls this overload. Only main-frame failures are passed
            // to the older overload, so a broken image or script request never triggers the back
            // handling.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError rerror) {

                if (request.isForMainFrame()) {
                    onReceivedError(view, rerror.getErrorCode(), rerror.getDescription().toString(), request.getUrl().toString());
                }
            }


        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                if (Build.VERSION.SDK_INT >= 21) {
                    request.grant(request.getResources());
                }
            }
        });


        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//允许使用js
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Scripts reach these objects as "local" and "webConfig". WebView calls
        // JavascriptInterface methods on a background thread, which is why their UI work is posted
        // through ThreadManager.postTaskToUIHandler.
        webView.addJavascriptInterface(new AndroidInterface(), "local");
        webView.addJavascriptInterface(new JsBridge1(), "webConfig");

        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(false);

        /**
         * 设置是否允许webview使用localstorage,默认false
         */
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        /**
         * 禁止保存表单,不保留表单及用户名密码
         */
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);

        /**设置使页面布局适应屏幕，显示视频是否横屏取决于界面是否可以缩小进而变为可视化界面
         *两个方法一起使用，自适应屏幕大小
         *能够与页面中的meta标签的viewport属性相关
         * */
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        String ua = webSettings.getUserAgentString();
        // Adds a marker and the device model in brackets to the default user agent, e.g. "<default
        // UA> jalnorioAppAndroid [model]".
        webSettings.setUserAgentString(ua + " jalnorioAppAndroid [" + AppUtils.getSystemModel() + "]");

        // Sets the cookie again right before the load, for the same URL already handled in
        // onViewCreated.
        CookieUtil.setCookie(mContext, Url);

        webView.loadUrl(Url);
    }

    /**
     * Makes webCustomMadeKit apply the page's settings once; later calls are ignored until a new
     * fragment instance is created.
     */
    boolean isFirst = true;

    public class JsBridge1 {


        @JavascriptInterface
        public void webCustomMadeKit(String string) {

            if (isFirst) {
                // From here on the page's own JSON governs later checks, such as the
                // right-slide-back test in onReceivedError.
                infoBean = (NativeWebPageBean) DataFactory.getInstanceByJson(NativeWebPageBean.class, string);

                if (infoBean.isIsSystemRefresh().equals("true")) {

                }

                // Status bar changes must happen on the UI thread. webStatusStyle true passes
                // false to setStatusBarMode, and any other value passes true.
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (infoBean.isWebStatusStyle()) {
                            StatusBarFontHelper.setStatusBarMode(BaseConstants.mainActivity, false);
                        } else {
                            StatusBarFontHelper.setStatusBarMode(BaseConstants.mainActivity, true);
                        }
                    }
                });

                isFirst = false;
            }
        }

    }

    /**
     * State of the current track, shared by audioPlayerSwitchKit, audioPlayerMinimizeKit and
     * updataPlayer. It lives across calls, so a switch with empty data reuses the last track.
     */
    AudioSwitchBean audioSwitchBean = new AudioSwitchBean();
    AudioPlayBean.DataBean dataBean = new AudioPlayBean.DataBean();

    public class AndroidInterface {


        @JavascriptInterface
        public void audioPlayerStartKit() {

            Bundle bundle = new Bundle();
            // The bundle is empty; the Playing state is the only thing passed on.
            Tools.getInstance().musicListener.changedState(OnMusicListener.MusicPlayState.Playing, bundle);
        }

        @JavascriptInterface
        public void audioPlayerPauseKit() {

            Bundle bundle = new Bundle();
            // Same pattern as the start call, but with the Paused state.
            Tools.getInstance().musicListener.changedState(OnMusicListener.MusicPlayState.Paused, bundle);
        }

        @JavascriptInterface
        public void openNativeWebPageKit(String msg) {

            Bundle bundle = new Bundle();
            bundle.putString("WEB_INFO", msg);
            // Passes the raw JSON under "WEB_INFO", the same key this fragment reads from its
            // arguments, so the listener gets a payload in the shape this fragment parses.
            Tools.getInstance().listener.onController(20001, bundle);
        }

        @JavascriptInterface
        public void downloadResources(String data) {

            boolean isDownload = ResDownloadManager.getInstanceManager(mContext).isDownloaded(data, "");

            if (isDownload) {

            }
        }

        @JavascriptInterface
        public void goBackClick() {


            // The bridge thread cannot touch the screen stack, so pullScreen is posted to the UI
            // thread.
            ThreadManager.postTaskToUIHandler(new Runnable() {
                @Override
                public void run() {
                    ScreenManager.pullScreen();
                }
            });

        }

        @JavascriptInterface
        public void audioPlayerSwitchKit(String data) {

            // With empty data the previous audioSwitchBean and dataBean stay in place and are sent
            // again.
            if (!TextUtils.isEmpty(data)) {

                audioSwitchBean = (AudioSwitchBean) DataFactory.getInstanceByJson(AudioSwitchBean.class, data);
                dataBean.setTitle(audioSwitchBean.getTitle());
                dataBean.setResourceURL(audioSwitchBean.getResourceURL());
            }

            Bundle bundle = new Bundle();

            bundle.putSerializable("INFO", dataBean);
            // The index arrives as a string and is parsed here, so "3" becomes 3; a value that is
            // not a number throws NumberFormatException before any listener is told.
            bundle.putInt("index", Integer.parseInt(audioSwitchBean.getIndex()));

            // The same bundle tells the player listener the track is Preparing and the view
            // callback that it is Playing; then updataPlayer pushes the track to the audio-player
            // page.
            Tools.getInstance().musicListener.changedState(OnMusicListener.MusicPlayState.Preparing, bundle);
            Tools.getInstance().musicCallbackToView.changedState(MusicCallbackToView.MusicPlayState.Playing, bundle);

            updataPlayer();

        }

        @JavascriptInterface
        public void audioPlayerMinimizeKit(String data) {

            Bundle bundle = new Bundle();
            // Sends the last track set by audioPlayerSwitchKit, or an empty DataBean if no switch
            // has happened yet; the data argument is not read.
            bundle.putSerializable("play_info", dataBean);
            Tools.getInstance().listener.onController(20002, bundle);
        }

        @JavascriptInterface
        public void audioPlayerMaximizeKit() {

            Tools.getInstance().listener.onController(20003, new Bundle());
        }

        @JavascriptInterface
        public void audioPlayerDestroyKit() {


            Tools.getInstance().listener.onController(20004, new Bundle());
        }


        @JavascriptInterface
        public void invokeAPICloud(String data) {
            Bundle bundle = new Bundle();
            bundle.putString("param", data);
            Tools.getInstance().listener.onController(20008, bundle);
        }


    }

    /**
     * Mirrors the current track to the page shown by AudioPlayerFragment. imageURL is always sent
     * empty. JSONObject.quote turns the serialized object into a JavaScript string literal, so the
     * page function gets a string such as "{\"title\":...}" rather than an object.
     */
    private void updataPlayer() {

        final JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("title", audioSwitchBean.getTitle());
            jsonObject.put("imageURL", "");
            jsonObject.put("resourceURL", audioSwitchBean.getResourceURL());
            jsonObject.put("index", audioSwitchBean.getIndex());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Does nothing when AudioPlayerFragment has no live WebView; otherwise loadUrl is posted
        // to the UI thread because this is called from the bridge thread.
        if (AudioPlayerFragment.mWebView != null) {
            ThreadManager.postTaskToUIHandler(new Runnable() {
                @Override
                public void run() {
                    AudioPlayerFragment.mWebView.loadUrl("javascript:audioPlayerDetailUpdateKit(" + JSONObject.quote(jsonObject.toString()) + ")");
                }
            });

        }

    }

    private void removeBox() {

        // Reads the name of the top back-stack entry, which must exist. With an empty back stack
        // the index is -1 and getBackStackEntryAt throws.
        String key = BaseConstants.fragmentManager.getBackStackEntryAt(BaseConstants.fragmentManager.getBackStackEntryCount() - 1).getName();

        // Entry names are compared with fully qualified class names, so only entries added under
        // exactly these names match.
        if (TextUtils.equals("com.jalnorio.wtyvideoplayerkit.fragment.AudioPlayerFragment", key)) {

            Tools.getInstance().listener.onController(20003, new Bundle());

        } else if (TextUtils.equals("com.jalnorio.wtyvideoplayerkit.fragment.MediaAndWebFragment", key)) {

            // The broadcast is sent only while the flag is set; it carries the method name
            // "showPlayerKit" under "MODULE_METHOD" with the action "module_method_broadcast".
            if (BaseConstants.ThreeVideoIsShow) {
                Intent intent = new Intent();
                intent.putExtra("MODULE_METHOD", "showPlayerKit");
                intent.setAction("module_method_broadcast");
                //发送广播
                mContext.sendBroadcast(intent);
            }
        }

    }


    @Override
    public void onDestroy() {

        // Child views are removed and the WebView destroyed before super.onDestroy, and removeBox
        // runs last.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
        removeBox();
    }


    /**
     * While the WebView has history, the key goes to an event handler created once per fragment
     * and bound to this WebView. Otherwise the fragment closes and the key is consumed. For
     * example, after A then B, back returns to A, and back on A closes the fragment.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (webView != null && webView.canGoBack()) {
            if (null == mIEventHandler) {
                mIEventHandler = EventHandlerImpll.getInstantce(webView);
            }
            return mIEventHandler.onKeyDown(keyCode, event);
        } else { // 无法后退时直接返回上一页
            onBackPressed();
            return true;
        }
    }

    @Override
    public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
        return handleKeyEvent(keyCode, event);
    }
}

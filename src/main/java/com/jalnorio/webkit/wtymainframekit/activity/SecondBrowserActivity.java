/*
 * Shows a single web page opened from another screen. The page comes from a JSON "WEB_INFO" extra,
 * parsed into a NativeWebPageBean that gives the URL and flags for pull-to-refresh, the system
 * toolbar and back handling. onCreate builds the views, shows a shimmer placeholder, opens a Sonic
 * session for the URL and then configures the WebView. That order matters because initWebView
 * hands the first load to the Sonic client only when a session was created, and otherwise calls
 * loadUrl itself. Page callbacks hide the placeholder and stop the refresh spinner, while load
 * errors show a no-network or error panel whose retry button reloads the same URL; onDestroy
 * releases the session and the WebView.
 */
package com.jalnorio.webkit.wtymainframekit.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.StrictMode;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorio.webkit.baselib.widget.WebView4Scroll;
import com.jalnorio.webkit.wtymainframekit.R;
import com.jalnorio.webkit.wtymainframekit.bean.NativeWebPageBean;
import com.jalnorio.webkit.wtymainframekit.config.ConstantConfig;
import com.jalnorio.webkit.wtymainframekit.i.AndroidInterface;
import com.jalnorio.webkit.wtymainframekit.sdk.sonic.SonicConfig;
import com.jalnorio.webkit.wtymainframekit.sdk.sonic.SonicEngine;
import com.jalnorio.webkit.wtymainframekit.sdk.sonic.SonicRuntimeImpl;
import com.jalnorio.webkit.wtymainframekit.sdk.sonic.SonicSession;
import com.jalnorio.webkit.wtymainframekit.sdk.sonic.SonicSessionClientImpll;
import com.jalnorio.webkit.wtymainframekit.sdk.sonic.SonicSessionConfig;
import com.jalnorio.wtyvideoplayerkit.utils.CookieUtil;
import com.jalnorio.wtyvideoplayerkit.utils.DataFactory;
import com.jalnorio.wtyvideoplayerkit.utils.LogUtil;
import com.jalnorio.webkit.wtymainframekit.utils.Tools;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.network.MCNetwork;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.network.MCNetworkDefine;
import com.jalnorio.webkit.wtymainframekit.widget.ShimmerLayout;

/**
 * 二级跳转页面
 */

public class SecondBrowserActivity extends BaseActivity {
    /**
     * Set only when createSession returns a session; while it is null, initWebView loads the URL
     * itself.
     */
    SonicSessionClientImpll sonicSessionClient = null;
    public SonicSession sonicSession;
    private AppCompatActivity mContext;
    private WebView webView;
    private ImageView mToolBar_back;
    private TextView mToolBar_title;
    private Toolbar mToolBar;
    private ImageView mToolBar_finish;
    private ImageView mToolBar_more;
    private RelativeLayout mRl_error;
    private RelativeLayout mRl_notnet;
    private TextView mNotnet_restart;
    private TextView mError_restart;
    /**
     * Null when WEB_INFO is missing or empty; in that case Url stays null and none of the page
     * flags are applied.
     */
    private NativeWebPageBean pageBean;
    private String Url;
    private SwipeRefreshLayout swipe;
    private View mToolBar_top;
    /**
     * When false, the next key press is swallowed and the flag resets to true; see onKeyDown.
     */
    private boolean isCanBack = true;
    private ShimmerLayout mShimmer_layout;
    private LinearLayout include_shimmer;

    @Override
    @SuppressLint("NewApi")
    public void onCreate() {

        mContext = this;
        // 允许在主线程访问网络
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        String web_info = getIntent().getStringExtra("WEB_INFO");
        if (!TextUtils.isEmpty(web_info)) {
            pageBean = (NativeWebPageBean) DataFactory.getInstanceByJson(NativeWebPageBean.class, web_info);
            Url = pageBean.getWebURL();
        }
        // initView must run first, because it creates webView and finds the shimmer views that the
        // next three calls use.
        initView();
        showShimmerLayout();
        // The session has to exist before initWebView, which reads sonicSessionClient to decide
        // how to start loading.
        initSonicSession();
        initWebView();
        // The page flags are strings compared against "true" or "false", so any other text keeps
        // the defaults: no pull-to-refresh, the top view left as laid out, and isCanBack true.
        if (pageBean != null) {
            if (pageBean.isIsSystemRefresh().equals("true")) {
                initSwipe();
            }
            if (pageBean.isIsSystemNavBar().equals("false")) {
                mToolBar.setVisibility(View.GONE);
            } else {
                mToolBar_top.setVisibility(View.VISIBLE);
            }
            // For example, isIsRightSlideBack "false" makes the first key press after opening do
            // nothing.
            isCanBack = pageBean.isIsRightSlideBack().equals("true");
        }
        CookieUtil.setCookie(this, Url);
    }

    @Override
    public int setRootLayoutId() {
        return R.layout.mo_wtymainframekit_common_activity_layout;
    }

    private void initView() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        mToolBar_back = (ImageView) findViewById(R.id.iv_back);
        mToolBar_finish = (ImageView) findViewById(R.id.iv_finish);
        mToolBar_title = (TextView) findViewById(R.id.toolbar_title);
        mToolBar_more = (ImageView) findViewById(R.id.iv_more);
        mToolBar_top = findViewById(R.id.top);
        // The theme color comes from ConstantConfig here, with the same "#RRGGBB" length check
        // that MainActivity uses.
        if (!TextUtils.isEmpty(ConstantConfig.THEMECOLOR_STRING) && ConstantConfig.THEMECOLOR_STRING.startsWith("#") && ConstantConfig.THEMECOLOR_STRING.length() == 7) {
            mToolBar.setBackgroundColor(Color.parseColor(ConstantConfig.THEMECOLOR_STRING));
        }
        mToolBar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mToolBar_finish.setVisibility(View.GONE);
        mToolBar_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.llinearLayout);
        // The WebView is created in code, given the SwipeRefreshLayout, and added to llinearLayout
        // at full width and height.
        webView = new WebView4Scroll(mContext, swipe);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        linearLayout.addView(webView);
        mRl_error = (RelativeLayout) findViewById(R.id.rl_error);
        mRl_notnet = (RelativeLayout) findViewById(R.id.rl_notnet);
        mNotnet_restart = (TextView) findViewById(R.id.notnet_restart);
        mError_restart = (TextView) findViewById(R.id.error_restart);
        mShimmer_layout = (ShimmerLayout) findViewById(R.id.shimmer_layout);
        include_shimmer = (LinearLayout) findViewById(R.id.inc_shimmer);

    }

    /**
     * The spinner is started from a posted runnable so it appears once the layout exists, and
     * onPageFinished turns it off. A pull reloads the original Url, not the page currently shown.
     */
    private void initSwipe() {
        swipe.setColorSchemeResources(R.color.colorRed,
                R.color.colorPrimaryDark,
                R.color.colorInActive,
                R.color.colorBarBg
        );
        swipe.post(new Runnable() {
            @Override
            public void run() {
                swipe.setRefreshing(true);
            }
        });
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                webView.loadUrl(Url);
            }
        });
    }


    /**
     * Reuses the shared engine when one exists and creates it otherwise; if createSession yields
     * null, the activity falls back to plain loading.
     */
    public void initSonicSession() {
        if (!SonicEngine.isGetInstanceAllowed()) {
            SonicEngine.createInstance(new SonicRuntimeImpl(mContext.getApplication()), new SonicConfig.Builder().build());
        }
        SonicSessionConfig.Builder sessionConfigBuilder = new SonicSessionConfig.Builder();
        sessionConfigBuilder.setSupportLocalServer(true);
        sonicSession = SonicEngine.getInstance().createSession(Url, sessionConfigBuilder.build());
        if (null != sonicSession) {
            sonicSession.bindClient(sonicSessionClient = new SonicSessionClientImpll());
        }
    }

    private void initWebView() {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.d("========WebView=========", "onPageStarted");
            }

            // Runs for every finished load, including retries from the error panels. It hides the
            // shimmer, stops the refresh spinner and, when a session exists, tells Sonic the page
            // is done.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.d("========WebView=========", "onPageFinished");
                mShimmer_layout.setVisibility(View.GONE);
                include_shimmer.setVisibility(View.GONE);
                swipe.post(new Runnable() {
                    @Override
                    public void run() {
                        swipe.setRefreshing(false);
                    }
                });

                if (null != sonicSession) {
                    sonicSession.getSessionClient().pageFinish(url);
                }
            }

            // The API 21+ variant forwards the URL string to the variant below, so both paths
            // share one rule.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return shouldInterceptRequest(view, request.getUrl().toString());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return (null != sonicSession) ? (WebResourceResponse) sonicSession.getSessionClient().requestResource(url) : null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.d("========WebView=========", "shouldOverrideUrlLoading");
				/*
				 * 有效的url在当前WebView中加载，其余的拦截
		 		 */
                boolean return_value = true;
                if (!TextUtils.isEmpty(url) && Tools.getInstance().isValid(url)) {
                    view.loadUrl(url);
                    return_value = false;
                }
                return return_value;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                haveNetWork();
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // SDK版本23及以上才会调用
                if (req.isForMainFrame())
                onReceivedError(view, rerr.getErrorCode()
                        , rerr.getDescription().toString()
                        , req.getUrl().toString());
            }

            @Override
            public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
                super.onUnhandledKeyEvent(view, event);

                LogUtil.d("========WebView=========", "onUnhandledKeyEvent");
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                LogUtil.d("========WebView=========", "shouldOverrideKeyEvent");
                return super.shouldOverrideKeyEvent(view, event);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                mToolBar_title.setText(title);
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);                //支持js
        // Page scripts reach AndroidInterface through a JavaScript object named "local".
        webView.addJavascriptInterface(new AndroidInterface(this), "local");

        webSettings.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
        webSettings.setAllowFileAccess(false);    // 是否可访问本地文件，默认值 true
        webSettings.setDatabaseEnabled(true);                                    // 开启 database storage API 功能
        webSettings.setDomStorageEnabled(true);                                   // 开启 DOM storage API 功能

        webSettings.setAppCacheEnabled(true);

        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        String userAgent = webSettings.getUserAgentString();
        // Appends " jalnorioAppAndroid" to the default user agent so that pages and servers can
        // recognise this client.
        webSettings.setUserAgentString(userAgent + " jalnorioAppAndroid");

        // With a session, the client is bound to this WebView and clientReady hands the first load
        // to it; without a session the URL is loaded directly here.
        if (null != sonicSessionClient && webView != null) {
            sonicSessionClient.bindWebView(webView);
            sonicSessionClient.clientReady();
        } else {
            webView.loadUrl(Url);
        }

    }

    /**
     * Clears both error panels and the shimmer placeholder; it runs before a retry and before a
     * new panel is chosen.
     */
    public void hideAllView() {
        mRl_error.setVisibility(View.GONE);
        mRl_notnet.setVisibility(View.GONE);
        mShimmer_layout.setVisibility(View.GONE);
        include_shimmer.setVisibility(View.GONE);
    }

    public void showShimmerLayout() {
        include_shimmer.setVisibility(View.VISIBLE);
        mShimmer_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Each call sets a new click listener; the retry hides every overlay and reloads the original
     * Url.
     */
    public void showNotnet() {

        mRl_notnet.setVisibility(View.VISIBLE);
        mNotnet_restart.setVisibility(View.VISIBLE);
        mNotnet_restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllView();
                webView.loadUrl(Url);
            }
        });
    }

    public void showError() {
        mRl_error.setVisibility(View.VISIBLE);
        mError_restart.setVisibility(View.VISIBLE);
        mError_restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllView();
                webView.loadUrl(Url);
            }
        });
    }

    /**
     * Example: with no connection MCNetwork reports MC_NETWORK_STATUS_NONE and the no-network
     * panel appears; any other status treats the failure as a page error.
     */
    public void haveNetWork() {
        hideAllView();
        MCNetworkDefine.MCNetworkStatus netStatus;
        netStatus = MCNetwork.currentNetwork(this); /* 获取网络状态 */
        if (netStatus == MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_NONE)
            showNotnet();
        else
            showError();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key. The assignment both resets the flag and yields true, so
        // only the first press after the flag is cleared is swallowed. For example, with
        // isIsRightSlideBack "false", the first back press does nothing and the second goes to
        // super.onKeyDown.
        if (!isCanBack) {
            return isCanBack = true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // The session is destroyed and nulled, so the null checks in the WebView callbacks skip it
        // afterwards; the WebView's child views are removed before it is destroyed.
        super.onDestroy();
        if (null != sonicSession) {
            sonicSession.destroy();
            sonicSession = null;
        }

        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }
}

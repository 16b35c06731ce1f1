/*
 * Shows a web page named by the URL and TITLE intent extras inside a swipe-refresh layout under a
 * toolbar, optionally through a Sonic session. onCreate must run initView, initSonicSession and
 * initWebView in that order. The first builds the WebView, and the second creates the session and
 * its client for getUrl(). The third wires clients and settings, then either hands the WebView to
 * the Sonic client or loads the URL itself. When loading reaches 100 percent, injected script
 * fills the page with the app name, version and package. A JavaScript alert containing 成功 closes
 * the activity, while any other alert shows a failure toast.
 */
package com.jalnorio.webkit.wtymainframekit.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.widget.WebView4Scroll;
import com.jalnorio.webkit.wtymainframekit.R;
import com.jalnorio.webkit.wtymainframekit.config.ConstantConfig;
import com.jalnorio.webkit.wtymainframekit.sdk.sonic.SonicConfig;
import com.jalnorio.webkit.wtymainframekit.sdk.sonic.SonicEngine;
import com.jalnorio.webkit.wtymainframekit.sdk.sonic.SonicRuntimeImpl;
import com.jalnorio.webkit.wtymainframekit.sdk.sonic.SonicSession;
import com.jalnorio.webkit.wtymainframekit.sdk.sonic.SonicSessionClientImpll;
import com.jalnorio.webkit.wtymainframekit.sdk.sonic.SonicSessionConfig;
import com.jalnorio.webkit.baselib.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class CommonWebActivity extends SwipebackBaseActivity {

    private Toolbar mToolBar;
    private ImageView mToolBar_back;
    private ImageView mToolBar_finish;
    private ImageView mToolBar_more;
    private TextView mToolBar_title;
    private WebView mWebView;


    private String suggestUri;
    private String title;
    private SwipeRefreshLayout swipe;
    public SonicSession sonicSession;

    @Override
    public void onCreate() {
        Intent intent = getIntent();
        suggestUri = intent.getStringExtra("URL");
        title = intent.getStringExtra("TITLE");
        initView();
        initSonicSession();
        initWebView();
    }

    private void initView() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        mToolBar_back = (ImageView) findViewById(R.id.iv_back);
        mToolBar_finish = (ImageView) findViewById(R.id.iv_finish);
        mToolBar_title = (TextView) findViewById(R.id.toolbar_title);
        mToolBar_more = (ImageView) findViewById(R.id.iv_more);

        // The theme colour is applied only in the seven-character #RRGGBB form, so "#1a2b3c" sets
        // the background while "#abc" or an eight-digit colour leaves the layout default.
        if (!TextUtils.isEmpty(ConstantConfig.THEMECOLOR_STRING) && ConstantConfig.THEMECOLOR_STRING.startsWith("#") && ConstantConfig.THEMECOLOR_STRING.length() == 7) {
            mToolBar.setBackgroundColor(Color.parseColor(ConstantConfig.THEMECOLOR_STRING));
        }

        mToolBar_title.setText(title);
        mToolBar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mToolBar_finish.setVisibility(View.GONE);
        mToolBar_more.setVisibility(View.GONE);
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.llinearLayout);
        // The WebView is built in code with the swipe layout passed in, then appended to
        // llinearLayout filling both dimensions; initWebView depends on it existing.
        mWebView = new WebView4Scroll(this, swipe);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(params);
        linearLayout.addView(mWebView);
    }

    /**
     * Stays null when createSession returns null, which makes initWebView fall back to loading the
     * URL directly.
     */
    SonicSessionClientImpll sonicSessionClient = null;

    public void initSonicSession() {
        // The engine is created only while getInstance is not allowed yet, so later activities
        // reuse the one already built with the application context.
        if (!SonicEngine.isGetInstanceAllowed()) {
            SonicEngine.createInstance(new SonicRuntimeImpl(getApplication()), new SonicConfig.Builder().build());
        }

        SonicSessionConfig.Builder sessionConfigBuilder = new SonicSessionConfig.Builder();
        sessionConfigBuilder.setSupportLocalServer(true);

        //create sonic session and run sonic flow
        sonicSession = SonicEngine.getInstance().createSession(getUrl(), sessionConfigBuilder.build());
        if (null != sonicSession) {
            sonicSessionClient = new SonicSessionClientImpll();
            sonicSession.bindClient(sonicSessionClient);
        }
    }
    private void initWebView() {

        mWebView.setWebChromeClient(new WebChromeClient() {

            // 页面加载完成时向页面注入应用信息
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The script sets appName and calls updateTipsInfo(), then uses $ to fill one
                // input per map key, so the page must define both. It starts
                // appName='Name';updateTipsInfo(); and then adds entries such as
                // $('#version').val('1.0'); in HashMap order.
                if (newProgress == 100) {
                    String js = "";
                    Map<String, String> map = new HashMap<>();
                    map.put("appName", AppUtils.getAppName(CommonWebActivity.this));
                    map.put("appCode", String.valueOf(AppUtils.getVersionCode(getApplicationContext())));
                    map.put("packageName", AppUtils.getPackageName(CommonWebActivity.this));
                    map.put("version", AppUtils.getVersionName(CommonWebActivity.this));
                    map.put("otherInfo", "");

                    js += "appName='" + AppUtils.getAppName(CommonWebActivity.this) + "';updateTipsInfo();";

                    for (String str : map.keySet()) {
                        js += "$('#" + str + "').val('" + map.get(str) + "');";

                    }
                    mWebView.loadUrl("javascript:" + js);
                }

            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                // Returning true after result.confirm() replaces the default alert dialog and lets
                // the page's script continue; the message text alone decides between closing and
                // the toast.
                if(message.contains("成功")) {
                    finish();
                }else {
                    Toast.makeText(CommonWebActivity.this,"反馈失败", Toast.LENGTH_SHORT).show();
                }
                result.confirm();
                return true;
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            // 页面加载完成后通知sonic
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (null != sonicSession) {
                    sonicSession.getSessionClient().pageFinish(url);
                }
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The request overload forwards to the string one, so every API level goes through
                // the same Sonic lookup.
                return shouldInterceptRequest(view, request.getUrl().toString());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                WebResourceResponse response = null;
                // A null response, including when there is no session, lets the WebView fetch the
                // resource itself.
                if (null != sonicSession) {
                    response = (WebResourceResponse) sonicSession.getSessionClient().requestResource(url);
                }
                return response;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url); // 当打开新连接时，使用当前的 WebView，不会使用系统其他浏览器
                // True tells the WebView not to load the URL itself, since the line above already
                // did.
                return true;
            }

        });
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");//安全漏洞，删除接口
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setUseWideViewPort(true);//将图片调整到适合webView的大小
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // web页面加载会话client
        if (null != sonicSessionClient && null != mWebView) {
            sonicSessionClient.bindWebView(mWebView);
            sonicSessionClient.clientReady();
        } else { // default mode
            mWebView.loadUrl(getUrl());
        }
    }


    @Override
    public int setRootLayoutId() {
        return R.layout.mo_wtymainframekit_common_activity_layout;
    }

    /**
     * The URL is suggestUri, then "?", then the theme colour (the default colour when none is
     * set). For example, "page" and "#1a2b3c" give "page?#1a2b3c".
     */
    private String getUrl() {
        // A missing URL extra leaves suggestUri null, which StringBuilder appends as the text
        // null.
        StringBuilder Sb = new StringBuilder();
        Sb.append(suggestUri).append("?").append(TextUtils.isEmpty(ConstantConfig.THEMECOLOR_STRING) ? BaseConstants.THEMECOLOR_STRING_Default
                : ConstantConfig.THEMECOLOR_STRING);
        return Sb.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Child views are removed before destroy() releases the WebView's resources.
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }
}

/*
 * Shows one web page inside a fragment and ties it to native features. It reads the page address
 * from the arguments, sets cookies, shows a shimmer placeholder and loads the page, either
 * directly or through a Sonic session if a session client is already bound. A WebViewClient hides
 * the placeholders when a page finishes and returns an empty response for any request whose URL
 * matches no entry of DomainUtil.domainString. It also swaps in an error view when the main frame
 * fails. The page can send a JSON setup once through the webConfig bridge, which turns on
 * pull-to-refresh and sets the status-bar style; a broadcast receiver reloads the page or passes
 * download status into it, and onActivityResult hands picked files back to the page's file-chooser
 * callback.
 */
package com.jalnorio.webkit.wtymainframekit.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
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

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.fragment.BaseFragment;
import com.jalnorio.webkit.baselib.i.FragmentKeyDown;
import com.jalnorio.webkit.baselib.i.IEventHandler;
import com.jalnorio.webkit.baselib.manager.ScreenManager;
import com.jalnorio.webkit.baselib.manager.ThreadManager;
import com.jalnorio.webkit.baselib.utils.BarUtils;
import com.jalnorio.webkit.baselib.utils.BaseTools;
import com.jalnorio.wtyvideoplayerkit.utils.DataFactory;
import com.jalnorio.webkit.baselib.utils.DomainUtil;
import com.jalnorio.webkit.baselib.utils.ImageLoaderUtil;
import com.jalnorio.webkit.baselib.widget.WebViewScroll;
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
import com.jalnorio.webkit.baselib.utils.AppUtils;
import com.jalnorio.wtyvideoplayerkit.utils.CookieUtil;
import com.jalnorio.wtyvideoplayerkit.utils.LogUtil;
import com.jalnorio.webkit.wtymainframekit.utils.WebViewFileUtils;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.network.MCNetwork;
import com.jalnorio.webkit.wtymainframekit.widget.ShimmerLayout;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * Implements FragmentKeyDown, but handleKeyEvent returns false, so key events are never consumed
 * here unless a subclass overrides it.
 */
public class BrowserFragment extends BaseFragment implements FragmentKeyDown {

    private static final String TAG = "fragment.BrowserFragment";

    private WebViewScroll webView;

    private SwipeRefreshLayout swipe;

    private ShimmerLayout mShimmer_layout;

    private LinearLayout include_shimmer;

    private RelativeLayout mRlLoading;

    /**
     * Filled from the "url_key" argument in onViewCreated; reloads, cookie calls, the old-API
     * error check and the refresh broadcast all compare against or reuse this address.
     */
    private String Url = "";

    /**
     * When non-null, the String overload of shouldInterceptRequest serves resources through its
     * client and onPageFinished reports each finished URL to it; onDestroy destroys it and sets it
     * to null.
     */
    public SonicSession sonicSession;

    /**
     * Only set by initSonicSession when a session is created; initWebView takes the Sonic path
     * only if this is already non-null, so initSonicSession must run before onViewCreated for that
     * path to be used.
     */
    SonicSessionClientImpll sonicSessionClient = null;

    private boolean isCanRefresh = false;

    /**
     * Makes webCustomMadeKit apply only the first JSON the page sends; nothing in this class sets
     * it back to true, so later reloads keep the first setup.
     */
    boolean isFirst = true;

    private ImageView mImageView;

    private AlertDialog dialog;

    private IEventHandler mIEventHandler;

    /**
     * 自定义webpage信息bean
     */
    private NativeWebPageBean infoBean;

    // <<上传图片
    private static final int FILE_CHOOSER_REQUEST_CODE = 1;

    /////////////////////5.0以上需要////////////////////////////////
    private String mCameraPhotoPath;

    //上传文件回调
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessages;
    /**
     * Pending callback from onShowFileChooser; onActivityResult answers it and clears it, and a
     * new chooser call first answers an old pending one with null so the page is not left waiting.
     */
    private ValueCallback<Uri[]> mFileUploadCallbackArray;
    /**
     * Pending single-Uri callback from the openFileChooser methods, answered in the pre-21 branch
     * of onActivityResult.
     */
    private ValueCallback<Uri> mFileUploadCallback;
    // 上传图片>>

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    };

    /**
     * Replaced in onCreate; getProgress_ posts to it, so it must belong to the main looper, which
     * holds because onCreate runs on the main thread.
     */
    private Handler mHandler = new Handler();

    /**
     * The bundle must carry the page address under "url_key", since onViewCreated reads it from
     * the arguments set here.
     */
    public static BrowserFragment getInstance(Bundle bundle) {
        BrowserFragment normalFragment = new BrowserFragment();
        if (normalFragment != null) {
            normalFragment.setArguments(bundle);
        }
        return normalFragment;
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // permitAll turns off every StrictMode thread check for the current thread, here the main
        // thread, so disk or network work on it is not reported.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // The receiver lives from onCreate to onDestroy, where it is unregistered; its handler
        // touches swipe and webView, which exist only after onViewCreated.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("login_broadcast");
        intentFilter.addAction("refresh_web_broadcast");
        intentFilter.addAction("updata_downloadstatus_broadcast");
        infoReceiver = new InfoReceiver();
        // Only this app's own broadcasts reach the page, so no other app can put script into it.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(infoReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(infoReceiver, intentFilter);
        }
        // Only a message whose what is 1 shows the error page; other messages are ignored, while
        // runnables posted by getProgress_ still run on this handler.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    showErrorPage();
                }
            }
        };
    }

    @Override
    public int getContentLayout() {
        return R.layout.mo_wtymainframekit_browser_fragment_layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Url = getArguments().getString("url_key");
        // Cookies are set before initWebView issues the first load so that request carries them;
        // packageName_Fliter adds a second cookie set at every place a load can start.
        CookieUtil.setCookie(mContext, Url);
        if (ConstantConfig.packageName_Fliter) {
            CookieUtil.setCookies(mContext, Url);
        }
        initView();
        // The shimmer and loading views stay up until onPageFinished calls hideAllView.
        showShimmerLayout();
        initWebView();
    }

    private void initView() {
        swipe = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        webView = (WebViewScroll) rootView.findViewById(R.id.webView);
        webView.setWebView(webView);
        mShimmer_layout = (ShimmerLayout) rootView.findViewById(R.id.shimmer_layout);
        include_shimmer = (LinearLayout) rootView.findViewById(R.id.inc_shimmer);
        mImageView = (ImageView) rootView.findViewById(R.id.imageView);
        mRlLoading=(RelativeLayout) rootView.findViewById(R.id.rl_loading);
        ImageLoaderUtil.shwGifImage(mImageView, R.drawable.loading_points);
        // Pull-to-refresh stays off until the page's JSON setup asks for system refresh, which
        // calls initSwipe.
        swipe.setEnabled(false);
        if (ConstantConfig.packageName_Fliter) {
            CookieUtil.setCookies(mContext, Url);
        }
    }

    /**
     * Enables pull-to-refresh and hands the layout to the WebView; each pull resets cookies and
     * reloads, and onPageFinished stops the spinner.
     */
    private void initSwipe() {
        swipe.setEnabled(true);
        webView.setSwipeRefreshLayout(swipe);
        // 需要显示的样式
        swipe.setColorSchemeResources(R.color.colorRed, R.color.colorPrimaryDark, R.color.colorInActive,
                R.color.colorBarBg);
        // 添加下拉刷新监听器
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (ConstantConfig.packageName_Fliter) {
                    CookieUtil.setCookies(mContext, Url);
                }
                webView.reload();
            }
        });
    }

    private void initWebView() {
        if (Build.VERSION.SDK_INT >= 19) {
            // Remote debugging of page content is turned on only when the app's own debuggable
            // flag is set.
            WebViewScroll.setWebContentsDebuggingEnabled((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.d("========WebView=========", "onPageStarted");
                // Reset at each page start so hideAllView removes an old error view; if
                // onReceivedError sets it again before onPageFinished, hideAllView leaves the new
                // error view in place.
                mIsErrorPage = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.d("========WebView=========", "onPageFinished");
                hideAllView();
                // Stopping the spinner is posted to the layout's queue rather than done inline.
                swipe.post(new Runnable() {
                    @Override
                    public void run() {
                        swipe.setRefreshing(false);
                    }
                });

                if (sonicSession != null) {
                    sonicSession.getSessionClient().pageFinish(url);
                }
                //同步cookie
                CookieUtil.synCookies(getActivity(), Url);
                if (ConstantConfig.packageName_Fliter) {
                    CookieUtil.setCookies(mContext, Url);
                }
                //js调到h5
                webView.loadUrl("javascript:webLoadCompletedKit()");
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Used by the request overload below for listed URLs: with a Sonic session the
                // session client may serve the resource, and null lets the WebView fetch it over
                // the network as usual.
                return sonicSession != null ? (WebResourceResponse) sonicSession.getSessionClient().requestResource(url) : null;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The loop checks every domain entry without breaking, and any single match clears
                // the flag; an unmatched URL gets WebResourceResponse(null, null, null), an empty
                // response, and this applies to the page address itself, so Url must match a
                // listed domain to show.
                boolean isAd = true;                        //请求地址不属于DomainUtil.domainString中的域名时拦截

                for (int i = 0; i < DomainUtil.domainString.length; i++) {
                    if (DomainUtil.matches(request.getUrl(), DomainUtil.domainString[i])) {
                        isAd = false;
                    }
                }

                return isAd ? new WebResourceResponse(null, null, null) :
                        shouldInterceptRequest(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.d("========WebView=========", "shouldOverrideUrlLoading:" + Url);
                boolean isMsystem = false;
                if (ConstantConfig.packageName_Fliter) {
                    CookieUtil.setCookies(mContext, Url);
                }
                if (url.startsWith("newtab:")) {
                    isMsystem = true;
                    String newTabURL = url.replace("newtab:", "");
                    NativeWebPageBean infoBean = new NativeWebPageBean();
                    infoBean.setWebURL(newTabURL);
                    infoBean.setIsRightSlideBack("true");
                    infoBean.setIsSystemNavBar("false");
                    infoBean.setIsSystemRefresh("false");
                    infoBean.setIsWebElasticity("false");
                    String jsonData = DataFactory.objToJson(infoBean);
                    Bundle bundle = new Bundle();
                    bundle.putString("WEB_INFO", jsonData);
                    // The instance is built only to take its class; ScreenManager.pushScreen gets
                    // the class and the same bundle holding the JSON under "WEB_INFO".
                    SecondBrowserFragment secondBrowserFragment = SecondBrowserFragment.getInstance(bundle);
                    ScreenManager.pushScreen(secondBrowserFragment.getClass(), bundle);
                    return isMsystem;
                }
                // Every other URL is loaded in this same WebView.
                view.loadUrl(url);
                return isMsystem;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if (ConstantConfig.packageName_Fliter) {
                    CookieUtil.setCookies(mContext, Url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtil.d("========WebView=========", "onReceivedError");
                // The platform's default request-based onReceivedError calls this older overload
                // for main-frame failures, so the version check keeps API 23 and up from showing
                // the error page twice; below 23 only an exact match with Url counts, using
                // null-safe TextUtils.equals.
                if (Build.VERSION.SDK_INT < 23) {
                    if (TextUtils.equals(failingUrl, Url)) {
                        showErrorPage();
                        BaseTools.getInstance().keyBackEventHandler.setOnKeyDown();
                    }
                }
            }

            /**
             * 仅仅在api23以上才会回调
             */
            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                super.onReceivedError(view, req, rerr);
                // Only a failed main document replaces the page; failed images or scripts leave it
                // visible.
                if (req.isForMainFrame()) {
                    showErrorPage();
                    BaseTools.getInstance().keyBackEventHandler.setOnKeyDown();
                }
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                if (Build.VERSION.SDK_INT >= 21) {
                    // Only a page from a domain in DomainUtil.domainString gets what it asks for.
                    boolean isListed = false;
                    // Every entry is checked; a match on any one grants all resources the origin
                    // asked for, such as camera or microphone, and an origin matching none is
                    // denied all of them.
                    for (int i = 0; i < DomainUtil.domainString.length; i++) {
                        if (DomainUtil.matches(request.getOrigin(), DomainUtil.domainString[i])) {
                            isListed = true;
                        }
                    }
                    if (isListed) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                }
            }

            // These openFileChooser methods are not part of the WebChromeClient API, so they carry
            // no @Override; each stores the single-Uri callback and opens a picker for any type,
            // ignoring acceptType and capture.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                WebViewFileUtils.selectImage();
                mFileUploadCallback = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                // Started through the activity, so the result arrives at the activity's
                // onActivityResult rather than directly at this fragment's, unlike
                // onShowFileChooser, which uses the fragment's own startActivityForResult.
                getActivity().startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_REQUEST_CODE);
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                WebViewFileUtils.selectImage();
                mFileUploadCallback = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                getActivity().startActivityForResult(
                        Intent.createChooser(i, "File Browser"),
                        FILE_CHOOSER_REQUEST_CODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                WebViewFileUtils.selectImage();
                mFileUploadCallback = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                getActivity().startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_REQUEST_CODE);

            }


            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                WebViewFileUtils.selectImage();
                // A chooser still waiting from an earlier call is answered with null first,
                // because a WebView callback left unanswered blocks further file requests from the
                // page.
                if (mFileUploadCallbackArray != null) {
                    mFileUploadCallbackArray.onReceiveValue(null);
                }
                mFileUploadCallbackArray = filePathCallback;

                // A camera option is offered only when some activity can handle image capture and
                // a file for the photo could be created.
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = WebViewFileUtils.createImageFile();
                        takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        LogUtil.e(TAG, ex.toString());
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // For a file at /d/p.jpg, mCameraPhotoPath becomes "file:/d/p.jpg" and
                        // filePath becomes "/d/p.jpg"; onActivityResult only checks the first for
                        // null and passes the second to afterChosePic.
                        mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                        filePath = photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(photoFile));
                    } else {
                        // Without a file to write into, the camera option is dropped and only the
                        // content picker is shown.
                        takePictureIntent = null;
                    }
                }
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("*/*");

                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                // The chooser shows the content picker as its main target and the camera intent,
                // when present, as an extra initial choice.
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "文件选择");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                // The fragment's own startActivityForResult is used so the result returns to this
                // fragment's onActivityResult under FILE_CHOOSER_REQUEST_CODE.
                startActivityForResult(chooserIntent, FILE_CHOOSER_REQUEST_CODE);

                // Returning true tells the WebView the callback will be answered; onActivityResult
                // does so even on cancel, with null.
                return true;
            }

        });
        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT == 18) {
            // On API 18 only, the platform's built-in script interface of this name is removed;
            // other versions are left as they are.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        // web settings
        // 设置与Js交互的权限
        webSettings.setJavaScriptEnabled(true);
        // 设置允许JS弹窗
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Page script can reach the app as window.local, backed by AndroidInterface, and
        // window.webConfig, backed by JsBridge; only methods marked @JavascriptInterface are
        // reachable.
        webView.addJavascriptInterface(new AndroidInterface(getActivity()), "local");

        webView.addJavascriptInterface(new JsBridge(), "webConfig");
        // 是否可以缩放，默认true
        webSettings.setSupportZoom(true);
        webSettings.setTextZoom(100);
        webSettings.setAllowContentAccess(true);
        // 设置是否可以访问文件
        webSettings.setAllowFileAccess(false);
        // 开启 database storage API 功能
        webSettings.setDatabaseEnabled(true);
        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        // 开启 Application Caches 功能
        webSettings.setAppCacheEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        String userAgent = webSettings.getUserAgentString();
        // The default user agent gets " jalnorioAppAndroid [" plus the device model and "]"
        // appended.
        webSettings.setUserAgentString(userAgent + " jalnorioAppAndroid [" + AppUtils.getSystemModel() + "]");
        // In the Sonic branch there is no loadUrl here; loading is left to the session client
        // after clientReady, while the default branch loads Url directly.
        if (sonicSessionClient != null && webView != null) {
            sonicSessionClient.bindWebView(webView);
            sonicSessionClient.clientReady();
            if (ConstantConfig.packageName_Fliter) {
                CookieUtil.setCookies(mContext, Url);
            }
        } else { // default mode
            CookieUtil.setCookie(mContext, Url);
            if (ConstantConfig.packageName_Fliter) {
                CookieUtil.setCookies(mContext, Url);
            }
            webView.loadUrl(Url);
        }
    }

    /**
     * On the main thread it reads the progress directly; from any other thread it posts the read
     * to mHandler and blocks on the latch until the main thread has run it.
     */
    public int getProgress_() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return webView.getProgress();
        }
        final int[] pro = new int[1];
        final CountDownLatch latch = new CountDownLatch(1);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                pro[0] = webView.getProgress();
                latch.countDown();
            }

        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            // If the wait is interrupted, the interrupt flag is restored and the method returns
            // whatever the array holds, which is 0 if the read has not yet run.
            Thread.currentThread().interrupt();
        }
        return pro[0];
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Each time the fragment is shown again, the page's webViewWillAppearKit is called and
            // the status-bar style from the page's setup is applied again.
            webView.loadUrl("javascript:webViewWillAppearKit()");
            initStatusBarColor();
        }
    }

    private void initStatusBarColor() {
        if (infoBean != null) {
            // isWebStatusStyle true turns light status-bar mode off and false turns it on; nothing
            // changes while infoBean is null, before the page has sent its setup.
            if (infoBean.isWebStatusStyle()) {
                BarUtils.setStatusBarLightMode(BaseConstants.mainActivity, false);
            } else {
                BarUtils.setStatusBarLightMode(BaseConstants.mainActivity, true);
            }
        }
    }

    //sonic集成
    public void initSonicSession() {
        // The engine is created only once per process, the first time no instance is available
        // yet; later calls reuse it.
        if (!SonicEngine.isGetInstanceAllowed()) {
            SonicEngine.createInstance(new SonicRuntimeImpl(getActivity().getApplication()), new SonicConfig.Builder().build());
        }

        SonicSessionConfig.Builder sessionConfigBuilder = new SonicSessionConfig.Builder();
        sessionConfigBuilder.setSupportLocalServer(true);

        // create sonic session and run sonic flow
        if (!TextUtils.isEmpty(Url)) {
            // No session is created while Url is empty, and a null session leaves
            // sonicSessionClient unset, so initWebView falls back to loading Url directly.
            sonicSession = SonicEngine.getInstance().createSession(Url, sessionConfigBuilder.build());
            if (null != sonicSession) {
                sonicSession.bindClient(sonicSessionClient = new SonicSessionClientImpll());
            }
        }
    }



    /*
        * 隐藏所有视图
        */

    public void hideAllView() {
        mShimmer_layout.setVisibility(View.GONE);
        include_shimmer.setVisibility(View.GONE);
        mRlLoading.setVisibility(View.GONE);
        // An error view put up during this load survives the finish, because mIsErrorPage is set
        // after onPageStarted cleared it.
        if (!mIsErrorPage) {
            hideErrorPage();
        }
    }

    /**
     * 显示闪屏view
     */
    public void showShimmerLayout() {
        include_shimmer.setVisibility(View.VISIBLE);
        mRlLoading.setVisibility(View.VISIBLE);
    }

    private View mErrorView;

    boolean mIsErrorPage;

    /**
     * 用自定义的错误view显示错误界面
     */
    protected void showErrorPage() {

        // Requires the WebView's parent to be a LinearLayout with the WebView as its last child;
        // haveNetWork makes sure mErrorView exists before it is added.
        LinearLayout webParentView = (LinearLayout) webView.getParent();
        haveNetWork();
        if (webParentView != null) {
            // Every child before the WebView is removed; for children [error view, WebView] the
            // count is 2, index 0 goes, and the new error view is then put at index 0 above the
            // page.
            while (webParentView.getChildCount() > 1) {
                webParentView.removeViewAt(0);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            webParentView.addView(mErrorView, 0, lp);
            mIsErrorPage = true;
        }
    }

    /**
     * 移除错误界面
     */
    protected void hideErrorPage() {

        LinearLayout webParentView = (LinearLayout) webView.getParent();
        if (webParentView != null) {
            // The same trim as showErrorPage; the flag is cleared only when the WebView has a
            // parent.
            while (webParentView.getChildCount() > 1) {
                webParentView.removeViewAt(0);
            }
            mIsErrorPage = false;
        }
    }

    /**
     * @Title: showNotnet
     * @Description: 显示“没有网络” 的错误页面
     */
    public void showNotnet() {
        // Inflates only while mErrorView is null, so whichever of this layout or the error layout
        // is inflated first is kept for the fragment's life, whatever the network state on later
        // errors.
        if (mErrorView == null) {
            mErrorView = View.inflate(getActivity(), R.layout.mo_wtymainframekit_notnet_layout, null);
            TextView layout = (TextView) mErrorView.findViewById(R.id.notnet_restart);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The refresh spinner is shown only when the page's setup asked for system
                    // refresh; the reload itself always happens, after cookies are set again.
                    if (infoBean != null && infoBean.isIsSystemRefresh().equals("true")) {
                        swipe.post(new Runnable() {
                            @Override
                            public void run() {
                                swipe.setRefreshing(true);
                            }
                        });
                    }
                    CookieUtil.setCookie(mContext, Url);
                    if (ConstantConfig.packageName_Fliter) {
                        CookieUtil.setCookies(mContext, Url);
                    }
                    webView.loadUrl(Url);
                }
            });
            // setOnClickListener marks the view clickable even with a null listener, so taps on
            // the error view's background are consumed and do not reach views behind it.
            mErrorView.setOnClickListener(null);
        }
    }

    /**
     * @Title: showError
     * @Description: 显示出错的错误页面
     */
    public void showError() {
        if (mErrorView == null) {
            mErrorView = View.inflate(getActivity(), R.layout.mo_wtymainframekit_error_layout, null);
            TextView layout = (TextView) mErrorView.findViewById(R.id.error_restart);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same retry as the no-network layout: optional spinner, cookies set again,
                    // then Url reloaded.
                    if (infoBean != null && infoBean.isIsSystemRefresh().equals("true")) {
                        swipe.post(new Runnable() {
                            @Override
                            public void run() {
                                swipe.setRefreshing(true);
                            }
                        });
                    }
                    CookieUtil.setCookie(mContext, Url);
                    if (ConstantConfig.packageName_Fliter) {
                        CookieUtil.setCookies(mContext, Url);
                    }
                    LogUtil.e("ERFG", "go here    " + Url);
                    webView.loadUrl(Url);
                }
            });
            mErrorView.setOnClickListener(null);
        }
    }


    /**
     * @Title: haveNetWork
     * @Description: 判断有没有网
     */
    public void haveNetWork() {
        // MCNetwork.checkedNetwork decides the layout: no network gives the no-network view,
        // otherwise the general error view.
        if (!MCNetwork.checkedNetwork(getActivity())) {
            showNotnet();
        } else {
            showError();
        }
    }

    @Override
    public void onDestroy() {
        // The Sonic session goes first, then the WebView's child views and the WebView itself,
        // then the receiver registered in onCreate, all before the base class is torn down.
        if (null != sonicSession) {
            sonicSession.destroy();
            sonicSession = null;
        }
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        if (infoReceiver != null) {
            mContext.unregisterReceiver(infoReceiver);
        }
        super.onDestroy();
    }

    /**
     * Always false, so this fragment never consumes a key; subclasses can override it to handle
     * keys.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
        return handleKeyEvent(keyCode, event);
    }

    class InfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // After login, cookies are set again and the reload is posted to the refresh layout's
            // queue together with its spinner.
            if (action.equals("login_broadcast")) {
                CookieUtil.setCookie(context, Url);
                if (ConstantConfig.packageName_Fliter) {
                    CookieUtil.setCookies(mContext, Url);
                }
                swipe.post(new Runnable() {
                    @Override
                    public void run() {
                        swipe.setRefreshing(true);
                        webView.loadUrl(Url);
                    }
                });
            } else if (action.equals("updata_downloadstatus_broadcast")) {
                String download_status = intent.getStringExtra("DOWNLOAD_STATUS");
                // The status text is put into the script call as it is: a DOWNLOAD_STATUS of "1"
                // gives javascript:updatedDownloadStatuClick(1), and a missing extra gives the
                // text null.
                webView.loadUrl("javascript:updatedDownloadStatuClick(" + download_status + ")");
            }

            if (action.equals("refresh_web_broadcast")) {
                String web_url = intent.getStringExtra("web_url");
                if (Url.contains(web_url)) {
                    swipe.post(new Runnable() {
                        @Override
                        public void run() {
                            swipe.setRefreshing(true);
                            webView.loadUrl(Url);
                        }
                    });
                }
            }
        }
    }

    private InfoReceiver infoReceiver;

    /**
     * Exposed to page script as webConfig; its methods run on the WebView's script thread, not the
     * UI thread, so view work is posted to the UI handler.
     */
    public class JsBridge {
        // js访问安卓方法
        @JavascriptInterface
        public void webCustomMadeKit(String json) {
            if (isFirst) {
                // The JSON becomes the page setup that initStatusBarColor and the retry buttons
                // read.
                infoBean = (NativeWebPageBean) com.jalnorio.wtyvideoplayerkit.utils.DataFactory.getInstanceByJson(NativeWebPageBean.class, json);
                // Pull-to-refresh is enabled only when the setup's system-refresh value is exactly
                // "true".
                if (infoBean.isIsSystemRefresh().equals("true")) {
                    ThreadManager.postTaskToUIHandler(new Runnable() {
                        @Override
                        public void run() {
                            initSwipe();
                        }
                    });
                }

                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        initStatusBarColor();
                    }
                });
                // Set after the first call, so any later setup sent by the page is ignored.
                isFirst = false;
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // From API 21 the array callback from onShowFileChooser is answered; results stays null
        // for a cancel, for another request code, or when no path or data came back.
        if (Build.VERSION.SDK_INT >= 21) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
                    if (null == mFileUploadCallbackArray)
                        return;
                    // A null intent with a camera path set means the camera took the photo:
                    // afterChosePic turns filePath and WebViewFileUtils.compressPath into the Uri;
                    // a picker result instead returns its data string parsed as a Uri.
                    if (intent == null) {
                        if (mCameraPhotoPath != null) {
                            results = new Uri[]{WebViewFileUtils
                                    .afterChosePic(filePath, WebViewFileUtils.compressPath)};
                        }
                    } else {
                        String dataString = intent.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                            LogUtil.d("tag", intent.toString());
                        }
                    }
                }
            }
            // The callback is answered and cleared in every case that reaches here, including with
            // null, so the page can open another chooser.
            mFileUploadCallbackArray.onReceiveValue(results);
            mFileUploadCallbackArray = null;
        } else {
            if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
                if (null == mFileUploadCallback)
                    return;
                // Below API 21 the single-Uri callback gets the picked data, or null when there is
                // no intent or the result was not OK.
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                        : intent.getData();
                mFileUploadCallback.onReceiveValue(result);
                mFileUploadCallback = null;
            }
        }
    }

    /**
     * Plain absolute path of the last camera file made in onShowFileChooser, without the "file:"
     * prefix that mCameraPhotoPath has.
     */
    private String filePath = "";


}

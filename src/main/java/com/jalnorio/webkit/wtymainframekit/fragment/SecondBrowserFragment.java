/*
 * Hosts one web page in a swipe-back fragment. It reads a page description from the "WEB_INFO"
 * JSON argument, builds a scrolling WebView inside either a pull-to-refresh layout or a plain
 * linear layout, configures it, and sets cookies before loading the URL. The WebViewClient drives
 * the loading shimmer, the error view, cookie sync and filtering of each request against the
 * domain list. The WebChromeClient feeds the toolbar title, permission requests and file choosers,
 * and onActivityResult completes the choosers' callbacks. Broadcasts registered in onCreate reload
 * the page or push download status into JavaScript; teardown adjusts a shared fragment counter and
 * releases the session, WebView and receiver.
 */
package com.jalnorio.webkit.wtymainframekit.fragment;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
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
import android.widget.Toast;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.fragment.SwipeBackFragment;
import com.jalnorio.webkit.baselib.i.FragmentKeyDown;
import com.jalnorio.webkit.baselib.i.IEventHandler;
import com.jalnorio.webkit.baselib.impl.EventHandlerImpll;
import com.jalnorio.webkit.baselib.manager.ThreadManager;
import com.jalnorio.webkit.baselib.utils.BarUtils;
import com.jalnorio.webkit.baselib.utils.BaseTools;
import com.jalnorio.webkit.baselib.utils.DomainUtil;
import com.jalnorio.webkit.baselib.utils.ImageLoaderUtil;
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
import com.jalnorio.webkit.baselib.utils.AppUtils;
import com.jalnorio.wtyvideoplayerkit.utils.CookieUtil;
import com.jalnorio.wtyvideoplayerkit.utils.DataFactory;
import com.jalnorio.wtyvideoplayerkit.utils.LogUtil;
import com.jalnorio.webkit.wtymainframekit.utils.Tools;
import com.jalnorio.webkit.wtymainframekit.utils.WebViewFileUtils;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.network.MCNetwork;
import com.jalnorio.webkit.wtymainframekit.widget.ShimmerLayout;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public class SecondBrowserFragment extends SwipeBackFragment implements FragmentKeyDown {

    /**
     * Request code used by every file chooser started here; onActivityResult hands results to a
     * pending chooser callback for this code.
     */
    private static final int FCR = 1;
    private static final String TAG = "fragment.SecondBrowserFragment";

    private WebView4Scroll webView;
    private SwipeRefreshLayout swipe;
    /**
     * Page URL taken from infoBean, empty until onViewCreated parses the arguments. It is the
     * cookie target, the key compared against failing URLs, and the reload target for broadcasts.
     */
    private String Url = "";
    /**
     * Stays null unless initSonicSession runs; while it is null the request interceptor returns
     * null and onPageFinished skips the session notification.
     */
    public SonicSession sonicSession;
    /**
     * Assigned only inside initSonicSession's bindClient call; initWebView branches on it, but
     * both branches set cookies and load Url in the same way.
     */
    SonicSessionClientImpll sonicSessionClient = null;
    /**
     * Lets only the first webCustomMadeKit call from the page replace infoBean and set the status
     * bar mode; later calls are ignored.
     */
    boolean isFirst = true;
    private Toolbar mToolBar;
    private ImageView mToolBar_back;
    private ImageView mToolBar_finish;
    private ImageView mToolBar_more;
    private TextView mToolBar_title;
    private LinearLayout include_shimmer;
    private ShimmerLayout mShimmer_layout;
    private ImageView mImageView;
    private RelativeLayout mRlLoading;
    private InfoReceiver infoReceiver;
    private NativeWebPageBean infoBean;
    /**
     * Replaced in onCreate by a handler that shows the error page for message code 1; getProgress_
     * posts its read onto whichever handler is current.
     */
    private Handler mHandler = new Handler();
    private IEventHandler mIEventHandler;
    /**
     * Set only once a capture file exists; in onActivityResult, a non-null value with no returned
     * intent means the camera shot is taken as the result.
     */
    private String mCameraPhotoPath;
    /**
     * Pending callback for the older single-Uri chooser hooks; cleared after one value is
     * delivered.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback for onShowFileChooser; any earlier one is answered with null before it is
     * replaced, and it is cleared after delivery.
     */
    private ValueCallback<Uri[]> mUploadMessageArray;
    private View mErrorView;
    /**
     * Absolute path of the capture file, handed to WebViewFileUtils.afterChosePic when the camera
     * returns without an intent.
     */
    private String filePath = "";
    /**
     * True while the error view sits before the WebView. onPageStarted clears it, showErrorPage
     * sets it, and hideAllView removes the error view only while it is false.
     */
    boolean mIsErrorPage;

    /**
     * Attaches the bundle as arguments; onViewCreated expects a "WEB_INFO" string holding the page
     * JSON and calls getArguments without a null check.
     */
    public static SecondBrowserFragment getInstance(Bundle bundle) {
        SecondBrowserFragment normalFragment = new SecondBrowserFragment();
        if (normalFragment != null) {
            normalFragment.setArguments(bundle);
        }
        return normalFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registers for the three actions handled by InfoReceiver. Registration belongs to the
        // fragment's whole life, not the view's, so it is undone in onDestroy.
        super.onCreate(savedInstanceState);
        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        // 加入action
        intentFilter.addAction("login_broadcast");
        intentFilter.addAction("updata_downloadstatus_broadcast");
        intentFilter.addAction("refresh_web_broadcast");
        // 创建出广播接受者对象
        infoReceiver = new InfoReceiver();
        // 注册广播接受者
        // Only this app's own broadcasts reach the page, so no other app can put script into it.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(infoReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(infoReceiver, intentFilter);
        }


        // Counts this page as one more fragment stacked over the video player, but only when the
        // player is shown; onDestroyView decrements the counter and uses it to decide whether to
        // show or close the player.
        if (BaseConstants.ThreeVideoIsShow) {
            BaseConstants.ThreeVideo_UpFragment_Number++;
        }


        // Message code 1 shows the error view; any other code is ignored.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        showErrorPage();
                        break;
                }
            }
        };
    }

    /**
     * Returns the WebView's load progress. On the main thread it reads the value directly; from
     * another thread it posts the read to mHandler and blocks on a one-count latch until that
     * runnable has run. If the wait is interrupted, it restores the interrupt flag and returns
     * whatever was stored, which is 0 if the runnable has not run yet.
     */
    public int getProgress_() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return webView.getProgress();
        }
        final int[] pro = {0};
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
            Thread.currentThread().interrupt();
        }
        return pro[0];
    }

    @Override
    public int getContentLayout() {
        return R.layout.mo_wtymainframekit_second_browser_fragment_layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // If the JSON parses to null, orientation, Url and cookies are left alone and Url stays
        // empty. initView must run before showShimmerLayout and initWebView, because it finds the
        // loading views and creates webView.
        super.onViewCreated(view, savedInstanceState);
        Class<NativeWebPageBean> c = NativeWebPageBean.class;
        String info = getArguments().getString("WEB_INFO");
        infoBean = (NativeWebPageBean) DataFactory.getInstanceByJson(c, info);
        if (infoBean != null) {
            // A value of "1" forces landscape and any other non-empty value forces portrait; an
            // empty value keeps the current orientation.
            if (!TextUtils.isEmpty(infoBean.getIsHorizontalScreen())) {
                if (infoBean.getIsHorizontalScreen().equals("1")) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
            // Cookies are written for this URL before any load, so the first request already
            // carries them.
            Url = infoBean.getWebURL();

            //设置cookie  接口版
            CookieUtil.setCookie(mContext, Url);
            //设置webView的Cookies
            if (ConstantConfig.packageName_Fliter) {
                CookieUtil.setCookies(mContext, Url);
            }

        }
        initView();
        showShimmerLayout();
        initWebView();

    }

    /**
     * 初始化ToolBar
     */
    private void initView() {
        // Looks up the toolbar views, applies theme colours, then creates webView either inside
        // the swipe layout or inside a plain layout, depending on infoBean.
        mToolBar = (Toolbar) rootView.findViewById(R.id.toolbar);
        mToolBar_back = (ImageView) rootView.findViewById(R.id.iv_back);
        mToolBar_finish = (ImageView) rootView.findViewById(R.id.iv_finish);
        mToolBar_title = (TextView) rootView.findViewById(R.id.toolbar_title);
        mToolBar_more = (ImageView) rootView.findViewById(R.id.iv_more);

        //设置主题颜色
        if (!TextUtils.isEmpty(ConstantConfig.THEMECOLOR_STRING) && ConstantConfig.THEMECOLOR_STRING.startsWith("#") && ConstantConfig.THEMECOLOR_STRING.length() == 7) {
            mToolBar.setBackgroundColor(Color.parseColor(ConstantConfig.THEMECOLOR_STRING));
        }
        //设置导航颜色
        if (!TextUtils.isEmpty(BaseConstants.NAVATTRIBUTE_COLOR_STRING) && BaseConstants.NAVATTRIBUTE_COLOR_STRING.startsWith("#") && BaseConstants.NAVATTRIBUTE_COLOR_STRING.length() == 7) {
            mToolBar_title.setTextColor(Color.parseColor(BaseConstants.NAVATTRIBUTE_COLOR_STRING));
            mToolBar_back.setImageDrawable(BaseTools.getInstance().getAlphaBitmap(getActivity(), "mo_new_back", BaseConstants.NAVATTRIBUTE_COLOR_STRING));
        }
        mToolBar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The finish button stays hidden; the back button goes through onBackPressed.
        mToolBar_finish.setVisibility(View.GONE);
        mToolBar_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "更多功能", Toast.LENGTH_SHORT).show();
            }
        });


        mShimmer_layout = (ShimmerLayout) rootView.findViewById(R.id.shimmer_layout);
        include_shimmer = (LinearLayout) rootView.findViewById(R.id.inc_shimmer);
        swipe = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);

        mImageView = (ImageView) rootView.findViewById(R.id.imageView);
        mRlLoading = (RelativeLayout) rootView.findViewById(R.id.rl_loading);

        ImageLoaderUtil.shwGifImage(mImageView, R.drawable.loading_points);

        // The flags are the strings "true" and "false" and are compared with equals, so they must
        // be non-null whenever infoBean is present.
        if (null != infoBean) {
            if (infoBean.isIsSystemNavBar().equals("false")) {
                mToolBar.setVisibility(View.GONE);
            }

            // With "true", the WebView lives inside the pull-to-refresh layout. Otherwise it goes
            // into llinearLayout1 with swipe hidden and disabled, though WebView4Scroll still
            // receives the swipe reference.
            if (infoBean.isIsSystemRefresh().equals("true")) {
                //自定义webView  系统WSB
                initSwipe();
            } else {
                LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.llinearLayout1);
                linearLayout.setVisibility(View.VISIBLE);
                swipe.setVisibility(View.GONE);
                swipe.setEnabled(false);
                webView = new WebView4Scroll(getActivity(), swipe);
                webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                webView.setLayoutParams(params);
                linearLayout.addView(webView);
            }

            // Right-swipe back is turned off only by an explicit "false"; any other value leaves
            // the WebView default.
            if (infoBean.isIsRightSlideBack().equals("false")) {
                webView.isRightSlideBack(false);
            }
        } else {
            // With no page description, the pull-to-refresh host is the default.
            initSwipe();
        }
        if (ConstantConfig.packageName_Fliter) {
            //设置webView的Cookies
            CookieUtil.setCookies(mContext, Url);
        }

    }


    /**
     * Adds webView to llinearLayout inside the swipe layout. It starts the refresh spinner through
     * a post on the swipe view, and pulling down re-applies cookies and reloads. onPageFinished
     * stops the spinner.
     */
    private void initSwipe() {
        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.llinearLayout);
        webView = new WebView4Scroll(getActivity(), swipe);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        linearLayout.addView(webView);

        swipe.setColorSchemeResources(R.color.colorRed, R.color.colorPrimaryDark, R.color.colorInActive, R.color.colorBarBg);
        swipe.post(new Runnable() {
            @Override
            public void run() {
                swipe.setRefreshing(true);
            }
        });
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (ConstantConfig.packageName_Fliter) {
                    //设置webView的Cookies
                    CookieUtil.setCookies(mContext, Url);
                }
                if (ConstantConfig.packageName_Fliter) {
                    //设置webView的Cookies
                    CookieUtil.setCookies(mContext, Url);
                }
                webView.reload();
            }
        });
    }

    /**
     * Returns true when the URL matches any entry of DomainUtil.domainString through
     * DomainUtil.matches; a null URL or a null list gives false. It gates web permission grants.
     */
    private boolean isDomainListed(String url) {
        if (url == null || DomainUtil.domainString == null) {
            return false;
        }
        for (int i = 0; i < DomainUtil.domainString.length; i++) {
            if (DomainUtil.matches(Uri.parse(url), DomainUtil.domainString[i])) {
                return true;
            }
        }
        return false;
    }

    private void initWebView() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging is enabled only when the app is built with the debuggable flag.
            WebView4Scroll.setWebContentsDebuggingEnabled((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                BaseTools.getInstance().mWebView = webView;
                hideAllView();
                swipe.post(new Runnable() {
                    @Override
                    public void run() {
                        swipe.setRefreshing(false);
                    }
                });
                if (null != sonicSession) {
                    sonicSession.getSessionClient().pageFinish(url);
                }

                CookieUtil.synCookies(mContext, url);
                if (ConstantConfig.packageName_Fliter) {
                    //设置webView的Cookies
                    CookieUtil.setCookies(mContext, Url);
                }
                webView.loadUrl("javascript:webLoadCompletedKit()");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Resets the error flag at each navigation, so hideAllView at the end of a
                // successful load removes any error view left from before.
                mIsErrorPage = false;
            }
            // On API 21 and later, a request whose URL matches no domain entry is answered with an
            // empty response (null MIME type, encoding and stream), so it is blocked. Matched
            // requests fall through to the string overload. For example, with one listed domain, a
            // script from another host gets the empty response.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // 不在白名单域名内的请求返回空响应
                Boolean isAd = true;
                for (int i = 0; i < DomainUtil.domainString.length; i++) {
                    if (DomainUtil.matches(request.getUrl(), DomainUtil.domainString[i])) {
                        isAd = false;
                    }
                }
                if (isAd) {
                    return new WebResourceResponse(null, null, null);
                }
                return shouldInterceptRequest(view, request.getUrl().toString());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (null != sonicSession) {
                    return (WebResourceResponse) sonicSession.getSessionClient().requestResource(url);
                }
                return null;
            }

            // A non-empty URL that passes Tools.isValid is loaded in this WebView, and false is
            // returned; otherwise true is returned, so the WebView does not navigate and the URL
            // is dropped.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //设置webView的Cookies
                if (ConstantConfig.packageName_Fliter) {
                    CookieUtil.setCookies(mContext, Url);
                }

                boolean overridden = true;
                if (!TextUtils.isEmpty(url) && Tools.getInstance().isValid(url)) {
                    view.loadUrl(url);
                    overridden = false;
                }
                return overridden;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                //设置webView的Cookies
                if (ConstantConfig.packageName_Fliter) {
                    CookieUtil.setCookies(mContext, Url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (Build.VERSION.SDK_INT < 23) {
                    if (TextUtils.equals(failingUrl, Url)) {
                        showErrorPage();
                        // After the error page is shown, a page that allows right-swipe back
                        // triggers the shared key-back handler's setOnKeyDown.
                        if (infoBean.isIsRightSlideBack().equals("true")) {
                            BaseTools.getInstance().keyBackEventHandler.setOnKeyDown();
                        }
                    }
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                if (req.isForMainFrame()) {
                    if (TextUtils.equals(req.getUrl().toString(), Url)) {
                        showErrorPage();
                        if (infoBean.isIsRightSlideBack().equals("true")) {
                            BaseTools.getInstance().keyBackEventHandler.setOnKeyDown();
                        }
                    }
                }
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Each page title received replaces the toolbar title.
                mToolBar_title.setText(title);
            }

            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Uri origin = request.getOrigin();
                    if (origin != null && isDomainListed(origin.toString())) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                }
            }

            // 旧版WebView的文件选择回调
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                WebViewFileUtils.selectImage();
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                getActivity().startActivityForResult(Intent.createChooser(i, "File Chooser"), FCR);
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                WebViewFileUtils.selectImage();
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                getActivity().startActivityForResult(Intent.createChooser(i, "File Browser"), FCR);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                WebViewFileUtils.selectImage();
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                getActivity().startActivityForResult(Intent.createChooser(i, "File Chooser"), FCR);

            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams
            ) {

                WebViewFileUtils.selectImage();

                // Double check that we don't have any existing callbacks
                if (mUploadMessageArray != null) {
                    mUploadMessageArray.onReceiveValue(null);
                }
                mUploadMessageArray = filePathCallback;

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = WebViewFileUtils.createImageFile();
                        takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);

                    } catch (IOException ex) {
                        LogUtil.e(TAG, ex.toString());
                    }


                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // The "file:" form is kept as the marker that a capture is pending, and
                        // the raw path is kept for compression on return.
                        mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                        filePath = photoFile.getAbsolutePath();

                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    } else {
                        // No capture file means no camera option, rather than a camera that would
                        // have nowhere to write.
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
                    // An empty array, rather than null, keeps EXTRA_INITIAL_INTENTS present when
                    // there is no camera option.
                    intentArray = new Intent[0];
                }

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "文件选择");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                // Started from the fragment, so the result arrives in this fragment's
                // onActivityResult.
                startActivityForResult(chooserIntent, FCR);

                return true;
            }
        });

        // JavaScript must be on for the two bridges and for the webLoadCompletedKit call in
        // onPageFinished.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //添加javascriptInterface
        webView.addJavascriptInterface(new AndroidInterface(getActivity()), "local");
        //添加javascriptInterface 添加点击事件，并将用户的自定义了导航数据给与反馈
        webView.addJavascriptInterface(new JsBridge(), "webConfig");
        // Text zoom is fixed at 100, so the system font size does not rescale pages. File URL
        // access is off while content provider access stays on.
        webSettings.setSupportZoom(true);
        webSettings.setTextZoom(100);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        //增加一个userAgent标识
        String userAgent = webSettings.getUserAgentString();
        // Appends an app marker and, in brackets, the device model from AppUtils.getSystemModel to
        // the default user agent.
        webSettings.setUserAgentString(userAgent + " jalnorioAppAndroid [" + AppUtils.getSystemModel() + "]");
        // Both branches set the cookie, optionally set the wider cookie set, and load Url, so the
        // result does not depend on whether a session client was bound.
        if (null != sonicSessionClient && null != webView) {
            //setCookie
            CookieUtil.setCookie(mContext, Url);
            //设置webView的Cookies
            if (ConstantConfig.packageName_Fliter) {
                CookieUtil.setCookies(mContext, Url);
            }
            webView.loadUrl(Url);
        } else {
            //setCookie
            CookieUtil.setCookie(mContext, Url);
            //设置webView的Cookies
            if (ConstantConfig.packageName_Fliter) {
                CookieUtil.setCookies(mContext, Url);
            }
            webView.loadUrl(Url);
        }
    }

    /**
     * 创建SonicSession并绑定客户端
     */
    public void initSonicSession() {
        // Creates the engine once, when no instance can be fetched yet, and then a session for Url
        // with local-server support. It needs Url to be set, and it affects request interception
        // only for loads made after it runs.
        if (!SonicEngine.isGetInstanceAllowed()) {
            SonicEngine.createInstance(new SonicRuntimeImpl(getActivity().getApplication()), new SonicConfig.Builder().build());
        }
        SonicSessionConfig.Builder sessionConfigBuilder = new SonicSessionConfig.Builder();
        sessionConfigBuilder.setSupportLocalServer(true);
        // create sonic session
        sonicSession = SonicEngine.getInstance().createSession(Url, sessionConfigBuilder.build());
        if (null != sonicSession) {
            sonicSession.bindClient(sonicSessionClient = new SonicSessionClientImpll());
        }
    }

    /**
     * Hides the shimmer, its include and the GIF loader; the error view is removed only if no
     * error has been raised since the page started.
     */
    public void hideAllView() {
        mShimmer_layout.setVisibility(View.GONE);
        include_shimmer.setVisibility(View.GONE);
        mRlLoading.setVisibility(View.GONE);
        if (!mIsErrorPage) {
            hideErrorPage();
        }

    }

    /**
     * Shows the shimmer include and GIF loader while the first load runs; hideAllView reverses
     * this when a page finishes.
     */
    public void showShimmerLayout() {
        include_shimmer.setVisibility(View.VISIBLE);
        mRlLoading.setVisibility(View.VISIBLE);
    }

    /**
     * 显示错误页面
     */
    protected void showErrorPage() {
        // Builds the error view through haveNetWork, then removes children from the front of the
        // WebView's parent until only the last one, the WebView, remains. It inserts the error
        // view at index 0, filling the parent. The parent must be a LinearLayout for the cast.
        LinearLayout webParentView = (LinearLayout) webView.getParent();
        haveNetWork();
        if (webParentView != null) {
            while (webParentView.getChildCount() > 1) {
                webParentView.removeViewAt(0);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            webParentView.addView(mErrorView, 0, lp);
            mIsErrorPage = true;
        }
    }

    /**
     * 隐藏错误页面
     */
    protected void hideErrorPage() {
        // Uses the same trimming as showErrorPage, so the error view at index 0 is removed and the
        // WebView, as the last child, stays.
        LinearLayout webParentView = (LinearLayout) webView.getParent();
        if (webParentView != null) {
            while (webParentView.getChildCount() > 1) {
                webParentView.removeViewAt(0);
            }
            mIsErrorPage = false;
        }
    }


    public void showNotnet() {
        // Inflates the no-network layout only while mErrorView is null. Its retry button shows the
        // spinner and reloads; because the view is kept, whichever error layout is built first is
        // the one reused afterward.
        if (mErrorView == null) {
            mErrorView = View.inflate(getActivity(), R.layout.mo_wtymainframekit_notnet_layout, null);
            TextView layout1 = (TextView) mErrorView.findViewById(R.id.notnet_restart);
            layout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipe.post(new Runnable() {
                        @Override
                        public void run() {
                            swipe.setRefreshing(true);
                        }
                    });
                    webView.reload();
                }
            });
            mErrorView.setOnClickListener(null);
        }
    }

    public void showError() {
        // Same as showNotnet, but with the generic error layout and its retry button; it does
        // nothing once mErrorView exists.
        if (mErrorView == null) {
            mErrorView = View.inflate(getActivity(), R.layout.mo_wtymainframekit_error_layout, null);
            TextView layout1 = (TextView) mErrorView.findViewById(R.id.error_restart);
            layout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipe.post(new Runnable() {
                        @Override
                        public void run() {
                            swipe.setRefreshing(true);
                        }
                    });
                    webView.reload();
                }
            });
            mErrorView.setOnClickListener(null);
        }
    }

    public void haveNetWork() {
        //判断网络
        if (!MCNetwork.checkedNetwork(getActivity())) {
            showNotnet();
        } else {
            showError();
        }
    }

    /**
     * Login reloads Url with fresh cookies. Download status is passed to the page as a quoted
     * string: JSONObject.quote escapes it, so abc"d becomes "abc\"d", and a missing extra becomes
     * the text "null". A refresh reloads only when Url contains web_url, so a Url ending
     * "/list?page=2" matches "/list".
     */
    class InfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context,Intent intent) {
            {

                String action = intent.getAction();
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
                    // 转义后作为JS字符串参数传入
                    webView.loadUrl("javascript:updatedDownloadStatuClick(" + JSONObject.quote(String.valueOf(download_status)) + ")");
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
    }

    /**
     * Exposed to the page as "webConfig". JavascriptInterface methods run off the UI thread, which
     * is why the status bar change is posted to the UI handler. The replaced infoBean also changes
     * the right-slide-back checks made later in the error callbacks.
     */
    public class JsBridge {
        @JavascriptInterface
        public void webCustomMadeKit(String msg) {
            if (isFirst) {
                infoBean = (NativeWebPageBean) DataFactory.getInstanceByJson(NativeWebPageBean.class, msg);
                // This branch is empty, so the refresh flag from the page has no effect after the
                // view is built.
                if (infoBean.isIsSystemRefresh().equals("true")) {
                }

                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        // A true style flag turns status-bar light mode off, and false turns it
                        // on.
                        if (infoBean.isWebStatusStyle()) {
                            BarUtils.setStatusBarLightMode(BaseConstants.mainActivity, false);
                        } else {
                            BarUtils.setStatusBarLightMode(BaseConstants.mainActivity, true);
                        }
                    }
                });

                isFirst = false;
            }
        }


    }

    @Override
    public void onDestroyView() {

        // Decrements the counter only while it is at least 0, so it can drop to -1. If the back
        // stack is non-empty and the player is shown, and the top entry is MediaAndWebFragment or
        // the counter is now 0, the player is shown; a negative counter closes it. For example, 1
        // becomes 0 and shows the player, while 0 becomes -1 and closes it when the top entry is
        // another fragment.
        if (BaseConstants.ThreeVideo_UpFragment_Number >= 0) {
            BaseConstants.ThreeVideo_UpFragment_Number--;
        }

        if (BaseConstants.fragmentManager.getBackStackEntryCount() > 0) {
            String fragmentName = BaseConstants.fragmentManager.getBackStackEntryAt(BaseConstants.fragmentManager.getBackStackEntryCount() - 1).getName();
            if (BaseConstants.ThreeVideoIsShow) {
                if (TextUtils.equals(fragmentName, "com.jalnorio.wtyvideoplayerkit.fragment.MediaAndWebFragment") || BaseConstants.ThreeVideo_UpFragment_Number == 0) {
                    //显示播放器(webFragment返回，显示播放器)
                    sendModeuleMethod("showPlayerKit");
                } else if (BaseConstants.ThreeVideo_UpFragment_Number < 0) {
                    sendModeuleMethod("closePlayerKit");
                }
            }
        }
        super.onDestroyView();
    }


    /**
     * Sends the method name as the "MODULE_METHOD" extra on a "module_method_broadcast" intent for
     * whatever module listens.
     */
    private void sendModeuleMethod(String sendModeuleMethod) {
        Intent intent = new Intent();
        intent.putExtra("MODULE_METHOD", sendModeuleMethod);
        intent.setAction("module_method_broadcast");
        mContext.sendBroadcast(intent);
    }


    @Override
    public void onDestroy() {
        // Releases the session first, then the WebView's children and the WebView itself, and
        // finally the receiver registered in onCreate.
        if (sonicSession != null) {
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
     * If the WebView has history, the key goes to an EventHandlerImpll created lazily for this
     * WebView, and its result is returned. Otherwise the fragment pops through onBackPressed and
     * reports the key as handled.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {
        boolean handled = false;
        if (null != webView && webView.canGoBack()) {
            if (null == mIEventHandler) {
                mIEventHandler = EventHandlerImpll.getInstantce(webView);
            }
            handled = mIEventHandler.onKeyDown(keyCode, keyEvent);
        } else {
            onBackPressed();
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
        return handleKeyEvent(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // On API 21 and later, results stay null unless resultCode is -1, the value of RESULT_OK,
        // and the request code is FCR. With no returned intent and a pending capture, the
        // compressed camera file from afterChosePic is used; otherwise the intent's data string is
        // parsed. The callback is then answered and cleared, so a cancelled pick still completes
        // the page's chooser with null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Uri[] results = null;

            //Check if response is positive
            if (resultCode == -1) {
                if (requestCode == FCR) {
                    if (null == mUploadMessageArray) {
                        return;
                    }
                    if (intent == null) {
                        //Capture Photo if no image available
                        if (mCameraPhotoPath != null) {
                            results = new Uri[]{WebViewFileUtils.afterChosePic(filePath, WebViewFileUtils.compressPath)};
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
            mUploadMessageArray.onReceiveValue(results);
            mUploadMessageArray = null;
        } else {
            // For the older hooks, a cancel or a missing intent delivers null, and the callback is
            // cleared after its single value.
            if (requestCode == FCR) {
                if (null == mUploadMessage) return;
                Uri result = intent == null || resultCode != -1 ? null
                        : intent.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }
    }
}

/*
 * Hosts a WebView inflated from a layout and moves the whole view above the soft keyboard.
 * Construction inflates the layout into this view and configures the WebView's settings.
 * setDataAndShow then sizes the WebView in dp and loads either a URL or raw HTML.
 * setGlobalLayoutListener watches the activity's content view, decides from the visible frame
 * whether the keyboard is showing, and 10 ms later on the UI handler sets this view's bottom
 * margin and width. The view's context must be an Activity for that listener to work.
 */
package com.jalnorio.webkit.wtymainframekit.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.manager.ThreadManager;
import com.jalnorio.webkit.baselib.utils.AndroidLiuHaiUtils;
import com.jalnorio.webkit.baselib.utils.AppUtils;
import com.jalnorio.webkit.baselib.utils.DisplayUtils;
import com.jalnorio.webkit.wtymainframekit.R;
import com.jalnorio.webkit.wtymainframekit.utils.Tools;

public class JalnorioFormView extends RelativeLayout {

    public JalnorioFormView(Context context) {
        super(context);
        initView(context);
    }

    public JalnorioFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public JalnorioFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private Context mContext = null;
    private WebView webView;
    private View mRootView;

    /**
     * Every constructor calls this while mRootView is still null, so the layout is inflated and
     * attached to this view, which lets findViewById find the WebView inside it.
     */
    private void initView(Context context) {
        mContext = context;
        if (mRootView == null) {
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mRootView = inflater.inflate(R.layout.mo_wtymainframekit_form_layout, this);
        } else {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
        webView = (WebView) findViewById(R.id.wv_content);
        initWebView();
    }

    /**
     * Enables JavaScript, DOM storage and databases while turning off file access and the saving
     * of passwords and form data.
     */
    private void initWebView() {
        //参数设置
        webView.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        webSettings.setSupportZoom(true);//支持对webview放大
        webSettings.setTextZoom(100);//防止字体变小
        webSettings.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
        webSettings.setAllowFileAccess(false); // 是否可访问本地文件，默认值 true
        webSettings.setDatabaseEnabled(true); // 应用可以有数据库
        webSettings.setDomStorageEnabled(true); // 应用可以有本地存储
        webSettings.setAppCacheEnabled(true); // 应用可以拥有缓存
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        //自适应屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        String userAgentString = webSettings.getUserAgentString();
        // Appended with no separator, so the page sees the stock agent string ending in
        // "jalnorioApp".
        webSettings.setUserAgentString(userAgentString+"jalnorioApp");
    }

    /**
     * A width of 0 means match the parent; otherwise both sizes go through AppUtils.dp2px. For
     * example, (0, 200, html) gives a full-width WebView 200 dp tall. data must be non-null.
     */
    public void setDataAndShow(int width, int height, String data) {
        ViewGroup.LayoutParams param = webView.getLayoutParams();
        if (width == 0) {
            //宽度默认为界面的宽度
            param.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            param.width = AppUtils.dp2px(mContext, width);
        }
        param.height = AppUtils.dp2px(mContext, height);
        webView.setLayoutParams(param);
        // Any string starting with "http", including https, is loaded as a URL; everything else is
        // rendered as HTML with a null base URL.
        if (data.startsWith("http")) {
            webView.loadUrl(data);
        } else {
            webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        }
    }

    /**
     * Each call registers another listener on the first child of android.R.id.content, and every
     * global layout of that view reruns the measurement. isHide only decides whether the
     * controller is told when the keyboard closes.
     */
    public void setGlobalLayoutListener(final boolean isHide) {
        Activity activity = (Activity) mContext;
        FrameLayout content = activity.findViewById(android.R.id.content);
        final View mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //获取当前界面可视部分
                mChildOfContent.getWindowVisibleDisplayFrame(r);
                //获取可视部分的高度
                int displayHeight = r.bottom - r.top;
                int displayWight = r.right - r.left;
                //获取内容视图高度
                int height = mChildOfContent.getHeight();
                // Extra height for the keyboard estimate; it stays 0 unless the check below
                // passes, and that check reads from BaseConstants.mainActivity rather than this
                // view's context.
                int differHeight = 0;
                //小米刘海屏开启全面屏手势时，加上底部导航栏高度
                if (AndroidLiuHaiUtils.isXiaomi() && AndroidLiuHaiUtils.hasNotchScreen(BaseConstants.mainActivity) &&
                        Settings.Global.getInt(BaseConstants.mainActivity.getContentResolver(),
                                "force_fsg_nav_bar", 0) != 0) {
                    //设置底部黑条高度
                    differHeight = DisplayUtils.getBottomStatusHeight(BaseConstants.mainActivity);
                }
                //这里分状态栏上移根全屏两种情况,Android4.4的时候设置全屏后状态栏上移，所以屏幕高度需要加上状态栏高度
                if (Build.VERSION.SDK_INT >= 19) {
                    if ((((Activity) mContext).getWindow().getAttributes().flags &
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                            == WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                        displayHeight = displayHeight + DisplayUtils.getStatusHeight(mContext);
                }
                // Example: a content height of 2000 px and a visible height of 1200 px give p =
                // 0.6, which is below 0.8, so hide is true, meaning the keyboard is judged open.
                double p = (double) displayHeight / height;
                //如果可视高度和内容视图高度的比值小于0.8，则认为当前软键盘开启着
                boolean hide = p < 0.8;
                // Screen height minus visible height plus differHeight, e.g. 2200 - 1200 + 0 =
                // 1000 px, which becomes the bottom margin.
                final double softInputHeight = DisplayUtils.getScreenHeight(mContext) - displayHeight + differHeight;
                final boolean finalHide = hide;
                // The layout change runs 10 ms later on the UI handler rather than inside the
                // current layout pass.
                ThreadManager.postDelayedTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
                        if (params != null) {
                            int oldMargin = params.bottomMargin;
                            int oldWidth = params.width;
                            if (finalHide) {
                                // The margin is set only when it is 0, so while the keyboard stays
                                // open a later, different estimate does not replace the first one.
                                if (params.bottomMargin == 0) {
                                    params.bottomMargin = (int) softInputHeight;
                                }
                            } else {
                                // A nonzero margin means the keyboard was open before this pass,
                                // so the controller is notified once per close, not on every
                                // layout.
                                if (params.bottomMargin != 0) {
                                    if (isHide) {
                                        //软键盘收起时通知控制器
                                        Tools.getInstance().listener.onController(10102, new Bundle());
                                    }
                                }
                                params.bottomMargin = 0;
                            }
                            // The width follows the visible frame width, less the notch height on
                            // notch screens, whether or not the keyboard is open.
                            if (AndroidLiuHaiUtils.hasNotchScreen((Activity) mContext)) {
                                params.width = displayWight - AndroidLiuHaiUtils.getNotchScreenHeight((Activity) mContext);
                            } else {
                                params.width = displayWight;
                            }
                            // Only a change is laid out: a layout with the same values would call
                            // this listener again and re-lay out the window every 10 ms.
                            if (params.bottomMargin != oldMargin || params.width != oldWidth) {
                                setLayoutParams(params);
                            }
                        }
                    }
                }, 10);
            }
        });
    }
}

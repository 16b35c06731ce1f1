/*
 * Keeps a target WebView, itself by default, and binds a SwipeRefreshLayout to that target's
 * scroll position.
 */
package com.jalnorio.webkit.baselib.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Class: WebViewScroll</br>
 * Description: 布局中使用的WebView：setWebView()指定决定能否下拉刷新的页面（通常是自己），
 * setSwipeRefreshLayout()后只有该页面滚动到顶部时才能下拉刷新
 */
public class WebViewScroll extends WebView {
    private WebView mWebView = this;

    public WebViewScroll(Context context) {
        super(context);
    }

    public WebViewScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWebView(WebView webView) {
        mWebView = webView;
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        // The target is captured at this call, so setWebView must come first; later setWebView
        // calls do not change an existing binding.
        WebView4Scroll.bindRefreshLayout(swipeRefreshLayout, mWebView);
    }
}

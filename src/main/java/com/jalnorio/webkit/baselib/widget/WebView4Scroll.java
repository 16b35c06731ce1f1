/*
 * WebView that gives up left-edge DOWN events so an outer SwipeLayout can claim the swipe, and
 * that ties a SwipeRefreshLayout's pull to the page's own scroll position. The static
 * bindRefreshLayout is shared with WebViewScroll.
 */
package com.jalnorio.webkit.baselib.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

/**
 * Class: WebView4Scroll</br>
 * Description: 放在下拉刷新布局中的WebView：只有页面滚动到顶部时才能下拉刷新；支持右滑返回时，
 * 从左边缘按下的触摸交给外层的SwipeLayout
 */
public class WebView4Scroll extends WebView {
    private static final int EDGE_SIZE = 50;
    /**
     * On by default, so left-edge touches are given up unless isRightSlideBack(false) is called.
     */
    private boolean isCanBack = true;

    public WebView4Scroll(Context context) {
        super(context);
    }

    public WebView4Scroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebView4Scroll(Context context, SwipeRefreshLayout swipeRefreshLayout) {
        super(context);
        bindRefreshLayout(swipeRefreshLayout, this);
    }

    /**
     * The refresh layout's direct child is a container, not the page, so the page's own scroll
     * position decides whether a pull starts a refresh.
     */
    static void bindRefreshLayout(SwipeRefreshLayout swipeRefreshLayout, final WebView webView) {
        if (swipeRefreshLayout == null || webView == null) {
            return;
        }
        swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                // A refresh may start only while the page is at scrollY 0; any scroll down the
                // page blocks the pull.
                return webView.getScrollY() > 0;
            }
        });
    }

    /**
     * 是否支持页面滑动返回
     *
     * @param isNeed_rightslideback true：支持 false：不支持
     */
    public void isRightSlideBack(boolean isNeed_rightslideback) {
        isCanBack = isNeed_rightslideback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 从左侧边缘按下时不处理事件，由SwipeLayout右滑返回
        if (isCanBack && event.getAction() == MotionEvent.ACTION_DOWN && event.getX() < EDGE_SIZE) {
            // Refusing the DOWN keeps the rest of this gesture away from the WebView, so page
            // content in that 50 px strip gets no touches while swipe-back is on.
            return false;
        }
        return super.onTouchEvent(event);
    }
}

/*
 * Maps the back key onto WebView history: back() steps back one page and reports the key as
 * consumed only when the WebView exists and has a previous page.
 */
package com.jalnorio.webkit.baselib.impl;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.jalnorio.webkit.baselib.i.IEventHandler;

public class EventHandlerImpll implements IEventHandler {

    private WebView mWebView;

    /**
     * Builds a new handler on every call; no instance is shared.
     */
    public static final EventHandlerImpll getInstantce(WebView webView) {
        return new EventHandlerImpll(webView);
    }


    public EventHandlerImpll(WebView mWebView) {
        this.mWebView = mWebView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return back();
        }
        return false;
    }

    @Override
    public boolean back() {
        boolean consume = false;
        if (null != mWebView && mWebView.canGoBack()) {
            mWebView.goBack();
            consume = true;
        }
        return consume;
    }

}

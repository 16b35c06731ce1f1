/*
 * Loads session URLs into a WebView, which must be bound through bindWebView before clientReady;
 * until then loadUrl is silently skipped.
 */
package com.jalnorio.webkit.wtymainframekit.sdk.sonic;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Session client over an android WebView.
 */
public class SonicSessionClientImpll extends SonicSessionClient {
    private WebView webView;

    public void bindWebView(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public void loadUrl(String url, Bundle extraData) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }
}

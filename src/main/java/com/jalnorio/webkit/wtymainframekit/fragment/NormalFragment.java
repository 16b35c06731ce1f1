/*
 * One tab page that shows a web page in a WebView built in code, loaded from the fragment
 * arguments. JavaScript, DOM storage and cookies are turned on, the user agent gets an app marker,
 * and AndroidInterface is exposed to the page as "local". The back key is routed here through
 * FragmentKeyDown and steps back in the page's history before the host handles it. The WebView is
 * destroyed together with the fragment's view.
 */
package com.jalnorio.webkit.wtymainframekit.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnorio.webkit.baselib.i.FragmentKeyDown;
import com.jalnorio.webkit.wtymainframekit.config.ConstantConfig;
import com.jalnorio.webkit.wtymainframekit.i.AndroidInterface;

/**
 * One tab page of MainActivity: the web page of "url_key", with the page bridge "local"; the back
 * key goes back in the page's history first.
 */
public class NormalFragment extends Fragment implements FragmentKeyDown {
    private WebView webView;
    private String url;

    public static NormalFragment getInstance(Bundle bundle) {
        NormalFragment fragment = new NormalFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Nothing is loaded when the argument is missing or empty, and the page stays blank.
        url = getArguments() == null ? null : getArguments().getString(ConstantConfig.URL_KEY);
        // A new WebView is made each time the view is created, so page state is not kept after the
        // view is destroyed.
        webView = new WebView(getActivity());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Appends a marker to the default user agent rather than replacing it, so pages can detect
        // that they run inside the app.
        settings.setUserAgentString(settings.getUserAgentString() + " jalnorioAppAndroid");
        // AndroidInterface methods become callable from page script as window.local; on API 17 and
        // later only methods annotated with @JavascriptInterface are visible.
        webView.addJavascriptInterface(new AndroidInterface(getActivity()), "local");
        // A plain WebViewClient keeps link navigation inside this WebView rather than opening an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        CookieManager.getInstance().setAcceptCookie(true);
        if (url != null && url.length() > 0) {
            webView.loadUrl(url);
        }
        return webView;
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key; false lets the host handle it once the page has no
        // history left.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
            // Clearing the field makes later key events and getWebView see null instead of a
            // destroyed WebView.
            webView = null;
        }
        super.onDestroyView();
    }
}

// Stand-in for Tencent's X5 browser core (com.tencent.smtt.sdk.WebView): the system android.webkit.WebView.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieSyncManager;

public class WebView extends android.webkit.WebView {

    public WebView(Context context) {
        super(context);
        allowCookieSync(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        allowCookieSync(context);
    }

    /** A browser core's first WebView lets CookieSyncManager.getInstance() be used, as on a device. */
    private static void allowCookieSync(Context context) {
        CookieSyncManager.createInstance(context.getApplicationContext());
    }
}

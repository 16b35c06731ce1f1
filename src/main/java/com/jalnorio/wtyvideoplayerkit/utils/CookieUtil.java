/*
 * Bridges the WebView's global CookieManager and one string kept in shared preferences under the
 * key "cookie". synCookies copies a matching WebView cookie segment into that store, and setCookie
 * and setCookies write the stored string back into the WebView for a url. removeCookie clears both
 * stores. getAllCookie and getUCCookie read the store through UZApplication.instance(), so they
 * need no caller context. Each method that touches CookieManager, except getCookie, creates the
 * sync manager below API 21 first and ends with sync or flush.
 */
package com.jalnorio.wtyvideoplayerkit.utils;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.uzmap.pkg.uzapp.UZApplication;
import com.jalnorio.webkit.baselib.utils.ContextUtils;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;

/**
 * 同步cookie，获取所有cookie
 */
public class CookieUtil {
    //同步cookie
    public static void synCookies(Context context, String url) {
        // Below API 21 the sync manager must exist before CookieManager is used and before the
        // getInstance().sync() call at the end; from API 21 flush() writes cookies to disk.
        if (android.os.Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(context);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String cook = cookieManager.getCookie(url);
        if (!TextUtils.isEmpty(cook)) {
            String[] arr = cook.split(";");
            for (String str : arr) {
                // Any segment containing "UC00OOIIll11" overwrites the key, so with several
                // matches the last one is kept. The segment is stored untrimmed: "a=1;
                // UC00OOIIll11=x" stores " UC00OOIIll11=x". When nothing matches, the previous
                // stored value stays.
                if (str.contains("UC00OOIIll11")) {
                    SharedPreferencesUtil.saveStringData(context, "cookie", str);
                }
            }
        }
        if (android.os.Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }
    }

    //向webview中设置cookie
    public static void setCookie(Context context, String url) {
        context = ContextUtils.getContext(context);
        if (!TextUtils.isEmpty(url)) {
            if (android.os.Build.VERSION.SDK_INT < 21) {
                CookieSyncManager.createInstance(context);
            }
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Defaults to "" when nothing is stored. Unlike setCookies, this method does not skip
            // an empty stored value and passes it to setCookie as is.
            String cook = SharedPreferencesUtil.getStringData(context, "cookie", "");
            // The whole stored string goes to CookieManager in a single call.
            cookieManager.setCookie(url, cook);
            if (android.os.Build.VERSION.SDK_INT < 21) {
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager.getInstance().flush();
            }
        }
    }

    /**
     * Sets each ";"-separated segment of the stored cookie on its own, since one setCookie call
     * keeps only the first cookie of the string.
     */
    public static void setCookies(Context context, String url) {
        context = ContextUtils.getContext(context);
        String cook = SharedPreferencesUtil.getStringData(context, "cookie", "");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(cook)) {
            return;
        }
        if (android.os.Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(context);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (String str : cook.split(";")) {
            // Trimming removes the space that split leaves after each ";" and skips blank pieces,
            // such as the empty tail of "a=1;".
            if (!TextUtils.isEmpty(str.trim())) {
                cookieManager.setCookie(url, str.trim());
            }
        }
        if (android.os.Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }
    }

    /**
     * @return WebView中url的cookie，没有时为null
     */
    public static String getCookie(Context context, String url) {
        // Returns null for a null or empty url without touching CookieManager. Otherwise the
        // result is whatever CookieManager holds for that url.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return CookieManager.getInstance().getCookie(url);
    }

    //删除cookie
    public static void removeCookie(Context context) {
        if (android.os.Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(context);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        // Session cookies and all other cookies are removed from the WebView before the change is
        // written out.
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        if (android.os.Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }
        // The stored string is cleared last, so getAllCookie and getUCCookie return "" afterwards.
        SharedPreferencesUtil.saveStringData(context, "cookie", "");
    }

    public static String getAllCookie() {
        // Returns "" when nothing has been stored.
        String cookie = SharedPreferencesUtil.getStringData(UZApplication.instance(), "cookie", "");
        return cookie;
    }

    public static String getUCCookie() {
        String cookie = getAllCookie();
        String uc = "";
        if (!TextUtils.isEmpty(cookie)) {
            String[] arr = cookie.split(";");
            for (String str : arr) {
                // Later matches overwrite uc, so the last matching segment wins. The result is ""
                // when the store is empty or has no match.
                if (str.contains("UC00OOIIll11")) {
                    uc = str;
                }
            }
        }
        return uc;
    }


}

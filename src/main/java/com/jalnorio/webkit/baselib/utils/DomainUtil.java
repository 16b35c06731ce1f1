/*
 * Holds the whitelist array and the rule that matches one URI against one of its entries.
 */
package com.jalnorio.webkit.baselib.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Class: DomainUtil</br>
 * Description: WebView请求白名单：地址中不含其中任一项的子请求被拦截。
 * The app's local pages (file://); initializeConfiguration adds the hosts of the configured tab pages and learnspace.
 */
public class DomainUtil {
    public static String[] domainString = {"file://"};

    /**
     * Whether the address falls under one entry: an entry ending in "://" matches by scheme, any
     * other by host, either the same host or a sub-domain of it.
     */
    public static boolean matches(Uri uri, String domain) {
        if (uri == null || TextUtils.isEmpty(domain)) {
            return false;
        }
        String d = domain.toLowerCase(Locale.US);
        if (d.endsWith("://")) {
            return uri.toString().toLowerCase(Locale.US).startsWith(d);
        }
        String host = uri.getHost();
        // A URI without a host never matches a host entry.
        if (host == null) {
            return false;
        }
        String h = host.toLowerCase(Locale.US);
        if (d.startsWith(".")) {
            d = d.substring(1);
        }
        // The dot guard makes "example.com" accept "a.example.com" but not "badexample.com"; a
        // leading dot in the entry is ignored.
        return h.equals(d) || h.endsWith("." + d);
    }
}

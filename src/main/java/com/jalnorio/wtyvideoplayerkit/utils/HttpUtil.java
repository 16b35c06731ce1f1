/*
 * Sends form POSTs and GETs through OkHttpUtils, and each request carries CookieUtil's stored
 * string as the Cookie header. The GET and the video-url POST also send the matching segment in a
 * "UC00OOIIll11" header, and the video-url POST adds a token header. Results go to the caller's
 * StringCallback.
 */
package com.jalnorio.wtyvideoplayerkit.utils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

public class HttpUtil {

    public static void OkPost(String url, Map<String, String> params, StringCallback callback) {
        // The url must be non-null. A url not starting with "http" is dropped silently, and the
        // callback is never called.
        if (url.startsWith("http")) {
            ((PostFormBuilder) OkHttpUtils.post().url(url)).params(params).addHeader("Cookie", CookieUtil.getAllCookie())
                    .build().execute(callback);
        }
    }

    public static void OkGet(String url, StringCallback callback) {
        if (url.startsWith("http")) {
            // The cookie headers are read from storage at call time, so a removeCookie that runs
            // first makes both header values "".
            OkHttpUtils.get().url(url).addHeader("Cookie", CookieUtil.getAllCookie())
                    .addHeader("UC00OOIIll11", CookieUtil.getUCCookie())
                    .build().execute(callback);
        }
    }

    public static void OkPostVideoUrl(String token, String url, Map<String, String> params, StringCallback callback) {
        if (url.startsWith("http")) {
            ((PostFormBuilder) OkHttpUtils.post().url(url)).params(params).addHeader("Cookie", CookieUtil.getAllCookie())
                    .addHeader("UC00OOIIll11", CookieUtil.getUCCookie())
                    .addHeader("token", token)
                    .build().execute(callback);
        }
    }

}

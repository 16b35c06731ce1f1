/*
 * Wraps the OkHttpUtils form-post builder in one static call.
 */
package com.jalnorio.webkit.wtymainframekit.utils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

public class HttpUtil {

    /**
     * Form POST; the callback answers on the main thread. URLs not starting with "http" are
     * dropped.
     */
    public static void OkPost(String url, HashMap<String, String> params, StringCallback callback) {
        if (url != null && url.startsWith("http")) {
            // Each params entry becomes a form field; execute with a callback runs the request
            // asynchronously.
            OkHttpUtils.post().url(url).params(params).build().execute(callback);
        }
    }
}

/*
 * Builds POST requests that ask the server for a playable address. Each public method URL-decodes
 * the stored resource path and puts it under the "path" key, and the two _Ali variants also add
 * "metaId" and "dirId". It then passes that map, the access token and a fixed endpoint to
 * HttpUtil.OkPostVideoUrl, and the given StringCallback receives the reply. One shared instance
 * serves every caller and keeps no state between calls.
 */
package com.jalnorio.webkit.wtythreevideokit.util;

import com.jalnorio.webkit.wtythreevideokit.contants.RequestUrl;
import com.jalnorio.wtyvideoplayerkit.utils.HttpUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class ObtainVideoAndScreenUrlUtil {

    private static ObtainVideoAndScreenUrlUtil instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ObtainVideoAndScreenUrlUtil getInstance() {
        if (null == instance) {
            instance = new ObtainVideoAndScreenUrlUtil();
        }
        return instance;
    }

    public void obtainVideoUrl(String access_token, String videoUrl, StringCallback callback) {
        String path = null;
        Map<String, String> params = new HashMap<>();
        try {
            // Decoding turns '+' into a space and %2B into a literal '+', which the replace then
            // sends out as %20: "a%2Bb" becomes "a%20b", while "a+b" becomes "a b". If decoding
            // throws, for example on a null input, path stays null and null is still put under
            // "path".
            path = URLDecoder.decode(videoUrl, "utf-8").replace("+","%20");
        } catch (Exception e) {
        }
        params.put("path", path);
        HttpUtil.OkPostVideoUrl(access_token, RequestUrl.OBTAIN_VIDEO_URL, params, callback);
    }

    public void obtainScreenUrl(String access_token, String screenUrl, StringCallback callback) {
        String path = null;
        Map<String, String> params = new HashMap<>();
        try {
            path = URLDecoder.decode(screenUrl, "utf-8").replace("+","%20");
        } catch (Exception e) {
        }
        params.put("path", path);
        HttpUtil.OkPostVideoUrl(access_token, RequestUrl.OBTAIN_VIDEO_URL, params, callback);
    }

    //阿里视频
    public void obtainVideoUrl_Ali(String access_token, String metaId, String dirId, String videoUrl, StringCallback callback) {
        String path = null;
        Map<String, String> params = new HashMap<>();
        try {
            path = URLDecoder.decode(videoUrl, "utf-8").replace("+","%20");
        } catch (Exception e) {
        }
        params.put("metaId", metaId);
        params.put("dirId", dirId);
        params.put("path", path);
        HttpUtil.OkPostVideoUrl(access_token, RequestUrl.OBTAIN_ALI_VIDEO_URL, params, callback);
    }

    public void obtainScreenUrl_Ali(String access_token, String metaId, String dirId, String videoUrl, StringCallback callback) {
        String path = null;
        Map<String, String> params = new HashMap<>();
        try {
            path = URLDecoder.decode(videoUrl, "utf-8").replace("+","%20");
        } catch (Exception e) {
        }
        params.put("metaId", metaId);
        params.put("dirId", dirId);
        params.put("path", path);
        HttpUtil.OkPostVideoUrl(access_token, RequestUrl.OBTAIN_ALI_VIDEO_URL, params, callback);
    }



}

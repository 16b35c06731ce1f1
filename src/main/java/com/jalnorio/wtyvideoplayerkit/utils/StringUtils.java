package com.jalnorio.wtyvideoplayerkit.utils;

import android.text.TextUtils;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;

import java.util.Locale;

/**
 * Class: StringUtils</br>
 * Description: 时间字符串与地址工具
 */
public class StringUtils {

    /**
     * 秒转HH:mm:ss
     */
    public static String secondForTime(long second) {
        long hours = second / 3600;
        long minutes = (second / 60) % 60;
        long seconds = second % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * HH:mm:ss（或mm:ss、ss）转秒
     */
    public static long timeForString(String time) {
        long total = 0;
        for (String part : time.trim().split(":")) {
            total = total * 60 + Long.parseLong(part.trim());
        }
        return total;
    }

    /**
     * @return 是否http/https地址
     */
    public static boolean isNetUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * 给地址加上登录token参数（页面通过getHtmlToken保存的LOGINTOKEN）；没有token时原样返回
     */
    public static String wrapUrlWithToken(String url) {
        if (url == null || BaseConstants.mContext == null) {
            return url;
        }
        String token = SharedPreferencesUtil.getStringData(BaseConstants.mContext, "LOGINTOKEN", "");
        if (TextUtils.isEmpty(token)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "token=" + token;
    }
}

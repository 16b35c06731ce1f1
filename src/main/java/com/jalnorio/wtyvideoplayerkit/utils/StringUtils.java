/*
 * Stateless helpers for time text, URL checks, adding the saved login token to a URL, HTML entity
 * decoding, request logging and blank-string tests.
 */
package com.jalnorio.wtyvideoplayerkit.utils;

import android.text.TextUtils;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;

import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

/**
 * Class: StringUtils</br>
 * Description: 时间字符串与地址工具
 */
public class StringUtils {

    /**
     * 秒转HH:mm:ss
     */
    public static String secondForTime(long second) {
        // Hours are not capped: 3725 gives "01:02:05" and 90000 gives "25:00:00".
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
        // Each part shifts the earlier total by 60: "1:02:05" gives ((0*60+1)*60+2)*60+5 = 3725.
        // An empty or non-numeric part throws NumberFormatException, and a null time throws
        // NullPointerException.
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
        // Picks the separator from the existing query: "a?b=1" becomes "a?b=1&token=T", and "a"
        // becomes "a?token=T".
        return url + (url.contains("?") ? "&" : "?") + "token=" + token;
    }

    /**
     * 把服务端返回中的 html 转义字符换回文字（&amp;lt; &amp;gt; &amp;nbsp; &amp;#39; &amp;amp;），null 原样返回
     */
    public static String htmlStrToTextStr(String htmlStr) {
        if (htmlStr == null) {
            return null;
        }
        // "&amp;" is replaced last so that "&amp;lt;" becomes "&lt;" rather than "<". Only these
        // five entities are handled.
        return htmlStr.replace("&lt;", "<").replace("&gt;", ">").replace("&nbsp;", " ")
                .replace("&#39;", "'").replace("&amp;", "&");
    }

    /**
     * 打印请求地址和参数（token 类参数不打印值）
     */
    public static void printRequestInfo(String url, List<BasicNameValuePair> pairs) {
        StringBuilder sb = new StringBuilder(url);
        for (int i = 0; pairs != null && i < pairs.size(); i++) {
            String name = pairs.get(i).getName();
            // Any parameter name containing "token", in any case, is logged as "***". The first
            // pair opens the query with "?".
            String value = name.toLowerCase(Locale.ROOT).contains("token") ? "***" : pairs.get(i).getValue();
            sb.append(i == 0 ? "?" : "&").append(name).append("=").append(value);
        }
        LogUtil.i("StringUtils", "请求：" + sb);
    }

    /**
     * null、空串或只有空白字符时为 true
     */
    public static boolean isWhiteSpace(String str) {
        if (str == null) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            // Character.isWhitespace does not count the non-breaking space U+00A0, so it is tested
            // separately.
            if (!Character.isWhitespace(str.charAt(i)) && str.charAt(i) != '\u00a0') {
                return false;
            }
        }
        return true;
    }
}

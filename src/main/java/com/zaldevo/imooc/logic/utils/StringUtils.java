package com.zaldevo.imooc.logic.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zaldevo.base.log.MCLog;
import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.save.MCSaveData;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

import java.net.URLEncoder;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 字符串工具
 */
public class StringUtils {

	private static final String TAG = "StringUtils";

	/**
	 * 给资源地址加上登录用户的 token：地址已带 token 或没有登录时原样返回
	 */
	public static String wrapUrlWithToken(String url) {
		if (url == null || url.contains("token=")) {
			return url;
		}
		Context context = MoocApplication.getInstance();
		String token = context == null ? "" : MCSaveData.getUserInfo(Contants.LOGINTOKEN, context).toString();
		if (TextUtils.isEmpty(token)) {
			return url;
		}
		try {
			token = URLEncoder.encode(token, "UTF-8");
		} catch (Exception e) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + "token=" + token;
	}

	/**
	 * 把服务端返回中的 html 转义字符换回文字（&amp;lt; &amp;gt; &amp;nbsp; &amp;#39; &amp;amp;），null 原样返回
	 */
	public static String htmlStrToTextStr(String htmlStr) {
		if (htmlStr == null) {
			return null;
		}
		return htmlStr.replace("&lt;", "<").replace("&gt;", ">").replace("&nbsp;", " ")
				.replace("&#39;", "'").replace("&amp;", "&");
	}

	/**
	 * 打印请求地址和参数
	 */
	public static void printRequestInfo(String url, List<BasicNameValuePair> pairs) {
		StringBuilder sb = new StringBuilder(url);
		for (int i = 0; pairs != null && i < pairs.size(); i++) {
			String name = pairs.get(i).getName();
			// 登录凭据不进日志
			String value = name.toLowerCase().contains("token") ? "***" : pairs.get(i).getValue();
			sb.append(i == 0 ? "?" : "&").append(name).append("=").append(value);
		}
		MCLog.d(TAG, "请求：" + sb);
	}

	/**
	 * null、空串或只有空白字符时为 true
	 */
	public static boolean isWhiteSpace(String str) {
		if (str == null) {
			return true;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isWhitespace(str.charAt(i)) && str.charAt(i) != '\u00a0') {
				return false;
			}
		}
		return true;
	}
}

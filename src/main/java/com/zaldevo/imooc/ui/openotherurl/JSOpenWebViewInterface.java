/*
 * Receives links from page JavaScript and routes them. File URLs go to
 * WebViewUtil.openSystemWebView; anything else opens OpenOtherUrlActivity with the URL in the
 * "url" extra.
 */
package com.zaldevo.imooc.ui.openotherurl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.zaldevo.imooc.logic.utils.OpenOtherUrlActivity;
import com.zaldevo.imooc.logic.utils.WebViewUtil;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 网页中的链接（js 对象 wahtyopenurl）：文件（WebViewUtil.regexString 的扩展名）交给系统浏览器下载，其他在应用内打开
 */
public class JSOpenWebViewInterface {

	private static final Pattern FILE = Pattern.compile(".*\\.(" + WebViewUtil.regexString + ")$");

	private final Activity activity;

	public JSOpenWebViewInterface(Activity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void openUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// The query and fragment are cut off and case is ignored before matching, so
		// ".../A.PDF?t=1" is tested as ".../a.pdf".
		String path = url.split("[?#]")[0].toLowerCase(Locale.ROOT);
		if (FILE.matcher(path).matches()) {
			WebViewUtil.openSystemWebView(url);
		} else {
			Intent intent = new Intent(activity, OpenOtherUrlActivity.class);
			intent.putExtra("url", url);
			activity.startActivity(intent);
		}
	}
}

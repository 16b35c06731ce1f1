/*
 * Supplies per-request settings; MCNetwork implements it by reading the saved user info.
 */
package com.zaldevo.base.network;

import android.content.Context;

/**
 * 网络请求的配置：超时、登录方式、token
 */
public interface MCNetwokConfigInteface {
	/** 连接超时（毫秒），0 表示默认值 */
	int getHttpConnectTimeOut();

	String getLoginType(Context context);

	String getToken(Context context, String url);
}

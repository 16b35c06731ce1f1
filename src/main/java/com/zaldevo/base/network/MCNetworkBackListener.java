/*
 * Receives the request outcome and the raw response text for the caller to parse.
 */
package com.zaldevo.base.network;

import com.zaldevo.base.model.MCCommonResult;

/**
 * 网络请求结束的回调（主线程）
 */
public interface MCNetworkBackListener {
	void onNetworkBackListener(MCCommonResult result, String responeData);
}

/*
 * Plain holder for one request; callers fill the public fields and pass the object to
 * MCNetwork.post.
 */
package com.zaldevo.base.network;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一次网络请求：地址、参数、文件参数（BasicNameValuePair，值为本地路径）和回调
 */
public class MCBaseRequest {
	public String requestUrl;
	public Map requestParams = new HashMap();
	@SuppressWarnings("rawtypes")
	public List fileParams;
	public MCNetworkBackListener listener;
}

/*
 * Groups network enums; MCNetworkStatus names NONE, WIFI and WWAN.
 */
package com.zaldevo.base.network;

/**
 * 网络相关定义
 */
public class MCNetworkDefine {
	public enum MCNetworkStatus {
		MC_NETWORK_STATUS_NONE, MC_NETWORK_STATUS_WIFI, MC_NETWORK_STATUS_WWAN
	}
}

/*
 * Answers connectivity questions for the SDK by querying Android's ConnectivityManager and
 * WifiManager through the context returned by ContextUtils.getContext for the caller's context.
 * Each check is an independent static call, and the only shared state is a static config holder
 * that callers set and read back. checkedNetwork and currentNetwork catch any exception and fall
 * back to false or MC_NETWORK_STATUS_NONE, while the two Wi-Fi checks log their result under TAG.
 */
package com.jalnorio.webkit.wtymainframekit.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.jalnorio.webkit.baselib.utils.ContextUtils;

public class MCNetwork {

	private static String TAG = MCNetwork.class.getSimpleName();
	/**
	 * Holds whatever was last passed to setMCNetworkConfig; it is null until then, and one value
	 * is shared across the process.
	 */
	private static MCNetwokConfigInteface config = null;

	/**
	 * 配置sdk要用的网络情况查询方法
	 */
	public static void setMCNetworkConfig(MCNetwokConfigInteface c) {
		config = c;
	}

	public static MCNetwokConfigInteface getMCNetworkConfig() {
		return config;
	}

	/**
	 * Performs no check and always returns true.
	 */
	@Deprecated
	public static boolean checkDeepNetwork() {
		return true;
	}

	public static boolean checkedNetwork(Context context) {
		Context appContext = ContextUtils.getContext(context);
		boolean isNet = false;
		try {
			ConnectivityManager netManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Reports whether the currently active network is available; with no active network,
			// or if any call throws, the result stays false.
			NetworkInfo net = netManager.getActiveNetworkInfo();
			if (net != null) {
				isNet = net.isAvailable();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isNet;
	}

	public static MCNetworkDefine.MCNetworkStatus currentNetwork(Context context) {
		Context appContext = ContextUtils.getContext(context);
		MCNetworkDefine.MCNetworkStatus ret = MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_NONE;
		try {
			ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Wi-Fi is tested before mobile, so a device with both up reports WIFI; a network that
			// is still connecting counts as well as a connected one. Any exception leaves ret at
			// NONE.
			NetworkInfo info1 = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo info2 = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (info1 != null && info1.isConnectedOrConnecting()) {
				ret = MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_WIFI;
			} else if (info2 != null && info2.isConnectedOrConnecting()) {
				ret = MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_WWAN;
			} else {
				// 检查手机是否处于数据状态
				NetworkInfo netWorkInfo = manager.getActiveNetworkInfo();
				// When neither typed network qualifies, any available active network is still
				// reported as WWAN.
				if (netWorkInfo.isAvailable()) {
					ret = MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_WWAN;
				} else {
					ret = MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_NONE;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 判断wifi是否开启
	 */
	public static boolean isWifiEnabled(Context context) {
		// Checks only whether the Wi-Fi radio is switched on, not whether it is connected; a
		// missing service counts as off.
		WifiManager wifiManager = (WifiManager) ContextUtils.getContext(context).getSystemService(Context.WIFI_SERVICE);
		if (null != wifiManager && wifiManager.isWifiEnabled()) {
			Log.i(TAG, "Wifi网络已经开启");
			return true;
		} else {
			Log.i(TAG, "Wifi网络还未开启");
			return false;
		}
	}

	// 判断wifi是否连接可用
	public static boolean isWifiContected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) ContextUtils.getContext(context).getSystemService(Context.CONNECTIVITY_SERVICE);
		// Unlike currentNetwork, only a fully connected Wi-Fi network counts here, so one that is
		// still connecting returns false.
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (null != info && info.isConnected()) {
			Log.i(TAG, "Wifi网络连接成功");
			return true;
		} else {
			Log.i(TAG, "Wifi网络连接失败");
			return false;
		}
	}

}

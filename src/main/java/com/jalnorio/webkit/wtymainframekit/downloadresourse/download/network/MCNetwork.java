/*
 * Static helpers that ask Android's ConnectivityManager and WifiManager about the device's
 * connection, plus a shared static holder for a network config object. Each query first resolves
 * the passed Context through ContextUtils and then reads a system service. The general
 * availability check and the status lookup catch exceptions and fall back to false or NONE. The
 * config is kept in one static field that the setter and getter share.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.jalnorio.webkit.baselib.utils.ContextUtils;

public class MCNetwork {
	/**
	 * Shared across the process; getMCNetworkConfig returns null until setMCNetworkConfig has been
	 * called.
	 */
	private static MCNetwokConfigInteface config=null;
	private static String TAG="MCNetwork";

	/**
	 * 检查深度网络
	 */
	@Deprecated
	public static boolean checkDeepNetwork() {
		// Performs no probe, so callers always get true.
		boolean result = true;
		return result;
	}

	/**
	 * 检查网络状态
	 * 
	 * @return checkResult 判断结果 true 或者 false
	 */
	public static boolean checkedNetwork(Context context){
		Context _context = ContextUtils.getContext(context);
		// Starts false so that a thrown exception or a missing active network both report offline.
		boolean checkResult = false;
		try {
			ConnectivityManager netManager = (ConnectivityManager) _context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = netManager.getActiveNetworkInfo();
			if (netInfo != null) {
				// Available means the network could be used, not that it is already connected.
				checkResult = netInfo.isAvailable();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return checkResult;
	}

	/**
	 * 判断wifi状态是否开启
	 * 
	 * @return 是否开启
	 */
	public static boolean isWifiEnabled(Context context) {
		Context _context = ContextUtils.getContext(context);
		WifiManager wm = (WifiManager) _context
				.getSystemService(Context.WIFI_SERVICE);
		// Only checks that the Wi-Fi radio is switched on; it may still have no connection.
		if (wm != null && wm.isWifiEnabled()) {
			Log.i(TAG, "Wifi网络已经开启");
			return true;
		} else {
			Log.i(TAG, "Wifi网络还未开启");
			return false;
		}
	}

	/**
	 * 判断wifi是否连接
	 * 
	 * @return 是否连接
	 */
	public static boolean isWifiContected(Context context) {
		Context _context = ContextUtils.getContext(context);
		ConnectivityManager cm = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Looks up the Wi-Fi network by type, whether or not it is the active one.
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (info != null && info.isConnected()) {
			Log.i(TAG, "Wifi网络连接成功");
			return true;
		} else {
			Log.i(TAG, "Wifi网络连接失败");
			return false;
		}
	}

	/**
	 * 获取当前网络状态
	 * 
	 * @return curNetWork 网络状态 MCNetworkDefine.MCNetworkStatus
	 */
	public static MCNetworkDefine.MCNetworkStatus currentNetwork(Context context) {
		Context _context = ContextUtils.getContext(context);
		MCNetworkDefine.MCNetworkStatus curNetWork = MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_NONE;
		try {
			ConnectivityManager manager = (ConnectivityManager) _context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiInfo = (NetworkInfo) manager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo wwInfo = (NetworkInfo) manager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// Order sets priority: when Wi-Fi and mobile are both up, WIFI is reported. Connecting
			// counts too, so a Wi-Fi link that is still associating already reports WIFI.
			if (wifiInfo != null && wifiInfo.isConnectedOrConnecting()) {
				curNetWork = MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_WIFI;
			} else if (wwInfo != null && wwInfo.isConnectedOrConnecting()) {
				curNetWork = MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_WWAN;
			} else if (manager.getActiveNetworkInfo().isAvailable()) {
				curNetWork = MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_WWAN;
			} else {
				curNetWork = MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_NONE;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return curNetWork;
	}

	/**
	 * 获取网络配置
	 */
	public static MCNetwokConfigInteface getMCNetworkConfig() {
		return config;
	}

	/**
	 * 设置网络配置
	 * @param config
	 */
	public static void setMCNetworkConfig(MCNetwokConfigInteface config) {
		// Replaces the shared config for every later caller of getMCNetworkConfig.
		MCNetwork.config = config;
	}
}

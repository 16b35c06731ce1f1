/*
 * Static helpers that ask Android's connectivity and Wi-Fi services about the device's network
 * state. Each method first resolves the given context through ContextUtils.getContext and then
 * looks up the system service. checkedNetwork and currentNetwork catch any exception and return
 * their starting default (false or NONE), while the two Wi-Fi checks let exceptions reach the
 * caller. The static config is only stored and returned; none of the checks here read it.
 */
package com.jalnorio.wtyvideoplayerkit.download.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.jalnorio.webkit.baselib.utils.ContextUtils;

/**
 * 
 *         网络管理类
 *         <p>
 *         验证是否有网和当前是什么网
 *         </p>
 * 
 */
public class MCNetwork {

	/**
	 * A single static slot shared by all callers, so the last value passed to setMCNetworkConfig
	 * replaces any earlier one.
	 */
	private static MCNetwokConfigInteface config;
	private static String TAG = "MCNetwork";

	/**
	 * 检测是否有网
	 */
	public static boolean checkedNetwork(Context context) {
		context = ContextUtils.getContext(context);
		// Stays false when there is no active network or when the lookup throws.
		boolean isNet = false;
		try {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				isNet = mNetworkInfo.isAvailable();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isNet;
	}

	@Deprecated
	public static boolean checkDeepNetwork() {
		// Returns true whatever the real network state.
		return true;
	}

	/**
	 * 当前是什么网
	 */
	public static MCNetworkDefine.MCNetworkStatus currentNetwork(Context context) {
		context = ContextUtils.getContext(context);
		MCNetworkDefine.MCNetworkStatus status = MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_NONE;
		try {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi = mConnectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo wwanType = mConnectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// Wi-Fi is checked first, so a device with both Wi-Fi and mobile up reports WIFI.
			// isConnectedOrConnecting also counts a link that is still connecting.
			if (wifi != null && wifi.isConnectedOrConnecting()) {
				status = MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_WIFI;
			} else if (wwanType != null && wwanType.isConnectedOrConnecting()) {
				status = MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_WWAN;
			} else {
				// Any other active and available network, for example ethernet, is reported as
				// WWAN. A null active network ends in the catch block, which leaves the status at
				// NONE.
				NetworkInfo mNetworkInfo = mConnectivityManager
						.getActiveNetworkInfo();
				if (mNetworkInfo.isAvailable()) {
					status = MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_WWAN;
				} else {
					status = MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_NONE;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}

	/**
	 * 用于外部配置当前网络状态
	 */
	public static MCNetwokConfigInteface getMCNetworkConfig() {
		return config;
	}

	public static void setMCNetworkConfig(MCNetwokConfigInteface config) {
		MCNetwork.config = config;
	}
	
	
	/**
	 * Wifi网络是否已经开启
	 */
	public static boolean isWifiEnabled(Context context){
		context = ContextUtils.getContext(context);
		WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// A missing WifiManager is reported the same way as Wi-Fi being switched off.
		if (null != wm) {
			if (wm.isWifiEnabled()) {
				Log.i(TAG, "Wifi网络已经开启");
				return true;
			}
			Log.i(TAG, "Wifi网络还未开启");
			return false;
		}else{
			Log.i(TAG, "Wifi网络还未开启");
			return false;
		}
	}
	
	/**
	 * Wifi网络是否已连接
	 */
	public static boolean isWifiContected(Context context){
		context = ContextUtils.getContext(context);
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Uses isConnected, which leaves out the connecting state that currentNetwork counts, so
		// the two methods can disagree while a link is being set up.
		if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
			Log.i(TAG, "Wifi网络连接成功");
			return true;
			
		}else {
			Log.i(TAG, "Wifi网络连接失败");
			return false;
		}
		
	}

}

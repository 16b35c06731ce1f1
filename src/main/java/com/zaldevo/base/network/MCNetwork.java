/*
 * Posts requests through MCHttpClient with one fixed configuration and checks for a connection.
 * The configuration reads the login type and token from the saved user info whenever it is asked,
 * so a value saved after a new login is used from then on.
 */
package com.zaldevo.base.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.save.MCSaveData;

/**
 * 网络请求入口：用当前用户的登录方式和 token 交给 MCHttpClient
 */
public class MCNetwork {

	private static final MCNetwokConfigInteface CONFIG = new MCNetwokConfigInteface() {
		@Override
		public int getHttpConnectTimeOut() {
			// 0 asks for the default connect timeout, as the interface defines.
			return 0;
		}

		@Override
		public String getLoginType(Context context) {
			return MCSaveData.getUserInfo(Contants.LOGINTYPE, context).toString();
		}

		@Override
		public String getToken(Context context, String url) {
			// The url argument is not used: every request gets the same saved token, or "" when
			// none is saved.
			return MCSaveData.getUserInfo(Contants.LOGINTOKEN, context).toString();
		}
	};

	public static void post(MCBaseRequest request, Context context) {
		MCHttpClient.post(request, CONFIG, context);
	}

	/**
	 * @return 当前是否有可用网络
	 */
	public static boolean checkedNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null ConnectivityManager counts as no network instead of throwing.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}

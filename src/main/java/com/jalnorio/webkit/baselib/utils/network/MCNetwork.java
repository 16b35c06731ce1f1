/*
 * Static helpers that read Android's ConnectivityManager and WifiManager to report whether a
 * network is usable, which transport is up, and whether Wi-Fi is switched on or connected. Each
 * method that takes a context passes it through ContextUtils before asking for a system service.
 * One config object sits in a static field; the setter stores it and the getter returns it, and no
 * other method here reads it.
 */
package com.jalnorio.webkit.baselib.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.jalnorio.webkit.baselib.utils.ContextUtils;

public class MCNetwork {

    private static MCNetwokConfigInteface config = null;
    private static String TAG = MCNetwork.class.getSimpleName();


    /**
     * Returns the isAvailable flag of the active network, or false when there is no active
     * network; an exception from the lookup is printed and also gives false.
     */
    public static boolean checkedNetwork(Context context) {
        boolean netstate = false;
        context = ContextUtils.getContext(context);
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                netstate = info.isAvailable();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return netstate;
    }

    /**
     * 连接是否正常
     *
     * @return ture 正常 false 不正常
     */
    @Deprecated
    public static boolean checkDeepNetwork() {
        // No check is made; the result is true in every case.
        return true;
    }

    /**
     * Wi-Fi is tested before mobile, so a device with both connected or connecting reports WIFI.
     * When neither is, the active network decides: available gives WWAN, otherwise NONE.
     */
    public static MCNetworkDefine.MCNetworkStatus currentNetwork(Context context) {
        context = ContextUtils.getContext(context);
        MCNetworkDefine.MCNetworkStatus netstate = MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_NONE;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo wifi = connectivity
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo ww = connectivity
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (wifi != null && wifi.isConnectedOrConnecting()) {
                netstate = MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_WIFI;
            } else if (ww != null && ww.isConnectedOrConnecting()) {
                netstate = MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_WWAN;
            } else {
                // getActiveNetworkInfo returns null when there is no default network; the call on
                // it then throws, the catch prints it, and netstate keeps its starting NONE.
                if(connectivity.getActiveNetworkInfo().isAvailable()){
                    netstate = MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_WWAN;
                }else{
                    netstate = MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_NONE;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return netstate;
    }


    public static MCNetwokConfigInteface getMCNetworkConfig() {
        return config;
    }

    /**
     * Replaces the one shared config for all callers; null clears it.
     */
    public static void setMCNetworkConfig(MCNetwokConfigInteface config) {
        MCNetwork.config = config;
    }


    /**
     * Reports whether the Wi-Fi radio is switched on, not whether it has joined a network; a null
     * WifiManager counts as off, and each call logs the outcome.
     */
    public static boolean isWifiEnabled(Context context) {
        context = ContextUtils.getContext(context);
        //获得系统的wifi管理器
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean enabled = false;
        if (wm != null && wm.isWifiEnabled()) {
            Log.i(TAG, "Wifi网络已经开启");
            enabled = true;
        } else {
            Log.i(TAG, "Wifi网络还未开启");
            enabled = false;
        }
        return enabled;
    }

    /**
     * 判断wifi是否连接上某个wifi
     */
    public static boolean isWifiContected(Context context) {
        // Uses isConnected, so a Wi-Fi link still connecting counts as not connected, whereas
        // currentNetwork also accepts connecting.
        context = ContextUtils.getContext(context);
        //获得系统的连接管理器
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean contected = true;
        if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
            Log.i(TAG, "Wifi网络连接成功");
            contected = true;
        } else {
            Log.i(TAG, "Wifi网络连接失败");
            contected = false;
        }
        return contected;
    }


}

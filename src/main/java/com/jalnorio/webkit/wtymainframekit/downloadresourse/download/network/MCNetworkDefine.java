/*
 * Enums shared by the network helpers: connection status with fixed integer codes, and a small set
 * of image MIME kinds.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.network;

public class MCNetworkDefine {
	public static enum MCNetworkStatus {
		MC_NETWORK_STATUS_NONE(0), MC_NETWORK_STATUS_WIFI(1), MC_NETWORK_STATUS_WWAN(2);
		
		/**
		 * Code exposed through value(): 0 for none, 1 for Wi-Fi and 2 for mobile.
		 */
		int _value = 0;
		
		MCNetworkStatus(int value) {
			this._value = value;
		}
		
		public int value() {
			return this._value;
		}
	};
	
	public static enum MCMimeType {
		MC_MIME_TYPE_UNKNOWN,
		MC_MIME_TYPE_JPEG,
		MC_MIME_TYPE_GIF
	};
}

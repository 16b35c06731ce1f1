package com.jalnorio.webkit.wtythreevideokit.contants;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jalnorio.webkit.wtythreevideokit.R;

import com.uzmap.pkg.uzapp.UZApplication;

public class ThreeVideoConfig {

	/**
	 * Read from the application singleton when the class first loads, so it stays null if that
	 * singleton is not yet set.
	 */
	public static Context mContext = UZApplication.instance();

	/**
	 * 云存储服务器: the app config's feature value WTYThreeVideoKit/cloudStorage when set, else
	 * R.string.threevideo_cloud_storage
	 */
	public static String CLOUD_STORAGE = cloudStorage();

	/**
	 * 云盘地址
	 */

	public static String YUNPAN_PATH = CLOUD_STORAGE + "/api/downloadbyte?token=";

	/**
	 * 阿里云地址
	 **/
	public static String ALI_PATH = CLOUD_STORAGE + "/api/downloadFile?token=";

	/**
	 * 阿里云播放sm或mp4; false while the full-screen ThreeVideoPlayFragment is shown, so the
	 * chapter and thumbnail popups read its state instead of the small views'
	 **/
	public static boolean SmThreeVideo = true;

	/**
	 * 激活信息返回
	 */
	public static String CommitStatus = "";

	public static Activity mainActivity;

	private static String cloudStorage() {
		String value = null;
		if (UZApplication.instance() != null) {
			if (UZApplication.instance().getAppInfo() != null) {
				value = UZApplication.instance().getAppInfo().getFeatureValue("WTYThreeVideoKit", "cloudStorage");
			}
			if (TextUtils.isEmpty(value)) {
				value = UZApplication.instance().getString(R.string.threevideo_cloud_storage);
			}
		}
		return value;
	}

}

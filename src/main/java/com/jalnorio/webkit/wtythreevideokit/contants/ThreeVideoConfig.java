package com.jalnorio.webkit.wtythreevideokit.contants;

import android.app.Activity;
import android.content.Context;

import com.uzmap.pkg.uzapp.UZApplication;

public class ThreeVideoConfig {

	/**
	 * Read from the application singleton when the class first loads, so it stays null if that
	 * singleton is not yet set.
	 */
	public static Context mContext = UZApplication.instance();

	/**
	 * 云盘地址
	 */

	public static String YUNPAN_PATH = "http://cloud.storage.example/api/downloadbyte?token=";

	/**
	 * 阿里云地址
	 **/
	public static String ALI_PATH = "http://cloud.storage.example/api/downloadFile?token=";

	/**
	 * 阿里云播放sm或mp4
	 **/
	public static boolean SmThreeVideo = true;

	/**
	 * 激活信息返回
	 */
	public static String CommitStatus = "";

	public static Activity mainActivity;

}

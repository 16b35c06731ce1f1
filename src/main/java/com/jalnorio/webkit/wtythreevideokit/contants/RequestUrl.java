/*
 * Builds the two playback-link request URLs by appending API paths to
 * ThreeVideoConfig.CLOUD_STORAGE.
 */
package com.jalnorio.webkit.wtythreevideokit.contants;

public class RequestUrl {

	//云盘获取播放链接地址
	public static  String OBTAIN_VIDEO_URL=ThreeVideoConfig.CLOUD_STORAGE+"/api/play/video/uri";
	
	//阿里云获取播放链接地址
	public static  String OBTAIN_ALI_VIDEO_URL=ThreeVideoConfig.CLOUD_STORAGE+"/api/play/convertvideo/uri";
}

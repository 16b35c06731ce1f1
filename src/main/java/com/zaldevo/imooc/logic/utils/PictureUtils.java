/*
 * Decodes a local image file into a full-size Bitmap, returning null for a null path.
 */
package com.zaldevo.imooc.logic.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片工具
 */
public class PictureUtils {

	/**
	 * 读取本地图片，文件不存在或不是图片时返回 null
	 */
	public static Bitmap getBitmapByPath(String path) {
		if (path == null) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}
}

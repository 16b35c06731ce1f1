/*
 * Builds FileProvider content URIs for local files and opens files in another app chosen by MIME
 * type.
 */
package com.zaldevo.imooc.logic.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.zaldevo.uikit.toast.MCToast;

import java.io.File;
import java.util.Locale;

/**
 * 用其他应用打开本地文件
 */
public class OpenFile {

	/** 应用的 FileProvider */
	public static Uri uriForFile(Context context, File file) {
		// The authority is the package name plus ".fileprovider", and it must match a provider the
		// app declares.
		return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
	}

	/**
	 * 按扩展名选类型交给能打开它的应用；没有这样的应用时提示
	 */
	public static void openFile(File file, Context context) {
		String name = file.getName();
		String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uriForFile(context, file), type == null ? "*/*" : type);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			MCToast.show(context, "没有可以打开该文件的应用");
		}
	}
}

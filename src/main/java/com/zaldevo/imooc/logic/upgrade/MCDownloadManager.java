/*
 * Starts downloads of an upgrade package or a course file. Both entry points create an
 * MCDownloadView of the right type and show its notification or dialog. They then start a download
 * into the app's files/download directory, with the view as progress listener and its Handler as
 * result handler. installApk hands a finished package to the system installer.
 */
package com.zaldevo.imooc.logic.upgrade;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.webkit.URLUtil;

import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.logic.utils.OpenFile;

import java.io.File;

/**
 * 升级包和课程文件的下载：升级包在通知栏显示进度（强制升级时还有不能关闭的对话框），下完交给安装程序；
 * 课程文件在对话框显示进度，下完打开并记学习记录
 */
public class MCDownloadManager {

	private static final int TYPE_FILE = 0;
	private static final int TYPE_UPGRADE = 1;

	private final Context context;
	/**
	 * Only the most recent download is kept, so cancelDownLoad stops that one; an earlier download
	 * started by this manager keeps running.
	 */
	private MCDownloadFile downloadFile;

	public MCDownloadManager(Context context) {
		this.context = context;
	}

	/**
	 * 下载升级包
	 * @param handler 强制升级下载失败时收到 0（可为 null）
	 */
	public MCDownloadView downloadApk(String url, MCBaseDefine.MCUpgradeType type, Handler handler) {
		MCDownloadView view = new MCDownloadView(context, TYPE_UPGRADE, this);
		view.showNotification();
		if (type == MCBaseDefine.MCUpgradeType.MC_UPGRADE_TYPE_MUST_UPGRADE) {
			view.showDialog(type, handler);
		}
		start(url, view);
		return view;
	}

	/**
	 * 下载课程文件，下完打开
	 */
	public MCDownloadView downloadFile(String url, MCSectionModel section) {
		MCDownloadView view = new MCDownloadView(context, TYPE_FILE, this);
		view.setSection(section);
		view.showDialog(MCBaseDefine.MCUpgradeType.MC_UPGRADE_TYPE_NEED_UPGRADE, null);
		start(url, view);
		return view;
	}

	private void start(String url, MCDownloadView view) {
		// The file name is guessed from the URL, so two URLs that end in the same name write the
		// same file.
		File file = new File(new File(context.getFilesDir(), "download"), URLUtil.guessFileName(url, null, null));
		downloadFile = new MCDownloadFile(url, file, view, view.getHandler());
		downloadFile.start();
	}

	public void cancelDownLoad() {
		if (downloadFile != null) {
			downloadFile.cancel();
		}
	}

	/**
	 * 交给系统安装程序
	 */
	public void installApk(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package goes out as a FileProvider content URI, so the read-permission grant is
		// needed. NEW_TASK lets this start from a non-Activity context.
		intent.setDataAndType(OpenFile.uriForFile(context, new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}
}

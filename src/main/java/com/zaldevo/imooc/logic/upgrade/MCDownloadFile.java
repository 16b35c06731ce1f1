/*
 * Downloads one URL to a file on its own thread. start spawns the thread, and cancel sets a flag
 * that the copy loop checks. initView, onProgressChange and onProgressEnd are posted to the main
 * looper, while the outcome codes 2, 3 and 4 go straight to resultHandler. A run ends either with
 * onProgressEnd or with one of those messages.
 */
package com.zaldevo.imooc.logic.upgrade;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载一个文件，在主线程报告进度。结束时：完成 onProgressEnd(路径)；
 * 取消、失败、资源不存在分别给 resultHandler 发 2、3、4
 */
public class MCDownloadFile {

	public static final int MSG_CANCELLED = 2;
	public static final int MSG_FAILED = 3;
	public static final int MSG_NOT_FOUND = 4;

	public interface ProgressChangeListener {
		/** 文件总大小（字节） */
		void initView(int countSize);

		void onProgressChange(int countSize, int currentCount, String fileName);

		void onProgressEnd(String filePath);
	}

	private final String url;
	private final File saveFile;
	private final ProgressChangeListener listener;
	private final Handler resultHandler;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Volatile because cancel is called from a different thread than the one running the copy
	 * loop.
	 */
	private volatile boolean cancelled;

	/**
	 * @param saveFile 保存到的文件
	 * @param resultHandler 接收 2 / 3 / 4 的 Handler
	 */
	public MCDownloadFile(String url, File saveFile, ProgressChangeListener listener, Handler resultHandler) {
		this.url = url;
		this.saveFile = saveFile;
		this.listener = listener;
		this.resultHandler = resultHandler;
	}

	public void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		}, "MCDownloadFile").start();
	}

	public void cancel() {
		cancelled = true;
	}

	private void download() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Opening the response also opens the connection. A 404 gets its own code, 4; any
			// other status but 200, such as 302 or 500, gives 3.
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_NOT_FOUND) {
				resultHandler.sendEmptyMessage(MSG_NOT_FOUND);
				return;
			}
			if (code != HttpURLConnection.HTTP_OK) {
				resultHandler.sendEmptyMessage(MSG_FAILED);
				return;
			}
			// getContentLength is -1 when the server sends no length. In that case the size check
			// below is skipped and any byte count is accepted.
			final int total = conn.getContentLength();
			post(new Runnable() {
				@Override
				public void run() {
					listener.initView(total);
				}
			});
			saveFile.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(saveFile);
			int current = 0;
			try {
				byte[] buf = new byte[16 * 1024];
				int n;
				while ((n = in.read(buf)) != -1) {
					// The flag is checked after a read but before the write, so a cancel drops the
					// buffer just read and stops within one 16 KB chunk.
					if (cancelled) {
						break;
					}
					out.write(buf, 0, n);
					current += n;
					final int now = current;
					// Each chunk posts one progress update. current is copied into a final local
					// because the runnable may run after current has grown.
					post(new Runnable() {
						@Override
						public void run() {
							listener.onProgressChange(total, now, saveFile.getName());
						}
					});
				}
			} finally {
				out.close();
				in.close();
			}
			if (cancelled) {
				saveFile.delete();
				resultHandler.sendEmptyMessage(MSG_CANCELLED);
				return;
			}
			// A short body, for example 50000 bytes read of a declared 80000, deletes the partial
			// file and is reported as failure.
			if (total > 0 && current != total) {
				saveFile.delete();
				resultHandler.sendEmptyMessage(MSG_FAILED);
				return;
			}
			post(new Runnable() {
				@Override
				public void run() {
					listener.onProgressEnd(saveFile.getAbsolutePath());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			saveFile.delete();
			// An exception raised after cancel was requested is reported as cancellation rather
			// than failure, and the file is deleted either way.
			resultHandler.sendEmptyMessage(cancelled ? MSG_CANCELLED : MSG_FAILED);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void post(Runnable r) {
		mainHandler.post(r);
	}
}

/*
 * Singleton holding a single ImageLoader, so all callers share one memory cache and one set of
 * three download threads. displayImage runs on the main thread: it records the address each
 * ImageView wants, shows a cached bitmap at once, or shows the placeholder and queues a download.
 * The download result is posted back to the main thread and shown only if the view still wants
 * that address.
 */
package com.zaldevo.base.asyncimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片缓存：内存中的 LruCache + 后台下载
 */
public class MCCacheManager {

	private static MCCacheManager instance;

	private final ImageLoader imageLoader = new ImageLoader();

	public static synchronized MCCacheManager getInstance() {
		if (instance == null) {
			instance = new MCCacheManager();
		}
		return instance;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	/** 图片加载完成的回调 */
	public interface ImageListener {
		void onLoaded(ImageView view, String url, Bitmap bitmap);
	}

	/**
	 * 网络图片加载器：先查内存，没有则后台下载，主线程显示；ImageView 的 tag 记录当前地址，复用的行不会显示旧图
	 */
	public static class ImageLoader {
		/**
		 * The budget is one eighth of the VM's maximum heap, measured in bytes, with each entry
		 * weighed by its byte count; a 256 MB maximum gives a 32 MB cache.
		 */
		private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
				(int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
		/**
		 * At most three downloads run at once, and further requests wait in the pool's unbounded
		 * queue.
		 */
		private final ExecutorService executor = Executors.newFixedThreadPool(3);
		private final Handler handler = new Handler(Looper.getMainLooper());
		/** 每个 ImageView 当前要显示的地址（只在主线程读写） */
		private final Map<ImageView, String> targets = new WeakHashMap<ImageView, String>();

		public void displayImage(final ImageView view, final String url, int defaultImageResId,
				final int errorImageResId, final ImageListener listener) {
			// Recorded before any early return, so even an empty address stops a pending download
			// from being shown in this view.
			targets.put(view, url);
			if (TextUtils.isEmpty(url)) {
				if (errorImageResId != 0) {
					view.setImageResource(errorImageResId);
				}
				return;
			}
			Bitmap cached = cache.get(url);
			if (cached != null) {
				view.setImageBitmap(cached);
				if (listener != null) {
					listener.onLoaded(view, url, cached);
				}
				return;
			}
			if (defaultImageResId != 0) {
				view.setImageResource(defaultImageResId);
			}
			executor.execute(new Runnable() {
				@Override
				public void run() {
					final Bitmap bitmap = download(url);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// A reused view holds a newer address, so this older result is dropped
							// without being cached and without calling the listener.
							if (!url.equals(targets.get(view))) {
								return;
							}
							if (bitmap != null) {
								// Only successful downloads are cached, so a failed address is
								// downloaded again on the next request. On failure the listener
								// receives null.
								cache.put(url, bitmap);
								view.setImageBitmap(bitmap);
							} else if (errorImageResId != 0) {
								view.setImageResource(errorImageResId);
							}
							if (listener != null) {
								listener.onLoaded(view, url, bitmap);
							}
						}
					});
				}
			});
		}

		private static Bitmap download(String url) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				// Any status other than 200 gives null, and the caller then shows the error image.
				if (conn.getResponseCode() != 200) {
					return null;
				}
				InputStream in = conn.getInputStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				// Exceptions are dropped without logging, so a failure shows up only as a null
				// bitmap.
				return null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}

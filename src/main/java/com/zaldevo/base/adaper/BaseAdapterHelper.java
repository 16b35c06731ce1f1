/*
 * Row holder used by QuickAdapter. get inflates a new row when the list offers none to reuse and
 * stores the helper in that row's tag; otherwise it takes the helper back from the tag.
 * getView(id) looks up each child once and caches it by id, and the chained setters bind data
 * through that cache and return this helper for the next call.
 */
package com.zaldevo.base.adaper;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevo.base.asyncimage.MCCacheManager;

/**
 * 行视图的持有者：缓存 findViewById 的结果，提供常用的绑定方法
 */
public class BaseAdapterHelper {

	private final SparseArray<View> views;
	private final View convertView;

	private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId) {
		this.views = new SparseArray<View>();
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is how get finds this helper again for a recycled row, so the tag must not be
		// set to anything else.
		convertView.setTag(this);
	}

	/**
	 * 复用 convertView 上的 helper，没有时新建一个
	 */
	static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new BaseAdapterHelper(context, parent, layoutId);
		}
		// layoutId is not checked on reuse, so every row passed in must come from the same layout.
		return (BaseAdapterHelper) convertView.getTag();
	}

	public View getView() {
		return convertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			// An id that is not in the row gives null, and the setters then throw
			// NullPointerException.
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		// An unchecked cast, so asking for the wrong view type throws ClassCastException where the
		// result is assigned.
		return (T) view;
	}

	public BaseAdapterHelper setText(int viewId, String value) {
		TextView view = getView(viewId);
		view.setText(value);
		return this;
	}

	public BaseAdapterHelper setImageResource(int viewId, int imageResId) {
		ImageView view = getView(viewId);
		view.setImageResource(imageResId);
		return this;
	}

	public BaseAdapterHelper setVisible(int viewId, boolean visible) {
		View view = getView(viewId);
		// false gives GONE, not INVISIBLE, so the view also gives up its space in the layout.
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	public BaseAdapterHelper setImageOnClickListener(int viewId, View.OnClickListener listener) {
		View view = getView(viewId);
		view.setOnClickListener(listener);
		return this;
	}

	/**
	 * 用 imageLoader 加载网络图片；加载中显示 defaultImageResId，失败显示 errorImageResId（0 表示不设置）
	 * @param listener 加载完成的回调（可为 null）
	 * @param tag 未使用的扩展参数（可为 null）
	 */
	public BaseAdapterHelper setImageUrl(int viewId, String imageUrl, MCCacheManager.ImageLoader imageLoader,
			int defaultImageResId, int errorImageResId, boolean isRound,
			MCCacheManager.ImageListener listener, Object tag) {
		ImageView view = getView(viewId);
		// The shared ImageLoader records this ImageView's latest address, so a recycled row shows
		// only the image for its current item.
		imageLoader.displayImage(view, imageUrl, defaultImageResId, errorImageResId, listener);
		return this;
	}
}

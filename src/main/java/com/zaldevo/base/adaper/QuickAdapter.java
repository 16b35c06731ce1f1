/*
 * BaseAdapter over an internal list with one row layout. getView gets a row helper from
 * BaseAdapterHelper, reusing the recycled row when one is offered, and the subclass's convert
 * fills it.
 */
package com.zaldevo.base.adaper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：一种行布局，子类在 convert 中把数据绑定到 BaseAdapterHelper
 */
public abstract class QuickAdapter<T> extends BaseAdapter {

	protected final Context context;
	protected final int layoutResId;
	protected final List<T> data;

	public QuickAdapter(Context context, int layoutResId) {
		this.context = context;
		this.layoutResId = layoutResId;
		this.data = new ArrayList<T>();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, layoutResId);
		convert(helper, getItem(position));
		return helper.getView();
	}

	/**
	 * 把 item 绑定到行视图
	 */
	protected abstract void convert(BaseAdapterHelper helper, T item);

	public void addAll(List<T> elem) {
		// The elements are copied into the adapter's own list, and every change tells the list
		// view to redraw.
		data.addAll(elem);
		notifyDataSetChanged();
	}

	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}
}

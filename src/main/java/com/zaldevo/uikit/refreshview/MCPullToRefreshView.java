/*
 * List with a header and footer status line that turns a finished vertical drag into refresh or
 * load-more callbacks. dispatchTouchEvent only measures the distance between finger down and up
 * and checks the list's scroll edges; the refreshing flag then blocks new pulls until the caller
 * reports completion through onHeaderRefreshComplete or onFooterRefreshComplete. When the adapter
 * is empty, a guidance view can take the list's place, and setAdapterViewWhenHasData swaps them
 * back.
 */
package com.zaldevo.uikit.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

/**
 * 下拉刷新、上拉加载更多的列表。列表为空时可显示引导（没有网络 / 没有数据）代替列表
 */
public class MCPullToRefreshView extends LinearLayout {

	/** 手指移动多少 dp 算一次下拉/上拉 */
	private static final int PULL_DP = 60;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(MCPullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(MCPullToRefreshView view);
	}

	private final TextView header;
	private final ListView listView;
	private final TextView footer;
	private final View guidance;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private boolean allowFooterPull = true;
	/**
	 * True from a triggered pull until the matching complete call; while true, releases start
	 * nothing.
	 */
	private boolean refreshing;
	/**
	 * Y of the last finger down, in this view's coordinates.
	 */
	private float downY;

	public MCPullToRefreshView(Context context) {
		this(context, null);
	}

	public MCPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = status(context, "正在刷新...");
		addView(header);
		listView = new ListView(context);
		listView.setId(R.id.swipelist);
		// Height 0 with weight 1 lets the list take the space left by the status lines.
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		footer = status(context, "正在加载...");
		addView(footer);
		guidance = LayoutInflater.from(context).inflate(R.layout.guidance_layout, this, false);
		guidance.setVisibility(GONE);
		// The guidance takes the same weighted slot; showGuidance and setAdapterViewWhenHasData
		// keep only one of the two visible.
		addView(guidance, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	private static TextView status(Context context, String text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		// The padding is in pixels, not dp.
		view.setPadding(0, 20, 0, 20);
		view.setVisibility(GONE);
		return view;
	}

	public void setDataAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	public void setAllowFooterPull(boolean allow) {
		allowFooterPull = allow;
	}

	/**
	 * 在列表顶端向下拉过 PULL_DP 松手时刷新，在列表底端向上拉过 PULL_DP 松手时加载更多（允许时）
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && !refreshing) {
			float dy = ev.getY() - downY;
			// On a density-2.0 screen the threshold is 120 px: releasing 150 px below the down
			// point refreshes, 100 px does not.
			float pull = PULL_DP * getResources().getDisplayMetrics().density;
			if (dy > pull && atTop() && headerListener != null) {
				refreshing = true;
				header.setVisibility(VISIBLE);
				headerListener.onHeaderRefresh(this);
			} else if (dy < -pull && atBottom() && allowFooterPull && footerListener != null) {
				refreshing = true;
				footer.setVisibility(VISIBLE);
				footerListener.onFooterRefresh(this);
			}
		}
		// The event always goes on to the children, so the list scrolls as usual whatever was
		// triggered.
		return super.dispatchTouchEvent(ev);
	}

	private boolean atTop() {
		// A hidden or empty list counts as being at the top, so pulling down over the guidance
		// also refreshes.
		return listView.getVisibility() != VISIBLE || listView.getChildCount() == 0
				|| (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop());
	}

	private boolean atBottom() {
		int count = listView.getAdapter() == null ? 0 : listView.getAdapter().getCount();
		// An empty or hidden list is never at the bottom, so load-more needs at least one item.
		return listView.getVisibility() == VISIBLE && count > 0 && listView.getLastVisiblePosition() >= count - 1;
	}

	public void onHeaderRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	public void onFooterRefreshComplete() {
		refreshing = false;
		footer.setVisibility(GONE);
	}

	/** 列表为空时显示“网络不给力” */
	public void setGuidanceViewWhenNoNet() {
		showGuidance(0, "网络不给力，下拉重新加载");
	}

	/** 列表为空时显示图片和提示 */
	public void setGuidanceViewWhenNoData(int drawableId, String text) {
		showGuidance(drawableId, text);
	}

	private void showGuidance(int drawableId, String text) {
		// Guidance never covers a list that has items.
		if (listView.getAdapter() != null && listView.getAdapter().getCount() > 0) {
			return;
		}
		ImageView image = (ImageView) guidance.findViewById(R.id.guidance_img);
		if (drawableId != 0) {
			image.setImageResource(drawableId);
		}
		image.setVisibility(drawableId != 0 ? VISIBLE : GONE);
		((TextView) guidance.findViewById(R.id.guidance_label)).setText(text);
		guidance.setVisibility(VISIBLE);
		listView.setVisibility(GONE);
	}

	/** 有数据：显示列表，允许再上拉加载 */
	public void setAdapterViewWhenHasData() {
		guidance.setVisibility(GONE);
		listView.setVisibility(VISIBLE);
		// The footer pull comes back on whenever data is shown, even if setAllowFooterPull(false)
		// turned it off.
		allowFooterPull = true;
	}
}

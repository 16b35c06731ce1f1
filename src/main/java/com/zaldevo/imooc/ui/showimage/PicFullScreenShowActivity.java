/*
 * A full-screen image pager over the "imgPath" list of addresses. The PagerAdapter inflates one
 * ImageView per page and loads it through the shared image loader, using a failure placeholder. A
 * page listener keeps the "n/total" counter in step, and tapping any image finishes the activity.
 */
package com.zaldevo.imooc.ui.showimage;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.asyncimage.MCCacheManager;
import com.zaldevo.imooc.ui.base.MCBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏看图：extras imgPath（图片地址列表）、startIndex（先显示第几张）；左右滑动切换，点击图片关闭
 */
public class PicFullScreenShowActivity extends MCBaseActivity {

	private List<String> paths;
	private TextView tvNum;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullscreen_pic_pager);
		paths = (List<String>) getIntent().getSerializableExtra("imgPath");
		// A missing list becomes empty, which gives a pager with no pages and a blank counter.
		if (paths == null) {
			paths = new ArrayList<String>();
		}
		// Clamps startIndex into range: 7 with 3 images gives 2, and -1 gives 0. With an empty
		// list, size-1 is -1 and the outer max still gives 0.
		int start = Math.max(0, Math.min(getIntent().getIntExtra("startIndex", 0), paths.size() - 1));
		tvNum = (TextView) findViewById(R.id.tv_num);
		ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return paths.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is its ImageView itself, so view identity is the key.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = (ImageView) LayoutInflater.from(PicFullScreenShowActivity.this)
						.inflate(R.layout.fullscreen_pic_item_, container, false);
				MCCacheManager.getInstance().getImageLoader().displayImage(image, paths.get(position), 0,
						R.drawable.pic_load_fail_big, null);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showNum(position);
			}
		});
		// Moving to the page already shown does not fire onPageSelected, for example when start is
		// 0, so the counter is set directly on the next line.
		pager.setCurrentItem(start, false);
		showNum(start);
	}

	private void showNum(int position) {
		tvNum.setText(paths.isEmpty() ? "" : (position + 1) + "/" + paths.size());
	}
}

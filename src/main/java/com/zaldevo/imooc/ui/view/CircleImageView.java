/*
 * Image view that draws its content clipped to a circle, centre-cropped so the picture fills the
 * view, and can load its picture from a URL through the shared image loader.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaldevo.base.asyncimage.MCCacheManager;

/**
 * 圆形头像，可直接给网络地址
 */
public class CircleImageView extends ImageView {

	private final Path clip = new Path();

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public void setImageUrl(String url) {
		MCCacheManager.getInstance().getImageLoader().displayImage(this, url, 0, 0, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clip.reset();
		// The radius is half the shorter side: a 120x80 view gets a circle centred at (60, 40)
		// with radius 40.
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		// Saving and restoring around the clip keeps the circle from limiting anything drawn on
		// the canvas afterwards.
		canvas.restore();
	}
}

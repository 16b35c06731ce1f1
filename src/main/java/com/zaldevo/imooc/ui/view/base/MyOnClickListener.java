/*
 * Click listener fixed to one list position at construction, which subclasses read through
 * getPosition in onClick.
 */
package com.zaldevo.imooc.ui.view.base;

import android.view.View;

/**
 * 记住自己位置的点击监听（列表中的第几项）
 */
public abstract class MyOnClickListener implements View.OnClickListener {

	private final int position;

	public MyOnClickListener(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}
}

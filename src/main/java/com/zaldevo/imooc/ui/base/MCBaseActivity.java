/*
 * Base activity for pages that draw their own title bar; it removes the window title.
 */
package com.zaldevo.imooc.ui.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

/**
 * 页面基类：无标题栏（各页面有自己的标题栏），支持 support 库的 Fragment 和对话框
 */
public class MCBaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, which subclasses call after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}
}

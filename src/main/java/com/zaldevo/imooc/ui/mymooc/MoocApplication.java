/*
 * Supplies the process Application by returning UZApplication.instance(), for code that has no
 * Context at hand.
 */
package com.zaldevo.imooc.ui.mymooc;

import android.app.Application;

import com.uzmap.pkg.uzapp.UZApplication;

/**
 * 应用对象：本应用的 Application 是引擎的 UZApplication
 */
public class MoocApplication {

	public static Application getInstance() {
		return UZApplication.instance();
	}
}

package com.jalnorio.webkit.wtymainframekit.activity;

/**
 * Base of the kit's plain screens: the layout of setRootLayoutId() is set, then onCreate() runs
 * (the base library's pattern).
 */
public abstract class BaseActivity extends com.jalnorio.webkit.baselib.activity.BaseActivity {
}

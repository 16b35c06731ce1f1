/*
 * The framework onCreate sets the layout from setRootLayoutId and then calls the subclass's
 * no-argument onCreate, so the views already exist when it runs.
 */
package com.jalnorio.webkit.baselib.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Class: BaseActivity</br>
 * Description: Activity基类，加载setRootLayoutId()的布局后调用onCreate()
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setRootLayoutId());
        onCreate();
    }

    /**
     * 布局加载完成后初始化界面
     */
    public abstract void onCreate();

    /**
     * @return 布局id
     */
    public abstract int setRootLayoutId();
}

/*
 * Builds the screen in a fixed order: super.onCreate, inflate the subclass layout, wrap it in a
 * SwipeLayout whose finish callback calls finish(), set that as the content, then call the
 * subclass's no-argument onCreate, where the views already exist.
 */
package com.jalnorio.webkit.wtymainframekit.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jalnorio.webkit.baselib.widget.SwipeLayout;

/**
 * Base of the screens closed by a swipe from the left edge: the layout of setRootLayoutId() sits in
 * a SwipeLayout that finishes the screen, then onCreate() runs.
 */
public abstract class SwipebackBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated without a parent, so its root layout attributes are ignored and
        // SwipeLayout gives it MATCH_PARENT.
        View content = getLayoutInflater().inflate(setRootLayoutId(), null);
        SwipeLayout swipeLayout = new SwipeLayout(this);
        swipeLayout.setContentView(content);
        swipeLayout.setOnFinishListener(new SwipeLayout.OnFinishListener() {
            @Override
            public void onFinish() {
                finish();
            }
        });
        setContentView(swipeLayout);
        onCreate();
    }

    public abstract void onCreate();

    public abstract int setRootLayoutId();
}

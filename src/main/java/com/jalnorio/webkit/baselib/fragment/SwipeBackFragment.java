/*
 * Wraps a fragment's root view in a SwipeLayout so that a finished swipe pops the screen through
 * ScreenManager.pullScreen. On each resume the layout takes focus, and a key listener turns every
 * non-volume key press into onBackPressed, which subclasses may override. On a landscape phone,
 * back first requests portrait through BaseConstants.mainActivity, and only outside that case does
 * it pop the screen. Rotation changes resize rootView to the display size for the new angle.
 */
package com.jalnorio.webkit.baselib.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.manager.ScreenManager;
import com.jalnorio.webkit.baselib.utils.AppUtils;
import com.jalnorio.webkit.baselib.utils.DisplayUtils;
import com.jalnorio.webkit.baselib.widget.SwipeLayout;

/**
 * Class: SwipeBackFragment</br>
 * Description: 支持向右滑动关闭Fragment
 */
public abstract class SwipeBackFragment extends BaseFragment {
    /**
     * Outer view handed to the framework; it holds rootView as its content and carries the focus
     * and the key listener.
     */
    public SwipeLayout mSwipeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Final, so no subclass can return a view without the swipe wrapper; rootView is read right
     * after super.onCreateView, which therefore has to set it first.
     */
    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mSwipeLayout = new SwipeLayout(mContext);
        mSwipeLayout.setContentView(rootView);
        mSwipeLayout.setOnFinishListener(new SwipeLayout.OnFinishListener() {
            @Override
            public void onFinish() {
                ScreenManager.pullScreen();
            }
        });
        return mSwipeLayout;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Focus is reclaimed on every resume because a View.OnKeyListener only receives keys while
        // its view has focus.
        initFoucus();
    }

    private void initFoucus() {
        if (mSwipeLayout!=null){
            mSwipeLayout.setFocusableInTouchMode(true);
            mSwipeLayout.requestFocus();
            mSwipeLayout.setOnKeyListener(backlistener);
        }

    }

    private View.OnKeyListener backlistener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Volume keys return false so the system still changes the volume. Any other key acts
            // only on ACTION_DOWN, and the matching ACTION_UP returns false, so one press gives
            // one onBackPressed call.
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:// 调高声音
                case KeyEvent.KEYCODE_VOLUME_DOWN:// 调低声音
                case KeyEvent.KEYCODE_VOLUME_MUTE: // 禁音
                    return false;
                default: // 其他按键按下时作为后退处理
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {

                        onBackPressed(); // 调用onBack,由fragment决定回退
                        return true;
                    }
                    return false;
            }
        }

    };
    /**
     * 监听横竖屏变化以及底部菜单栏的变化
     */

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        int screen_direction = getActivity().getWindowManager()
                .getDefaultDisplay().getRotation();
        // Only ROTATION_0 and ROTATION_90 change the size; at 180 or 270 degrees the params are
        // set back unchanged.
        switch (screen_direction) {
            case Surface.ROTATION_0: // 正向的竖屏
                params.height = DisplayUtils.getInstance(mContext)
                        .getDevHeight(mContext);

                params.width = DisplayUtils.getInstance(mContext)
                        .getDevWidth(mContext);
                break;
            case Surface.ROTATION_90: // 横屏翻转了90度

                params.height = DisplayUtils.getInstance(mContext).getDpiH(
                        mContext);

                params.width = DisplayUtils.getInstance(mContext).getDpiW(
                        mContext);

                break;
        }
        rootView.setLayoutParams(params);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (BaseConstants.mainActivity != null
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && !AppUtils.isTabletDevice(BaseConstants.mainActivity)) {
            BaseConstants.mainActivity
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    //    屏幕物理返回键退出Fragment和退出应用
    public void onBackPressed() {
        // Example: on a phone in landscape the first back press only requests portrait, and a
        // second press, now in portrait, pops the screen. A tablet or a null mainActivity goes
        // straight to the pop.
        if (BaseConstants.mainActivity != null
                && BaseConstants.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && !AppUtils.isTabletDevice(BaseConstants.mainActivity)) {
            BaseConstants.mainActivity
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            ScreenManager.pullScreen();
        }
    }
}

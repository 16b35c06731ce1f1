/*
 * A WebView that can leave touches starting near its left edge unhandled and that sends the back
 * key through orientation handling and a shared back handler. Two caller-set flags steer this:
 * isCanBack turns the left-edge rule on, and PORTRAIT decides whether going back to portrait ends
 * back handling. Touch positions are recorded on press, and the back path reads the static main
 * activity from BaseConstants.
 */
package com.jalnorio.webkit.baselib.widget;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.utils.AppUtils;
import com.jalnorio.webkit.baselib.utils.BaseTools;

public class SwipeWebView extends WebView {

    private float mStartY;
    private float mStartX;
    private int mTouchSlop;
    private boolean mDragger;
    private boolean isCanBack = true;
    private boolean PORTRAIT = true;


    public SwipeWebView(Context context) {
        super(context);
    }

    public SwipeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                Log.d("onTouchEvent", "ACTION_DOWN");
                setEnabled(true);
                mStartY = event.getY();
                mStartX = event.getX();
                Log.d("onTouchEvent", "mStartX" + mStartX);
                // Returning false for a press below x = 50 px means this view does not take the
                // gesture, so its later move and up events are not delivered here and the WebView
                // never sees it; 50 is raw pixels, not dp.
                if (isCanBack) {
                    // 从左侧边缘按下时不处理事件
                    if (mStartX < 50) {
                        return false;
                    }
                }

                break;
            }
            case MotionEvent.ACTION_MOVE:
                Log.d("onTouchEvent", "ACTION_MOVE");
                float curY = event.getY();
                float curX = event.getX();
                float moveX = Math.abs(curX - mStartX);
                float moveY = Math.abs(curY - mStartY);
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.d("onTouchEvent", "ACTION_CANCEL");
                mDragger = false;
                break;

            case MotionEvent.ACTION_UP:
                Log.d("onTouchEvent","ACTION_UP");
                break;

        }
        // Every event except such an edge press reaches the WebView, and its result is returned.
        boolean handled = super.onTouchEvent(event);
        Log.d("onTouchEvent", "super.onTouchEvent(ev)" + handled);
        return handled;
    }

    /**
     * 是否支持页面滑动返回
     *
     * @param isNeed_rightslideback true：支持 false：不支持
     */
    public void isRightSlideBack(boolean isNeed_rightslideback) {
        isCanBack = isNeed_rightslideback;
    }

    public void setBackAfterPORTRAIT(boolean isNeed_PORTRAIT) {
        PORTRAIT = isNeed_PORTRAIT;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In landscape on a non-tablet, back first asks the main activity for portrait; with
        // PORTRAIT true that press is consumed and nothing else happens, otherwise it also goes to
        // the shared back handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (BaseConstants.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    && !AppUtils.isTabletDevice(BaseConstants.mainActivity)) {
                BaseConstants.mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // 切回竖屏后是否就此结束返回处理
                if (PORTRAIT) {
                    return true;
                }

            }
            BaseTools.getInstance().keyBackEventHandler.onKeyDown(KeyEvent.KEYCODE_BACK, event);
            // The back key is always reported as handled, so WebView's own back handling is never
            // reached; other keys go to the superclass.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

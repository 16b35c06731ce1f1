/*
 * Swipe-to-refresh layout that gives way on sideways gestures, so children that scroll
 * horizontally keep them. onInterceptTouchEvent stops stealing a move once it has drifted far
 * sideways from the down point. onTouchEvent refuses gestures that start near the left edge or
 * whose moves turn mostly horizontal, and passes everything else to SwipeRefreshLayout.
 */
package com.jalnorio.webkit.baselib.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {


    private float mPrevX;
    private float mStartY;
    private float mStartX;
    private int mTouchSlop;
    private boolean mDragger;
    private boolean horezontalHandlerAction;

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Scaled touch slop is the pixel distance a finger may move before it counts as a drag;
        // both handlers measure against it.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPrevX = event.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                float eventX = event.getX();
                float xDiff = Math.abs(eventX - mPrevX);

                // mPrevX is set only on ACTION_DOWN, so this is total sideways travel; with a slop
                // of 8 px the layout stops intercepting past 68 px.
                if (xDiff > mTouchSlop+60) {
                    return false;
                }
        }

        return super.onInterceptTouchEvent(event);
    }


    /**
     * 处理滑动冲突问题
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setEnabled(true);
                Log.e("onTouchEvent", "ACTION_DOWN");
                mStartY = ev.getY();
                mStartX = ev.getX();
                Log.e("onTouchEvent", "mStartX" + mStartX);
                //易用控制上拉下拉刷新的范围
                if (mStartX < 50) {
                    return false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                Log.e("onTouchEvent", "ACTION_MOVE");
                float endY = ev.getY();
                float endX = ev.getX();
                float distanceX = Math.abs(endX - mStartX);
                float distanceY = Math.abs(endY - mStartY);
                // 横向滑动超过最小距离mTouchSlop且大于纵向距离时，不处理该事件
                if (distanceX > mTouchSlop && distanceX > distanceY) {
                    mDragger = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.e("onTouchEvent", "ACTION_UP");
                break;

            case MotionEvent.ACTION_CANCEL:
                Log.e("onTouchEvent", "ACTION_CANCEL");
                mDragger = false;
                break;
        }

        boolean handled = super.onTouchEvent(ev);
        Log.e("onTouchEvent", "super.onTouchEvent(ev)" + handled);

        //由于改控件是继承自swipelayout，所以无论什么操作，最终还是交由事件分发式去处理。
        return handled;
    }
}

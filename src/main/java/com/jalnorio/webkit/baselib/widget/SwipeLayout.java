/*
 * Hosts one content view and lets a drag that starts near its left edge slide that view to the
 * right. onInterceptTouchEvent takes the gesture from the children once horizontal movement wins.
 * onTouchEvent then moves the content with the finger, and on release either animates it out and
 * calls the OnFinishListener or animates it back. mDownX and mDownY are shared by both methods.
 * Touches do nothing until setContentView has been called.
 */
package com.jalnorio.webkit.baselib.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Class: SwipeLayout</br>
 * Description: 从左边缘向右滑动关闭界面的容器。滑过宽度的三分之一松手时内容滑出并回调onFinish()，
 * 否则弹回。
 */
public class SwipeLayout extends FrameLayout {
    /**
     * 左侧边缘宽度(px)，与SwipeWebView让出触摸的宽度一致
     */
    private static final int EDGE_SIZE = 50;
    /**
     * Duration in ms of both the slide-out and the snap-back.
     */
    private static final long ANIM_DURATION = 200;

    private View mContentView;
    private OnFinishListener mOnFinishListener;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;

    public SwipeLayout(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContentView(View contentView) {
        // Replaces any previous content; only the last view that was set gets moved.
        removeAllViews();
        mContentView = contentView;
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnFinishListener(OnFinishListener listener) {
        mOnFinishListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Every new gesture clears the drag flag, so interception is decided again for
                // each gesture.
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // A drag needs a left-edge start, movement past the touch slop, and more
                // horizontal than vertical travel: starting at x=20 and moving 30 px right and 10
                // px down with a slop of 16 starts a drag.
                if (mDownX < EDGE_SIZE && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                }
                break;
        }
        // Once this returns true, the children get ACTION_CANCEL and the rest of the gesture comes
        // to onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mContentView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Reached only when no child took the DOWN; claiming it only near the left edge
                // lets the rest of that gesture arrive here.
                return mDownX < EDGE_SIZE;
            case MotionEvent.ACTION_MOVE:
                // The offset is taken from the down point and clamped at 0, so the content never
                // moves to the left.
                mContentView.setTranslationX(Math.max(0, ev.getX() - mDownX));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // On a 1080 px wide layout, releasing past 360 px slides the content to 1080 and
                // then calls onFinish; a cancel always snaps back.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP
                        && mContentView.getTranslationX() > getWidth() / 3f) {
                    mContentView.animate().translationX(getWidth()).setDuration(ANIM_DURATION)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    if (mOnFinishListener != null) {
                                        mOnFinishListener.onFinish();
                                    }
                                }
                            }).start();
                } else {
                    mContentView.animate().translationX(0).setDuration(ANIM_DURATION).start();
                }
                return true;
        }
        return true;
    }

    public interface OnFinishListener {
        void onFinish();
    }
}

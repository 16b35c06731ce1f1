/*
 * Row layout that reveals a second child, such as a delete button, when swiped left. The first
 * child fills the row and the second is laid out just past its right edge, so scrolling by that
 * child's width shows it. Touch handling tracks a horizontal drag, follows the finger within [0,
 * menuWidth] and on release snaps to open or closed at the halfway point. Open and close changes,
 * plus the request to close other rows on touch-down, go to the listener, which SlideManager can
 * serve so that only one row stays open.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 左滑露出删除按钮的行：第一个子 View 是内容，第二个子 View（删除）排在内容右侧
 */
public class SlideLayout extends FrameLayout {

    public interface OnStateChangeListener {
        void onChange(SlideLayout layout, boolean isOpen);

        /**
         * 按下时调用；有其他打开的行被关闭时返回 true（本次触摸不再处理）
         */
        boolean closeAll(SlideLayout layout);
    }

    private OnStateChangeListener listener;
    /**
     * When true, both drag paths ignore movement; open() and close() still work.
     */
    private boolean unMove;
    private boolean isOpen;
    /**
     * Set once a horizontal drag is recognised; it makes later moves scroll and makes release
     * snap.
     */
    private boolean dragging;
    private float downX;
    private float downY;
    private final int touchSlop;

    public SlideLayout(Context context) {
        this(context, null);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The system's minimum movement before a touch counts as a drag, scaled for the screen
        // density.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * true 时不能滑动
     */
    public void setUnMove(boolean unMove) {
        this.unMove = unMove;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void open() {
        // Scrolls the content left by the menu width, which brings the off-screen menu fully into
        // view.
        scrollTo(menuWidth(), 0);
        setState(true);
    }

    public void close() {
        scrollTo(0, 0);
        setState(false);
    }

    /**
     * 关闭其他打开的行
     */
    public boolean closeAll(SlideLayout layout) {
        return listener != null && listener.closeAll(layout);
    }

    /**
     * Notifies only when the state actually changes, so repeated close() calls do not report
     * again.
     */
    private void setState(boolean open) {
        if (isOpen != open) {
            isOpen = open;
            if (listener != null) {
                listener.onChange(this, open);
            }
        }
    }

    private int menuWidth() {
        // Uses the measured width, so this is 0 before the first measure or when there is no
        // second child.
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        if (getChildCount() > 0) {
            getChildAt(0).layout(0, 0, width, height);
        }
        if (getChildCount() > 1) {
            View menu = getChildAt(1);
            // The menu sits at [width, width + menuWidth], just outside the row's visible area
            // until it is scrolled.
            menu.layout(width, 0, width + menu.getMeasuredWidth(), height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // Tapping a closed row while another row is open intercepts the gesture, so this
                // tap only closes that row and the content does not receive it.
                if (!isOpen && closeAll(this)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // Intercepts only movement that is both past the slop and more horizontal than
                // vertical; vertical drags are left to the parent list.
                if (!unMove && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // When the drag was intercepted, the down event never reached here, so downX still
                // comes from onInterceptTouchEvent.
                if (!unMove && (dragging || Math.abs(ev.getX() - downX) > touchSlop)) {
                    dragging = true;
                    int start = isOpen ? menuWidth() : 0;
                    // Scroll follows the finger from where the gesture started. With a menu of
                    // 200, a closed row dragged 80 left gives x = 0 + 80 = 80; an open row dragged
                    // 50 right gives 200 - 50 = 150.
                    int x = (int) (start + downX - ev.getX());
                    // Clamped so the row cannot scroll right of closed or past the fully shown
                    // menu.
                    scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Snaps at the halfway point: with a menu of 200, scrollX 101 opens and 100
                    // closes.
                    if (getScrollX() > menuWidth() / 2) {
                        open();
                    } else {
                        close();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}

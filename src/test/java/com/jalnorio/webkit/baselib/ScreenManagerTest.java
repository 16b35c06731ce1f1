/*
 * Tests the ScreenManager screen stack on an activity that shows the layout containing
 * viewContainer. setUp points the static BaseConstants fields that ScreenManager reads at this
 * activity: its fragment manager, the activity itself, no current screen and not paused. Fragment
 * changes run on the main looper, so each push or pull is followed by idle() before the test
 * counts container children and back stack entries. The swipe test drives a SwipeBackFragment's
 * swipe layout with synthetic touch events.
 */
package com.jalnorio.webkit.baselib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.fragment.BaseFragment;
import com.jalnorio.webkit.baselib.fragment.SwipeBackFragment;
import com.jalnorio.webkit.baselib.manager.ScreenManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;

import cn.com.zaldevo.mooc.AppTestRunner;

@RunWith(AppTestRunner.class)
public class ScreenManagerTest {

    /**
     * Both pages use the same layout; PageA is a plain BaseFragment, while PageB adds the
     * swipe-back behaviour.
     */
    public static class PageA extends BaseFragment {
        @Override
        public int getContentLayout() {
            return R.layout.mo_wtybaselibkit_checkgroup_layout;
        }
    }

    public static class PageB extends SwipeBackFragment {
        @Override
        public int getContentLayout() {
            return R.layout.mo_wtybaselibkit_checkgroup_layout;
        }
    }

    private Activity activity;
    private ViewGroup container;

    /** The engine window with the cover ApiMainModule inserts (viewContainer). */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        activity.setContentView(R.layout.mo_wtybaselibkit_replace_activity_layout);
        container = activity.findViewById(R.id.viewContainer);
        // These fields are static and outlive a test, so each is reset here to keep one test's
        // screens out of the next.
        BaseConstants.fragmentManager = activity.getFragmentManager();
        BaseConstants.mainActivity = activity;
        BaseConstants.currentScreen = null;
        BaseConstants.isPause = false;
    }

    /**
     * Runs everything queued on the main looper, so fragment transactions are finished before any
     * counting.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushPullAndPullLast() {
        ScreenManager.pushScreen(PageA.class, new Bundle());
        idle();
        ScreenManager.pushScreen(PageB.class, null);
        idle();
        // Each pushed screen adds one view to the container and one back stack entry.
        assertEquals(2, container.getChildCount());
        assertEquals(2, BaseConstants.fragmentManager.getBackStackEntryCount());
        assertSame(PageB.class, BaseConstants.currentScreen.getClass());

        ScreenManager.pullScreen();
        // currentScreen is the screen that is on top once the pull has run
        assertSame(PageA.class, BaseConstants.currentScreen.getClass());
        // The view and the back stack entry go only once the looper runs, even though
        // currentScreen changed at once.
        idle();
        assertEquals(1, container.getChildCount());
        assertEquals(1, BaseConstants.fragmentManager.getBackStackEntryCount());

        // Removes the last remaining screen, leaving an empty container and an empty back stack.
        ScreenManager.pullScreenLast();
        idle();
        assertEquals(0, container.getChildCount());
        assertEquals(0, BaseConstants.fragmentManager.getBackStackEntryCount());
    }

    @Test
    public void rightSwipeClosesSwipeBackFragment() {
        ScreenManager.pushScreen(PageA.class, null);
        idle();
        ScreenManager.pushScreen(PageB.class, null);
        idle();
        PageB page = (PageB) BaseConstants.currentScreen;
        // Lets 100 ms of looper time pass so the swipe layout has a width before the swipe
        // distances are taken from it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int width = page.mSwipeLayout.getWidth();

        // a short swipe springs back
        swipe(page, width / 5f);
        // One second of looper time lets the release settle before the count is checked; a fifth
        // of the width leaves both screens in place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, BaseConstants.fragmentManager.getBackStackEntryCount());

        // a swipe from the left edge over most of the width closes the screen
        swipe(page, width * 0.8f);
        // Only PageA is left, both in the back stack and in the container.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, BaseConstants.fragmentManager.getBackStackEntryCount());
        assertEquals(1, container.getChildCount());
    }

    /**
     * Sends a down at x = 10, moves to half and then the full distance 20 ms apart, then an up,
     * all sharing the same down time. For a width of 1000 and toX 800, the finger goes 10 → 410 →
     * 810. The 10 px vertical drift stays small next to the horizontal move.
     */
    private static void swipe(PageB page, float toX) {
        long t = SystemClock.uptimeMillis();
        page.mSwipeLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        page.mSwipeLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10 + toX / 2, 205, 0));
        page.mSwipeLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 10 + toX, 210, 0));
        page.mSwipeLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10 + toX, 210, 0));
    }
}

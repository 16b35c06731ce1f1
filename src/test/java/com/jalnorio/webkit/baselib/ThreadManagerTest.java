/*
 * Checks that ThreadManager still delivers work to the UI thread after destroy. After init and
 * destroy, a task on the fast network handler runs on a background thread and posts a second task
 * to the UI handler. The latch shows that the post was made, and idling the main looper then runs
 * the second task. After a second destroy, a delayed UI task must wait its full 500 ms of looper
 * time.
 */
package com.jalnorio.webkit.baselib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalnorio.webkit.baselib.manager.ThreadManager;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.com.zaldevo.mooc.AppTestRunner;

@RunWith(AppTestRunner.class)
public class ThreadManagerTest {

    @Test
    public void postsToUiThreadAlsoAfterDestroy() throws Exception {
        ThreadManager.init();
        ThreadManager.destroy();
        // A plain list is enough: the background thread adds its entry before counting down, and
        // the await makes that write visible to the test thread.
        final List<Thread> ran = new ArrayList<>();
        final CountDownLatch posted = new CountDownLatch(1);
        // background work hands its result to the UI thread, as the kits do
        ThreadManager.postTaskToFastNetworkHandler(new Runnable() {
            @Override
            public void run() {
                ran.add(Thread.currentThread());
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        ran.add(Thread.currentThread());
                    }
                });
                posted.countDown();
            }
        });
        assertTrue(posted.await(5, TimeUnit.SECONDS));
        // The UI task runs only when the test drives the main looper, after the latch has
        // confirmed it was posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ran.size());
        // The first entry comes from the background thread and the second from the main looper
        // thread.
        assertNotSame(Looper.getMainLooper().getThread(), ran.get(0));
        assertEquals(Looper.getMainLooper().getThread(), ran.get(1));

        ThreadManager.destroy();
        ThreadManager.postDelayedTaskToUIHandler(new Runnable() {
            @Override
            public void run() {
                ran.add(Thread.currentThread());
            }
        }, 500);
        // Idling without moving the clock leaves the 500 ms task pending; only advancing looper
        // time by 500 ms runs it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ran.size());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(3, ran.size());
    }
}

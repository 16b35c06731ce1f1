/*
 * Helpers for tests that must let background threads finish while the paused main looper is run by
 * hand, as Robolectric requires.
 */
package com.jalnorio.download;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Waits for background work while running the main looper, as the app's main thread would.
 */
public class Waits {
    public static void until(Callable<Boolean> condition) throws Exception {
        // A one-minute deadline: fail throws, so a condition that never holds ends the test
        // instead of hanging it.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Runs callbacks already posted to the main looper, which may be what makes the
            // condition true.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more drain after success delivers callbacks posted along with the change the test
        // saw.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The download stack adds a download to the service on an AsyncTask and only then records the service task's id,
     * while a small file served on 127.0.0.1 can be done before that once the HTTP path is warm from an earlier test
     * class: the completion, delivered on the main looper, would then find no task. For the current test, AsyncTasks
     * run on the calling thread, so the id is recorded before the looper delivers anything, whatever the machine's
     * speed.
     */
    public static void asyncTasksOnCallingThread() {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }
}

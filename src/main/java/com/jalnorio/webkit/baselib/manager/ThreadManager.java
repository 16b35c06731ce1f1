/*
 * Keeps two lazily created Handlers: one on the main looper, which lives as long as the process,
 * and one on a HandlerThread named FastNetwork for background work. Creation and teardown are
 * synchronized on the class, so post calls from any thread see a matching thread and handler pair.
 * A post after destroy() builds and starts a fresh background thread.
 */
package com.jalnorio.webkit.baselib.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Class: ThreadManager</br>
 * Description: 主线程Handler与后台网络线程。destroy()只停掉后台线程，之后的调用会重新创建它，
 * 因为init()只在应用创建时调用一次，而destroy()在每个Activity结束时调用。
 */
public class ThreadManager {
    private static Handler sUIHandler;
    private static HandlerThread sFastNetworkThread;
    private static Handler sFastNetworkHandler;

    public static synchronized void init() {
        getUIHandler();
        getFastNetworkHandler();
    }

    public static synchronized void destroy() {
        if (sFastNetworkThread != null) {
            // quitSafely lets messages that are already due run before the looper ends and drops
            // delayed ones; nulling both fields makes the next getFastNetworkHandler build a new
            // thread.
            sFastNetworkThread.quitSafely();
            sFastNetworkThread = null;
            sFastNetworkHandler = null;
        }
    }

    private static synchronized Handler getUIHandler() {
        if (sUIHandler == null) {
            sUIHandler = new Handler(Looper.getMainLooper());
        }
        return sUIHandler;
    }

    private static synchronized Handler getFastNetworkHandler() {
        if (sFastNetworkHandler == null) {
            sFastNetworkThread = new HandlerThread("FastNetwork");
            // The thread must be started before getLooper(), which blocks until the thread's
            // looper exists.
            sFastNetworkThread.start();
            sFastNetworkHandler = new Handler(sFastNetworkThread.getLooper());
        }
        return sFastNetworkHandler;
    }

    /**
     * 在主线程执行
     */
    public static void postTaskToUIHandler(Runnable task) {
        getUIHandler().post(task);
    }

    /**
     * 延迟delayMillis毫秒后在主线程执行
     */
    public static void postDelayedTaskToUIHandler(Runnable task, long delayMillis) {
        getUIHandler().postDelayed(task, delayMillis);
    }

    /**
     * 在后台网络线程执行
     */
    public static void postTaskToFastNetworkHandler(Runnable task) {
        getFastNetworkHandler().post(task);
    }
}

/*
 * Holds a SegmentLoader and keeps its own cancel and pause flags in step with it. Each setter also
 * interrupts this thread so that a sleep in the loader's loop ends early and the flags are read
 * again.
 */
package com.jalnorio.mediaplayer;

/**
 * 加载分段的线程
 */
class LoaderThread extends Thread
{
    SegmentLoader loader;
    Boolean cancelled = false;
    Boolean paused = false;

    LoaderThread(ServerSelector callback, ServerPool defaultServers, ServerBlacklist serverMonitor, boolean paused)
    {
        loader = new SegmentLoader(callback, defaultServers, serverMonitor, paused);
        this.paused = paused;
    }

    public void cancel()
    {
        cancelled = true;
        loader.cancel();
        interrupt();
    }

    public void setPaused(boolean paused)
    {
        this.paused = paused;
        loader.setPaused(paused);
        interrupt();
    }
}

/*
 * Runs one manifest load through the inherited loader inside run, then hands the result to the
 * listener at most once, on the thread that ran it.
 */
package com.jalnorio.mediaplayer;

/**
 * Loads a segment manifest (with server choice and retries) and hands the result to its listener
 * unless cancelled.
 */
class LoaderThread2 extends LoaderThread {

    interface LoaderListener {
        void onLoadFinished(LoaderThread2 loader, SegmentLoader.LoadResult result);
    }

    final String url;
    final LoaderListener listener;

    LoaderThread2(ServerSelector callback, ServerPool defaultServers, ServerBlacklist serverMonitor, boolean paused, String url, LoaderListener listener) {
        super(callback, defaultServers, serverMonitor, paused);
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {
        SegmentLoader.LoadResult result = loader.loadWithRetry(url);
        // cancelled is checked only after loadWithRetry returns, so a cancel during the load only
        // drops the result here.
        if (!cancelled) {
            listener.onLoadFinished(this, result);
        }
    }
}

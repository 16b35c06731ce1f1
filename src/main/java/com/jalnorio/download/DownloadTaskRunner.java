/*
 * Base for a download worker: it holds the target dir and url, the current sizes, a speed meter,
 * error text and a DownloadState, and it tells registered listeners about state changes and
 * progress. Subclasses do the transfer in start, stop, purge and close, and call setState, fail,
 * notifyProgress and reset as they go. Listener callbacks are posted to the Handler, which by
 * default runs on the main looper, so listeners run there and not on the download thread.
 */
package com.jalnorio.download;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.jalnorio.mediaplayer.SpeedMeter;

import java.util.concurrent.CopyOnWriteArraySet;

public abstract class DownloadTaskRunner {

    public static final int UNKNOWN = -1;

    final Context context;
    final Handler handler;

    public interface Listener {

        void onProgress(DownloadTaskRunner runner);

        void onDownloadStateChanged(DownloadTaskRunner runner);
    }

    protected final String dir;
    protected final String url;
    /**
     * Copy-on-write set: the notify loops iterate a snapshot, so adding or removing a listener
     * from another thread or from inside a callback does not disturb them, and a listener added
     * twice is called once.
     */
    final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    protected DownloadState state = DownloadState.Stopped;
    protected SpeedMeter speedMeter = new SpeedMeter();
    protected long totalSize;
    protected long downloadSize;
    /**
     * Time of the last posted progress; a value of 0 lets the next progress call post at once.
     */
    long lastProgressTime;
    String errorMsg;
    /**
     * Once set, no more notifications are posted.
     */
    protected boolean released = false;

    public DownloadTaskRunner(Context context, String dir, String url){
        this(context, null, dir, url);
    }

    public DownloadTaskRunner(Context context, Handler handler, String dir, String url) {
        // Only the application context is kept, but the main looper used when handler is null
        // comes from the context passed in.
        this.context = context.getApplicationContext();
        if(handler!=null){
            this.handler = handler;
        }else {
            this.handler = new Handler(context.getMainLooper());
        }
        this.dir = dir;
        this.url = url;
    }

    public synchronized void addListener(Listener listener) {
        this.listeners.add(listener);
    }

    public synchronized void removeListener(Listener listener) {
        this.listeners.remove(listener);
    }

    protected void notifyStateChanged() {
        if (this.released) {
            return;
        }
        for (final Listener listener : this.listeners) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadStateChanged(DownloadTaskRunner.this);
                }
            });
        }
    }

    protected void notifyProgress() {
        if (this.released) {
            return;
        }
        // Progress is posted at most about once per second; calls within 1000 ms of the last post
        // are dropped, not queued.
        if (System.currentTimeMillis() - this.lastProgressTime > 1000) {
            for (final Listener listener : this.listeners) {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(DownloadTaskRunner.this);
                    }
                });
            }
            this.lastProgressTime = System.currentTimeMillis();
        }
    }

    protected void setState(DownloadState newState) {
        // Listeners hear only real changes, so repeated calls with the same state post nothing.
        if (this.state != newState) {
            this.state = newState;
            this.notifyStateChanged();
        }
    }

    public DownloadState getDownloadState() {
        return this.state;
    }

    protected void fail(String msg) {
        this.errorMsg = msg;
        // A null message still moves the runner to Error but is not logged.
        if (msg != null) {
            Log.e("JalnorioMediaPlayer", msg);
        }
        this.setState(DownloadState.Error);
    }

    /**
     * Does the same as fail, then throws so that the caller's download path unwinds.
     */
    protected void failWithException(String msg) throws DownloadException {
        this.fail(msg);
        throw new DownloadException(msg);
    }

    protected void reset() {
        // A fresh meter clears the old rate, and a zero timestamp lets the next progress post
        // immediately.
        this.speedMeter = new SpeedMeter();
        this.lastProgressTime = 0;
        this.setState(DownloadState.Stopped);
    }

    /**
     * 下载总大小，未知时返回 UNKNOWN
     *
     * @return 总大小
     */
    public long getTotalSize() {
        // Example: a totalSize of 100 with 150 bytes downloaded returns 150, so the reported total
        // is never below what was received; once Completed, the downloaded size is the total. A
        // negative totalSize is returned unchanged, while the default of 0 falls through and
        // yields downloadSize.
        if (this.state == DownloadState.Completed) {
            return this.downloadSize;
        }
        if (this.totalSize < 0) {
            return this.totalSize; // UNKNOWN
        }
        if (this.totalSize > this.downloadSize) {
            return this.totalSize;
        }
        return this.downloadSize;
    }

    /**
     * 已下载大小
     *
     * @return 已下载大小
     */
    public long getDownloadSize() {
        return downloadSize;
    }

    public long getDownloadSpeed() {
        return this.speedMeter.getRate();
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public abstract void start();

    public abstract void stop();

    public abstract void purge();

    public abstract void close();

    public Context getContext(){
        return this.context;
    }
}

// Stand-in for the obfuscated player library com.a.a.a (shaped like ExoPlayer v1; not on Maven Central): plain renderers that pull samples from the given SampleSource and decode nothing.
package com.a.a.a;

import android.net.Uri;
import android.util.Log;

/**
 * SingleSampleSource: one track whose single sample (time 0) is the whole file at the Uri, loaded
 * on a thread through the data source.
 */
public final class t implements r, r.a {
    final Uri uri;
    final com.a.a.a.d.f dataSource;
    final n format;
    volatile byte[] data;
    volatile boolean loadFailed;
    Thread loader;
    boolean formatSent;
    boolean sampleSent;

    public t(Uri uri, com.a.a.a.d.f dataSource, n format) {
        this.uri = uri;
        this.dataSource = dataSource;
        this.format = format;
    }

    @Override
    public r.a a() {
        return this;
    }

    @Override
    public synchronized boolean a(long positionUs) {
        if (loader == null) {
            // Fetched once on a plain thread with no retry, whereas ExoPlayer v1's
            // SingleSampleSource loads through a Loader that retries.
            loader = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        data = dataSource.a(uri);
                    } catch (Exception e) {
                        Log.w("SingleSampleSource", "load failed: " + uri, e);
                        // In this stub a failed load only ends the track (reads give -1), whereas
                        // ExoPlayer v1 rethrows the error once its retries run out.
                        loadFailed = true;
                    }
                }
            });
            loader.start();
        }
        return true;
    }

    @Override
    public void b() {
    }

    @Override
    public int c() {
        return 1;
    }

    @Override
    public n a(int track) {
        return format;
    }

    @Override
    public void a(int track, long positionUs) {
        formatSent = false;
        sampleSent = false;
    }

    @Override
    public void b(int track) {
    }

    @Override
    public boolean b(int track, long positionUs) {
        return data != null || loadFailed;
    }

    @Override
    public int a(int track, long positionUs, o formatHolder, q sampleHolder, boolean onlyReadDiscontinuity) {
        if (onlyReadDiscontinuity) {
            return -2;
        }
        if (!formatSent) {
            formatHolder.a = format;
            formatSent = true;
            return -4;
        }
        if (sampleSent || loadFailed) {
            return -1;
        }
        byte[] bytes = data;
        if (bytes == null) {
            return -2;
        }
        if (sampleHolder.b == null || sampleHolder.b.capacity() < bytes.length) {
            sampleHolder.b = java.nio.ByteBuffer.allocate(bytes.length);
        }
        sampleHolder.b.put(bytes);
        sampleHolder.c = bytes.length;
        sampleHolder.d = 1;
        sampleHolder.e = 0;
        sampleSent = true;
        return -3;
    }

    @Override
    public void b(long positionUs) {
        sampleSent = false;
    }

    @Override
    public long d() {
        return data != null || loadFailed ? -3 : 0;
    }

    @Override
    public void e() {
    }
}

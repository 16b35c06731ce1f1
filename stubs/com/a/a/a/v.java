// Stand-in for the obfuscated player library com.a.a.a (shaped like ExoPlayer v1; not on Maven Central): plain renderers that pull samples from the given SampleSource and decode nothing.
package com.a.a.a;

/**
 * TrackRenderer. Picks the first track of its source whose mime type it handles, reads samples in
 * order and "renders" each one when the playback clock reaches its time (nothing is decoded). It is
 * ready while it holds a sample not yet due, or at the end of its track.
 */
public abstract class v implements f.a {
    final r source;
    final o formatHolder = new o();
    final q sampleHolder;
    r.a reader;
    int track = -1;
    boolean enabled;
    boolean hasSample;
    boolean sourceEnded;
    long largestTimeUs = -1;

    protected v(r source, int bufferSize) {
        this.source = source;
        this.sampleHolder = new q(bufferSize);
    }

    protected abstract boolean handlesMimeType(String mimeType);

    protected void onFormat(n format) {
    }

    protected void onSample(q sample) {
    }

    boolean prepare(long positionUs) {
        if (reader == null) {
            reader = source.a();
        }
        if (!reader.a(positionUs)) {
            return false;
        }
        if (!enabled && !sourceEnded) {
            for (int i = 0; i < reader.c(); i++) {
                n format = reader.a(i);
                if (format != null && handlesMimeType(format.mimeType)) {
                    track = i;
                    break;
                }
            }
            if (track >= 0) {
                reader.a(track, positionUs);
                enabled = true;
            } else {
                sourceEnded = true;
            }
        }
        return true;
    }

    protected void doSomeWork(long positionUs) {
        if (!enabled) {
            return;
        }
        reader.b(track, positionUs);
        while (!sourceEnded) {
            if (!hasSample) {
                sampleHolder.clear();
                int result = reader.a(track, positionUs, formatHolder, sampleHolder, false);
                if (result == -3) {
                    hasSample = true;
                    largestTimeUs = Math.max(largestTimeUs, sampleHolder.e);
                } else if (result == -4) {
                    onFormat(formatHolder.a);
                    continue;
                } else if (result == -5) {
                    continue;
                } else if (result == -1) {
                    sourceEnded = true;
                    break;
                } else {
                    break;
                }
            }
            if (sampleHolder.e > positionUs) {
                break;
            }
            onSample(sampleHolder);
            hasSample = false;
        }
    }

    protected boolean isReady() {
        return hasSample || sourceEnded;
    }

    protected boolean isEnded() {
        return sourceEnded && !hasSample;
    }

    long getBufferedPositionUs() {
        if (!enabled) {
            return -3;
        }
        return reader.d();
    }

    void seekTo(long positionUs) {
        if (enabled) {
            reader.b(positionUs);
            hasSample = false;
            sourceEnded = false;
        }
    }

    void release() {
        if (reader != null) {
            if (enabled) {
                reader.b(track);
            }
            reader.e();
            reader = null;
        }
        enabled = false;
    }
}

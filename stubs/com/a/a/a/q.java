// Stand-in for the obfuscated player library com.a.a.a (shaped like ExoPlayer v1; not on Maven Central): plain renderers that pull samples from the given SampleSource and decode nothing.
package com.a.a.a;

import java.nio.ByteBuffer;

/**
 * SampleHolder: sample data, size, flags (1 = sync) and time in microseconds.
 */
public final class q {
    public ByteBuffer b;
    public int c;
    public int d;
    public long e;

    q(int capacity) {
        b = ByteBuffer.allocate(capacity);
    }

    void clear() {
        if (b != null) {
            b.clear();
        }
        c = 0;
        d = 0;
        e = 0;
    }
}

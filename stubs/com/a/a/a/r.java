// Stand-in for the obfuscated player library com.a.a.a (shaped like ExoPlayer v1; not on Maven Central): plain renderers that pull samples from the given SampleSource and decode nothing.
package com.a.a.a;

/**
 * SampleSource and its SampleSourceReader. readData returns -1 END_OF_STREAM, -2 NOTHING_READ,
 * -3 SAMPLE_READ, -4 FORMAT_READ, -5 DISCONTINUITY_READ; getBufferedPositionUs -3 = end of track.
 */
public interface r {
    a a();

    interface a {
        boolean a(long positionUs);

        void b();

        int c();

        n a(int track);

        void a(int track, long positionUs);

        void b(int track);

        boolean b(int track, long positionUs);

        int a(int track, long positionUs, o formatHolder, q sampleHolder, boolean onlyReadDiscontinuity);

        void b(long positionUs);

        long d();

        void e();
    }
}

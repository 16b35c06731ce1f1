// Stand-in for the obfuscated player library com.a.a.a (shaped like ExoPlayer v1; not on Maven Central): plain renderers that pull samples from the given SampleSource and decode nothing.
package com.a.a.a;

/**
 * MediaCodecTrackRenderer.
 */
public abstract class k extends v {
    /**
     * DecoderInitializationException.
     */
    public static class a extends Exception {
        a(String message) {
            super(message);
        }
    }

    k(r source, int bufferSize) {
        super(source, bufferSize);
    }
}

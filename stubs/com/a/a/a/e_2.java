// Stand-in for the obfuscated player library com.a.a.a (shaped like ExoPlayer v1; not on Maven Central): plain renderers that pull samples from the given SampleSource and decode nothing.
package com.a.a.a;

/**
 * ExoPlaybackException.
 */
public class e_2 extends Exception {
    public e_2(String message) {
        super(message);
    }
}

// Stand-in for the obfuscated player library com.a.a.a (shaped like ExoPlayer v1; not on Maven Central): plain renderers that pull samples from the given SampleSource and decode nothing.
package com.a.a.a.c;

/**
 * Cue: one subtitle text.
 */
public class a_2 {
    public final CharSequence a;

    public a_2(CharSequence text) {
        this.a = text;
    }
}

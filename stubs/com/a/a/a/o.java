// Stand-in for the obfuscated player library com.a.a.a (shaped like ExoPlayer v1; not on Maven Central): plain renderers that pull samples from the given SampleSource and decode nothing.
package com.a.a.a;

/**
 * MediaFormatHolder: the format a source hands over with FORMAT_READ.
 */
public final class o {
    public n a;
}

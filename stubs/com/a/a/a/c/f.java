// Stand-in for the obfuscated player library com.a.a.a (shaped like ExoPlayer v1; not on Maven Central): plain renderers that pull samples from the given SampleSource and decode nothing.
package com.a.a.a.c;

import java.util.List;

/**
 * TextRenderer: receives the cues shown at the current position (empty list = none).
 */
public interface f {
    void a(List<a_2> cues);
}

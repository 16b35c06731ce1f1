// Stand-in for the obfuscated player library com.a.a.a (shaped like ExoPlayer v1; not on Maven Central): plain renderers that pull samples from the given SampleSource and decode nothing.
package com.a.a.a;

/**
 * MediaCodecAudioTrackRenderer: consumes audio samples in time, plays nothing.
 */
public class j extends k {
    public j(r source) {
        super(source, 64 * 1024);
    }

    @Override
    protected boolean handlesMimeType(String mimeType) {
        // ExoPlayer also checks that a decoder exists; only the prefix is checked here.
        return mimeType.startsWith("audio/");
    }
}

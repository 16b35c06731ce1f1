// Stand-in for the obfuscated player library com.a.a.a (shaped like ExoPlayer v1; not on Maven Central): plain renderers that pull samples from the given SampleSource and decode nothing.
package com.a.a.a;

import java.util.List;

/**
 * MediaFormat with its static factories.
 */
public final class n {
    final String trackId;
    final String mimeType;
    final int bitrate;
    final int maxInputSize;
    final long durationUs;
    final int width;
    final int height;
    final int channelCount;
    final int sampleRate;
    final List<byte[]> initializationData;
    final String language;

    private n(String trackId, String mimeType, int bitrate, int maxInputSize, long durationUs, int width, int height,
              int channelCount, int sampleRate, List<byte[]> initializationData, String language) {
        this.trackId = trackId;
        this.mimeType = mimeType;
        this.bitrate = bitrate;
        this.maxInputSize = maxInputSize;
        this.durationUs = durationUs;
        this.width = width;
        this.height = height;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.initializationData = initializationData;
        this.language = language;
    }

    /** createFormatForMimeType */
    public static n a(String trackId, String mimeType, int bitrate, long durationUs) {
        return new n(trackId, mimeType, bitrate, -1, durationUs, -1, -1, -1, -1, null, null);
    }

    /** createTextFormat */
    public static n a(String trackId, String mimeType, int bitrate, long durationUs, String language) {
        return new n(trackId, mimeType, bitrate, -1, durationUs, -1, -1, -1, -1, null, language);
    }

    /** createVideoFormat */
    public static n a(String trackId, String mimeType, int bitrate, int maxInputSize, long durationUs, int width, int height,
                      List<byte[]> initializationData) {
        return new n(trackId, mimeType, bitrate, maxInputSize, durationUs, width, height, -1, -1, initializationData, null);
    }

    /** createAudioFormat */
    public static n a(String trackId, String mimeType, int bitrate, int maxInputSize, long durationUs, int channelCount,
                      int sampleRate, List<byte[]> initializationData, String language) {
        return new n(trackId, mimeType, bitrate, maxInputSize, durationUs, -1, -1, channelCount, sampleRate, initializationData, language);
    }
}

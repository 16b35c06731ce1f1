// Stand-in for the obfuscated player library com.a.a.a (shaped like ExoPlayer v1; not on Maven Central): plain renderers that pull samples from the given SampleSource and decode nothing.
package com.a.a.a;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;
import android.view.Surface;

/**
 * MediaCodecVideoTrackRenderer: consumes video samples in time, draws nothing, and reports the
 * video size of each new format to its listener.
 */
public class m extends k {
    public interface a {
        void a(int count, long elapsedMs);

        void a(Surface surface);

        void a(k.a error);

        void a(String decoderName, long initializedTimestampMs, long initializationDurationMs);

        void a(MediaCodec.CryptoException e);

        void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    final Handler handler;
    final a listener;
    int width = -1;
    int height = -1;

    public m(Context context, r source, int videoScalingMode, long allowedJoiningTimeMs, Handler handler, a listener, int maxDroppedFrames) {
        super(source, 1024 * 1024);
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    protected boolean handlesMimeType(String mimeType) {
        return mimeType.startsWith("video/");
    }

    @Override
    protected void onFormat(n format) {
        if (format.width > 0 && format.height > 0 && (format.width != width || format.height != height)) {
            width = format.width;
            height = format.height;
            final int w = width;
            final int h = height;
            if (handler != null && listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.a(w, h, 0, 1f);
                    }
                });
            }
        }
    }
}

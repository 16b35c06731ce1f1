// Stand-in for the obfuscated player library com.a.a.a (shaped like ExoPlayer v1; not on Maven Central): plain renderers that pull samples from the given SampleSource and decode nothing.
package com.a.a.a.c;

import android.os.Handler;
import android.os.Looper;

import com.a.a.a.q;
import com.a.a.a.r;
import com.a.a.a.v;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TextTrackRenderer for SubRip: parses the subtitle sample into cues and hands the output the cue
 * at the current position whenever it changes (on the given looper, or directly when null). It
 * never holds up playback.
 */
public class g extends v {
    static final Pattern TIMING = Pattern.compile(
            "(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)");

    final f output;
    final Handler handler;
    final List<long[]> times = new ArrayList<>();
    final List<String> texts = new ArrayList<>();
    int shown = -2;
    long lastPositionUs;

    public g(r source, f output, Looper looper) {
        super(source, 64 * 1024);
        this.output = output;
        this.handler = looper == null ? null : new Handler(looper);
    }

    /**
     * Maps the player clock to the time the cues are in; the clock itself by default.
     */
    protected long mapPosition(long positionUs) {
        return positionUs;
    }

    @Override
    protected boolean handlesMimeType(String mimeType) {
        // Any text/ type is taken and parsed as SubRip; ExoPlayer's TextTrackRenderer takes only
        // types its subtitle parsers handle.
        return mimeType.equals("application/x-subrip") || mimeType.startsWith("text/");
    }

    @Override
    protected void onSample(q sample) {
        byte[] bytes = new byte[sample.c];
        sample.b.flip();
        sample.b.get(bytes);
        times.clear();
        texts.clear();
        String[] lines = new String(bytes, StandardCharsets.UTF_8).replace("\uFEFF", "").split("\\r?\\n");
        for (int i = 0; i < lines.length; i++) {
            Matcher m = TIMING.matcher(lines[i]);
            if (!m.find()) {
                continue;
            }
            StringBuilder text = new StringBuilder();
            while (i + 1 < lines.length && !lines[i + 1].trim().isEmpty()) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(lines[++i]);
            }
            times.add(new long[]{toUs(m, 1), toUs(m, 5)});
            texts.add(text.toString());
        }
    }

    static long toUs(Matcher m, int g) {
        long ms = Long.parseLong(m.group(g)) * 3600000L + Long.parseLong(m.group(g + 1)) * 60000L
                + Long.parseLong(m.group(g + 2)) * 1000L + Long.parseLong(m.group(g + 3));
        return ms * 1000L;
    }

    @Override
    protected void doSomeWork(long positionUs) {
        long t = mapPosition(positionUs);
        lastPositionUs = t;
        super.doSomeWork(0);
        int index = -1;
        for (int i = 0; i < times.size(); i++) {
            if (times.get(i)[0] <= t && t < times.get(i)[1]) {
                index = i;
                break;
            }
        }
        if (index != shown) {
            shown = index;
            final List<a_2> cues = index < 0 ? Collections.<a_2>emptyList()
                    : Collections.singletonList(new a_2(texts.get(index)));
            if (handler == null) {
                output.a(cues);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        output.a(cues);
                    }
                });
            }
        }
    }

    @Override
    protected boolean isReady() {
        return true;
    }

    @Override
    protected boolean isEnded() {
        if (!super.isEnded()) {
            return false;
        }
        for (long[] span : times) {
            if (span[1] > lastPositionUs) {
                return false;
            }
        }
        return true;
    }
}

/*
 * Measures download speed: keeps a running byte total, records a sample at most once per second,
 * and discards samples older than three seconds. getRate divides the bytes since the oldest kept
 * sample by the time elapsed.
 */
package com.jalnorio.mediaplayer;

import java.util.LinkedList;

public class  SpeedMeter {
    class Sample {
        long time;
        long bytes;

        Sample(long b, long t) {
            bytes = b;
            time = t;
        }
    }
    LinkedList<Sample> samples = new LinkedList<Sample>();
    long total;
    long lastTime;

    void trim() {
        lastTime = System.currentTimeMillis();
        while (samples.size() != 0 && samples.getFirst().time + 3000 < lastTime) {
            samples.removeFirst();
        }
    }

    public synchronized void addBytes(int bytes) {
        total += bytes;
        lastTime = System.currentTimeMillis();
        trim();
        if (samples.size() == 0 || samples.getLast().time + 1000 < lastTime) {
            samples.offer(new Sample(total, lastTime));
        }
    }

    public synchronized long getRate() {
        trim();
        if (samples.size() == 0 || samples.getFirst().time == lastTime) {
            return 0;
        }
        // If the oldest sample holds 1000 bytes from 2000 ms ago and the total is now 5000, the
        // rate is 1000*4000/2000 = 2000 bytes per second.
        return 1000 * (total - samples.getFirst().bytes) / (lastTime - samples.getFirst().time);
    }
}

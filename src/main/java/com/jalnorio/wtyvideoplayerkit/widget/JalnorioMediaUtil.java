/*
 * Formats a millisecond position as minutes and seconds, adding an unpadded hour field only from
 * one hour upward.
 */
package com.jalnorio.wtyvideoplayerkit.widget;

import java.util.Locale;

/**
 * Time text of the player controls.
 */
public class JalnorioMediaUtil {

    /**
     * 125000 ms gives "02:05", 3725000 ms gives "1:02:05"; negative values count as 0.
     */
    public static String stringForTime(long timeMs) {
        // Integer division drops the milliseconds, so 1999 ms shows as "00:01".
        long totalSeconds = Math.max(timeMs, 0) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}

/*
 * Describes one selectable stream. getDisplayName maps its quality code, compared in upper case:
 * 'ORI' gives the original-picture label, 'OP' or '0P' the audio label, and any other code is
 * returned in upper case.
 */
package com.jalnorio.mediaplayer;

import java.util.Locale;

class StreamInfo
{
    String quality;
    String url;
    long bitrate;
    int width;
    int height;
    QualityLevel[] segments;

    String getDisplayName()
    {
        switch (quality.toUpperCase(Locale.getDefault()))
        {
            case "ORI":
                return "原画";
            case "OP":
            case "0P":
                return "音频";
            default:
                return quality.toUpperCase(Locale.getDefault());
        }
    }
}

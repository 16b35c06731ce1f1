/*
 * A plain mutable record with package access; a segment's duration is endTime minus startTime.
 */
package com.jalnorio.mediaplayer;

/**
 * One FLV segment of a quality level: file name relative to the manifest, time span in seconds
 * and byte size (-1 while unknown).
 */
class QualityLevel {
    String url;
    double startTime;
    double endTime;
    long size = -1;
}

/*
 * A mutable record with a half-open range, so its length is end minus start.
 */
package com.jalnorio.mediaplayer;

/**
 * Byte range [start, end) of a stored segment (or of the compressed manifest) in the download
 * cache.
 */
class CacheSegment {
    String name;
    long start;
    long end;
}

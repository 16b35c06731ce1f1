/*
 * Fields are final and set once in the constructor; the byte array is kept by reference, not
 * copied.
 */
package com.jalnorio.mediaplayer;

/**
 * Result of ByteCache.lookup: on a hit, data with the wanted start at offset; on a miss, data is
 * null and end is the last byte to fetch before cached data begins.
 */
class CacheRange {
    final byte[] data;
    final int offset;
    final long end;

    CacheRange(byte[] data, int offset, long end) {
        this.data = data;
        this.offset = offset;
        this.end = end;
    }
}

/*
 * An immutable record; the fields are final, but the byte array is kept by reference, not copied.
 */
package com.jalnorio.mediaplayer;

/**
 * A chunk of one segment held by ByteCache, starting at offset within the segment named key.
 */
class CacheEntry {
    final byte[] data;
    final String key;
    final long offset;

    CacheEntry(byte[] data, String key, long offset) {
        this.data = data;
        this.key = key;
        this.offset = offset;
    }
}

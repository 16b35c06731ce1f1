/*
 * Holds byte chunks keyed by a string and a byte offset in two queues. Forced entries go to a
 * reserve queue capped at 50 entries; other entries go to a cache bounded by total bytes and 10000
 * entries, and the oldest are evicted first. A lookup hit removes the entry and remembers the
 * queue and iterator, so the next lookup goes on scanning from there. A miss returns an end cut to
 * just before the next cached chunk.
 */
package com.jalnorio.mediaplayer;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

class ByteCache {
    ConcurrentLinkedQueue<CacheEntry> cache = new ConcurrentLinkedQueue<>();
    ConcurrentLinkedQueue<CacheEntry> reserve = new ConcurrentLinkedQueue<>();
    Iterator<CacheEntry> iterator;
    ConcurrentLinkedQueue<CacheEntry> queue;
    int capacity;
    int size = 0;
    int count = 0;
    int reserveCount = 0;

    ByteCache(int capacity) {
        super();
        this.capacity = capacity;
    }

    synchronized void put(byte[] data, String key, long offset, boolean force) {
        CacheEntry entry = new CacheEntry(data, key, offset);
        if (force) {
            reserve.offer(entry);
            reserveCount++;
            while (reserveCount > 50) {
                reserve.poll();
                reserveCount--;
            }
        } else {
            cache.offer(entry);
            size += entry.data.length;
            count++;
            // The oldest entries leave first, until both the byte budget and the entry count fit
            // again.
            while (size > capacity || count > 10000) {
                CacheEntry e = cache.poll();
                size -= e.data.length;
                count--;
            }
        }
    }

    private CacheRange find(ConcurrentLinkedQueue<CacheEntry> q, Iterator<CacheEntry> it, String key, long start, long end) {
        long limit = end;
        while (it.hasNext()) {
            CacheEntry e = it.next();
            if (e.key.equals(key)) {
                // The entry covers start; the returned range begins at start's offset inside that
                // entry's data.
                if (e.offset <= start && e.offset + e.data.length > start) {
                    boolean removed = q.remove(e);
                    if (removed && q == reserve) {
                        reserveCount--;
                    } else if (removed) {
                        size -= e.data.length;
                        count--;
                    }
                    iterator = it;
                    queue = q;
                    return new CacheRange(e.data, (int) (start - e.offset), end);
                } else if (e.offset <= limit && e.offset > start) {
                    // With start 100, end 500 and a chunk at offset 300, limit becomes 299, so a
                    // miss reports that only bytes 100 to 299 are absent.
                    limit = e.offset - 1;
                }
            }
        }
        return new CacheRange(null, 0, limit);
    }

    synchronized CacheRange lookup(String key, long start, long end) {
        CacheRange range;
        // The scan resumes from the last hit's position, so sequential reads usually find the next
        // chunk without rescanning.
        if (iterator != null) {
            range = find(queue, iterator, key, start, end);
            if (range.data != null) {
                return range;
            }
            iterator = null;
            queue = null;
        }

        range = find(reserve, reserve.iterator(), key, start, end);
        if (range.data == null) {
            // The reserve search's narrowed end is passed on, so the limit shrinks across both
            // queues.
            range = find(cache, cache.iterator(), key, start, range.end);
            if (range.data == null) {
                range = new CacheRange(null, 0, range.end);
            }
        }
        return range;
    }
}

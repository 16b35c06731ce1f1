/*
 * Mutable resume record for a segment download. prepare replaces the fields from the saved JSON
 * when the file exists, save writes all of them back and syncs them to disk, and clear deletes the
 * file and resets the counters. The segments map, keyed by name, records where each stored segment
 * lies.
 */
package com.jalnorio.mediaplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resume state of a segment download, kept as JSON in "progress.json" of the cache dir: chosen
 * quality, next segment, bytes of the segment in progress, cache size, block size of the data_N
 * files and the byte range of every stored segment.
 */
class SegmentProgress {
    /**
     * 16 * 1024 * 1024 = 16777216 bytes; the int product fits before it widens to long.
     */
    static final long DEFAULT_SEGMENT_SIZE = 16 * 1024 * 1024;

    final String dir;
    String localPath;
    /**
     * -1 means no quality has been chosen yet; clear sets it back.
     */
    int qualityIndex = -1;
    int segmentIndex;
    long pendingBytes;
    long totalBytes;
    long segmentSize = DEFAULT_SEGMENT_SIZE;
    /**
     * Keyed by segment name; seg.name repeats the key so that save can rebuild the JSON from the
     * values alone.
     */
    Map<String, CacheSegment> segments = new HashMap<>();

    SegmentProgress(String dir) {
        this.dir = dir;
    }

    File getFile() {
        return new File(dir, "progress.json");
    }

    /**
     * Loads the saved state; without a saved file the fields keep their defaults.
     */
    void prepare() throws IOException, JSONException {
        File f = getFile();
        if (!f.isFile()) {
            return;
        }
        // Unlike DownloadProgress.load, every key is required: a missing key or bad JSON throws
        // JSONException and leaves the fields partly updated.
        JSONObject j = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        qualityIndex = j.getInt("qualityIndex");
        segmentIndex = j.getInt("segmentIndex");
        pendingBytes = j.getLong("pendingBytes");
        totalBytes = j.getLong("totalBytes");
        segmentSize = j.getLong("segmentSize");
        // Cleared first, so entries absent from the file do not survive from earlier state.
        segments.clear();
        JSONObject segs = j.getJSONObject("segments");
        Iterator<String> it = segs.keys();
        while (it.hasNext()) {
            String name = it.next();
            JSONObject s = segs.getJSONObject(name);
            CacheSegment seg = new CacheSegment();
            seg.name = name;
            seg.start = s.getLong("start");
            seg.end = s.getLong("end");
            segments.put(name, seg);
        }
    }

    void save() throws JSONException, IOException {
        JSONObject j = new JSONObject();
        j.put("qualityIndex", qualityIndex);
        j.put("segmentIndex", segmentIndex);
        j.put("pendingBytes", pendingBytes);
        j.put("totalBytes", totalBytes);
        j.put("segmentSize", segmentSize);
        JSONObject segs = new JSONObject();
        for (CacheSegment seg : segments.values()) {
            segs.put(seg.name, new JSONObject().put("start", seg.start).put("end", seg.end));
        }
        j.put("segments", segs);
        FileOutputStream out = new FileOutputStream(getFile());
        try {
            out.write(j.toString().getBytes(StandardCharsets.UTF_8));
            // sync runs before close, so the state is on disk by the time save returns.
            out.getFD().sync();
        } finally {
            out.close();
        }
    }

    /**
     * segmentSize and localPath are left unchanged, so a cleared download keeps the block size of
     * its data files.
     */
    void clear() {
        getFile().delete();
        qualityIndex = -1;
        segmentIndex = 0;
        pendingBytes = 0;
        totalBytes = 0;
        segments.clear();
    }
}

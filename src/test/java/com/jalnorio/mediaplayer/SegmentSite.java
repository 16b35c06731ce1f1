/*
 * Test fixture for the media player tests. The constructor calls level() for each quality, which
 * writes that quality's segment files. The constructor then writes the manifest that lists them.
 * read() returns a segment's bytes so a test can compare them with what a runner or player
 * delivered.
 */
package com.jalnorio.mediaplayer;

import com.jalnorio.flv.FlvBytes;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a segmented video under root: MANIFEST with two qualities, "720P" (one segment of 40
 * frames) and "360P" (two segments of 20 frames), 1.6 s in all.
 */
class SegmentSite {
    /**
     * Relative to root; it is also the path handed to runners and players, and segment files sit
     * in the same directory.
     */
    static final String MANIFEST = "videoForSeg/v1/meta.json";
    final File root;
    final byte[] manifest;

    SegmentSite(File root) throws IOException, JSONException {
        this.root = root;
        JSONObject levels = new JSONObject();
        levels.put("720P", level(720, 1280, new String[]{"720_0.flv"}, 40));
        levels.put("360P", level(360, 640, new String[]{"360_0.flv", "360_1.flv"}, 20));
        // Kept as the exact bytes written so that a test can compare them with what an offline
        // runner returns; duration is in seconds.
        manifest = new JSONObject().put("duration", 1.6).put("levels", levels).toString().getBytes(StandardCharsets.UTF_8);
        write(MANIFEST, manifest);
    }

    JSONObject level(int height, int width, String[] files, int frames) throws IOException, JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < files.length; i++) {
            write("videoForSeg/v1/" + files[i], FlvBytes.segment(frames, 10));
            // Times are in seconds at 0.04 s per frame. For 360P, segment 0 runs 0–0.8 and segment
            // 1 runs 0.8–1.6. The single 720P segment runs 0–1.6.
            list.put(new JSONObject().put("filename", files[i]).put("start", i * frames * 0.04).put("end", (i + 1) * frames * 0.04));
        }
        return new JSONObject().put("height", height).put("width", width).put("list", list);
    }

    void write(String path, byte[] data) throws IOException {
        File f = new File(root, path);
        // Creates videoForSeg/v1 before the first write; a directory that already exists is not a
        // failure here.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }

    byte[] read(String name) throws IOException {
        return Files.readAllBytes(new File(root, "videoForSeg/v1/" + name).toPath());
    }
}

/*
 * Per-download resume record. load reads filename, position and total from a JSON file in the
 * download directory. save writes url, filename, position and total back and syncs them to disk.
 * reset forgets the position and deletes the file. It is plain mutable state with no locking.
 */
package com.jalnorio.download;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resume state of an HTTP download, kept as JSON in the file "progress" of the download dir.
 */
class DownloadProgress {
    final String dir;
    String url;
    String filename;
    long position;
    /**
     * -1 means the size is not known yet; load and reset both return to it.
     */
    long total = -1;

    DownloadProgress(String dir) {
        this.dir = dir;
    }

    File getFile() {
        return new File(dir, "progress");
    }

    /**
     * A missing or unreadable file leaves the fields as they are; the url given to the runner is
     * kept.
     */
    void load() {
        File f = getFile();
        if (!f.isFile()) {
            return;
        }
        try {
            JSONObject j = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            if (j.has("filename")) {
                filename = j.getString("filename");
            }
            // Missing keys fall back to 0 and -1, so a file without them restarts from the
            // beginning.
            position = j.optLong("position", 0);
            total = j.optLong("total", -1);
        } catch (IOException | JSONException e) {
            Log.e("HttpDownloadTask", Log.getStackTraceString(e));
        }
    }

    void save() throws JSONException, IOException {
        JSONObject j = new JSONObject();
        j.put("url", url);
        if (filename != null) {
            j.put("filename", filename);
        }
        j.put("position", position);
        j.put("total", total);
        FileOutputStream out = new FileOutputStream(getFile());
        try {
            out.write(j.toString().getBytes(StandardCharsets.UTF_8));
            // sync forces the bytes to disk before close, so a crash right after save leaves the
            // new position on disk rather than an older one.
            out.getFD().sync();
        } finally {
            out.close();
        }
    }

    void reset() {
        position = 0;
        total = -1;
        getFile().delete();
    }
}

/*
 * Writes an error to logcat, then appends a timestamped line to a file under the app's files
 * directory. The method is synchronized, so lines from concurrent callers are written one at a
 * time.
 */
package com.jalnorio.wtyvideoplayerkit.utils;

import android.util.Log;

import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Errors kept in a log file (files/log/jalnorio_log.txt of the app) besides logcat.
 */
public class LogToFile {
    private static final String FILE_NAME = "jalnorio_log.txt";

    public static synchronized void e(String tag, String msg) {
        Log.e(tag, msg);
        // Until VideoConfig.mContext is set, messages go only to logcat.
        if (VideoConfig.mContext == null) {
            return;
        }
        File dir = new File(VideoConfig.mContext.getFilesDir(), "log");
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // Device local time to the second, formatted with US digits.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        FileWriter writer = null;
        try {
            // Append mode makes the file grow with every call; nothing here trims it.
            writer = new FileWriter(new File(dir, FILE_NAME), true);
            writer.write(time + " E/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // A write failure is only reported to logcat and never reaches the caller.
            Log.e("LogToFile", String.valueOf(e));
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}

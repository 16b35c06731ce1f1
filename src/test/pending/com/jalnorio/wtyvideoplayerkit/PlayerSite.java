package com.jalnorio.wtyvideoplayerkit;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.jalnorio.flv.FlvBytes;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import learnspace.LearnSpaceServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Media the player tests play, served on 127.0.0.1: an mp4 file and a segment manifest
 * (video/seg/meta.json, one quality of two FLV segments of 4 s), plus network and looper helpers.
 */
class PlayerSite {
    static final String MP4 = "/video/lesson.mp4";
    static final String MANIFEST = "/video/seg/meta.json";
    final LearnSpaceServer server;

    PlayerSite(File root) throws Exception {
        write(root, MP4, "ftypisom-not-decoded-by-the-test".getBytes(StandardCharsets.UTF_8));
        JSONArray list = new JSONArray();
        for (int i = 0; i < 2; i++) {
            write(root, "/video/seg/360_" + i + ".flv", FlvBytes.segment(100, 10));
            list.put(new JSONObject().put("filename", "360_" + i + ".flv").put("start", i * 4.0).put("end", (i + 1) * 4.0));
        }
        JSONObject levels = new JSONObject().put("360P",
                new JSONObject().put("height", 240).put("width", 320).put("list", list));
        write(root, MANIFEST, new JSONObject().put("duration", 8.0).put("levels", levels).toString()
                .getBytes(StandardCharsets.UTF_8));
        server = new LearnSpaceServer(root, 0);
    }

    String url(String path) {
        return server.baseUrl() + path;
    }

    private static void write(File root, String path, byte[] data) throws IOException {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }

    /** type: ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, or -1 for no network. */
    static void network(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(type == ConnectivityManager.TYPE_WIFI
                        ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, type == ConnectivityManager.TYPE_WIFI
                        ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(type == ConnectivityManager.TYPE_MOBILE
                        ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, type == ConnectivityManager.TYPE_MOBILE
                        ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setActiveNetworkInfo(type == ConnectivityManager.TYPE_WIFI ? wifi
                : type == ConnectivityManager.TYPE_MOBILE ? mobile : null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the worker threads run until cond holds (at most 15 s). */
    static boolean await(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (cond.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}

/*
 * Shared fixture for the player tests. An instance starts a LearnSpaceServer over ROOT and binds
 * the download service; url() joins the server's base URL with one of the media paths. The static
 * helpers are called by each test class before activities are built: freshProcess resets the kit's
 * statics, bindDownloadService registers a real binder, and network sets what ConnectivityManager
 * reports. idle and await drive the main looper. Unlike LearnRecordJobsTest.await, this await
 * advances the looper clock by 100 ms per round and returns at the first success.
 */
package com.jalnorio.wtyvideoplayerkit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.NFDownloadService;
import com.jalnorio.wtyvideoplayerkit.learnrecord.LearnRecordUtils;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.wtyvideoplayerkit.utils.Tools;

import learnspace.LearnSpaceServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The media the player jobs play (src/test/resources/videoplayer/www, also served for README's start), served on
 * 127.0.0.1: an mp4, a segment manifest with two FLV segments of 4 s, two audio files and an HLS playlist; plus
 * network and looper helpers.
 */
class PlayerSite {
    /**
     * A relative path, resolved against the tests' working directory.
     */
    static final File ROOT = new File("src/test/resources/videoplayer/www");
    /**
     * Paths begin with a slash, so url() can append them to the base URL directly; segments()
     * strips the slash when it needs a relative path.
     */
    static final String MP4 = "/video/lesson.mp4";
    static final String MANIFEST = "/video/seg/meta.json";
    static final String AUDIO1 = "/audio/a1.mp3";
    static final String AUDIO2 = "/audio/a2.mp3";
    static final String HLS = "/audio/a3.m3u8";
    final LearnSpaceServer server;

    PlayerSite() throws Exception {
        server = new LearnSpaceServer(ROOT, 0);
        bindDownloadService();
    }

    /** Robolectric answers bindService with a null binder; the download service is bound for real, as a device does. */
    static void bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, NFDownloadService.class);
        // create() runs onCreate, so onBind can hand out the service's binder.
        NFDownloadService service = Robolectric.buildService(NFDownloadService.class, intent).create().get();
        // Maps this intent to the component and the live binder, so a later bindService with an
        // equal intent gets a binder instead of null.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
    }

    /**
     * The kit's static fields stay from one test to the next in the same sandbox, while the looper clock starts
     * again: each test starts with them as a fresh process has them (the module's tap guard time, player type, audio
     * items and close event; no module registered with the kit's Tools yet; no course screen paused yet).
     */
    static void freshProcess() throws Exception {
        // Fields are nulled by name; if one is renamed, getDeclaredField throws and every setUp
        // fails.
        for (String name : new String[]{"type", "dataBean", "playBean", "closeEventResult"}) {
            setStatic(APIPlayerModule.class, name, null);
        }
        // lastClickTime is set to 0L, not null: Field.set cannot unbox null into a primitive long
        // and throws instead.
        setStatic(APIPlayerModule.class, "lastClickTime", 0L);
        setStatic(Tools.class, "instance", null);
        setStatic(LearnRecordUtils.class, "instance", null);
        VideoConfig.isPause = false;
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    String url(String path) {
        return server.baseUrl() + path;
    }

    /** type: ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, or -1 for no network. */
    static void network(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each network gets an info object, and only the one equal to type is CONNECTED. With -1,
        // both are DISCONNECTED.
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
        // -1 matches neither type, so the active network is null, as with no connection.
        shadowOf(cm).setActiveNetworkInfo(type == ConnectivityManager.TYPE_WIFI ? wifi
                : type == ConnectivityManager.TYPE_MOBILE ? mobile : null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the worker threads run until cond holds (at most 15 s). */
    static boolean await(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 150; i++) {
            // idleFor moves the looper clock on 100 ms, so delayed posts due by then run. The
            // sleep after a miss gives worker threads time. After 150 misses, false is returned.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (cond.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}

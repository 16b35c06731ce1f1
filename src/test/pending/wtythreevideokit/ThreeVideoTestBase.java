package com.jalnorio.webkit.wtythreevideokit;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.wtythreevideokit.contants.RequestUrl;
import com.jalnorio.webkit.wtythreevideokit.contants.ThreeVideoConfig;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.uzmap.pkg.uzapp.UZApplication;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.UZWindowActivity;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import learnspace.LearnSpaceServer;

/**
 * A cloud disk served on 127.0.0.1 (presentation XML with two chapters and two slides, teacher and screen
 * videos, slide images), the engine's window, and the WTYThreeVideoKit module of its page.
 */
public abstract class ThreeVideoTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected LearnSpaceServer server;
    protected ActivityController<UZWindowActivity> window;
    protected UZWebView page;

    static final String PRESENTATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<presentation>\n"
            + "<properties><title>Lesson 1</title><video>Data/teacher.mp4</video><screen>Data/screen.mp4</screen></properties>\n"
            + "<chapters><chapter id=\"c1\"><title>Opening</title><time>00:00:00</time></chapter>"
            + "<chapter id=\"c2\"><title>Second part</title><time>00:00:20</time></chapter></chapters>\n"
            + "<slides><slide id=\"s1\"><title>Slide 1</title><time>00:00:00</time><thumb>thumbs/1.png</thumb><file>slides/1.png</file></slide>"
            + "<slide id=\"s2\"><title>Slide 2</title><time>00:00:10</time><thumb>thumbs/2.png</thumb><file>slides/2.png</file></slide>"
            + "<slide id=\"s3\"><title>Slide 3</title><time>00:00:30</time><thumb>thumbs/3.png</thumb><file>slides/3.png</file></slide></slides>\n"
            + "</presentation>\n";

    @Before
    public void setUpCloudDisk() throws Exception {
        File root = tmp.newFolder("disk");
        write(new File(root, "course1/Data/jalnorioPresentation.xml"), PRESENTATION);
        for (String name : new String[] {"Data/teacher.mp4", "Data/screen.mp4", "slides/1.png", "slides/2.png",
                "slides/3.png", "thumbs/1.png", "thumbs/2.png", "thumbs/3.png"}) {
            write(new File(root, "course1/" + name), "x");
        }
        server = new LearnSpaceServer(root, 0);
        // the setting of the cloud-storage host, pointed at this machine
        ThreeVideoConfig.CLOUD_STORAGE = server.baseUrl();
        ThreeVideoConfig.YUNPAN_PATH = server.baseUrl() + "/api/downloadbyte?token=";
        ThreeVideoConfig.ALI_PATH = server.baseUrl() + "/api/downloadFile?token=";
        RequestUrl.OBTAIN_VIDEO_URL = server.baseUrl() + "/api/play/video/uri";
        RequestUrl.OBTAIN_ALI_VIDEO_URL = server.baseUrl() + "/api/play/convertvideo/uri";
        com.jalnorio.wtyvideoplayerkit.quantity.RequestUrl.WEBTRN_TEST_LOCAL_URL = server.baseUrl();
        com.jalnorio.wtyvideoplayerkit.quantity.RequestUrl.updataUrl();

        for (String video : new String[] {"teacher", "screen"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "/course1/Data/" + video + ".mp4"),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        ConnectivityManager cm = (ConnectivityManager) UZApplication.instance().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));

        window = Robolectric.buildActivity(UZWindowActivity.class).setup();
        if (BaseConstants.mainActivity == null || BaseConstants.mainActivity.isDestroyed()) {
            BaseConstants.mainActivity = window.get();
        }
        if (VideoConfig.mainActivity == null || VideoConfig.mainActivity.isDestroyed()) {
            VideoConfig.mainActivity = window.get();
        }
        page = window.get().getWebView();
    }

    @After
    public void tearDown() throws Exception {
        window.pause().stop().destroy();
        settle();
        server.stop();
    }

    /** The page's call {@code WTYThreeVideoKit.<method>(params)}. */
    protected UZModuleContext call(String method, String params) throws Exception {
        UZModuleContext context = page.call("WTYThreeVideoKit", method, new JSONObject(params));
        settle();
        return context;
    }

    protected ApiThreeVideoUZModule module() {
        return (ApiThreeVideoUZModule) page.require("WTYThreeVideoKit");
    }

    /** The small view's openPlayer params on the served disk. */
    protected static String openParams(String type, String extra) {
        return "{\"type\":\"" + type + "\",\"screenMode\":\"non-fullScreen\",\"id\":\"item1\",\"courseID\":\"course1\","
                + "\"title\":\"Lesson 1\",\"resourceAddress\":{\"couldAddress\":{\"cloudPath\":\"/course1\","
                + "\"cloudSiteCode\":\"site1\",\"cloudUserName\":\"teacher1\"}}" + extra + "}";
    }

    /** Main looper and background threads get their turn; the players' surfaces are created as a window does. */
    protected void settle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(60);
            createSurfaces(window.get().getWindow().getDecorView());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            settle();
        }
    }

    private static void createSurfaces(View view) {
        if (view instanceof SurfaceView && view.getVisibility() == View.VISIBLE) {
            ShadowSurfaceView shadow = Shadow.extract(view);
            ShadowSurfaceView.FakeSurfaceHolder holder = shadow.getFakeSurfaceHolder();
            if (!created.contains(holder)) {
                created.add(holder);
                for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                    callback.surfaceCreated(holder);
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static final java.util.Set<Object> created =
            java.util.Collections.newSetFromMap(new java.util.WeakHashMap<Object, Boolean>());

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}

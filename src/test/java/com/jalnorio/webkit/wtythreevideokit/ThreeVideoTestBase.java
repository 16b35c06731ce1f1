/*
 * Sets up each test: a LearnSpaceServer serving a disk folder, the modules' static URL settings
 * pointed at it, a connected Wi-Fi network, a bound download service and a started engine window
 * whose web view is the page. call routes a page call to the module and then settles; settle and
 * waitFor advance the main looper, give background threads real time and act as the device's
 * decoder by preparing each VideoView that has a new path. Static settings are reassigned in every
 * test, while the main activity fields are replaced only when empty or destroyed.
 */
package com.jalnorio.webkit.wtythreevideokit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.NFDownloadService;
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
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import learnspace.LearnSpaceServer;

/**
 * A cloud disk served on 127.0.0.1 (presentation XML with two chapters and two slides, teacher and screen
 * videos, slide images), the engine's window, and the WTYThreeVideoKit module of its page.
 */
public abstract class ThreeVideoTestBase {
    protected LearnSpaceServer server;
    protected ActivityController<UZWindowActivity> window;
    protected UZWebView page;

    @Before
    public void setUpCloudDisk() throws Exception {
        // presentation XML (two chapters, three slides), teacher and screen videos, slide and thumb images
        File root = new File("src/test/resources/threevideo/disk");
        // Port 0 leaves the choice of a free port to the server; baseUrl then gives the real
        // address used below.
        server = new LearnSpaceServer(root, 0);
        // the setting of the cloud-storage host, pointed at this machine
        ThreeVideoConfig.CLOUD_STORAGE = server.baseUrl();
        ThreeVideoConfig.YUNPAN_PATH = server.baseUrl() + "/api/downloadbyte?token=";
        ThreeVideoConfig.ALI_PATH = server.baseUrl() + "/api/downloadFile?token=";
        RequestUrl.OBTAIN_VIDEO_URL = server.baseUrl() + "/api/play/video/uri";
        RequestUrl.OBTAIN_ALI_VIDEO_URL = server.baseUrl() + "/api/play/convertvideo/uri";
        com.jalnorio.wtyvideoplayerkit.quantity.RequestUrl.WEBTRN_TEST_LOCAL_URL = server.baseUrl();
        // updataUrl runs after WEBTRN_TEST_LOCAL_URL is assigned, so it sees the local server's
        // address.
        com.jalnorio.wtyvideoplayerkit.quantity.RequestUrl.updataUrl();

        ConnectivityManager cm = (ConnectivityManager) UZApplication.instance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registers a connected Wi-Fi network and makes it the active one, so network checks in
        // the code under test see a connection.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));

        // the main frame's download service binds as the system would (Robolectric hands out a null binder)
        UZApplication app = UZApplication.instance();
        // The created service's own onBind result is handed to the shadow application for that
        // component, so a bindService call receives it.
        Service service = Robolectric.buildService(NFDownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NFDownloadService.class),
                service.onBind(new Intent(app, NFDownloadService.class)));
        window = Robolectric.buildActivity(UZWindowActivity.class).setup();
        // mainActivity is static and outlives a test, so a previous test's destroyed window is
        // replaced while a live one is kept.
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
        // Settling before destroying lets pending posts and callbacks finish before the window
        // goes and the server stops.
        settle();
        window.pause().stop().destroy();
        server.stop();
    }

    /** The page's call {@code WTYThreeVideoKit.<method>(params)}. */
    protected UZModuleContext call(String method, String params) throws Exception {
        // Returns the module context so callers can read its successes; settle runs first so
        // effects queued by the call have landed.
        UZModuleContext context = page.call("WTYThreeVideoKit", method, new JSONObject(params));
        settle();
        return context;
    }

    protected ApiThreeVideoUZModule module() {
        return (ApiThreeVideoUZModule) page.require("WTYThreeVideoKit");
    }

    /** The small view's openPlayer params on the served disk. */
    protected static String openParams(String type, String extra) {
        // extra is spliced in before the closing brace, so it must begin with a comma or be empty.
        return "{\"type\":\"" + type + "\",\"screenMode\":\"non-fullScreen\",\"id\":\"item1\",\"courseID\":\"course1\","
                + "\"title\":\"Lesson 1\",\"resourceAddress\":{\"couldAddress\":{\"cloudPath\":\"/course1\","
                + "\"cloudSiteCode\":\"site1\",\"cloudUserName\":\"teacher1\"}}" + extra + "}";
    }

    /** Main looper and background threads get their turn; videos given a path get prepared. */
    protected void settle() throws InterruptedException {
        // Three rounds of 100 ms of looper time, 60 ms of real sleep for server and worker
        // threads, and a preparation pass; the final idle runs whatever onPrepared posted.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(60);
            prepareVideos(window.get().getWindow().getDecorView());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 100 settles, at least 18 s of real sleep in all; on timeout it returns quietly, so
        // each test asserts its condition again afterwards.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            settle();
        }
    }

    /** The device's decoder: a video view given a path gets prepared with a 60 s duration. */
    private static void prepareVideos(View view) {
        if (view instanceof VideoView) {
            ShadowVideoView shadow = Shadow.extract(view);
            String path = shadow.getVideoPath() != null ? shadow.getVideoPath() : shadow.getVideoURIString();
            // A view is prepared only when its path differs from the one recorded for it, so each
            // new path is prepared once with a 60000 ms duration set before onPrepared.
            if (path != null && shadow.getOnPreparedListener() != null && !path.equals(prepared.get(view))) {
                prepared.put(view, path);
                shadow.setDuration(60000);
                shadow.getOnPreparedListener().onPrepared(null);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                prepareVideos(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Weak keys let views of destroyed windows drop out, though the map itself is static and
     * shared by all tests.
     */
    private static final java.util.Map<View, String> prepared = new java.util.WeakHashMap<>();

}

/*
 * Tests openCourseSpaceKit. The module pushes a MediaAndWebFragment screen whose web view loads
 * the course page and exposes a "local" bridge. The tests call that bridge directly, as the page's
 * script would, and read what the screen sends back to the page as the last javascript: URL loaded
 * into the web view. setUp builds the window, puts the main frame's screen container into it and
 * sets the BaseConstants statics that screen pushing relies on. The static helpers wifi,
 * bindDownloadService and idle are shared with the other player tests.
 */
package com.jalnorio.wtyvideoplayerkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import cn.com.zaldevo.mooc.AppTestRunner;

import com.jalnorio.mediaplayer.SurfaceViewShadow;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.NFDownloadService;
import com.jalnorio.wtyvideoplayerkit.fragment.HomeworkDialog;
import com.jalnorio.wtyvideoplayerkit.fragment.MediaAndWebFragment;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.JalnorioVideoView;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.UZWindowActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;

import learnspace.LearnSpaceServer;

/**
 * openCourseSpaceKit: the course page with its "local" bridge and the player it embeds, media on 127.0.0.1.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = {SurfaceViewShadow.class, VideoViewShadow.class})
public class CourseSpaceJobsTest {
    // Serves src/test/resources/videoplayer/www; port 0 lets it choose a free port, so URLs are
    // always built from baseUrl().
    LearnSpaceServer server;
    Activity activity;
    org.robolectric.android.controller.ActivityController<UZWindowActivity> window;
    UZWebView page;

    @Before
    public void setUp() throws Exception {
        // Process state is reset before the server, network and window are set up.
        PlayerSite.freshProcess();
        server = new LearnSpaceServer(new File("src/test/resources/videoplayer/www"), 0);
        wifi();
        bindDownloadService();
        window = Robolectric.buildActivity(UZWindowActivity.class).setup();
        activity = window.get();
        page = ((UZWindowActivity) activity).getWebView();
        // the main frame's part: its screen container in the window and the fragment manager it keeps
        View frame = LayoutInflater.from(activity).inflate(R.layout.mo_wtybaselibkit_replace_activity_layout, null);
        page.getWindowLayout().addView(frame);
        // Screen pushing reads these statics, so they point at this window before any module call.
        BaseConstants.mainActivity = activity;
        BaseConstants.fragmentManager = activity.getFragmentManager();
    }

    @After
    public void tearDown() {
        window.pause().stop().destroy(); // the course screens' page timers stop with them
        server.stop();
    }

    // Sets both the per-type entry and the active network, so a lookup by type and a lookup of the
    // active network both see connected Wi-Fi.
    static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** Robolectric answers bindService with a null binder; the download service is bound for real, as a device does. */
    static void bindDownloadService() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.content.Intent intent = new android.content.Intent(app, NFDownloadService.class);
        NFDownloadService service = Robolectric.buildService(NFDownloadService.class, intent).create().get();
        // Maps the service intent to the binder that onBind returns, so later bindService calls
        // for it connect to this instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
    }

    // Advances the main looper's clock by ms and runs every task that falls due.
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // Counts the MediaAndWebFragment screens in the fragment manager, to see pushes and pulls take
    // effect.
    int courseScreens() {
        int n = 0;
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            n += f instanceof MediaAndWebFragment ? 1 : 0;
        }
        return n;
    }

    @Test
    public void courseSpaceEmbedsThePlayerAndHandsOn() throws Exception {
        // The course parameters go in as a JSON string under value.param, the wrapped form of the
        // call.
        String course = new JSONObject().put("spaceURL", server.baseUrl() + "/course/c1.html").put("courseID", "c1").toString();
        page.call("WTYVideoPlayerKit", "openCourseSpaceKit", new JSONObject().put("value",
                new JSONObject().put("param", course).toString()));
        // a second tap within 800 ms is dropped
        page.call("WTYVideoPlayerKit", "openCourseSpaceKit", new JSONObject().put("spaceURL", server.baseUrl() + "/x")
                .put("courseID", "c2"));
        idle(100);
        // The second, quick call was dropped, so only one course screen exists.
        assertEquals(1, courseScreens());
        MediaAndWebFragment screen = (MediaAndWebFragment) activity.getFragmentManager()
                .findFragmentByTag(MediaAndWebFragment.class.getName());
        WebView web = (WebView) screen.getView().findViewById(R.id.webview);
        assertEquals(server.baseUrl() + "/course/c1.html", shadowOf(web).getLastLoadedUrl());
        MediaAndWebFragment.JsBridge local = (MediaAndWebFragment.JsBridge) shadowOf(web).getJavascriptInterface("local");

        // An empty seekTime; the player is placed at 0,0 with a 320 by 180 size.
        String item = new JSONObject().put("title", "第一讲").put("resourceURL", server.baseUrl() + "/video/lesson.mp4")
                .put("top", "0").put("left", "0").put("width", "320").put("height", "180").put("courseID", "c1")
                .put("itemID", "i1").put("seekTime", "").toString();
        local.videoPlayerInitializationKit(item);
        idle(100);
        FrameLayout playerLayout = (FrameLayout) screen.getView().findViewById(R.id.player_layout);
        int views = playerLayout.getChildCount(); // the layout's own player view (CompositeActivity's) and the new one
        // The newest child is the player the bridge call just created.
        JalnorioVideoView player = (JalnorioVideoView) playerLayout.getChildAt(views - 1);
        VideoView surface = (VideoView) player.findViewById(R.id.mp4_surface_view);
        ((VideoViewShadow) org.robolectric.shadow.api.Shadow.extract(surface)).prepared(60000);
        idle(100);
        // Once the surface reports prepared, the screen tells the page through
        // videoPlayerPrepareKit.
        assertEquals("javascript:videoPlayerPrepareKit()", shadowOf(web).getLastLoadedUrl());
        local.videoPlayerStartKit();
        idle(100);
        assertTrue(player.isPlaying());
        assertEquals("javascript:videoPlayerCompletedKit()", shadowOf(web).getLastLoadedUrl());
        // Up to 600 rounds of 100 ms, so at most about a minute of real time; each round sleeps
        // because the timer runs on its own thread, then idles the looper so the URL it posts is
        // loaded.
        for (int i = 0; i < 600 && !shadowOf(web).getLastLoadedUrl().startsWith("javascript:videoPlayerTimerKit("); i++) {
            Thread.sleep(100); // the page's 1 s timer runs on a java.util.Timer
            idle(1);
        }
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("javascript:videoPlayerTimerKit("));

        // switching the node hands the page a break point
        local.openSwitchNodeKit(item.replace("i1", "i2"));
        idle(1);
        // The break point goes to the page as a single-quoted JSON string whose key is courseId,
        // although the item used courseID.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("javascript:saveBreakPointKit('{"));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"courseId\":\"c1\""));

        // destroy then open again: one player, not the same view twice
        local.videoPlayerDestroyKit();
        idle(100);
        // Destroy hides the player layout instead of removing it.
        assertEquals(View.GONE, playerLayout.getVisibility());
        local.videoPlayerInitializationKit(item);
        idle(100);
        // Opening again leaves the child count where it was before destroy, so no second player
        // view was added.
        assertEquals(views, playerLayout.getChildCount());
        assertEquals(View.VISIBLE, playerLayout.getVisibility());

        local.showWorkBoxKit("<p>作业一</p>");
        idle(100);
        // The homework box is shown as a HomeworkDialog fragment in the same manager.
        assertTrue(activity.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof HomeworkDialog));

        local.openThreeVideoKit("{\"courseId\":\"c1\"}");
        local.appExecScript("alert(1)");
        idle(100);
        String log = page.getPageLog().toString();
        // openThreeVideoKit's argument reaches the engine page as a string under "param", as the
        // page log shows.
        assertTrue(log, log.contains("event openThreeVideoKit {\"param\":\"{\\\"courseId\\\":\\\"c1\\\"}\"}"));
        assertTrue(log, log.contains("script alert(1)"));

        assertNotNull(screen);
    }

    /** A second course space over the first: each plays with its own player; closing the top leaves the first working. */
    @Test
    public void secondCourseSpaceOverTheFirstKeepsBothPlayers() throws Exception {
        MediaAndWebFragment.JsBridge firstPage = openSpaceWithPlayer("k9");
        JalnorioVideoView first = player;
        // Waits 900 ms of real time so the second openCourseSpaceKit is not dropped.
        Thread.sleep(900); // the kit drops a second call within 800 ms
        MediaAndWebFragment.JsBridge topPage = openSpaceWithPlayer("k10");
        assertEquals(2, courseScreens());
        topPage.videoPlayerStartKit();
        idle(100);
        // player now points at the top screen's player; first still holds the lower one.
        assertTrue(player.isPlaying());
        // Starting the top player does not start the first one.
        assertFalse(first.isPlaying());
        topPage.videoPlayerPauseKit();
        idle(100);
        assertFalse(player.isPlaying());

        // Pulls the top course screen, leaving the first.
        com.jalnorio.webkit.baselib.manager.ScreenManager.pullScreen();
        idle(100);
        assertEquals(1, courseScreens());
        firstPage.videoPlayerStartKit();
        idle(100);
        // The first screen's bridge and player still work after the top one is gone.
        assertTrue(first.isPlaying());
    }

    // Set by openSpaceWithPlayer to the newest player; a test copies it before opening another
    // space.
    JalnorioVideoView player;

    /** Opens a course space, its page starts its player (an mp4 the renderer reports ready); the page's bridge. */
    MediaAndWebFragment.JsBridge openSpaceWithPlayer(String courseId) throws Exception {
        // This call passes the parameters directly, not wrapped under value.param.
        page.call("WTYVideoPlayerKit", "openCourseSpaceKit", new JSONObject().put("spaceURL", server.baseUrl() + "/course/c1.html")
                .put("courseID", courseId));
        idle(100);
        MediaAndWebFragment screen = null;
        // Keeps the last MediaAndWebFragment in the manager's list, which is taken to be the
        // screen just pushed.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            screen = f instanceof MediaAndWebFragment ? (MediaAndWebFragment) f : screen;
        }
        MediaAndWebFragment.JsBridge local = (MediaAndWebFragment.JsBridge) shadowOf((WebView) screen.getView()
                .findViewById(R.id.webview)).getJavascriptInterface("local");
        local.videoPlayerInitializationKit(new JSONObject().put("title", "第一讲").put("resourceURL", server.baseUrl()
                + "/video/lesson.mp4").put("top", "0").put("left", "0").put("width", "320").put("height", "180")
                .put("courseID", courseId).put("itemID", "i1").put("seekTime", "").toString());
        idle(100);
        FrameLayout playerLayout = (FrameLayout) screen.getView().findViewById(R.id.player_layout);
        // The last child of the player layout is the player that videoPlayerInitializationKit just
        // added.
        player = (JalnorioVideoView) playerLayout.getChildAt(playerLayout.getChildCount() - 1);
        ((VideoViewShadow) org.robolectric.shadow.api.Shadow.extract(player.findViewById(R.id.mp4_surface_view))).prepared(60000);
        idle(100);
        return local;
    }
}

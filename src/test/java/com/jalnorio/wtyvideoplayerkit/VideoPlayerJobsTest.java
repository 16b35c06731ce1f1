/*
 * Calls the kit's module methods through the engine page. It checks the player view in the window
 * layout, the listener contexts' successes, VideoConfig flags, and the intents and services
 * started. setUp resets statics, starts a PlayerSite on Wi-Fi, builds the window, and sends
 * setRecord, so the record URLs and cookie are set before any player opens. call() idles the main
 * looper after each module call, so synchronous answers are already in the returned context.
 * Network changes set the shadow's network info, then broadcast CONNECTIVITY_ACTION.
 */
package com.jalnorio.wtyvideoplayerkit;

import static com.jalnorio.wtyvideoplayerkit.PlayerSite.await;
import static com.jalnorio.wtyvideoplayerkit.PlayerSite.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import cn.com.zaldevo.mooc.AppTestRunner;

import com.jalnorio.mediaplayer.SurfaceViewShadow;
import com.jalnorio.wtyvideoplayerkit.activity.MediaSimpleActivity;
import com.jalnorio.wtyvideoplayerkit.audioplayer.AudioPlayService;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.BigVideoPlayView;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.UZWindowActivity;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The video jobs of WTYVideoPlayerKit from the engine's window, media served on 127.0.0.1.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = {SurfaceViewShadow.class, VideoViewShadow.class})
public class VideoPlayerJobsTest {
    PlayerSite site;
    ActivityController<UZWindowActivity> window;
    UZWebView page;

    @Before
    public void setUp() throws Exception {
        PlayerSite.freshProcess();
        site = new PlayerSite();
        PlayerSite.network(RuntimeEnvironment.getApplication(), ConnectivityManager.TYPE_WIFI);
        window = Robolectric.buildActivity(UZWindowActivity.class).setup();
        page = window.get().getWebView();
        com.jalnorio.webkit.baselib.constant.BaseConstants.mainActivity = window.get(); // TEMP until mf's delegate builds
        com.jalnorio.webkit.baselib.constant.BaseConstants.fragmentManager = window.get().getFragmentManager(); // TEMP
        call("setRecord", new JSONObject()
                .put("learnRecordUrl", site.url("/u/scorm/saveVideoLearnDetailRecordForBatch.json"))
                .put("queryRecordUrl", site.url("/u/scorm/queryVideoLearnRecord.json"))
                .put("cookie", "UNTYXLCOOKIE=t1"));
    }

    @After
    public void tearDown() {
        // The window is taken down and the looper idled before the server stops, so work posted
        // during destroy runs first.
        window.pause().stop().destroy();
        idle();
        site.server.stop();
    }

    // Returns the context the engine made for this call; idle() runs posted work first, so its
    // answers are recorded.
    UZModuleContext call(String method, JSONObject params) {
        UZModuleContext ctx = page.call("WTYVideoPlayerKit", method, params);
        idle();
        return ctx;
    }

    // A video item for item i1 of course c1, with autoplay on. rect is a JSON string with x 0, y
    // 40, w 320 and h 200; the first test reads it back as topMargin 40 and height 200.
    JSONObject video(String address) throws Exception {
        return new JSONObject().put("type", "video").put("resourceAddress", address).put("itemID", "i1")
                .put("courseID", "c1").put("title", "第一讲").put("autoplay", true)
                .put("rect", new JSONObject().put("x", "0").put("y", "40").put("w", 320).put("h", 200).toString());
    }

    /** openPlayer and playerEventListener in one go, as the page calls them; returns the listener's context. */
    UZModuleContext open(JSONObject params) {
        // openPlayer is not idled before the listener is registered, so the listener is already in
        // place when the player's first states are posted.
        page.call("WTYVideoPlayerKit", "openPlayer", params);
        return call("playerEventListener", new JSONObject());
    }

    /** The segment manifest: its path, with this server as the one segment server. */
    JSONObject segments() throws Exception {
        // MANIFEST without its leading slash, so that the server's base URL plus "/" plus this
        // path gives the manifest's address.
        return video(PlayerSite.MANIFEST.substring(1)).put("servers", new JSONArray().put(site.server.baseUrl() + "/"));
    }

    // Scans only the direct children of the window layout; null means no player is open, which the
    // close checks rely on.
    BigVideoPlayView player() {
        ViewGroup layout = page.getWindowLayout();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof BigVideoPlayView) {
                return (BigVideoPlayView) layout.getChildAt(i);
            }
        }
        return null;
    }

    // One entry per success, in arrival order; a success without a state adds an empty string
    // through optString.
    static List<String> states(UZModuleContext listener) {
        List<String> states = new ArrayList<>();
        for (JSONObject ret : listener.getSuccesses()) {
            states.add(ret.optString("state"));
        }
        return states;
    }

    /** Job 1: a segment manifest plays in the player put at rect; the state listener hears prepared and playing. */
    @Test
    public void openPlayerPlaysSegmentManifestAtRect() throws Exception {
        final UZModuleContext events = open(segments());
        BigVideoPlayView view = player();
        assertNotNull(view);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals(200, lp.height);
        assertEquals(40, lp.topMargin);
        // The states list is the failure message. Segments load asynchronously, so "5" is awaited.
        assertTrue(states(events).toString(), await(() -> states(events).contains("5")));
        // State "3" must be the first success, and that success carries the item id i1.
        assertEquals("3", states(events).get(0));
        assertEquals("i1", events.getSuccesses().get(0).getString("id"));
        JSONObject total = call("getTotalTime", new JSONObject()).lastSuccess();
        // Two segments of 4 s give a total time of 8.
        assertEquals(8, total.getInt("totalTime"));
    }

    /** Job 1, mp4: the mp4 fragment takes the address; the renderer's prepared starts it. An empty address plays nothing. */
    @Test
    public void openPlayerMp4AndEmptyAddress() throws Exception {
        UZModuleContext events = open(video(site.url(PlayerSite.MP4)));
        VideoView surface = (VideoView) player().findViewById(R.id.mp4_surface_view);
        assertEquals(View.VISIBLE, ((View) surface.getParent()).getVisibility());
        ((VideoViewShadow) Shadow.extract(surface)).prepared(60000);
        idle();
        assertEquals("[3, 5]", states(events).toString());
        assertEquals("play", call("getPlayState", new JSONObject()).lastSuccess().getString("playState"));

        call("close", new JSONObject());
        assertNull(player());
        // An empty address still creates a player view, but nothing plays: the state is pause and
        // no success arrives.
        events = open(video(""));
        assertNotNull(player());
        assertEquals("pause", call("getPlayState", new JSONObject()).lastSuccess().getString("playState"));
        assertTrue(events.getSuccesses().isEmpty());
    }

    /** Each time Wi-Fi comes back after mobile data, the mp4 goes on from where it was when the network changed. */
    @Test
    public void wifiAgainResumesFromTheLatestPosition() throws Exception {
        open(video(site.url(PlayerSite.MP4)));
        VideoView surface = (VideoView) player().findViewById(R.id.mp4_surface_view);
        VideoViewShadow mp4 = Shadow.extract(surface);
        mp4.prepared(60000);
        idle();
        // Seeks to 10 s, then switches to mobile data, which must stop playback.
        surface.seekTo(10000);
        network(ConnectivityManager.TYPE_MOBILE);
        assertFalse(surface.isPlaying());
        network(ConnectivityManager.TYPE_WIFI);
        assertTrue(surface.isPlaying());
        // A second round from 30 s checks that the latest position is used rather than the 10 s
        // saved first; the position must be at least 30 000 ms.
        surface.seekTo(30000);
        network(ConnectivityManager.TYPE_MOBILE);
        network(ConnectivityManager.TYPE_WIFI);
        assertTrue(surface.isPlaying());
        assertTrue(String.valueOf(surface.getCurrentPosition()), surface.getCurrentPosition() >= 30000);
    }

    /** Job 2: pause/start, full screen, hide/show to rect (servers given as a JSON array), close. */
    @Test
    public void controlsAnswerFromThePlayer() throws Exception {
        final UZModuleContext events = open(segments());
        assertTrue(await(() -> states(events).contains("5")));
        call("pause", new JSONObject());
        assertTrue(await(() -> states(events).contains("6")));
        assertEquals("pause", call("getPlayState", new JSONObject()).lastSuccess().getString("playState"));
        call("start", new JSONObject());
        // start answers asynchronously, so getPlayState is polled until it reports play.
        assertTrue(await(() -> "play".equals(call("getPlayState", new JSONObject()).lastSuccess().optString("playState"))));
        assertTrue(call("getCurrentTime", new JSONObject()).lastSuccess().has("currentTime"));

        assertFalse(call("isFullScreen", new JSONObject()).lastSuccess().getBoolean("isFullScreen"));
        call("toggleFullScreen", new JSONObject());
        // Toggling to full screen must request landscape on the window activity.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, window.get().getRequestedOrientation());

        // hide and show, each with time 10, flip VideoConfig.videoShow; show must also leave the
        // view visible.
        call("hide", new JSONObject().put("time", "10"));
        assertFalse(VideoConfig.videoShow);
        call("show", new JSONObject().put("time", "10"));
        assertTrue(VideoConfig.videoShow);
        assertEquals(View.VISIBLE, player().getVisibility());
        call("close", new JSONObject());
        assertNull(player());
    }

    /** Job 3: time events each second while playing; the back button answers closeEventListener. */
    @Test
    public void listenersHearTimeAndBackButton() throws Exception {
        call("openPlayer", segments());
        final UZModuleContext times = call("currentTimeEventListener", new JSONObject());
        // Two time events are awaited, so the test sees more than a single first one.
        assertTrue(await(() -> times.getSuccesses().size() >= 2));
        assertTrue(times.lastSuccess().has("currentTime"));
        UZModuleContext close = call("closeEventListener", new JSONObject());
        // Clicking the fixed back button must answer the closeEventListener context with the item
        // id.
        player().findViewById(R.id.fixed_back_to).performClick();
        idle();
        assertEquals("i1", close.lastSuccess().getString("id"));
    }

    /** Job 4: openVideoPlayerKit opens the player screen; mobile data shows its panel, no network the retry text. */
    @Test
    public void openVideoPlayerKitShowsNetworkPanels() throws Exception {
        JSONObject info = new JSONObject().put("resourceURL", site.url(PlayerSite.MANIFEST)).put("title", "第二讲");
        // The item is nested twice: value is a JSON string holding param, which is itself a JSON
        // string.
        call("openVideoPlayerKit", new JSONObject().put("value", new JSONObject().put("param", info.toString()).toString()));
        Intent started = shadowOf(window.get()).getNextStartedActivity();
        assertEquals(MediaSimpleActivity.class.getName(), started.getComponent().getClassName());

        // The network is set before each activity is built, so each screen is created under the
        // state the check expects.
        PlayerSite.network(RuntimeEnvironment.getApplication(), ConnectivityManager.TYPE_MOBILE);
        MediaSimpleActivity mobile = Robolectric.buildActivity(MediaSimpleActivity.class, started).setup().get();
        assertEquals(View.VISIBLE, mobile.findViewById(R.id.rl_notWifiStatu).getVisibility());

        // -1 leaves no active network: the retry text is visible and the mobile panel is gone.
        PlayerSite.network(RuntimeEnvironment.getApplication(), -1);
        MediaSimpleActivity none = Robolectric.buildActivity(MediaSimpleActivity.class, started).setup().get();
        assertEquals(View.VISIBLE, none.findViewById(R.id.tv_notnet).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.rl_notWifiStatu).getVisibility());
    }

    /** Job 5: the delegate starts the audio service on resume; module_method_broadcast hides, shows and closes. */
    @Test
    public void delegateAndModuleBroadcast() throws Exception {
        assertEquals(window.get(), VideoConfig.mainActivity);
        boolean audioStarted = false;
        Intent service;
        // Drains every started service intent, so the audio service is found whatever order the
        // services started in.
        while ((service = shadowOf(window.get()).getNextStartedService()) != null) {
            audioStarted |= AudioPlayService.class.getName().equals(service.getComponent().getClassName());
        }
        assertTrue(audioStarted);

        call("openPlayer", segments());
        broadcast("hidePlayerKit");
        // hidePlayerKit leaves the view in the layout as INVISIBLE; closePlayerKit removes it.
        assertEquals(View.INVISIBLE, player().getVisibility());
        broadcast("showPlayerKit");
        assertEquals(View.VISIBLE, player().getVisibility());
        broadcast("closePlayerKit");
        assertNull(player());
    }

    /** The device moves to another network (a ConnectivityManager type, or -1 for none) and says so. */
    void network(int type) {
        PlayerSite.network(RuntimeEnvironment.getApplication(), type);
        // The broadcast tells the kit that the network changed; changing the shadow's info alone
        // sends no notice.
        window.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    void broadcast(String method) {
        // MODULE_METHOD names the kit method the broadcast runs.
        window.get().sendBroadcast(new Intent("module_method_broadcast").putExtra("MODULE_METHOD", method));
        idle();
    }
}

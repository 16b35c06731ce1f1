/*
 * Drives the kit's audio features through the engine window's web view under Robolectric. Each
 * test calls module methods by name, lets the main looper run, and then checks the result in one
 * of three places: the returned module context, AudioPlayService's static getters, or the views
 * added to the window layout. Before the player asks for a URL served by PlayerSite,
 * ShadowMediaPlayer is told that URL's duration and preparation delay, so prepare either finishes
 * at once or never finishes, as the test needs. Robolectric does not run the service the module
 * starts, so startService builds it from the started-service queue. tearDown takes the window down
 * first, then the service, then the server.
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
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.zaldevo.mooc.AppTestRunner;

import com.jalnorio.mediaplayer.SurfaceViewShadow;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadHelper;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadVideoNode;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.ResDownloadManager;
import com.jalnorio.wtyvideoplayerkit.audioplayer.AudioPlayService;
import com.jalnorio.wtyvideoplayerkit.audioplayer.JalnorioAudioView;
import com.jalnorio.wtyvideoplayerkit.fragment.AudioPlayerFragment;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The audio jobs of WTYVideoPlayerKit from the engine's window: the service plays a served file, the mini bar.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = {SurfaceViewShadow.class, VideoViewShadow.class})
public class AudioPlayerJobsTest {
    // Owns the local server whose URLs the tests play; the server is stopped in tearDown.
    PlayerSite site;
    ActivityController<UZWindowActivity> controller;
    UZWindowActivity window;
    UZWebView page;
    // Stays null until startService meets an AudioPlayService intent, so tearDown destroys it only
    // when it was built.
    ServiceController<AudioPlayService> service;

    @Before
    public void setUp() throws Exception {
        // Runs before the window is built; the assertions read AudioPlayService through static
        // getters, so per-process state is reset first.
        PlayerSite.freshProcess();
        KitDownloadJobsTest.freshStack();
        site = new PlayerSite();
        // Wi-Fi becomes the active network before the activity exists, so anything the window
        // checks at creation already sees it.
        PlayerSite.network(RuntimeEnvironment.getApplication(), ConnectivityManager.TYPE_WIFI);
        // setup() runs create, start and resume, so the web view exists for page.call.
        controller = Robolectric.buildActivity(UZWindowActivity.class).setup();
        window = controller.get();
        page = window.getWebView();
    }

    @After
    public void tearDown() {
        // The window is destroyed and its queued work is flushed by idle() before the service
        // goes, so nothing posted by the window reaches a destroyed service.
        controller.pause().stop().destroy();
        idle();
        if (service != null) {
            service.destroy();
        }
        site.server.stop();
    }

    // Runs the main looper after the call so that posted work and callbacks land before the
    // context is read; successes build up in the context, so lastSuccess is the newest answer.
    UZModuleContext call(String method, JSONObject params) {
        UZModuleContext ctx = page.call("WTYVideoPlayerKit", method, params);
        idle();
        return ctx;
    }

    /** Starts the service the module asked for, as the system does. */
    void startService() {
        // Drains every queued start request. Only the first AudioPlayService intent builds the
        // service (startCommand with flags 0 and startId 1); later calls, or intents for other
        // components, just empty the queue.
        Intent intent;
        while ((intent = shadowOf(window).getNextStartedService()) != null) {
            if (service == null && AudioPlayService.class.getName().equals(intent.getComponent().getClassName())) {
                service = Robolectric.buildService(AudioPlayService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /** openPlayer "audio" with a plain address: MediaPlayer in the service; state, times and play state answer. */
    @Test
    public void openPlayerAudioPlaysInTheService() throws Exception {
        String url = site.url(PlayerSite.AUDIO1);
        // MediaInfo(12000, 0) means a duration of 12000 ms with no preparation delay, so prepare
        // completes as soon as the looper runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(12000, 0));
        startService();
        call("openPlayer", new JSONObject().put("type", "audio").put("resourceAddress", url).put("itemID", "a1")
                .put("courseID", "c1").put("title", "音频一").put("autoplay", true));
        final UZModuleContext events = call("playerEventListener", new JSONObject());
        // The listener context gathers events as they come, so the test polls until the first one
        // arrives; that first event carries state "3" and the itemID as its id.
        assertTrue(await(() -> !events.getSuccesses().isEmpty()));
        assertEquals("3", events.getSuccesses().get(0).getString("state"));
        assertEquals("a1", events.getSuccesses().get(0).getString("id"));
        // getTotalTime answers in whole seconds: 12000 ms becomes 12.
        assertEquals(12, call("getTotalTime", new JSONObject()).lastSuccess().getInt("totalTime"));
        assertEquals("play", call("getPlayState", new JSONObject()).lastSuccess().getString("playState"));
        // After pause, the same getPlayState query flips from "play" to "pause".
        call("pause", new JSONObject());
        assertEquals("pause", call("getPlayState", new JSONObject()).lastSuccess().getString("playState"));
    }

    /** After an item has played, the next item failing to load is not heard as completed. */
    @Test
    public void itemThatFailsToLoadDoesNotComplete() throws Exception {
        String a1 = site.url(PlayerSite.AUDIO1);
        String a2 = site.url(PlayerSite.AUDIO2);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a1), new ShadowMediaPlayer.MediaInfo(12000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a2), new ShadowMediaPlayer.MediaInfo(15000, -1)); // never loads
        // A one-element array lets the lambda store the last ShadowMediaPlayer created; the error
        // is then raised on that player.
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
        startService();
        call("openPlayer", new JSONObject().put("type", "audio").put("resourceAddress", a1).put("itemID", "a1")
                .put("courseID", "c1").put("title", "音频一").put("autoplay", true));
        final UZModuleContext events = call("playerEventListener", new JSONObject());
        // Waits for a1 to report state "3", so there is a played item before the failing one.
        assertTrue(await(() -> VideoPlayerJobsTest.states(events).contains("3")));
        call("openPlayer", new JSONObject().put("type", "audio").put("resourceAddress", a2).put("itemID", "a2")
                .put("courseID", "c1").put("title", "音频二").put("autoplay", true));
        // The error must come only after the service has taken a2 as its current item, or it would
        // hit a1.
        assertTrue(await(() -> "a2".equals(AudioPlayService.getItemID())));
        // MEDIA_ERROR_IO on the player whose a2 prepare never finishes.
        player[0].invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        idle();
        // The whole list of states heard is still just the first "3": the failure added no
        // completion or any other state.
        assertEquals("[3]", VideoPlayerJobsTest.states(events).toString());
    }

    /** openPlayerMini shows the bar with the title; hide/show toggle it; audioPlayerDestroyKit "0" pauses and removes it. */
    @Test
    public void miniBarShowsHidesAndGoes() throws Exception {
        String url = site.url(PlayerSite.AUDIO1);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(12000, 0));
        startService();
        // No courseID here, unlike the other openPlayer calls.
        call("openPlayer", new JSONObject().put("type", "audio").put("resourceAddress", url).put("itemID", "a1")
                .put("title", "音频一").put("autoplay", true));
        // The mini bar shows the current item's title, so the test waits until the service has
        // play info before opening it.
        assertTrue(await(() -> AudioPlayService.getCurrentPlayInfo() != null));
        call("openPlayerMini", new JSONObject());
        // bar() scans the window layout, so a non-null result means the bar was added there.
        JalnorioAudioView bar = bar();
        assertNotNull(bar);
        assertEquals("音频一", ((TextView) bar.findViewById(R.id.tv_audio_title)).getText().toString());
        call("hide", new JSONObject());
        assertEquals(View.GONE, bar.getVisibility());
        call("show", new JSONObject());
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The status sits in a JSON string under "param", and that whole object is a string again
        // under "value": two levels of stringified JSON.
        call("audioPlayerDestroyKit", new JSONObject().put("value",
                new JSONObject().put("param", new JSONObject().put("status", "0").toString()).toString()));
        // Status "0" removes the bar from the layout and, as the next assertion shows, also pauses
        // playback.
        assertNull(bar());
        assertEquals("pause", call("getPlayState", new JSONObject()).lastSuccess().getString("playState"));
    }

    /**
     * openAudioPlayerKit pushes the audio page; its audioPlayerListKit plays data[index], next/last move through
     * the list and the page hears the durations; the module's audioPlayerListKit with an index past the list
     * changes nothing.
     */
    @Test
    public void audioPagePlaysTheListAndMovesThroughIt() throws Exception {
        String a1 = site.url(PlayerSite.AUDIO1);
        String a2 = site.url(PlayerSite.AUDIO2);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a1), new ShadowMediaPlayer.MediaInfo(12000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a2), new ShadowMediaPlayer.MediaInfo(15000, 0));
        // the main frame's part: its screen container in the window and the fragment manager it keeps
        page.getWindowLayout().addView(LayoutInflater.from(window).inflate(R.layout.mo_wtybaselibkit_replace_activity_layout, null));
        // Pushing the audio screen goes through these statics, so they must point at this window
        // before openAudioPlayerKit.
        BaseConstants.mainActivity = window;
        BaseConstants.fragmentManager = window.getFragmentManager();
        String pageUrl = site.url("/audio/page.html");
        call("openAudioPlayerKit", new JSONObject().put("value", new JSONObject().put("param",
                new JSONObject().put("audioURL", pageUrl).toString()).toString()));
        // The service is built here, after the module has asked for it.
        startService();
        // The pushed screen is found by its class name used as the fragment tag.
        AudioPlayerFragment screen = (AudioPlayerFragment) window.getFragmentManager()
                .findFragmentByTag(AudioPlayerFragment.class.getName());
        WebView web = (WebView) screen.getView().findViewById(R.id.webview);
        assertEquals(pageUrl, shadowOf(web).getLastLoadedUrl());
        // The test calls the page's "local" bridge methods directly, in place of script in the
        // loaded page.
        AudioPlayerFragment.JsBridge local = (AudioPlayerFragment.JsBridge) shadowOf(web).getJavascriptInterface("local");
        assertNotNull(shadowOf(web).getJavascriptInterface("webConfig")); // the page's status-bar style is heard

        JSONArray data = new JSONArray()
                .put(new JSONObject().put("itemID", "a1").put("title", "音频一").put("resourceURL", a1).put("autoplay", true))
                .put(new JSONObject().put("itemID", "a2").put("title", "音频二").put("resourceURL", a2).put("autoplay", true));
        // index selects which entry of data plays first; here 0, so a1.
        String list = new JSONObject().put("index", 0).put("data", data).put("audioURL", pageUrl).put("courseID", "c1").toString();
        local.audioPlayerListKit(list);
        // A play duration of 12 seconds shows a1's 12000 ms media has been prepared.
        assertTrue(await(() -> AudioPlayService.getPlayDuration() == 12));
        assertEquals("a1", AudioPlayService.getItemID());
        // Next moves from index 0 to 1, so a2 (15000 ms, 15 s) should play.
        local.audioPlayerNextKit();
        assertTrue(await(() -> AudioPlayService.getPlayDuration() == 15));
        assertEquals("a2", AudioPlayService.getItemID());
        assertTrue(AudioPlayService.getPlayStatus());
        // The page learns of the new duration through a javascript:audioPlayer… URL loaded into
        // its web view.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("javascript:audioPlayer"));
        local.audioPlayerNextKit(); // the last item: stays
        // After the stalled next, last steps back from a2 to a1.
        local.audioPlayerLastKit();
        assertTrue(await(() -> "a1".equals(AudioPlayService.getItemID()) && AudioPlayService.getPlayDuration() == 12));
        local.audioPlayerPauseKit();
        idle();
        assertFalse(AudioPlayService.getPlayStatus());

        // the module's list call: data[1] plays; an index past the list is dropped
        call("audioPlayerListKit", new JSONObject().put("value", new JSONObject().put("param", list.replace("\"index\":0", "\"index\":1")).toString()));
        // The list text has no spaces, so replacing "index":0 with "index":1 picks data[1], a2.
        assertTrue(await(() -> "a2".equals(AudioPlayService.getItemID()) && AudioPlayService.getPlayDuration() == 15));
        // Index 5 is past the two-item list; the call is dropped and a2 stays current.
        call("audioPlayerListKit", new JSONObject().put("value", new JSONObject().put("param", list.replace("\"index\":0", "\"index\":5")).toString()));
        assertEquals("a2", AudioPlayService.getItemID());
    }

    /** downloadResourcesKit on audio: queued first; once the download stack reports it downloaded, it plays from the file. */
    @Test
    public void downloadedAudioPlaysFromItsFile() throws Exception {
        // Only mainActivity is set here; this test pushes no screen, so the fragment manager is
        // left alone.
        BaseConstants.mainActivity = window;
        startService();
        JSONObject item = new JSONObject().put("courseId_info", "c1").put("sectionId_info", "au1").put("title_info", "音频二")
                .put("resourceURL", site.url(PlayerSite.AUDIO2)).put("type", "audio");
        // The first call on an item that is not yet downloaded queues its download.
        call("downloadResourcesKit", item);
        // The download stack keys the task by this JSON of item id and course id.
        String key = "{\"id\":\"au1\",\"courseID\":\"c1\"}";
        assertTrue(await(() -> ResDownloadManager.getInstanceManager(window).isDownloaded(key, "")));
        MCDownloadVideoNode node = ResDownloadManager.getInstanceManager(window).getTaskNode(key, "");
        // Resolves the task's local file path from the node's task id.
        String file = MCDownloadHelper.getInstance().getHttpFilePath(MCDownloadHelper.getInstance().getDownloadTaskById(node.getTaskId()));
        // The path must not be a server address, so the later playback reads the file.
        assertFalse(file, file.startsWith(site.server.baseUrl()));
        // The file path gets its own media info (9000 ms), because the player will open the file,
        // not the URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(9000, 0));
        // The same call again, now that the file exists, plays instead of queuing.
        call("downloadResourcesKit", item);
        assertTrue(await(() -> AudioPlayService.getPlayDuration() == 9));
        assertEquals("au1", AudioPlayService.getItemID());
        assertTrue(AudioPlayService.getPlayStatus());
        // Playing from a file also puts the mini bar in the window layout.
        assertNotNull(bar());
    }

    // Returns the first JalnorioAudioView among the layout's direct children, or null; nested
    // views are not searched.
    JalnorioAudioView bar() {
        ViewGroup layout = page.getWindowLayout();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof JalnorioAudioView) {
                return (JalnorioAudioView) layout.getChildAt(i);
            }
        }
        return null;
    }
}

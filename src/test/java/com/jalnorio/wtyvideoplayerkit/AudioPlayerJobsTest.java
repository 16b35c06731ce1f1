package com.jalnorio.wtyvideoplayerkit;

import static com.jalnorio.wtyvideoplayerkit.PlayerSite.await;
import static com.jalnorio.wtyvideoplayerkit.PlayerSite.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.zaldevo.mooc.AppTestRunner;

import com.jalnorio.mediaplayer.SurfaceViewShadow;
import com.jalnorio.wtyvideoplayerkit.audioplayer.AudioPlayService;
import com.jalnorio.wtyvideoplayerkit.audioplayer.JalnorioAudioView;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.UZWindowActivity;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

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
    PlayerSite site;
    ActivityController<UZWindowActivity> controller;
    UZWindowActivity window;
    UZWebView page;
    ServiceController<AudioPlayService> service;

    @Before
    public void setUp() throws Exception {
        site = new PlayerSite();
        PlayerSite.network(RuntimeEnvironment.getApplication(), ConnectivityManager.TYPE_WIFI);
        controller = Robolectric.buildActivity(UZWindowActivity.class).setup();
        window = controller.get();
        page = window.getWebView();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        idle();
        if (service != null) {
            service.destroy();
        }
        site.server.stop();
    }

    UZModuleContext call(String method, JSONObject params) {
        UZModuleContext ctx = page.call("WTYVideoPlayerKit", method, params);
        idle();
        return ctx;
    }

    /** Starts the service the module asked for, as the system does. */
    void startService() {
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
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(12000, 0));
        startService();
        call("openPlayer", new JSONObject().put("type", "audio").put("resourceAddress", url).put("itemID", "a1")
                .put("courseID", "c1").put("title", "音频一").put("autoplay", true));
        final UZModuleContext events = call("playerEventListener", new JSONObject());
        assertTrue(await(() -> !events.getSuccesses().isEmpty()));
        assertEquals("3", events.getSuccesses().get(0).getString("state"));
        assertEquals("a1", events.getSuccesses().get(0).getString("id"));
        assertEquals(12, call("getTotalTime", new JSONObject()).lastSuccess().getInt("totalTime"));
        assertEquals("play", call("getPlayState", new JSONObject()).lastSuccess().getString("playState"));
        call("pause", new JSONObject());
        assertEquals("pause", call("getPlayState", new JSONObject()).lastSuccess().getString("playState"));
    }

    /** openPlayerMini shows the bar with the title; hide/show toggle it; audioPlayerDestroyKit "0" pauses and removes it. */
    @Test
    public void miniBarShowsHidesAndGoes() throws Exception {
        String url = site.url(PlayerSite.AUDIO1);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(12000, 0));
        startService();
        call("openPlayer", new JSONObject().put("type", "audio").put("resourceAddress", url).put("itemID", "a1")
                .put("title", "音频一").put("autoplay", true));
        assertTrue(await(() -> AudioPlayService.getCurrentPlayInfo() != null));
        call("openPlayerMini", new JSONObject());
        JalnorioAudioView bar = bar();
        assertNotNull(bar);
        assertEquals("音频一", ((TextView) bar.findViewById(R.id.tv_audio_title)).getText().toString());
        call("hide", new JSONObject());
        assertEquals(View.GONE, bar.getVisibility());
        call("show", new JSONObject());
        assertEquals(View.VISIBLE, bar.getVisibility());
        call("audioPlayerDestroyKit", new JSONObject().put("value",
                new JSONObject().put("param", new JSONObject().put("status", "0").toString()).toString()));
        assertNull(bar());
        assertEquals("pause", call("getPlayState", new JSONObject()).lastSuccess().getString("playState"));
    }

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

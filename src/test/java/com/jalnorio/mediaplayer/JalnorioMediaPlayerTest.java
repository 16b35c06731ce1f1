/*
 * Plays the segmented video of SegmentSite through JalnorioMediaPlayer from a local server,
 * recording every state change, subtitle line and size change the listener reports. The tests
 * cover preparing and playback to completion with a subtitle, and reading the picture size from a
 * High-profile SPS. They also cover pausing, seeking, quality and rate changes, the saved quality
 * being reused by a new player, and a missing manifest.
 */
package com.jalnorio.mediaplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.com.zaldevo.mooc.AppTestRunner;

import com.jalnorio.download.Waits;
import com.jalnorio.flv.FlvBytes;
import com.jalnorio.mediaplayer.JalnorioMediaPlayer.PlayerState;

import java.util.ArrayList;
import java.util.List;

import learnspace.LearnSpaceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class JalnorioMediaPlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Context context;
    SegmentSite site;
    LearnSpaceServer server;
    JalnorioMediaPlayer player;
    /**
     * Filled by the listener below and checked after playback; the lists keep the order of the
     * reports.
     */
    final List<PlayerState> states = new ArrayList<>();
    final List<String> subtitles = new ArrayList<>();
    int sizeChanges;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        site = new SegmentSite(tmp.newFolder("www"));
        server = new LearnSpaceServer(site.root, 0);
        // Each player is made by the factory from the application context, and a second one made
        // later shares its preferences.
        player = JalnorioMediaPlayer.Factory.newInstance(context);
        player.addListener(new JalnorioMediaPlayer.Listener() {
            @Override
            public void onPlaybackStateChange(JalnorioMediaPlayer p) {
                states.add(p.getPlaybackState());
            }

            @Override
            public void onVideoSizeChanged(JalnorioMediaPlayer p) {
                sizeChanges++;
            }

            @Override
            public void onSubtitle(JalnorioMediaPlayer p, String text) {
                subtitles.add(text);
            }
        });
    }

    @After
    public void tearDown() {
        player.release();
        server.stop();
    }

    @Test
    public void playsASegmentedVideoOnline() throws Exception {
        // One cue from 100 to 500 ms; the {\an8} tag is expected to be stripped, so only Hello
        // reaches onSubtitle.
        site.write("sub.srt", "1\n00:00:00,100 --> 00:00:00,500\n{\\an8}Hello\n\n".getBytes("UTF-8"));
        player.setDataSource(SegmentSite.MANIFEST);
        player.setServers(new String[]{server.baseUrl() + "/"});
        player.setSubtitle(server.baseUrl() + "/sub.srt");
        player.prepareAsync();
        assertEquals(PlayerState.Preparing, player.getPlaybackState());
        Waits.until(() -> player.getPlaybackState() == PlayerState.Prepared);
        // The two levels come in this order, with index 1, 360P, chosen by default.
        assertArrayEquals(new String[]{"720P", "360P"}, player.getQualityLevels());
        assertEquals(1, player.getCurrentQuality());
        // 1600 ms, the same as two 800 ms segments of 20 frames × 40 ms like those written in the
        // next test.
        assertEquals(1600, player.getDuration());

        player.start();
        Waits.until(() -> player.getPlaybackState() == PlayerState.PLAYING);
        assertEquals(320, player.getVideoWidth());
        assertEquals(240, player.getVideoHeight());
        Waits.until(() -> player.getPlaybackState() == PlayerState.PlaybackCompleted);
        // The bound leaves room below the 1600 ms duration.
        assertTrue(player.getCurrentPosition() > 1400);
        assertTrue(player.getBufferPercentage() >= 95);
        assertTrue(states.contains(PlayerState.PLAYING) && states.contains(PlayerState.PlaybackCompleted));
        assertTrue(subtitles.contains("Hello"));
        assertTrue(sizeChanges > 0);
    }

    /** A High-profile stream whose SPS carries a scaling list reports its own picture size. */
    @Test
    public void highProfileVideoWithScalingListReportsItsSize() throws Exception {
        byte[] sps = {0x67, 0x64, 0x00, 0x1E, (byte) 0xAD, (byte) 0x84, 0x40, 0x5A, 0x05, 0x07, (byte) 0xE4};
        // Overwrites the two 360_ segment files with streams that carry this SPS, each 20 frames
        // of 40 ms.
        site.write("videoForSeg/v1/360_0.flv", FlvBytes.segment(20, 10, sps));
        site.write("videoForSeg/v1/360_1.flv", FlvBytes.segment(20, 10, sps));
        prepareOnline(player);
        player.start();
        // Waits until a width is reported at all, then checks it.
        Waits.until(() -> player.getVideoWidth() > 0);
        assertEquals(320, player.getVideoWidth());
        assertEquals(240, player.getVideoHeight());
    }

    void prepareOnline(JalnorioMediaPlayer p) throws Exception {
        p.setDataSource(SegmentSite.MANIFEST);
        p.setServers(new String[]{server.baseUrl() + "/"});
        p.prepareAsync();
        Waits.until(() -> p.getPlaybackState() == PlayerState.Prepared);
    }

    @Test
    public void pausesSeeksAndChangesQuality() throws Exception {
        prepareOnline(player);
        player.start();
        Waits.until(() -> player.getPlaybackState() == PlayerState.PLAYING);
        player.pause();
        Waits.until(() -> player.getPlaybackState() == PlayerState.Paused);
        player.seekTo(5000);
        // A seek past the end clamps to the 1600 ms duration.
        assertEquals(1600, player.getCurrentPosition());
        player.seekTo(1200);
        assertEquals(1200, player.getCurrentPosition());

        // true here also saves the label under qualityLabel in the jalnorio_mediaplayer
        // preferences, as the next line checks.
        player.setCurrentQuality(0, true);
        assertEquals(0, player.getCurrentQuality());
        assertEquals("720P", context.getSharedPreferences("jalnorio_mediaplayer", Context.MODE_PRIVATE).getString("qualityLabel", null));
        player.setPlayBackRate(20);
        // 20 is refused and the rate stays 1.0, while 2 is accepted.
        assertEquals(1.0, player.getPlayBackRate(), 0);
        player.setPlayBackRate(2);
        assertEquals(2.0, player.getPlayBackRate(), 0);
        player.start();
        Waits.until(() -> player.getPlaybackState() == PlayerState.PlaybackCompleted);
        assertTrue(player.getCurrentPosition() >= 1200);

        // the saved label wins over "360P" next time
        JalnorioMediaPlayer next = JalnorioMediaPlayer.Factory.newInstance(context);
        prepareOnline(next);
        // The new player starts at index 0 because of the saved 720P label.
        assertEquals(0, next.getCurrentQuality());
        next.release();
    }

    @Test
    public void missingManifestEndsInPrepareError() throws Exception {
        player.setDataSource("videoForSeg/none/meta.json");
        player.setServers(new String[]{server.baseUrl() + "/"});
        player.prepareAsync();
        // If the state never comes, Waits.until fails after a minute rather than hanging the test.
        Waits.until(() -> player.getPlaybackState() == PlayerState.PrepareError);
    }
}

/*
 * Plays a finished or partial download through JalnorioMediaPlayer, with the download runner as
 * the data source. The first test stores the whole 360P quality, stops the server, and follows the
 * player through preparation to playback completion. The second test removes the second 360P
 * segment from the site, so only the first segment can be stored. It then checks that a seek past
 * the stored part stops where the stored part ends.
 */
package com.jalnorio.mediaplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import cn.com.zaldevo.mooc.AppTestRunner;

import com.jalnorio.download.DownloadState;
import com.jalnorio.download.Waits;
import com.jalnorio.mediaplayer.JalnorioMediaPlayer.PlayerState;

import java.io.File;

import learnspace.LearnSpaceServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class OfflinePlayTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Context context;
    SegmentSite site;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        site = new SegmentSite(tmp.newFolder("www"));
    }

    @Test
    public void playsAFinishedDownloadFromDisk() throws Exception {
        String dir = tmp.newFolder("dl").getPath();
        LearnSpaceServer server = new LearnSpaceServer(site.root, 0);
        final JalnorioSegDownloadTaskRunner runner = new JalnorioSegDownloadTaskRunner(context, null, dir, SegmentSite.MANIFEST,
                null, null, new String[]{server.baseUrl() + "/"});
        runner.start();
        // The server is stopped only after the download completes, so the player depends on stored
        // files alone.
        Waits.until(() -> runner.getDownloadState() == DownloadState.Completed);
        server.stop();

        final JalnorioMediaPlayer player = JalnorioMediaPlayer.Factory.newInstance(context);
        player.setDataSource(runner);
        player.prepareAsync();
        Waits.until(() -> player.getPlaybackState() == PlayerState.Prepared);
        // Only the downloaded quality is offered, even though the manifest also lists 720P.
        assertArrayEquals(new String[]{"360P"}, player.getQualityLevels());
        assertEquals(1600, player.getDuration());
        player.start();
        Waits.until(() -> player.getPlaybackState() == PlayerState.PLAYING);
        assertEquals(320, player.getVideoWidth());
        Waits.until(() -> player.getPlaybackState() == PlayerState.PlaybackCompleted);
        player.release();
    }

    @Test
    public void seeksOnlyAsFarAsDownloaded() throws Exception {
        // With this file gone from the site, the second segment cannot be downloaded, while
        // 360_0.flv can.
        new File(site.root, "videoForSeg/v1/360_1.flv").delete();
        String dir = tmp.newFolder("dl").getPath();
        LearnSpaceServer server = new LearnSpaceServer(site.root, 0);
        final JalnorioSegDownloadTaskRunner first = new JalnorioSegDownloadTaskRunner(context, null, dir, SegmentSite.MANIFEST,
                null, null, new String[]{server.baseUrl() + "/"});
        first.start();
        // A segmentIndex of 1 means the runner has moved on to the second segment; closing it then
        // leaves only the first segment on disk.
        Waits.until(() -> first.progress.segmentIndex == 1);
        first.close();
        server.stop();

        // the second segment starts at 0.8 s: that much is downloaded
        JalnorioSegDownloadTaskRunner stored = new JalnorioSegDownloadTaskRunner(context, dir, SegmentSite.MANIFEST);
        final JalnorioMediaPlayer player = JalnorioMediaPlayer.Factory.newInstance(context);
        player.setDataSource(stored);
        player.prepareAsync();
        Waits.until(() -> player.getPlaybackState() == PlayerState.Prepared);
        // 1500 ms lies in the missing second segment. The stored part ends at 20 frames × 0.04 s =
        // 800 ms, so the position is clamped there.
        player.seekTo(1500);
        assertEquals(800, player.getCurrentPosition());
        player.release();
    }
}

/*
 * Checks that the segment download runner fetches the manifest and every segment of one quality
 * from a local server into a directory. It also checks that a second runner on that directory
 * reports completion and serves the stored bytes with no server running. Each test builds a
 * SegmentSite in a temporary folder, serves it with LearnSpaceServer, starts a runner and polls
 * its download state. readAll then pulls a segment back through readSegment for a byte-by-byte
 * comparison.
 */
package com.jalnorio.mediaplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import cn.com.zaldevo.mooc.AppTestRunner;

import com.jalnorio.download.DownloadState;
import com.jalnorio.download.Waits;

import java.util.Arrays;

import learnspace.LearnSpaceServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class JalnorioSegDownloadTaskRunnerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Context context;
    SegmentSite site;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        site = new SegmentSite(tmp.newFolder("www"));
    }

    /**
     * Reads one segment in chunks, passing the running offset as both the buffer position and the
     * segment offset, until readSegment returns 0 or less; the assertion requires that end to be
     * -1. The length may exceed the segment: with seg.length + 10, the last call returns -1 and
     * copyOf trims the buffer to the pos bytes actually read.
     */
    byte[] readAll(JalnorioSegDownloadTaskRunner runner, String name, int length) throws Exception {
        byte[] buf = new byte[length];
        int pos = 0;
        int n;
        while ((n = runner.readSegment(name, buf, pos, length - pos, pos)) > 0) {
            pos += n;
        }
        assertEquals(-1, n);
        return Arrays.copyOf(buf, pos);
    }

    @Test
    public void downloadsManifestAndSegmentsOfOneQualityAndReadsThemBackOffline() throws Exception {
        String dir = tmp.newFolder("dl").getPath();
        LearnSpaceServer server = new LearnSpaceServer(site.root, 0);
        final JalnorioSegDownloadTaskRunner runner = new JalnorioSegDownloadTaskRunner(context, null, dir, SegmentSite.MANIFEST,
                null, null, new String[]{server.baseUrl() + "/"});
        runner.start();
        // Waits for the state to leave Running rather than for Completed, so a download that ends
        // in any other state fails the next assertion instead of stalling the wait.
        Waits.until(() -> runner.getDownloadState() != DownloadState.Running);
        assertEquals(DownloadState.Completed, runner.getDownloadState());
        // No preferred qualities are given, so 360P is expected. 1600 is the site's 1.6 s in
        // milliseconds, and a download position equal to the duration means every segment was
        // stored.
        assertEquals("360P", runner.getCurrentQualityLabel());
        assertEquals(1600, runner.getDuration());
        assertEquals(1600, runner.getDownloadPosition());
        assertEquals(runner.getTotalSize(), runner.getDownloadSize());
        // The first runner is closed and the server stopped before the offline runner starts, so
        // the offline runner can only use what is on disk.
        runner.close();
        server.stop();

        // a new runner on the same dir finds everything stored, without the server
        final JalnorioSegDownloadTaskRunner offline = new JalnorioSegDownloadTaskRunner(context, dir, SegmentSite.MANIFEST);
        offline.start();
        Waits.until(() -> offline.getDownloadState() == DownloadState.Completed);
        // The offline runner returns the manifest exactly as the site wrote it.
        assertArrayEquals(site.manifest, offline.readSegmentData());
        byte[] seg = site.read("360_1.flv");
        assertArrayEquals(seg, readAll(offline, "360_1.flv", seg.length + 10));
    }

    @Test
    public void preferredQualityWins() throws Exception {
        LearnSpaceServer server = new LearnSpaceServer(site.root, 0);
        final JalnorioSegDownloadTaskRunner runner = new JalnorioSegDownloadTaskRunner(context, null, tmp.newFolder("dl").getPath(),
                SegmentSite.MANIFEST, new String[]{"1080P", "720P"}, null, new String[]{server.baseUrl() + "/"});
        runner.start();
        Waits.until(() -> runner.getDownloadState() == DownloadState.Completed);
        // 1080P does not appear in the manifest, so the next preference, 720P, wins, and its
        // single segment is the one read back.
        assertEquals("720P", runner.getCurrentQualityLabel());
        byte[] seg = site.read("720_0.flv");
        assertArrayEquals(seg, readAll(runner, "720_0.flv", seg.length));
        server.stop();
    }
}

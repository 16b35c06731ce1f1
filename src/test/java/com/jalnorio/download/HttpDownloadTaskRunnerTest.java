/*
 * Checks that the HTTP runner resumes. A first runner is stopped on its first progress callback,
 * and a second runner on the same folder and URL must then continue from the saved size with a
 * range instead of starting over. A missing file must end in Error with the server's 404 in the
 * message.
 */
package com.jalnorio.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import org.robolectric.RuntimeEnvironment;

import cn.com.zaldevo.mooc.AppTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import learnspace.LearnSpaceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class HttpDownloadTaskRunnerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    LearnSpaceServer server;
    Context context;
    byte[] content;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        File root = tmp.newFolder("www");
        // 24 MiB of data from a fixed seed, large enough to be stopped part way; seed 1 makes the
        // content the same on every run.
        content = new byte[24 * 1024 * 1024];
        new Random(1).nextBytes(content);
        Files.write(new File(root, "data.bin").toPath(), content);
        server = new LearnSpaceServer(root, 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void stopsAndResumesWithARangeFromTheSavedPosition() throws Exception {
        final String dir = tmp.newFolder("dl").getPath();
        final String url = server.baseUrl() + "/data.bin";
        HandlerThread ht = new HandlerThread("listener");
        ht.start();
        // Given a Handler on its own HandlerThread, which is quit at the end of the test.
        final HttpDownloadTaskRunner first = new HttpDownloadTaskRunner(context, new Handler(ht.getLooper()), dir, url, null);
        first.addListener(new DownloadTaskRunner.Listener() {
            @Override
            public void onProgress(DownloadTaskRunner runner) {
                runner.stop();
            }

            @Override
            public void onDownloadStateChanged(DownloadTaskRunner runner) {
            }
        });
        first.start();
        // Waits for Stopped with some bytes stored, so there is a position to resume from.
        Waits.until(() -> first.getDownloadState() == DownloadState.Stopped && first.getDownloadSize() > 0);
        synchronized (first.threadLock) {
            first.close();
        }
        long stoppedAt = first.getDownloadSize();
        assertTrue(stoppedAt < content.length);
        assertEquals("data.bin", first.getFilename());
        // mark the stored part: a resumed download leaves it, a restarted one would overwrite it
        File file = new File(first.getFilePath());
        byte[] stored = Files.readAllBytes(file.toPath());
        stored[0] ^= 0x55;
        Files.write(file.toPath(), stored);

        // Same dir and URL, so the second runner finds the partial file and its saved position.
        final HttpDownloadTaskRunner second = new HttpDownloadTaskRunner(context, dir, url);
        second.start();
        Waits.until(() -> second.getDownloadState() == DownloadState.Completed);
        // Only byte 0 differs from the source; if the first bytes had been fetched again, the mark
        // would have been overwritten and the arrays would differ.
        byte[] expected = content.clone();
        expected[0] ^= 0x55;
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
        assertEquals(content.length, second.getTotalSize());
        ht.quit();
    }

    @Test
    public void missingFileEndsInError() throws Exception {
        final HttpDownloadTaskRunner runner = new HttpDownloadTaskRunner(context, tmp.newFolder("dl").getPath(), server.baseUrl() + "/none.bin");
        runner.start();
        Waits.until(() -> runner.getDownloadState() == DownloadState.Error);
        // The message carries the HTTP status that the server answered.
        assertEquals("http service return 404", runner.getErrorMsg());
    }
}

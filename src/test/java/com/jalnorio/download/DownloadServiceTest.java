/*
 * Drives the download service under Robolectric against a local HTTP server that serves files from
 * a temporary folder. The first test checks the running-task limit, the cellular gate, completion
 * through the listener, deletion, and that a fresh service reloads the stored task records. The
 * second test builds a segmented video whose manifest lists one FLV segment and checks that it
 * completes through the segment runner. The server is created in setUp and stopped in tearDown, so
 * each test gets its own.
 */
package com.jalnorio.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.com.zaldevo.mooc.AppTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import learnspace.LearnSpaceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(AppTestRunner.class)
public class DownloadServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    LearnSpaceServer server;
    File root;

    @Before
    public void setUp() throws Exception {
        root = tmp.newFolder("www");
        for (int i = 0; i < 3; i++) {
            // Each file holds "file i", so f0.txt is 6 bytes, the size later read back from the
            // stored record.
            Files.write(new File(root, "f" + i + ".txt").toPath(), ("file " + i).getBytes(StandardCharsets.UTF_8));
        }
        server = new LearnSpaceServer(root, 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void runsTasksTwoAtATimeAndKeepsTheirRecords() throws Exception {
        ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class).create();
        final DownloadService service = controller.get();
        final java.util.Set<String> completed = new java.util.HashSet<>();
        // Only Completed transitions are collected, by id, so repeated notifications for one task
        // count once.
        service.addListener(new DownloadService.Listener() {
            @Override
            public void onDownloadStateChanged(DownloadTask task) {
                if (task.getState() == DownloadState.Completed) {
                    completed.add(task.getId());
                }
            }

            @Override
            public void onProgress(DownloadTask task) {
            }

            @Override
            public void onTaskListChanged() {
            }
        });
        service.setMaxRunningTask(2);
        final List<DownloadTask> tasks = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            tasks.add(service.addHttpTask(server.baseUrl() + "/f" + i + ".txt"));
        }
        // not on Wi-Fi: nothing starts until cellular access is allowed
        assertEquals(0, service.runningTasks.size());
        // With the limit of 2 set above, allowing cellular access starts tasks 0 and 1 at once,
        // and task 2 stays Waiting until a slot frees.
        service.setAllowsCellularAccess(true);
        assertEquals(2, service.runningTasks.size());
        assertEquals(DownloadState.Waiting, tasks.get(2).getState());

        // Polls while running the main looper, so listener calls posted there can reach the set.
        Waits.until(() -> completed.size() == 3);
        for (int i = 0; i < 3; i++) {
            DownloadTask t = tasks.get(i);
            assertEquals(1.0, t.getDownloadPercent(), 0);
            assertEquals("file " + i, new String(Files.readAllBytes(new File(service.getHttpFilePath(t)).toPath()), StandardCharsets.UTF_8));
        }
        String path0 = service.getHttpFilePath(tasks.get(0));
        // Deleting task 1 removes it from the service and its folder from disk, and its record
        // must also be gone for the next service.
        service.deleteTask(tasks.get(1));
        assertNull(service.getDownloadTaskById(tasks.get(1).getId()));
        assertFalse(new File(tasks.get(1).getDir()).exists());
        // Destroying the first service before creating the second makes the second one start from
        // whatever was stored.
        controller.destroy();

        // a new service reads the records back (toJson / fromJson)
        DownloadService again = Robolectric.buildService(DownloadService.class).create().get();
        DownloadTask t0 = again.getDownloadTaskById(tasks.get(0).getId());
        assertEquals(DownloadState.Completed, t0.getState());
        assertEquals(tasks.get(0).getUrl(), t0.getUrl());
        assertEquals(DownloadTaskType.HTTP, t0.getDownloadTaskType());
        assertEquals(6, t0.getTotalSize());
        assertEquals("f0.txt", t0.getFilename());
        assertEquals(path0, again.getHttpFilePath(t0));
        assertNull(again.getDownloadTaskById(tasks.get(1).getId()));
    }

    @Test
    public void segmentTaskFindsItsServersThroughTheServerListQuery() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(root, "videoForSeg/v1");
        dir.mkdirs();
        // Ten frames 40 ms apart make 0.4 s, which matches the manifest's duration and the end of
        // its only list entry.
        Files.write(new File(dir, "seg0.flv").toPath(), com.jalnorio.flv.FlvBytes.segment(10, 5));
        Files.write(new File(dir, "meta.json").toPath(), ("{\"duration\":0.4,\"levels\":{\"360P\":{\"list\":"
                + "[{\"filename\":\"seg0.flv\",\"start\":0,\"end\":0.4}]}}}").getBytes(StandardCharsets.UTF_8));
        // Stores the address the segment task is expected to query for its servers, which here is
        // the local server's /media/servers.
        context.getSharedPreferences("jalnorio_mediaplayer", Context.MODE_PRIVATE).edit()
                .putString("search_servers", server.baseUrl() + "/media/servers").commit();

        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        service.setAllowsCellularAccess(true);
        final DownloadTask task = service.addVideoSegTask("videoForSeg/v1/meta.json");
        assertEquals(DownloadTaskType.VIDEOSEG, task.getDownloadTaskType());
        Waits.until(() -> task.getState() == DownloadState.Completed);
        assertEquals("360P", task.getCurrentQualityLabel());
        // The manifest's 0.4 is expected back as 400, that is, multiplied by 1000.
        assertEquals(400, task.getDuration());
        assertTrue(service.getDownloadTaskRunner(task) instanceof com.jalnorio.mediaplayer.JalnorioSegDownloadTaskRunner);
    }
}

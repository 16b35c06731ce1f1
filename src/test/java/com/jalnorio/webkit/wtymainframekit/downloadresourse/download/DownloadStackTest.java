package com.jalnorio.webkit.wtymainframekit.downloadresourse.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import android.content.ComponentName;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.jalnorio.download.DownloadService;
import com.jalnorio.download.DownloadState;
import com.jalnorio.download.DownloadTask;
import com.jalnorio.download.DownloadTaskType;
import com.jalnorio.download.Waits;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadHelper;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadQueue;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadTask;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadVideoNode;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.DBCommon;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.MoocContentProvider;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.NFDownloadService;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.ResDownloadManager;
import com.jalnorio.webkit.wtymainframekit.R;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.model.MCCommonResult;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.MCAnalyzeBackBlock;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.MCDownloadService;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.MCServiceResult;
import com.jalnorio.wtyvideoplayerkit.maneger.DialogManager;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.maneger.DownloadManager;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import cn.com.zaldevo.mooc.AppTestRunner;
import learnspace.LearnSpaceServer;

/**
 * The download stack both kits share: queue, table, provider and the bound download service, with files served on
 * 127.0.0.1.
 */
@RunWith(AppTestRunner.class)
public class DownloadStackTest {
    /**
     * Per-test folder the server serves from; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    /**
     * Started on the served folder in setUp and stopped in tearDown.
     */
    private LearnSpaceServer server;
    /**
     * The served PDF's bytes, kept so downloaded copies can be compared by length.
     */
    private byte[] pdf;
    private File root;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Must run first: the singletons still hold the previous test's queue, managers and bound
        // service.
        resetSingletons();
        Waits.asyncTasksOnCallingThread();
        // Static context and package name the video-player side reads; set before anything in the
        // stack is used.
        VideoConfig.mContext = app;
        VideoConfig.packageName = app.getPackageName();
        MoocContentProvider.initMatchUri();
        // Every test starts on Wi-Fi unless it switches it off.
        setWifi(true);

        root = tmp.newFolder("www");
        // 300 * 1024 = 307200 bytes filled with the low byte of i*31, so the file is not all
        // zeros; the tests compare only lengths.
        pdf = new byte[300 * 1024];
        for (int i = 0; i < pdf.length; i++) {
            pdf[i] = (byte) (i * 31);
        }
        write(new File(root, "docs/lesson1.pdf"), pdf);
        // Tests reach the server only through baseUrl().
        server = new LearnSpaceServer(root, 0);
        // Bound last so the service is connected before any test queues work.
        bindService();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so the server never outlives its test.
        server.stop();
    }

    @Test
    public void queuedFileEndsDownloadedWithItsRow() throws Exception {
        final ResDownloadManager manager = ResDownloadManager.getInstanceManager(app);
        // Section s1 with an absolute URL to the served PDF; the bean's type is empty, yet the
        // node is expected to end as a document.
        final String json = bean("s1", "第一课", server.baseUrl() + "/docs/lesson1.pdf");
        manager.startDownload(json);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return manager.isDownloaded(json, "");
            }
        });
        // A finished download stays in the queue, with its node and row.
        assertTrue(manager.isInDownloadQueue(json));
        MCDownloadVideoNode node = manager.getTaskNode(json, "");
        assertEquals(MCBaseDefine.MCDownloadNodeType.MC_DOC_TYPE, node.getNodeType());
        assertEquals(pdf.length, node.getFileSize());
        // The path is read from the section's row, so the row must exist after the download.
        File file = new File(localPath("s1"));
        assertTrue(file.isFile());
        assertEquals(pdf.length, file.length());
        // The status lookup is keyed by URL: the finished URL answers 4, and a URL with no row
        // answers -1.
        assertEquals(4, new JSONObject(manager.getDownloadStuta(server.baseUrl() + "/docs/lesson1.pdf"))
                .getInt(server.baseUrl() + "/docs/lesson1.pdf"));
        assertEquals(-1, new JSONObject(manager.getDownloadStuta("http://127.0.0.1/none")).getInt("http://127.0.0.1/none"));
    }

    @Test
    public void queuedSegmentManifestEndsDownloadedWithItsRow() throws Exception {
        File dir = new File(root, "videoForSeg/v1");
        // One 360P level with a single segment, seg0.flv, covering 0 to 0.4 s, the manifest's
        // whole duration.
        write(new File(dir, "seg0.flv"), com.jalnorio.flv.FlvBytes.segment(10, 5));
        write(new File(dir, "meta.json"), ("{\"duration\":0.4,\"levels\":{\"360P\":{\"list\":"
                + "[{\"filename\":\"seg0.flv\",\"start\":0,\"end\":0.4}]}}}").getBytes("UTF-8"));
        // The only server address this test gives the player side: search_servers in the
        // jalnorio_mediaplayer preferences, pointing at the local server.
        app.getSharedPreferences("jalnorio_mediaplayer", 0).edit()
                .putString("search_servers", server.baseUrl() + "/media/servers").commit();
        final ResDownloadManager manager = ResDownloadManager.getInstanceManager(app);
        // Unlike the document case, resourceURL here is a path relative to the served root.
        final String json = bean("v1", "视频", "videoForSeg/v1/meta.json");
        manager.startDownload(json);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return manager.isDownloaded(json, "");
            }
        });
        MCDownloadVideoNode node = manager.getTaskNode(json, "");
        assertEquals(MCBaseDefine.MCDownloadNodeType.MC_VIDEO_TYPE, node.getNodeType());
        // The node's task id leads to the library task, which must be a segmented-video task in
        // the completed state.
        DownloadTask task = MCDownloadHelper.getInstance().getDownloadTaskById(node.getTaskId());
        assertEquals(DownloadTaskType.VIDEOSEG, task.getDownloadTaskType());
        assertEquals(DownloadState.Completed, task.getState());
        // A video section's local path is a directory; the single segment is stored there as
        // data_0.
        File local = new File(localPath("v1"));
        assertTrue(local.isDirectory());
        assertTrue(new File(local, "data_0").length() > 0);
    }

    @Test
    public void deleteRemovesRowAndFile() throws Exception {
        final ResDownloadManager manager = ResDownloadManager.getInstanceManager(app);
        final String json = bean("s2", "第二课", server.baseUrl() + "/docs/lesson1.pdf");
        manager.startDownload(json);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return manager.isDownloaded(json, "");
            }
        });
        File file = new File(localPath("s2"));
        assertTrue(file.isFile());

        // Deleting by section removes the file, the row and the queued task in one call.
        MCDownloadQueue.getInstance().deleteTaskBySectionId("s2");
        assertFalse(file.exists());
        assertEquals(0, count("sectionId=?", "s2"));
        assertFalse(manager.isInDownloadQueue(json));
        // a restart does not bring it back
        resetQueue();
        // initQueue rebuilds tasks from the table; with the row gone, nothing comes back.
        MCDownloadQueue.getInstance().initQueue();
        assertFalse(manager.isInDownloadQueue(json));
    }

    @Test
    public void offWifiWaitsUntilContinueSwitchThenRestartReloadsQueue() throws Exception {
        // Wi-Fi off before queueing, so the new task waits instead of downloading.
        setWifi(false);
        final ResDownloadManager manager = ResDownloadManager.getInstanceManager(app);
        final String json = bean("s3", "第三课", server.baseUrl() + "/docs/lesson1.pdf");
        manager.startDownload(json);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the row is saved before the task is queued: wait for both
                return count("sectionId=?", "s3") == 1 && MCDownloadQueue.mDownloadTasks.get("s3") != null;
            }
        });
        MCDownloadTask task = MCDownloadQueue.mDownloadTasks.get("s3");
        // The task waits and nothing has been downloaded.
        assertTrue(MCDownloadQueue.getInstance().isTaskWaiting(task));
        assertFalse(manager.isDownloaded(json, ""));

        // restart: a new queue reloads the row; with "继续缓存" chosen it downloads off Wi-Fi
        resetQueue();
        // 2 is the value the 继续缓存 button stores, as the low-storage test shows; it is written
        // before initQueue so the reloaded task may start on mobile data.
        setContinueSwitch(2);
        MCDownloadQueue.getInstance().initQueue();
        // initQueue puts s3 back into the static task map from its row.
        assertNotNull(MCDownloadQueue.mDownloadTasks.get("s3"));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return manager.isDownloaded(json, "");
            }
        });
        // Still off Wi-Fi, all 307200 bytes arrive.
        assertEquals(pdf.length, new File(localPath("s3")).length());
    }

    @Test
    public void providerUpdateNotifiesObservers() throws Exception {
        ContentValues values = new ContentValues();
        values.put("sectionId", "p1");
        values.put("download_status", 1);
        // Inserted before the observer is registered, so only the update below can set the flag.
        app.getContentResolver().insert(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, values);
        final boolean[] changed = {false};
        app.getContentResolver().registerContentObserver(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        changed[0] = true;
                    }
                });
        ContentValues update = new ContentValues();
        update.put("download_status", 3);
        // The update reports one changed row, the one for p1.
        assertEquals(1, app.getContentResolver().update(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, update,
                "sectionId=?", new String[]{"p1"}));
        // Runs any notification posted to the main looper before the flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(changed[0]);
        // The row now carries download status 3.
        assertEquals(1, count("download_status=?", "3"));
    }

    @Test
    public void serviceQueriesAnswerThroughTheBackBlock() throws Exception {
        // Four rows for course c9 (two video rows and two SFP rows, the SFP ones under
        // resourceSection r1) and one video row for c8 that no c9 query may count.
        insertRow("a1", "c9", MCBaseDefine.MCDownloadNodeType.MC_VIDEO_TYPE, 100, 100, "a1.mp4", null);
        insertRow("a2", "c9", MCBaseDefine.MCDownloadNodeType.MC_VIDEO_TYPE, 300, 50, "a2.mp4", null);
        insertRow("a3SFP", "c9", MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE, 20, 20, "pack", "r1");
        insertRow("a4", "c9", MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE, 7, 7, "base", "r1");
        insertRow("b1", "c8", MCBaseDefine.MCDownloadNodeType.MC_VIDEO_TYPE, 1, 1, "b1.mp4", null);
        // got[0] holds the result code and got[1] the list from the latest callback; each query
        // below overwrites both.
        final Object[] got = new Object[2];
        MCAnalyzeBackBlock block = new MCAnalyzeBackBlock() {
            @Override
            public void OnAnalyzeBackBlock(MCServiceResult result, List list) {
                got[0] = result.getResultCode();
                got[1] = list;
            }
        };
        MCDownloadService service = new MCDownloadService();
        // All four c9 rows come back; b1 belongs to c8.
        service.getAllDownloadSectionByCourseId(MCBaseDefine.MCDownloadNodeType.MC_SFP_AND_VIDEO_TYPE, "c9", block, app);
        assertEquals(MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS, got[0]);
        assertEquals(4, ((List) got[1]).size());
        // The expected 170 is 100 + 50, the video rows' downloadSize, plus 20 from a3SFP; a4's 7
        // and c8's 1 are not part of it.
        service.getTotalSizeByCourseId(MCBaseDefine.MCDownloadNodeType.MC_SFP_AND_VIDEO_TYPE, "c9", block, app);
        assertEquals(170L, ((List) got[1]).get(0));
        // The section count for c9 is expected to be 2.
        service.getSectionCountByCourseId(MCBaseDefine.MCDownloadNodeType.MC_SFP_AND_VIDEO_TYPE, "c9", block, app);
        assertEquals(2, ((List) got[1]).get(0));
        // Filenames of the rows under resourceSection r1, in the order they were inserted.
        service.getSFPFilenameBySectionId("r1", block, app);
        assertEquals(Arrays.asList("pack", "base"), got[1]);
        // Course c7 has no rows and answers the empty result code.
        service.getAllDownloadSectionByCourseId(MCBaseDefine.MCDownloadNodeType.MC_VIDEO_TYPE, "c7", block, app);
        assertEquals(MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY, got[0]);
    }

    /** Size and count by course for the video type take only that course's video rows. */
    @Test
    public void videoQueriesByCourseTakeTheVideoRows() throws Exception {
        // Two video rows and one SFP row for course c6.
        insertRow("v1", "c6", MCBaseDefine.MCDownloadNodeType.MC_VIDEO_TYPE, 300, 50, "v1.mp4", null);
        insertRow("v2", "c6", MCBaseDefine.MCDownloadNodeType.MC_VIDEO_TYPE, 200, 80, "v2.mp4", null);
        insertRow("v3SFP", "c6", MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE, 20, 20, "pack", "r2");
        // Keeps only the first element of the latest callback's list.
        final Object[] got = new Object[1];
        MCAnalyzeBackBlock block = new MCAnalyzeBackBlock() {
            @Override
            public void OnAnalyzeBackBlock(MCServiceResult result, List list) {
                got[0] = list.get(0);
            }
        };
        MCDownloadService service = new MCDownloadService();
        service.getTotalSizeByCourseId(MCBaseDefine.MCDownloadNodeType.MC_VIDEO_TYPE, "c6", block, app);
        // Sum of downloadSize over the video rows, 50 + 80 = 130; fileSize and the SFP row's 20 do
        // not count.
        assertEquals(130L, got[0]);
        service.getSectionCountByCourseId(MCBaseDefine.MCDownloadNodeType.MC_VIDEO_TYPE, "c6", block, app);
        // Two video rows; the SFP row is left out.
        assertEquals(2, got[0]);
    }

    /** A download queued before the service is bound ends paused, and downloads when resumed. */
    @Test
    public void taskQueuedBeforeServiceIsBoundEndsPausedAndResumes() throws Exception {
        // a fresh process: the service bind has not come back yet
        MCDownloadHelper.mService = null;
        // Cleared together with mService, so the helper sees no binding at all.
        MCDownloadHelper.isBind = false;
        MCDownloadVideoNode node = new MCDownloadVideoNode(app);
        node.setSectionId("u1");
        node.setDownloadUrl(server.baseUrl() + "/docs/lesson1.pdf");
        node.setNodeType(MCBaseDefine.MCDownloadNodeType.MC_DOC_TYPE);
        // The row is saved before the task is added, the same order startDownload keeps.
        node.saveInitVideoNodeToDB();
        MCDownloadTask task = new MCDownloadTask(node);
        MCDownloadQueue.getInstance().addTask(task);
        // Runs what addTask posted; with no service the task is expected to end paused.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MCDownloadQueue.getInstance().isTaskPause(task));
        // The row's status equals the pause state in the form initWithType gives.
        assertEquals(1, count("download_status=?",
                String.valueOf(MCBaseDefine.MCDownloadStatus.initWithType(MCBaseDefine.MCDownloadStatus.MC_DOWNLOAD_PAUSE))));

        // The binder registered in setUp has answered the bind by now, so resuming can reach the
        // service.
        assertNotNull(MCDownloadHelper.mService);
        // Moves the paused section back into downloading by its section id.
        MCDownloadQueue.getInstance().insertTaskFromPauseToDownloading("u1");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Looked up by section id alone, with an empty bean.
                return ResDownloadManager.getInstanceManager(app).isDownloaded("", "u1");
            }
        });
        assertEquals(pdf.length, new File(localPath("u1")).length());
    }

    @Test
    public void lowStoragePausesDownloadsAndContinueDialogAllowsMobileData() throws Exception {
        MCDownloadVideoNode node = new MCDownloadVideoNode(app);
        node.setSectionId("m1");
        node.setDownloadUrl(server.baseUrl() + "/docs/lesson1.pdf");
        node.setNodeType(MCBaseDefine.MCDownloadNodeType.MC_DOC_TYPE);
        node.saveInitVideoNodeToDB();
        MCDownloadTask task = new MCDownloadTask(node);
        MCDownloadQueue.getInstance().addTask(task);
        // On Wi-Fi with the service bound, a newly added task starts downloading at once.
        assertTrue(MCDownloadQueue.getInstance().isTaskDownloading(task));

        // storage poll found no space: running downloads stop and wait
        com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil.saveBooleanData(app, VideoConfig.MEMORY, false);
        // changeDownloadStatus reads the stored MEMORY flag; false moves running tasks to waiting
        // and stops the library task.
        DownloadManager.getInstance(app).changeDownloadStatus();
        assertTrue(MCDownloadQueue.getInstance().isTaskWaiting(task));
        assertEquals(DownloadState.Stopped, MCDownloadHelper.mService.getDownloadTaskById(node.taskId).getState());

        // space back, but on mobile data with "仅WIFI" on: still waiting until the user chooses 继续缓存
        com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil.saveBooleanData(app, VideoConfig.MEMORY, true);
        com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil.saveBooleanData(app, VideoConfig.WIFISWITCH, true);
        setWifi(false);
        // The storage and network flags above are read in this pass, so the task is expected to
        // keep waiting.
        DownloadManager.getInstance(app).changeDownloadStatus();
        assertTrue(MCDownloadQueue.getInstance().isTaskWaiting(task));

        // A plain activity is enough to host the dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogManager.getInstance(activity).showDownloadDialog();
        // The latest dialog is the one just shown; its confirm button must read 继续缓存.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("继续缓存", ((TextView) dialog.findViewById(R.id.dialog_confirm)).getText().toString());
        dialog.findViewById(R.id.dialog_confirm).performClick();
        // Confirming stores 2 under CONTINUE_SWITCH and sends MY_BROADCAST as the last broadcast.
        assertEquals(2, com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil.getIntData(app, VideoConfig.CONTINUE_SWITCH, 0));
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(VideoConfig.MY_BROADCAST, sent.getAction());

        // With continuing allowed, the next status pass starts the waiting task on mobile data.
        DownloadManager.getInstance(app).changeDownloadStatus();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ResDownloadManager.getInstanceManager(app).isDownloaded("", "m1");
            }
        });
    }

    // ---- helpers

    private void insertRow(String sectionId, String courseId, MCBaseDefine.MCDownloadNodeType type, long fileSize,
                           long downloadSize, String filename, String resourceSection) {
        // Writes a row through the provider, storing the type's numeric value; a null
        // resourceSection leaves that column null.
        ContentValues v = new ContentValues();
        v.put("sectionId", sectionId);
        v.put("courseId", courseId);
        v.put("type", type.value());
        v.put("fileSize", fileSize);
        v.put("downloadSize", downloadSize);
        v.put("filename", filename);
        v.put("resourceSection", resourceSection);
        app.getContentResolver().insert(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, v);
    }

    private static String bean(String id, String title, String url) throws Exception {
        // Bean JSON as the module passes it: id is the section id the rows are keyed by, the type
        // is empty and every bean is in course c1.
        return new JSONObject().put("title", title).put("type", "").put("resourceURL", url).put("id", id)
                .put("courseID", "c1").toString();
    }

    private String localPath(String sectionId) {
        Cursor c = app.getContentResolver().query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
                new String[]{"localPath"}, "sectionId=?", new String[]{sectionId}, null);
        try {
            // Fails the test when the section has no row; the cursor is closed either way.
            assertTrue(c.moveToFirst());
            return c.getString(0);
        } finally {
            c.close();
        }
    }

    private int count(String where, String arg) {
        // Number of rows matching a single where argument; the projection does not affect the
        // count.
        Cursor c = app.getContentResolver().query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
                DBCommon.DownloadColumns.projects, where, new String[]{arg}, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    private void bindService() throws Exception {
        // setupService creates the service; its binder is what the shadow returns for any bind to
        // that component.
        DownloadService service = Robolectric.setupService(NFDownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NFDownloadService.class),
                service.onBind(null));
        // getInstance starts the bind; the connection arrives through the looper, so wait until
        // mService is set.
        MCDownloadHelper.getInstance();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MCDownloadHelper.mService != null;
            }
        });
    }

    private void setWifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi entry changes: a Wi-Fi NetworkInfo, connected when on and disconnected
        // otherwise, marked available in both cases.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    private void setContinueSwitch(int value) {
        // Written to the same setting the dialog's confirm button writes, so the queue reads it as
        // if the user had chosen.
        com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil.saveIntData(app, VideoConfig.CONTINUE_SWITCH, value);
    }

    private static void write(File file, byte[] data) throws Exception {
        // Creates missing parent folders, so nested paths such as docs/lesson1.pdf can be written.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // 60 s of real time; fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each round runs posted main-thread work, then sleeps 20 ms so background threads
            // make progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle after success, so callbacks posted with the final state run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new queue, as after a restart of the app. */
    private static void resetQueue() throws Exception {
        // The task map is static and outlives the instance, so it is cleared too.
        MCDownloadQueue.mDownloadTasks.clear();
        // With instance null, the next getInstance builds a new queue.
        setStatic(MCDownloadQueue.class, "instance", null);
    }

    /** The stack's singletons keep the first test's context; each test starts as a fresh process would. */
    private static void resetSingletons() throws Exception {
        resetQueue();
        // Each stack singleton is set to null, so its next getInstance builds a new one with this
        // test's context; the bind state is cleared too, so setUp binds again.
        setStatic(ResDownloadManager.class, "manager", null);
        setStatic(DownloadManager.class, "instance", null);
        setStatic(DialogManager.class, "instance", null);
        MCDownloadHelper.mService = null;
        MCDownloadHelper.isBind = false;
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        // Reflection on the named private static field; a renamed field fails here with
        // NoSuchFieldException.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}

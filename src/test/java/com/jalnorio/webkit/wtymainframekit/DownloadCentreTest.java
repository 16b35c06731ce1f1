/*
 * Runs the kit's download jobs end to end under Robolectric, with real files served locally. setUp
 * resets the download stack's static singletons, writes three files of known size into a temporary
 * www folder, serves that folder, turns Wi-Fi on, and opens a configured Window. Each test calls
 * kit methods through the window. It then builds every screen that gets started by taking the
 * started intent with open, and it polls with waitUntil while background downloads run. Results
 * are checked against on-screen texts, RecyclerView rows, files on disk and download records
 * looked up by sectionId through the content provider. resetSingletons runs before and after every
 * test, so no queue, manager, bound service or screen handler carries over.
 */
package com.jalnorio.webkit.wtymainframekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnorio.download.DownloadTask;
import com.jalnorio.download.Waits;
import com.jalnorio.webkit.baselib.utils.BaseTools;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.DownLoadCenterActivity;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.DownloadDetailActivity;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.DownloadingActivity;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadHelper;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadQueue;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadTask;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.DBCommon;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.NFDownloadService;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.ResDownloadManager;
import com.jalnorio.wtyvideoplayerkit.maneger.DialogManager;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.maneger.DownloadManager;
import com.jalnorio.webkit.wtymainframekit.utils.Tools;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.uzmap.pkg.uzapp.UZApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.com.zaldevo.mooc.AppTestRunner;
import learnspace.LearnSpaceServer;

/**
 * The download jobs of WTYMainFrameKit (file download, local files, download centre, download notification), from
 * the engine's window with files of several types served on 127.0.0.1.
 */
@RunWith(AppTestRunner.class)
public class DownloadCentreTest {
    /**
     * Gives each test its own www root, removed after the test, so files written by one test are
     * never served to the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Started in setUp and stopped in tearDown. url() builds every address from its baseUrl, so no
     * test depends on a fixed port.
     */
    private LearnSpaceServer server;
    private Context app;
    /**
     * The engine window that kit methods are called on and results are read from. Its activity is
     * where the first detail or centre intent is looked for.
     */
    private Window w;

    @Before
    public void setUp() throws Exception {
        // Must run before anything touches the download stack, or managers built for an earlier
        // test's application would be reused.
        resetSingletons();
        Waits.asyncTasksOnCallingThread();
        Tools.getInstance().setUZModuleListener(null);
        BaseTools.getInstance().keyBackEventHandler = null;
        File root = tmp.newFolder("www");
        // The sizes are checked later: the pdf is 40 × 1024 = 40960 bytes, both on disk and in
        // getLocalFileInfo's fileSize. docs/missing.doc and docs/none.pdf are never written, so
        // requests for them fail.
        write(new File(root, "docs/lesson1.pdf"), 40 * 1024);
        write(new File(root, "media/clip.mp4"), 60 * 1024);
        write(new File(root, "pack/demo.zip"), 8 * 1024);
        server = new LearnSpaceServer(root, 0);
        app = UZApplication.instance();
        // a fresh process: the download stack's context is this application's
        VideoConfig.mContext = UZApplication.instance();
        // Downloads started in a test run at once unless the test calls setWifi(false) first.
        setWifi(true);
        w = new Window();
        // Every test here starts from a configured kit with an empty tab list.
        w.call("initializeConfiguration", "{\"themeColor\":\"#2196F3\",\"appCode\":\"\",\"data\":\"[]\"}");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // the next test's process binds its own download service
        resetSingletons();
    }

    @Test
    public void downloadFileShowsDetailDownloadsThenOpensViewerOrVideoKit() throws Exception {
        // The headers value is itself a JSON string nested inside the request, so its quotes are
        // escaped twice. With no record for d1 yet, the call starts a detail page instead of a
        // viewer.
        w.call("downloadFile", "{\"headers\":\"{\\\"X-Token\\\":\\\"t1\\\"}\",\"title\":\"讲义\",\"type\":\"doc\","
                + "\"resourceURL\":\"" + url("docs/lesson1.pdf") + "\",\"id\":\"d1\",\"courseID\":\"c1\"}");
        // open takes the window's next started intent, checks that it targets
        // DownloadDetailActivity, and builds the page from that intent.
        final DownloadDetailActivity doc = open(w.activity, DownloadDetailActivity.class);
        assertEquals("讲义", text(doc, R.id.tv_download_title));
        assertEquals(R.mipmap.type_pdf, shadowOf(((ImageView) doc.findViewById(R.id.iv_type)).getDrawable()).getCreatedFromResId());
        // downloaded: the page closes and hands the file to a viewer by its MIME type
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return doc.isFinishing();
            }
        });
        // The viewer intent is started by the detail page, not by the window.
        Intent view = shadowOf(doc).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // asked again: opened at once, no detail page
        w.call("downloadFile", "{\"title\":\"讲义\",\"type\":\"doc\",\"resourceURL\":\"" + url("docs/lesson1.pdf")
                + "\",\"id\":\"d1\",\"courseID\":\"c1\"}");
        // The intent now comes from the window's own activity, because no detail page was started.
        assertEquals("application/pdf", shadowOf(w.activity).getNextStartedActivity().getType());

        // a video: the page stays with 预览; asked again, the video kit's script runs (values escaped)
        String video = "{\"sectionId_info\":\"v1\",\"title\":\"It's 视频\",\"type\":\"video\",\"resourceURL\":\""
                + url("media/clip.mp4") + "\"}";
        w.call("downloadResourcesKit", video);
        final DownloadDetailActivity clip = open(w.activity, DownloadDetailActivity.class);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The label has three spaces inside and must match exactly.
                return "预   览".equals(text(clip, R.id.tv_function));
            }
        });
        assertEquals(R.mipmap.type_video, shadowOf(((ImageView) clip.findViewById(R.id.iv_type)).getDrawable()).getCreatedFromResId());
        // The second call for a finished video starts no intent. Instead it runs exactly one
        // script in the page.
        w.call("downloadResourcesKit", video);
        List<String> scripts = w.page("script ");
        assertEquals(1, scripts.size());
        assertTrue(scripts.get(0), scripts.get(0).contains("o.downloadResourcesKit(p)"));
        // The apostrophe in the title must reach the script unchanged inside the JSON string.
        assertTrue(scripts.get(0), scripts.get(0).contains("\"title_info\":\"It's 视频\""));

        // a URL that fails: the page says so
        w.call("downloadFile", "{\"title\":\"缺失\",\"type\":\"doc\",\"resourceURL\":\"" + url("docs/missing.doc")
                + "\",\"id\":\"m1\",\"courseID\":\"c1\"}");
        final DownloadDetailActivity missing = open(w.activity, DownloadDetailActivity.class);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A failed download is reported in the size field, and the page stays open rather
                // than finishing.
                return "文件下载失败，请稍后重试".equals(text(missing, R.id.tv_download_size));
            }
        });
        assertFalse(missing.isFinishing());
    }

    @Test
    public void getLocalFileInfoGivesTheSavedFile() throws Exception {
        download(bean("d1", "讲义", url("docs/lesson1.pdf")));
        // The path is passed URL-encoded and still matches the record saved for the plain URL.
        w.call("getLocalFileInfo", "{\"downloadPath\":\"" + URLEncoder.encode(url("docs/lesson1.pdf"), "UTF-8") + "\"}");
        JSONObject info = lastRet("getLocalFileInfo");
        // A finished record reports downloadStatus 4. fileSize is the byte count as a string,
        // 40960.
        assertEquals(4, info.getInt("downloadStatus"));
        assertEquals("讲义", info.getString("fileName"));
        assertEquals(String.valueOf(40 * 1024), info.getString("fileSize"));
        File file = new File(info.getString("filePath"));
        assertEquals(40 * 1024, file.length());
        // not downloaded
        w.call("getLocalFileInfo", "{\"downloadPath\":\"" + url("docs/none.pdf") + "\"}");
        info = lastRet("getLocalFileInfo");
        // An unknown path gives status 0 and an empty filePath rather than an error.
        assertEquals(0, info.getInt("downloadStatus"));
        assertEquals("", info.getString("filePath"));
    }

    @Test
    public void offlineCentreListsSectionsDeletesAndLeadsToDownloading() throws Exception {
        download(bean("v1", "视频一", url("media/clip.mp4")));
        download(bean("d1", "讲义", url("docs/lesson1.pdf")));
        download(bean("z1", "资料包", url("pack/demo.zip")));
        // The failing bean ends paused, which makes it the one unfinished download counted by the
        // centre's header line.
        failing(bean("m1", "缺失", url("docs/missing.doc")));
        w.call("openOfflineCenterKit", "{}");
        final DownLoadCenterActivity centre = open(w.activity, DownLoadCenterActivity.class);
        assertEquals("1个文件正在下载", text(centre, R.id.tv_loading));
        // bean leaves type empty, so the sections follow from the resources themselves. Rows are
        // listed as a section header followed by its items: 视频, then 文档, then 其他.
        assertEquals(listOf("视频", "视频一", "文档", "讲义", "其他", "资料包"), rows(centre));

        // swipe-to-delete of the document: row, file and record go
        String pdf = localPath("d1");
        row(centre, "讲义").findViewById(R.id.rl_delete).performClick();
        Window.idle(100);
        assertFalse(new File(pdf).exists());
        assertEquals(0, count("d1"));
        // Removing the only document also removes the 文档 header.
        assertEquals(listOf("视频", "视频一", "其他", "资料包"), rows(centre));

        // edit, select all, delete: only the unfinished download is left, the empty view shows
        centre.findViewById(R.id.edit_more).performClick();
        assertEquals(View.VISIBLE, centre.findViewById(R.id.ll_download_bottom).getVisibility());
        centre.findViewById(R.id.tv_allCheck).performClick();
        Window.idle(100);
        // Select-all counts only the two finished items. Headers and the paused m1 are not
        // counted, giving 删除(2).
        assertEquals("删除(2)", text(centre, R.id.tv_delete));
        centre.findViewById(R.id.tv_delete).performClick();
        // The longer idle gives the bulk delete time to finish and the list time to reload.
        Window.idle(1500);
        assertEquals(0, count("v1") + count("z1"));
        assertEquals(View.VISIBLE, centre.findViewById(R.id.rl_empty).getVisibility());
        // With nothing left to edit, the edit button is hidden along with showing the empty view.
        assertEquals(View.GONE, centre.findViewById(R.id.edit_more).getVisibility());

        // The 1个文件正在下载 line leads to the downloading screen, and open asserts that the intent
        // targets it.
        centre.findViewById(R.id.tv_loading).performClick();
        open(centre, DownloadingActivity.class);
    }

    /** Deleting the last document and then an "other" row, before the list reloads, removes just those rows. */
    @Test
    public void offlineCentreDeletesTheLastDocumentThenAnOtherRow() throws Exception {
        download(bean("v1", "视频一", url("media/clip.mp4")));
        download(bean("d1", "讲义", url("docs/lesson1.pdf")));
        download(bean("z1", "资料包", url("pack/demo.zip")));
        w.call("openOfflineCenterKit", "{}");
        DownLoadCenterActivity centre = open(w.activity, DownLoadCenterActivity.class);
        // This deletes the only document, which also drops the 文档 header.
        row(centre, "讲义").findViewById(R.id.rl_delete).performClick();
        // There is no idle between the two deletes, so this row is found in the list as it stood
        // before any reload.
        row(centre, "资料包").findViewById(R.id.rl_delete).performClick();
        // Records are removed at once, before the main thread idles.
        assertEquals(0, count("d1") + count("z1"));
        assertEquals(1, count("v1"));
        Window.idle(100);
        assertEquals(listOf("视频", "视频一"), rows(centre));
    }

    /** A paused download stays paused when its detail page opens and when the page hears downloads changed. */
    @Test
    public void detailPageLeavesAPausedDownloadPaused() throws Exception {
        // With the URL failing and Wi-Fi off, m1 is paused both by failure and by network.
        failing(bean("m1", "缺失", url("docs/missing.doc")));
        setWifi(false);
        w.call("downloadFile", "{\"title\":\"缺失\",\"type\":\"doc\",\"resourceURL\":\"" + url("docs/missing.doc")
                + "\",\"id\":\"m1\",\"courseID\":\"c1\"}");
        DownloadDetailActivity page = open(w.activity, DownloadDetailActivity.class);
        // The task map is static and keyed by the bean's id.
        MCDownloadTask task = MCDownloadQueue.mDownloadTasks.get("m1");
        assertTrue(MCDownloadQueue.getInstance().isTaskPause(task));
        assertTrue(text(page, R.id.tv_function), text(page, R.id.tv_function).startsWith("继续下载"));
        // Reports that downloads changed. The page must not resume the paused task in response.
        DownloadManager.getInstance(app).noticeIsDownloaded();
        Window.idle(100);
        assertTrue(MCDownloadQueue.getInstance().isTaskPause(task));
    }

    /** A download that finishes after its detail page closed is recorded, and the closed page opens nothing. */
    @Test
    public void downloadFinishingAfterDetailPageClosedLeavesThePageAlone() throws Exception {
        // With Wi-Fi off, the download does not start, so the button still reads 下   载.
        setWifi(false);
        w.call("downloadFile", "{\"title\":\"讲义\",\"type\":\"doc\",\"resourceURL\":\"" + url("docs/lesson1.pdf")
                + "\",\"id\":\"d1\",\"courseID\":\"c1\"}");
        // Built directly rather than through open, so the test keeps the controller it needs to
        // destroy the page.
        ActivityController<DownloadDetailActivity> page = Robolectric.buildActivity(DownloadDetailActivity.class,
                shadowOf(w.activity).getNextStartedActivity()).setup();
        Window.idle(100);
        assertEquals("下   载", text(page.get(), R.id.tv_function));
        page.pause().stop().destroy();

        setWifi(true);
        // With Wi-Fi back on, this resumes the waiting download while no detail page exists.
        DownloadManager.getInstance(app).changeDownloadStatus();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Here isDownloaded is asked by id with an empty bean, whereas download() asks by
                // bean with an empty id.
                return ResDownloadManager.getInstanceManager(app).isDownloaded("", "d1");
            }
        });
        assertEquals(40 * 1024, new File(localPath("d1")).length());
        // The destroyed page must not start a viewer when the file arrives.
        assertNull(shadowOf(page.get()).getNextStartedActivity());
    }

    /** The 继续缓存 dialog is built on the screen that asks for it, not on one closed before. */
    @Test
    public void continueDialogOpensOnTheScreenAskingForIt() throws Exception {
        setWifi(false);
        // Allowing mobile data makes a tap on a paused row ask with a dialog instead of only
        // showing a toast.
        SharedPreferencesUtil.saveBooleanData(app, VideoConfig.WIFISWITCH, true);
        // Started through the manager directly, so no detail page is involved.
        ResDownloadManager.getInstanceManager(app).startDownload(bean("d1", "讲义", url("docs/lesson1.pdf")));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MCDownloadQueue.mDownloadTasks.get("d1") != null;
            }
        });
        ActivityController<DownloadingActivity> first = Robolectric.buildActivity(DownloadingActivity.class).setup();
        // The screen gets over a second of main-thread time before its rows are read.
        Window.idle(1100);
        row(first.get(), "讲义").findViewById(R.id.slide_layout).performClick();
        // The first dialog is cancelled before its screen is destroyed, so only the second tap's
        // dialog can be the latest one.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        first.pause().stop().destroy();

        DownloadingActivity second = Robolectric.buildActivity(DownloadingActivity.class).setup().get();
        Window.idle(1100);
        row(second, "讲义").findViewById(R.id.slide_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // AlertDialog wraps its context in a theme wrapper. The wrapper's base must be the second
        // screen, not the destroyed first one.
        assertSame(second, ((ContextWrapper) dialog.getContext()).getBaseContext());
    }

    @Test
    public void downloadingScreenFollowsWifiRuleAndDeletes() throws Exception {
        failing(bean("m1", "缺失", url("docs/missing.doc")));
        setWifi(false);
        ResDownloadManager.getInstanceManager(app).startDownload(bean("d1", "讲义", url("docs/lesson1.pdf")));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MCDownloadQueue.mDownloadTasks.get("d1") != null;
            }
        });
        final DownloadingActivity screen = Robolectric.buildActivity(DownloadingActivity.class).setup().get();
        Window.idle(1100);
        // Only the shape of the storage line is checked, since the sizes depend on the device.
        assertTrue(text(screen, R.id.sdcard_space), text(screen, R.id.sdcard_space).matches("已缓存.*B，剩余.*B可用"));
        // Both unfinished rows are listed: d1 is held by the Wi-Fi rule and m1 by its failing URL.
        assertEquals(listOf("讲义", "缺失"), rows(screen));
        assertEquals("非wifi环境，已暂停下载", ((TextView) row(screen, "讲义").findViewById(R.id.tv_download_net)).getText().toString());

        // off Wi-Fi with "仅WIFI": a tap only tells so
        row(screen, "讲义").findViewById(R.id.slide_layout).performClick();
        assertEquals("当前设置仅在WIFI下缓存，如需更改请至“设置”", ShadowToast.getTextOfLatestToast());
        // mobile data allowed: the tap asks, "继续缓存" lets the next tap download it
        SharedPreferencesUtil.saveBooleanData(app, VideoConfig.WIFISWITCH, true);
        row(screen, "讲义").findViewById(R.id.slide_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming is the 继续缓存 choice, after which the next tap starts the download.
        dialog.findViewById(R.id.dialog_confirm).performClick();
        Window.idle(100);
        row(screen, "讲义").findViewById(R.id.slide_layout).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ResDownloadManager.getInstanceManager(app).isDownloaded("", "d1");
            }
        });
        Window.idle(100);
        // Once d1 finishes, it leaves the downloading list, and only the failed row remains.
        assertEquals(listOf("缺失"), rows(screen));

        // swipe-to-delete of the failed one
        row(screen, "缺失").findViewById(R.id.rl_delete).performClick();
        Window.idle(100);
        assertEquals(0, count("m1"));
    }

    @Test
    public void serviceNotificationShowsSpeedAndCounts() throws Exception {
        NFDownloadService service = Robolectric.setupService(NFDownloadService.class);
        setWifi(false);
        DownloadTask task = service.addHttpTask(url("docs/lesson1.pdf"));
        service.startTask(task);
        // createNotification is declared on DownloadService and is not public, so it is reached by
        // reflection.
        java.lang.reflect.Method create = com.jalnorio.download.DownloadService.class.getDeclaredMethod("createNotification");
        create.setAccessible(true);
        Notification n = (Notification) create.invoke(service);
        assertEquals("资源下载中", n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(n.extras.getString(Notification.EXTRA_TEXT),
                n.extras.getString(Notification.EXTRA_TEXT).matches("\\d+KB/S  1任务下载中   0个任务等待中"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel that the notification names must exist in the NotificationManager.
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        // The content intent must carry FLAG_IMMUTABLE.
        assertTrue((shadowOf(n.contentIntent).getFlags() & android.app.PendingIntent.FLAG_IMMUTABLE) != 0);
        // Removed so the task does not keep running after the test.
        service.deleteTask(task);
    }

    // ---- helpers

    private String url(String path) {
        return server.baseUrl() + "/" + path;
    }

    /**
     * The id becomes the record's sectionId, which is why count and localPath look up records by
     * these ids. Type and image are left empty, and every bean uses course c1.
     */
    private static String bean(String id, String title, String url) throws Exception {
        return new JSONObject().put("title", title).put("type", "").put("imageURL", "").put("resourceURL", url).put("id", id)
                .put("courseID", "c1").toString();
    }

    /**
     * Returns only once the manager reports this bean finished, or fails the test after
     * waitUntil's minute.
     */
    private void download(final String json) throws Exception {
        ResDownloadManager.getInstanceManager(app).startDownload(json);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ResDownloadManager.getInstanceManager(app).isDownloaded(json, "");
            }
        });
    }

    /** A download whose URL fails ends paused. */
    private void failing(final String json) throws Exception {
        ResDownloadManager.getInstanceManager(app).startDownload(json);
        // The id is read back from the JSON to find the task in the static task map.
        final String id = new JSONObject(json).getString("id");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MCDownloadQueue.getInstance().isTaskPause(MCDownloadQueue.mDownloadTasks.get(id));
            }
        });
    }

    private <T extends Activity> T open(Activity from, Class<T> cls) {
        // Each call consumes one started intent. A screen that starts a second activity leaves it
        // for the next open.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        // Lets the new screen load its data and fill its list before the test reads it.
        Window.idle(100);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Texts of the list's rows: section titles and item names. */
    private static List<String> rows(Activity a) {
        // The list is measured and laid out explicitly so its adapter binds rows into child views.
        // A 2000-pixel height leaves room for every row these tests produce.
        RecyclerView list = a.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView t = row.findViewById(R.id.tv_download_title);
            // Rows without tv_download_title are read from tv_download_item instead.
            if (t == null) {
                t = row.findViewById(R.id.tv_download_item);
            }
            texts.add(t.getText().toString());
        }
        return texts;
    }

    private static View row(Activity a, String name) {
        // Forces a fresh layout, so the children reflect the adapter's current data.
        rows(a);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows with tv_download_item can match, so section headers are never returned.
            TextView t = list.getChildAt(i).findViewById(R.id.tv_download_item);
            if (t != null && name.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static List<String> listOf(String... s) {
        return java.util.Arrays.asList(s);
    }

    private JSONObject lastRet(String method) throws Exception {
        // The last return is used because a method may be called more than once in a test. The
        // JSON starts at the first brace after the prefix.
        List<String> rets = w.page("ret WTYMainFrameKit." + method + " ");
        String line = rets.get(rets.size() - 1);
        return new JSONObject(line.substring(line.indexOf('{')));
    }

    private int count(String sectionId) {
        // Counts the records for one sectionId. A count of 0 means the delete removed the record.
        Cursor c = app.getContentResolver().query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
                DBCommon.DownloadColumns.projects, "sectionId=?", new String[]{sectionId}, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    private String localPath(String sectionId) {
        Cursor c = app.getContentResolver().query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
                new String[]{"localPath"}, "sectionId=?", new String[]{sectionId}, null);
        try {
            // Fails the test if no record exists for the id.
            assertTrue(c.moveToFirst());
            return c.getString(0);
        } finally {
            c.close();
        }
    }

    private void setWifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The same Wi-Fi entry is set both as the Wi-Fi network and as the active network, so both
        // kinds of lookup agree.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    private static void write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            // The content is not all one byte: each value wraps modulo 256, so for example i = 37
            // gives 259, stored as 3.
            data[i] = (byte) (i * 7);
        }
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // A real-time limit of 60 seconds, since downloads run on other threads.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // the main thread's clock goes on as the threads' real time does
            Window.idle(20);
            Thread.sleep(20);
        }
        // Once the condition holds, the main thread gets a little more time so screens can react
        // to it.
        Window.idle(100);
    }

    /** The stack's singletons keep the first test's context; each test starts as a fresh process would. */
    private static void resetSingletons() throws Exception {
        // The map is static, so it keeps its tasks even after the queue instance is dropped and
        // must be cleared on its own.
        MCDownloadQueue.mDownloadTasks.clear();
        setStatic(MCDownloadQueue.class, "instance", null);
        setStatic(ResDownloadManager.class, "manager", null);
        setStatic(DownloadManager.class, "instance", null);
        setStatic(DialogManager.class, "instance", null);
        // Forgets the bound service, so the next test's activities bind their own.
        MCDownloadHelper.mService = null;
        MCDownloadHelper.isBind = false;
        // These static handlers would otherwise point at screens from a finished test.
        DownLoadCenterActivity.mHandler = null;
        DownloadingActivity.mHandler = null;
        DownloadDetailActivity.mHandler = null;
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        // Reflection is used because these singleton fields are not settable from the test.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}

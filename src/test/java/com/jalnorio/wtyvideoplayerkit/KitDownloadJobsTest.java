/*
 * Calls downloadResourcesKit twice with the same video item, served by a local LearnSpaceServer.
 * The first call must only queue the item and finish its download, starting no screen. The second
 * call must start MediaOfflineActivity, with the item's ids in an INFO bundle. setUp resets
 * process-wide statics through PlayerSite.freshProcess and freshStack before the window activity
 * is built, so the download stack comes up against this test's application. The last check builds
 * the offline activity from the captured intent. It requires the VideoView path not to begin with
 * the server's base URL, so the video is not being streamed from the server.
 */
package com.jalnorio.wtyvideoplayerkit;

import static com.jalnorio.wtyvideoplayerkit.CourseSpaceJobsTest.idle;
import static com.jalnorio.wtyvideoplayerkit.LearnRecordJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.VideoView;

import cn.com.zaldevo.mooc.AppTestRunner;

import com.jalnorio.download.Waits;
import com.jalnorio.mediaplayer.SurfaceViewShadow;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadHelper;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadQueue;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.ResDownloadManager;
import com.jalnorio.wtyvideoplayerkit.activity.MediaOfflineActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.UZWindowActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.io.File;

import learnspace.LearnSpaceServer;

/**
 * downloadResourcesKit: an item not yet downloaded is queued through the one download stack; once downloaded, the
 * video opens MediaOfflineActivity, which plays it from disk.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = {SurfaceViewShadow.class, VideoViewShadow.class})
public class KitDownloadJobsTest {
    LearnSpaceServer server;
    Activity activity;
    UZWebView page;

    @Before
    public void setUp() throws Exception {
        // The server serves the videoplayer www tree; the item's resourceURL is built from its
        // baseUrl().
        server = new LearnSpaceServer(new File("src/test/resources/videoplayer/www"), 0);
        PlayerSite.freshProcess();
        // freshStack nulls MCDownloadHelper's bound-service fields, so it must run before
        // bindDownloadService and before the window is built. In the other order, the binding just
        // made would be wiped.
        freshStack();
        CourseSpaceJobsTest.wifi();
        CourseSpaceJobsTest.bindDownloadService();
        activity = Robolectric.buildActivity(UZWindowActivity.class).setup().get();
        page = ((UZWindowActivity) activity).getWebView();
    }

    /** The stack's singletons keep an earlier test's context; this test starts as a fresh process would. */
    static void freshStack() throws Exception {
        // The task list is reachable as a static field, so it is emptied in place as well as
        // dropping the queue instance. A new queue would otherwise still see an earlier test's
        // tasks.
        MCDownloadQueue.mDownloadTasks.clear();
        setStatic(MCDownloadQueue.class, "instance");
        setStatic(ResDownloadManager.class, "manager");
        setStatic(com.jalnorio.webkit.wtymainframekit.downloadresourse.maneger.DownloadManager.class, "instance");
        setStatic(com.jalnorio.wtyvideoplayerkit.maneger.DialogManager.class, "instance");
        MCDownloadHelper.mService = null;
        MCDownloadHelper.isBind = false;
        // the download stack's context is this process's application
        com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig.mContext = com.uzmap.pkg.uzapp.UZApplication.instance();
        Waits.asyncTasksOnCallingThread();
    }

    // Nulls one static field by reflection, so private singleton holders can be reset. If the name
    // is absent, getDeclaredField throws NoSuchFieldException and setUp fails.
    static void setStatic(Class<?> cls, String name) throws Exception {
        java.lang.reflect.Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void videoIsQueuedThenPlaysOffline() throws Exception {
        final JSONObject item = new JSONObject().put("courseId_info", "c1").put("sectionId_info", "s1")
                .put("title_info", "第一讲").put("resourceURL", server.baseUrl() + "/video/lesson.mp4").put("type", "video");
        page.call("WTYVideoPlayerKit", "downloadResourcesKit", item);
        // The download finishes asynchronously, so await polls isDownloaded for up to 1200 rounds
        // of 50 ms. The key is a JSON object of the item's sectionId_info as id and courseId_info
        // as courseID.
        assertTrue(await(() -> ResDownloadManager.getInstanceManager(activity)
                .isDownloaded("{\"id\":\"s1\",\"courseID\":\"c1\"}", "")));
        // getNextStartedActivity removes what it returns. Here the queue must be empty, so the
        // intent read after the second call is the one that call started.
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);

        // Same item again, now downloaded: this time the kit must start the offline screen instead
        // of queuing.
        page.call("WTYVideoPlayerKit", "downloadResourcesKit", item);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(MediaOfflineActivity.class.getName(), intent.getComponent().getClassName());
        Bundle info = intent.getBundleExtra("INFO");
        assertEquals("c1", info.getString("courseId_info"));
        assertEquals("s1", info.getString("sectionId_info"));

        // The offline activity is built from the exact intent the kit sent, so it gets the same
        // INFO bundle.
        MediaOfflineActivity offline = Robolectric.buildActivity(MediaOfflineActivity.class, intent).setup().get();
        // Lets the offline screen's posted work run, so the video path has reached the VideoView
        // shadow before it is read.
        idle(100);
        VideoViewShadow mp4 = Shadow.extract((VideoView) offline.findViewById(R.id.mp4_surface_view));
        assertNotNull(mp4.getVideoPath());
        // The path is also the failure message, so a streamed URL shows up in the report.
        assertFalse(mp4.getVideoPath(), mp4.getVideoPath().startsWith(server.baseUrl()));
    }
}

/*
 * Exercises the learn-record pipeline through the kit's module calls and the course-space
 * fragment's local bridge, against the scorm recorder of LearnSpaceServer. setUp plays the host
 * frame's part: it saves login u1 and the server URL in shared preferences, fills BaseConstants,
 * and inflates the layout the fragments go into. Each test adds rows through LearnRecordManager,
 * then triggers commits with setRecord, node switches or commitLearnRecords. It then polls with
 * await until local rows vanish and server spans appear. await is also used by
 * KitDownloadJobsTest.
 */
package com.jalnorio.wtyvideoplayerkit;

import static com.jalnorio.wtyvideoplayerkit.CourseSpaceJobsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import cn.com.zaldevo.mooc.AppTestRunner;

import com.jalnorio.mediaplayer.SurfaceViewShadow;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.jalnorio.wtyvideoplayerkit.download.model.MCSectionModel;
import com.jalnorio.wtyvideoplayerkit.fragment.MediaAndWebFragment;
import com.jalnorio.wtyvideoplayerkit.learnrecord.LearnRecordManager;
import com.jalnorio.wtyvideoplayerkit.learnrecord.LearnRecordUtils;
import com.jalnorio.wtyvideoplayerkit.learntime.DBManager;
import com.jalnorio.wtyvideoplayerkit.learntime.model.LearnTimeModel;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.AnnProgress;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.JalnorioVideoView;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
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
import java.util.concurrent.Callable;

import learnspace.LearnSpaceServer;

/**
 * setRecord and the learn records the course-space player keeps: rows while playing, committed in batches to the
 * learning-space stand-in and deleted on success, queried back and drawn as watched spans; learn time per login.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = {SurfaceViewShadow.class, VideoViewShadow.class})
public class LearnRecordJobsTest {
    LearnSpaceServer server;
    Activity activity;
    UZWebView page;

    @Before
    public void setUp() throws Exception {
        PlayerSite.freshProcess();
        server = new LearnSpaceServer(new File("src/test/resources/videoplayer/www"), 0);
        CourseSpaceJobsTest.wifi();
        CourseSpaceJobsTest.bindDownloadService();
        activity = Robolectric.buildActivity(UZWindowActivity.class).setup().get();
        page = ((UZWindowActivity) activity).getWebView();
        // the main frame's part: the login it saved, its screen container and fragment manager
        SharedPreferencesUtil.saveStringData(activity, "LoginId", "u1");
        SharedPreferencesUtil.saveStringData(activity, "LEARNSPACE", server.baseUrl());
        BaseConstants.LoginId = "u1";
        // Adding the replace layout to the engine's window layout gives the fragments opened later
        // a container in the view tree.
        page.getWindowLayout().addView(LayoutInflater.from(activity).inflate(R.layout.mo_wtybaselibkit_replace_activity_layout, null));
        BaseConstants.mainActivity = activity;
        BaseConstants.fragmentManager = activity.getFragmentManager();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Each round sleeps 50 ms, then runs idle(1), so worker threads and main-looper work both
    // advance. The condition is evaluated once more after the loop, so one that turns true on the
    // last round still passes. Example: 1200 rounds × 50 ms is 60 s of sleep.
    static boolean await(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 1200 && !cond.call(); i++) { // up to a minute on a loaded machine
            Thread.sleep(50);
            idle(1);
        }
        return cond.call();
    }

    // Builds a row for item itemId of courseId, covering start to end seconds, with a fixed total
    // of 60. addLearnRecord drops a row whose start is after its end, as the first test shows.
    static MCSectionModel section(String courseId, String itemId, long start, long end) {
        MCSectionModel s = new MCSectionModel();
        s.setCourseId(courseId);
        s.setId(itemId);
        s.setStartTime(start);
        s.setEndTime(end);
        s.setTotalTime(60);
        return s;
    }

    // A learn-time row for login u1; the seconds are passed as a string because setLearnTime takes
    // one.
    static LearnTimeModel learnTime(String courseId, String seconds) {
        LearnTimeModel t = new LearnTimeModel();
        t.setLoginId("u1");
        t.setCourseId(courseId);
        t.setLearnTime(seconds);
        return t;
    }

    // Counts the rows stored locally for login u1 and the course; 0 means every row was committed
    // and deleted.
    int localRows(String courseId) {
        return LearnRecordUtils.getInstance(activity).getAllLearnRecordByCourseId("u1", courseId).size();
    }

    @Test
    public void recordsGoUpAreDeletedAndComeBackAsWatchedSpans() throws Exception {
        page.call("WTYVideoPlayerKit", "openOfflineCenterKit", new JSONObject()); // initParams only: no screen
        assertEquals(0, activity.getFragmentManager().getFragments().size());
        assertEquals("u1", VideoConfig.loginId);
        // rows an earlier play of another course left; one with its start after its end is not kept
        LearnRecordManager.addLearnRecord(activity, section("c9", "i9", 5, 15));
        LearnRecordManager.addLearnRecord(activity, section("c9", "i8", 20, 25));
        LearnRecordManager.addLearnRecord(activity, section("c9", "i9", 50, 20));
        // Only i9 5 to 15 and i8 20 to 25 are kept, so 2 rows; the 50 to 20 row is gone.
        assertEquals(2, localRows("c9"));

        // setRecord stores the cookie and both URLs, and commits course c9's pending rows even
        // though no c9 screen is open.
        page.call("WTYVideoPlayerKit", "setRecord", new JSONObject()
                .put("learnRecordUrl", server.baseUrl() + "/u/scorm/saveVideoLearnDetailRecordForBatch.json")
                .put("queryRecordUrl", server.baseUrl() + "/u/scorm/queryVideoLearnRecord.json")
                .put("cookie", "UNTYXLCOOKIE=t1"));
        // The cookie must be saved under the key cookie, where later requests read it.
        assertEquals("UNTYXLCOOKIE=t1", SharedPreferencesUtil.getStringData(activity, "cookie", ""));
        assertTrue(await(() -> localRows("c9") == 0));
        // Every span the server holds for i9 must be 5 to 15, so the dropped 50 to 20 row never
        // reached it.
        for (long[] span : server.scorm().spans("c9", "i9")) { // sent once per stored row of the course
            assertEquals("[5, 15]", java.util.Arrays.toString(span));
        }
        // i8's first span must end at 25, from its row 20 to 25.
        assertEquals(25, server.scorm().spans("c9", "i8").get(0)[1]);

        // the course space plays item i1 from 0 s to 30 s, then the page switches the node
        page.call("WTYVideoPlayerKit", "openCourseSpaceKit", new JSONObject()
                .put("spaceURL", server.baseUrl() + "/course/c1.html").put("courseID", "c1"));
        idle(100);
        MediaAndWebFragment screen = (MediaAndWebFragment) activity.getFragmentManager()
                .findFragmentByTag(MediaAndWebFragment.class.getName());
        WebView web = (WebView) screen.getView().findViewById(R.id.webview);
        // The fragment's WebView carries the bridge under the name local. Calling its methods
        // directly does what the course page's script would.
        MediaAndWebFragment.JsBridge local = (MediaAndWebFragment.JsBridge) shadowOf(web).getJavascriptInterface("local");
        JSONObject item = new JSONObject().put("title", "第一讲").put("resourceURL", server.baseUrl() + "/video/lesson.mp4")
                .put("top", "0").put("left", "0").put("width", "320").put("height", "180").put("courseID", "c1")
                .put("itemID", "i1").put("seekTime", "");
        local.videoPlayerInitializationKit(item.toString());
        idle(100);
        FrameLayout playerLayout = (FrameLayout) screen.getView().findViewById(R.id.player_layout);
        // The player view is expected as the last child of player_layout, after
        // videoPlayerInitializationKit added it.
        JalnorioVideoView player = (JalnorioVideoView) playerLayout.getChildAt(playerLayout.getChildCount() - 1);
        VideoViewShadow mp4 = Shadow.extract((VideoView) player.findViewById(R.id.mp4_surface_view));
        // The shadow reports the video prepared with a length of 60 000 ms; playback cannot start
        // before this.
        mp4.prepared(60000);
        idle(100);
        local.videoPlayerStartKit();
        idle(100);
        // Seeking to 30 000 ms before the switch makes the i1 span end at 30 s, giving the row 0
        // to 30.
        mp4.seekTo(30000);
        // Switching to i2 closes the i1 span and commits it. item is changed in place, so it keeps
        // itemID i2 until it is set back.
        local.openSwitchNodeKit(item.put("itemID", "i2").toString());
        assertTrue(await(() -> server.scorm().spans("c1", "i1").size() > 0));
        for (long[] span : server.scorm().spans("c1", "i1")) { // the course's rows go up with each commit until deleted
            assertEquals("[0, 30]", java.util.Arrays.toString(span));
        }
        // Once the server has accepted the commit, the local c1 rows are deleted.
        assertTrue(await(() -> localRows("c1") == 0));

        // back on i1: the stored span comes back and is drawn under the mp4 player's bar
        local.openSwitchNodeKit(item.put("itemID", "i1").toString());
        idle(100);
        mp4.prepared(60000);
        final AnnProgress line = (AnnProgress) player.findViewById(R.id.progress);
        // await is needed because the query's answer comes from another thread. endIndex 30
        // matches the 30 s seek.
        assertTrue(await(() -> line.showInfoList.size() == 1 && line.showInfoList.get(0).endIndex == 30));
        assertEquals(0, line.showInfoList.get(0).startIndex);
        assertEquals(View.VISIBLE, line.getVisibility());

        // leaving the course space saves the learn time of this login and sends it
        activity.getFragmentManager().popBackStack();
        idle(100);
        assertTrue(await(() -> server.scorm().learnTimes().size() == 1));
        assertEquals("c1", server.scorm().learnTimes().get(0).getString("courseId"));
        assertTrue(await(() -> screen.dbManager.getAllLearnRecordByCourseId("u1", "c1").isEmpty()));
    }

    /** Learn records and learn time saved while their course's upload is pending, and other courses' rows, stay for the next upload. */
    @Test
    public void rowsSavedWhileTheirUploadIsPendingStay() throws Exception {
        page.call("WTYVideoPlayerKit", "openOfflineCenterKit", new JSONObject()); // initParams: login and learn-time URL
        page.call("WTYVideoPlayerKit", "setRecord", new JSONObject()
                .put("learnRecordUrl", server.baseUrl() + "/u/scorm/saveVideoLearnDetailRecordForBatch.json")
                .put("queryRecordUrl", server.baseUrl() + "/u/scorm/queryVideoLearnRecord.json")
                .put("cookie", "UNTYXLCOOKIE=t1"));
        LearnRecordManager.addLearnRecord(activity, section("c6", "i6", 0, 5)); // another course, not sent yet
        LearnRecordManager.addLearnRecord(activity, section("c7", "i7", 0, 10));
        LearnRecordUtils records = LearnRecordUtils.getInstance(activity);
        // This commit sends only the c7 row 0 to 10; the 10 to 20 row added next is newer than the
        // request.
        records.commitLearnRecords("u1", "c7");
        LearnRecordManager.addLearnRecord(activity, section("c7", "i7", 10, 20)); // the answer comes after this
        // The answer must delete only the row it sent: 10 to 20 stays for c7, and c6's row is
        // untouched.
        assertTrue(await(() -> localRows("c7") < 2));
        assertEquals(1, localRows("c7"));
        assertEquals(1, localRows("c6"));
        // A second commit sends the remaining row, so the server ends with both spans in order.
        records.commitLearnRecords("u1", "c7");
        assertTrue(await(() -> localRows("c7") == 0));
        assertEquals("[[0, 10], [10, 20]]", java.util.Arrays.deepToString(server.scorm().spans("c7", "i7").toArray()));

        // DBManager keeps learn-time rows under the same commit-then-delete rule.
        DBManager learnTimes = new DBManager();
        learnTimes.insertTimeData(learnTime("c7", "40"));
        learnTimes.commitLearnRecords("u1", "c7");
        // Inserted after the commit of 40, so the answer must delete only the 40 row, leaving 15.
        learnTimes.insertTimeData(learnTime("c7", "15"));
        assertTrue(await(() -> learnTimes.getAllLearnRecordByCourseId("u1", "c7").size() < 2));
        assertEquals(1, learnTimes.getAllLearnRecordByCourseId("u1", "c7").size());
        assertEquals("15", learnTimes.getAllLearnRecordByCourseId("u1", "c7").get(0).getLearnTime());
    }

    /** A video node after a web page node in the course space starts the record timer again and its records go up. */
    @Test
    public void videoNodeAfterAWebPageNodeKeepsRecording() throws Exception {
        // A new course id, c5, is used on the same page, and the checks below read only c5's
        // spans.
        page.call("WTYVideoPlayerKit", "openCourseSpaceKit", new JSONObject()
                .put("spaceURL", server.baseUrl() + "/course/c1.html").put("courseID", "c5"));
        idle(100);
        MediaAndWebFragment screen = (MediaAndWebFragment) activity.getFragmentManager()
                .findFragmentByTag(MediaAndWebFragment.class.getName());
        MediaAndWebFragment.JsBridge local = (MediaAndWebFragment.JsBridge) shadowOf((WebView) screen.getView()
                .findViewById(R.id.webview)).getJavascriptInterface("local");
        JSONObject item = new JSONObject().put("title", "第一讲").put("resourceURL", server.baseUrl() + "/video/lesson.mp4")
                .put("top", "0").put("left", "0").put("width", "320").put("height", "180").put("courseID", "c5")
                .put("itemID", "i1").put("seekTime", "");
        local.videoPlayerInitializationKit(item.toString());
        idle(100);
        FrameLayout playerLayout = (FrameLayout) screen.getView().findViewById(R.id.player_layout);
        JalnorioVideoView player = (JalnorioVideoView) playerLayout.getChildAt(playerLayout.getChildCount() - 1);
        VideoViewShadow mp4 = Shadow.extract((VideoView) player.findViewById(R.id.mp4_surface_view));
        mp4.prepared(60000);
        idle(100);

        local.videoPlayerStartKit();
        idle(100);
        // Played to 20 s before the page moves to a web page node.
        mp4.seekTo(20000);
        local.openNativeWebPageKit(new JSONObject().put("itemId", "w1").put("webURL", server.baseUrl() + "/course/c1.html").toString());
        idle(100);
        // The web page node is passed on to the engine page as an event, which its log records.
        assertTrue(page.getPageLog().toString().contains("event openNativeWebPageKit"));
        // Switching to a video node after the web node must still close the i1 span. The timer
        // started again, so the server gets a span ending at 20.
        local.openSwitchNodeKit(item.put("itemID", "i2").toString());
        assertTrue(await(() -> server.scorm().spans("c5", "i1").size() > 0));
        assertEquals(20, server.scorm().spans("c5", "i1").get(0)[1]);
        // Pops the course screen, so its teardown runs before tearDown stops the server.
        activity.getFragmentManager().popBackStack();
        idle(100);
    }
}

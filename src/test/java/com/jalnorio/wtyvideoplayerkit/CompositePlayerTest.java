/*
 * Tests CompositeActivity and MediaPlayerFragment with VideoViewShadow taking the VideoView's
 * place. The page side is driven by passing literal HTML to the "local" bridge's showSource
 * instead of loading a page. The shadow is told the video is prepared with a duration and is
 * seeked to a position; pausing the activity controller then writes a learn record, which is read
 * back by user and course with endTime in seconds. Each test builds its own activity and uses
 * CourseSpaceJobsTest's static helpers for Wi-Fi, the download-service binding and looper idling.
 */
package com.jalnorio.wtyvideoplayerkit;

import static com.jalnorio.wtyvideoplayerkit.CourseSpaceJobsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.VideoView;

import cn.com.zaldevo.mooc.AppTestRunner;

import com.jalnorio.mediaplayer.SurfaceViewShadow;
import com.jalnorio.wtyvideoplayerkit.activity.CompositeActivity;
import com.jalnorio.wtyvideoplayerkit.learnrecord.LearnRecordUtils;
import com.jalnorio.wtyvideoplayerkit.learnrecord.model.MCLearnRecordModel;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.util.List;

/**
 * CompositeActivity started with its extra: the page's first video element plays, and leaving records the watched
 * span in seconds, as the other players do.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = {SurfaceViewShadow.class, VideoViewShadow.class})
public class CompositePlayerTest {
    @Test
    public void pageVideoPlaysAndIsRecordedInSeconds() throws Exception {
        CourseSpaceJobsTest.wifi();
        // Records are stored under this login id, and the query below uses the same "u1".
        VideoConfig.loginId = "u1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompositeActivity.class)
                .putExtra("Play_info", "http://127.0.0.1:9/course/page.html");
        ActivityController<CompositeActivity> controller = Robolectric.buildActivity(CompositeActivity.class, intent).setup();
        CompositeActivity activity = controller.get();
        WebView web = (WebView) activity.findViewById(R.id.webview);
        CompositeActivity.JsBridge local = (CompositeActivity.JsBridge) shadowOf(web).getJavascriptInterface("local");
        // Two video tags: only the first carries courseid, title and id, and only its resourceURL
        // should reach the surface.
        String html = "<head><p>课</p><video resourceURL=\"http://127.0.0.1:9/v/a.mp4\" width=\"auto\" height=\"200\""
                + " courseid=\"c7\" title=\"第一讲\" id=\"i7\"></video><video resourceURL=\"http://127.0.0.1:9/v/b.mp4\"></video></head>";
        local.showSource(html);
        // idle(100) advances the main looper 100 ms so work posted by showSource runs.
        idle(100);
        // The single row asserted below shows that handling the page twice does not record the
        // video twice.
        local.showSource(html); // the page finished loading again
        idle(100);
        VideoViewShadow mp4 = Shadow.extract((VideoView) activity.findViewById(R.id.mp4_surface_view));
        assertEquals("http://127.0.0.1:9/v/a.mp4", mp4.getVideoPath());
        // Reports the video prepared with a 90000 ms duration.
        mp4.prepared(90000);
        mp4.seekTo(20000);
        // Pausing the activity writes the learn record for the span watched so far.
        controller.pause();
        List<MCLearnRecordModel> rows = LearnRecordUtils.getInstance(activity).getAllLearnRecordByCourseId("u1", "c7");
        assertEquals(1, rows.size());
        assertEquals("i7", rows.get(0).getItemId());
        // The seek to 20000 ms is stored as 20 seconds.
        assertEquals(20, rows.get(0).getEndTime());
    }

    /** A page without a video tag is passed over; the next page's video, loaded once, plays and its span is recorded. */
    @Test
    public void pageWithoutVideoIsSkippedAndFirstPageVideoIsRecorded() throws Exception {
        CourseSpaceJobsTest.wifi();
        VideoConfig.loginId = "u1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompositeActivity.class)
                .putExtra("Play_info", "http://127.0.0.1:9/course/intro.html");
        ActivityController<CompositeActivity> controller = Robolectric.buildActivity(CompositeActivity.class, intent).setup();
        CompositeActivity activity = controller.get();
        WebView web = (WebView) activity.findViewById(R.id.webview);
        CompositeActivity.JsBridge local = (CompositeActivity.JsBridge) shadowOf(web).getJavascriptInterface("local");
        // This HTML has no video tag, so nothing is set on the surface.
        local.showSource("<head><p>课程介绍</p></head>");
        idle(100);
        // The next page's video, handed over once, is the one played.
        local.showSource("<head><video resourceURL=\"http://127.0.0.1:9/v/d.mp4\" courseid=\"c9\" title=\"第三讲\" id=\"i9\"></video></head>");
        idle(100);
        VideoViewShadow mp4 = Shadow.extract((VideoView) activity.findViewById(R.id.mp4_surface_view));
        assertEquals("http://127.0.0.1:9/v/d.mp4", mp4.getVideoPath());
        mp4.prepared(90000);
        mp4.seekTo(30000);
        controller.pause();
        List<MCLearnRecordModel> rows = LearnRecordUtils.getInstance(activity).getAllLearnRecordByCourseId("u1", "c9");
        assertEquals(1, rows.size());
        assertEquals("i9", rows.get(0).getItemId());
        // 30000 ms becomes 30 seconds.
        assertEquals(30, rows.get(0).getEndTime());
    }

    /** Leaving the player screen mid-video on Wi-Fi and coming back goes on from where it was left. */
    @Test
    public void playerScreenResumesWhereItWasLeft() throws Exception {
        CourseSpaceJobsTest.wifi();
        // Gives NFDownloadService a real binder in place of the null one Robolectric returns from
        // bindService.
        CourseSpaceJobsTest.bindDownloadService();
        ActivityController<com.uzmap.pkg.uzcore.UZWindowActivity> controller =
                Robolectric.buildActivity(com.uzmap.pkg.uzcore.UZWindowActivity.class).setup();
        com.uzmap.pkg.uzcore.UZWindowActivity window = controller.get();
        window.getWebView().getWindowLayout().addView(
                android.view.LayoutInflater.from(window).inflate(R.layout.mo_wtybaselibkit_replace_activity_layout, null));
        // ScreenManager.pushScreen goes through these statics, so they must name this window
        // first.
        com.jalnorio.webkit.baselib.constant.BaseConstants.mainActivity = window;
        com.jalnorio.webkit.baselib.constant.BaseConstants.fragmentManager = window.getFragmentManager();
        android.os.Bundle args = new android.os.Bundle();
        // resourceURL is percent-encoded here, but the surface is expected to get the decoded
        // address, so the fragment decodes it.
        args.putString("Play_info", "{\"resourceURL\":\"http%3A%2F%2F127.0.0.1%3A9%2Fv%2Fc.mp4\",\"title\":\"第二讲\",\"courseID\":\"c7\",\"id\":\"i8\"}");
        com.jalnorio.webkit.baselib.manager.ScreenManager.pushScreen(com.jalnorio.wtyvideoplayerkit.fragment.MediaPlayerFragment.class, args);
        idle(100);
        VideoView surface = (VideoView) window.findViewById(R.id.mp4_surface_view);
        VideoViewShadow mp4 = Shadow.extract(surface);
        mp4.prepared(90000);
        mp4.seekTo(40000);
        // Pause then resume stands for leaving the screen and coming back.
        controller.pause();
        controller.resume();
        idle(100);
        assertEquals("http://127.0.0.1:9/v/c.mp4", mp4.getVideoPath());
        // At least 40000 ms rather than exactly, because playback may have moved on after resuming
        // from the saved point.
        assertTrue(String.valueOf(surface.getCurrentPosition()), surface.getCurrentPosition() >= 40000);
        assertTrue(surface.isPlaying());
    }

    /** MediaPlayerFragment pushed with its Play_info: the same online player as MediaSimpleActivity, as a screen. */
    @Test
    public void playerScreenPlaysItsItem() throws Exception {
        CourseSpaceJobsTest.wifi();
        CourseSpaceJobsTest.bindDownloadService();
        // Held as a plain Activity, so it is cast back to add the screen container.
        android.app.Activity window = Robolectric.buildActivity(com.uzmap.pkg.uzcore.UZWindowActivity.class).setup().get();
        ((com.uzmap.pkg.uzcore.UZWindowActivity) window).getWebView().getWindowLayout().addView(
                android.view.LayoutInflater.from(window).inflate(R.layout.mo_wtybaselibkit_replace_activity_layout, null));
        com.jalnorio.webkit.baselib.constant.BaseConstants.mainActivity = window;
        com.jalnorio.webkit.baselib.constant.BaseConstants.fragmentManager = window.getFragmentManager();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("Play_info", "{\"resourceURL\":\"http%3A%2F%2F127.0.0.1%3A9%2Fv%2Fc.mp4\",\"title\":\"第二讲\",\"courseID\":\"c7\",\"id\":\"i8\"}");
        com.jalnorio.webkit.baselib.manager.ScreenManager.pushScreen(com.jalnorio.wtyvideoplayerkit.fragment.MediaPlayerFragment.class, args);
        idle(100);
        VideoViewShadow mp4 = Shadow.extract((VideoView) window.findViewById(R.id.mp4_surface_view));
        // The percent-encoded resourceURL in Play_info arrives at the surface decoded.
        assertEquals("http://127.0.0.1:9/v/c.mp4", mp4.getVideoPath());
    }
}

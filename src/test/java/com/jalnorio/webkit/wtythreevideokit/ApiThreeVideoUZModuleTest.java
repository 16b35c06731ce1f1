/*
 * Tests the three-video module's methods through ThreeVideoTestBase: openPlayer and its controls
 * and queries, setRecord, the Kit variants, and the module broadcast. call runs a module method
 * with JSON and returns its UZModuleContext, whose successes can be read later. openParams builds
 * item parameters for a type, and server serves the presentation, HLS streams and learning-record
 * endpoints. waitFor and settle let asynchronous loading and posted work finish before assertions.
 * The players keep their media fragments in static fields (fm_video_screen, fm_video_ppt) of the
 * base view and base fragment classes, which the tests read to check playback. Popup contents are
 * searched with find.
 */
package com.jalnorio.webkit.wtythreevideokit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.jalnorio.webkit.wtythreevideokit.model.SFPItemModel;
import com.jalnorio.webkit.wtythreevideokit.play.SmThreeImagePlayerView;
import com.jalnorio.webkit.wtythreevideokit.play.SmThreeVideoAliPlayView;
import com.jalnorio.webkit.wtythreevideokit.play.SmThreeVideoPlayView;
import com.jalnorio.webkit.wtythreevideokit.play.ThreeVideoPlayFragment;
import com.jalnorio.webkit.wtythreevideokit.play.common.ChapterDirView;
import com.jalnorio.webkit.wtythreevideokit.play.common.ThreeAliVideoBaseView;
import com.jalnorio.webkit.wtythreevideokit.play.common.ThreeVideoBaseFragment;
import com.jalnorio.webkit.wtythreevideokit.play.common.ThreeVideoBaseView;
import com.jalnorio.webkit.wtythreevideokit.play.common.ThreeVideoImageBaseView;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.JalnorioMediaPlayerCommonFragment;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.zaldevo.mooc.AppTestRunner;

@RunWith(AppTestRunner.class)
public class ApiThreeVideoUZModuleTest extends ThreeVideoTestBase {

    /**
     * Returns the first direct child of the window layout that is an SmThreeVideoPlayView, or null
     * once the view has been closed.
     */
    private SmThreeVideoPlayView smallVideoView() {
        ViewGroup window = page.getWindowLayout();
        for (int i = 0; i < window.getChildCount(); i++) {
            if (window.getChildAt(i) instanceof SmThreeVideoPlayView) {
                return (SmThreeVideoPlayView) window.getChildAt(i);
            }
        }
        return null;
    }

    private SmThreeImagePlayerView smallImageView() {
        ViewGroup window = page.getWindowLayout();
        for (int i = 0; i < window.getChildCount(); i++) {
            if (window.getChildAt(i) instanceof SmThreeImagePlayerView) {
                return (SmThreeImagePlayerView) window.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Stays false until openPlayer has created the screen player, and then requires the teacher
     * and screen players to both be playing.
     */
    private boolean bothPlaying() {
        return ThreeVideoBaseView.fm_video_screen != null && ThreeVideoBaseView.fm_video_screen.isPlaying()
                && ThreeVideoBaseView.fm_video_ppt.isPlaying();
    }

    /** Job 1: the small split-screen player binds teacher and screen videos of the served presentation and plays them
     *  together, with the chapters and thumbnails of its nodes; full screen pushes ThreeVideoPlayFragment. */
    @Test
    public void openPlayerVideoVideo() throws Exception {
        // The rect height of 300 becomes the small view's layout height, and servers is given as a
        // JSON array.
        call("openPlayer", openParams("video_video", ",\"rect\":{\"x\":0,\"y\":0,\"w\":375,\"h\":300},"
                + "\"autoplay\":true,\"servers\":[\"127.0.0.1\"],\"resourceSubtitle\":\"\""));
        waitFor(this::bothPlaying);
        SmThreeVideoPlayView view = smallVideoView();
        assertNotNull(view);
        assertEquals(300, view.getLayoutParams().height);
        assertTrue("teacher and screen video play together", bothPlaying());
        // The total time comes back in whole seconds, as a string.
        assertEquals("60", view.getTotalTime());

        view.showChapter(true);
        // The chapter popup's content view is a ChapterDirView, and its list holds one row per
        // chapter node of the served presentation, which has two.
        ChapterDirView chapters = (ChapterDirView) org.robolectric.Shadows.shadowOf(window.get().getApplication()).getLatestPopupWindow().getContentView();
        ListView list = chapters == null ? null : find(chapters, ListView.class);
        assertNotNull("chapter popup", list);
        assertEquals(2, list.getAdapter().getCount());

        // hide and show animate the small view to the opened rect height (servers came as a JSON array)
        call("hide", "{\"time\":\"10\"}");
        assertEquals(View.GONE, view.getVisibility());
        call("show", "{\"time\":\"10\"}");
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(300, view.getLayoutParams().height);

        // full screen: the small view goes, the full-screen screen is pushed into the main frame's container
        FrameLayout container = new FrameLayout(window.get());
        // The full-screen fragment goes into a container with the viewContainer id. With no main
        // frame here, the test adds one to the window layout.
        container.setId(R.id.viewContainer);
        page.getWindowLayout().addView(container);
        call("openPlayer", "{\"type\":\"video_video\",\"screenMode\":\"fullScreen\",\"id\":\"item1\","
                + "\"resourceAddress\":{\"couldAddress\":{\"cloudPath\":\"/course1\",\"cloudSiteCode\":\"site1\",\"cloudUserName\":\"teacher1\"}}}");
        waitFor(() -> window.get().getFragmentManager().findFragmentByTag(ThreeVideoPlayFragment.class.getName()) != null);
        assertNull(smallVideoView());
        Fragment full = window.get().getFragmentManager().findFragmentByTag(ThreeVideoPlayFragment.class.getName());
        assertNotNull(full);
        assertNotNull(full.getView());
        waitFor(() -> ThreeVideoBaseFragment.fm_video_screen.isPlaying());
        // a chapter tapped in the full-screen player's popup seeks that player
        ((ThreeVideoPlayFragment) full).showChapter(true);
        list = find(org.robolectric.Shadows.shadowOf(window.get().getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        // Tapping row 1, the second chapter, seeks the full-screen player to that chapter's time,
        // which is 20 s, so 20000 ms.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        settle();
        assertEquals(20000, ThreeVideoBaseFragment.fm_video_screen.getVideoView().getCurrentPosition());
    }

    /** Job 2: the video plays in the small image player and the slide shown follows the play position. */
    @Test
    public void openPlayerVideoImage() throws Exception {
        // The served video_image presentation has three slides.
        call("openPlayer", openParams("video_image", ",\"rect\":{\"x\":0,\"y\":0,\"w\":375,\"h\":240},\"autoplay\":true"));
        SmThreeImagePlayerView view = smallImageView();
        assertNotNull(view);
        waitFor(() -> view.imageModelList.size() == 3);
        assertEquals(3, view.imageModelList.size());
        view.afterSeekTo(15000);
        assertEquals(1, view.loaction);
        view.afterSeekTo(30000);
        assertEquals(2, view.loaction);
        view.afterSeekTo(10000);
        assertEquals("a position on a slide's time shows that slide", 1, view.loaction);
    }

    /** An item of the served course without a rect, for the Ali split-screen view; an HLS screen address plays as it is. */
    private SmThreeVideoAliPlayView aliView(SmThreeVideoAliPlayView view, String hls) {
        // Reuses the given view, so the next item replaces the current one, or else creates a view
        // and adds it to the window. The item has no rect, so the view keeps its default height.
        if (view == null) {
            view = new SmThreeVideoAliPlayView(window.get());
            page.getWindowLayout().addView(view);
        }
        SFPItemModel item = new SFPItemModel();
        item.setId("item1");
        item.setCourseID("course1");
        item.setCloudPath("/course1");
        item.setCloudSiteCode("site1");
        item.setCloudUserName("teacher1");
        item.setVideoURL(hls);
        item.setScreenURL(hls);
        item.setServers(new String[]{"127.0.0.1"});
        item.setAutoplay(true);
        view.setData(item);
        return view;
    }

    /** The Ali split-screen view takes an item without a rect at the default height and plays its mp4 videos. */
    @Test
    public void aliSmallViewPlaysAnItemWithoutRect() throws Exception {
        aliView(null, "");
        waitFor(() -> ThreeAliVideoBaseView.fm_video_screen.isPlaying());
        assertTrue(ThreeAliVideoBaseView.fm_video_screen.isPlaying());
        // Playback of an item without a rect goes to the mp4 surface.
        assertEquals(View.VISIBLE, ThreeAliVideoBaseView.fm_video_screen.getView().findViewById(R.id.mp4_surface_view).getVisibility());
    }

    /** In the Ali view the next HLS item starts from its beginning, not from where the one before was. */
    @Test
    public void aliViewsNextHlsItemStartsFromItsBeginning() throws Exception {
        String hls = server.baseUrl() + "/hls/v.m3u8";
        SmThreeVideoAliPlayView view = aliView(null, hls);
        // First wait until the first stream is at least 3 s in. The second item differs only by
        // its query, and its position must then lie between 0 and 3000 ms, which shows it
        // restarted rather than carrying the old position.
        waitFor(() -> ThreeAliVideoBaseView.fm_video_screen.getVideoView().getCurrentPosition() >= 3000);
        aliView(view, hls + "?item=2");
        waitFor(() -> ThreeAliVideoBaseView.fm_video_screen.getVideoView().getCurrentPosition() > 0
                && ThreeAliVideoBaseView.fm_video_screen.getVideoView().getCurrentPosition() < 3000);
        assertTrue(ThreeAliVideoBaseView.fm_video_screen.getVideoView().getCurrentPosition() < 3000);
    }

    /** A seek to fractional seconds lands there; a forward fling on the first slide goes to the second slide's time. */
    @Test
    public void fractionalSeekAndSlideFling() throws Exception {
        call("openPlayer", openParams("video_image", ",\"rect\":{\"x\":0,\"y\":0,\"w\":375,\"h\":240},\"autoplay\":true"));
        SmThreeImagePlayerView view = smallImageView();
        waitFor(() -> view.imageModelList.size() == 3 && ThreeVideoImageBaseView.fm_video_screen.isPlaying());
        // The seconds string "15.5" becomes exactly 15500 ms, which falls inside slide 1's span
        // from 10000 to 30000.
        call("seekTo", "{\"seconds\":\"15.5\"}");
        assertEquals(15500, ThreeVideoImageBaseView.fm_video_screen.getVideoView().getCurrentPosition());
        waitFor(() -> view.loaction == 1);
        // 5 s lies before slide 1's start, so the view moves back to the first slide; the fling
        // below starts from there.
        call("seekTo", "{\"seconds\":\"5\"}");
        waitFor(() -> view.loaction != 1);
        long t = android.os.SystemClock.uptimeMillis();
        // The touch moves leftward from x 300 to 60 in 80 px steps, 10 ms apart, as down, two
        // moves and up. That forward fling on the first slide seeks to the second slide's start.
        float[] xs = {300, 220, 140, 60};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.onTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xs[i], 100, 0));
        }
        settle();
        assertEquals("the fling shows the second slide", 10000,
                ThreeVideoImageBaseView.fm_video_screen.getVideoView().getCurrentPosition());
    }

    /** Full screen on a course with chapters and no thumbnails: the chapter button opens its chapters in a popup. */
    @Test
    public void fullScreenChaptersWithoutThumbnails() throws Exception {
        FrameLayout container = new FrameLayout(window.get());
        container.setId(R.id.viewContainer);
        page.getWindowLayout().addView(container);
        // course2 has chapters but no thumbnails, so its chapter view takes the place of the
        // thumbnail strip in rl_third_area.
        call("openPlayer", "{\"type\":\"video_video\",\"screenMode\":\"fullScreen\",\"id\":\"item4\",\"courseID\":\"course2\","
                + "\"title\":\"Lesson 2\",\"resourceAddress\":{\"couldAddress\":{\"cloudPath\":\"/course2\","
                + "\"cloudSiteCode\":\"site1\",\"cloudUserName\":\"teacher1\"}}}");
        Callable<Fragment> full = () -> window.get().getFragmentManager().findFragmentByTag(ThreeVideoPlayFragment.class.getName());
        waitFor(() -> full.call() != null && find(full.call().getView().findViewById(R.id.rl_third_area), ChapterDirView.class) != null);
        ViewGroup thirdArea = full.call().getView().findViewById(R.id.rl_third_area);
        ChapterDirView pageChapters = find(thirdArea, ChapterDirView.class);
        assertNotNull("the chapters take the thumbnail strip's place", pageChapters);

        // The fullscreen button, then the landscape qualifier and the configuration change,
        // reproduce the device's rotation.
        ThreeVideoBaseFragment.fm_video_screen.getView().findViewById(R.id.mediacontroller_fullscreen).performClick();
        RuntimeEnvironment.setQualifiers("+land");
        window.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        settle();
        // In landscape, the chapter button opens a popup listing course2's three chapters.
        ThreeVideoBaseFragment.fm_video_screen.getView().findViewById(R.id.iv_chapter).performClick();
        settle();
        ListView list = find(org.robolectric.Shadows.shadowOf(window.get().getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        assertEquals(3, list.getAdapter().getCount());
        // The page's own chapter view stays in the third area, so the popup shows a list of its
        // own.
        assertSame(thirdArea, pageChapters.getParent());
    }

    /** The resume point the split-screen players hand the mp4 back end: it stands there once prepared, not started. */
    @Test
    public void resumePointOfAnMp4Item() {
        // The mp4 player is tested on its own over a plain VideoView. The seek time is given in
        // seconds, so "15" becomes 15000 ms once prepared, and playback does not start.
        android.widget.VideoView video = new android.widget.VideoView(window.get());
        com.jalnorio.wtyvideoplayerkit.widget.JalnorioMp4PlayerView player =
                new com.jalnorio.wtyvideoplayerkit.widget.JalnorioMp4PlayerView(window.get(), video);
        player.setSeekTime("15");
        player.setVideoPath("http://127.0.0.1/a.mp4", null);
        org.robolectric.Shadows.shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(15000, player.getCurrentPosition());
        assertFalse(player.isPlaying());
    }

    /** Job 3: controls and queries answer once per small view; the back button answers the close listener. */
    @Test
    public void controlsQueriesAndListeners() throws Exception {
        // no rect: the harmless mistake the code checks, the view takes its default height
        call("openPlayer", openParams("video_video", ",\"autoplay\":true"));
        waitFor(this::bothPlaying);
        // 210 is the default height used when no rect is given.
        assertEquals(210, smallVideoView().getLayoutParams().height);

        // Each listener's context keeps every success it receives, so later reports can be read
        // and counted.
        UZModuleContext states = call("playerEventListener", "{}");
        UZModuleContext times = call("currentTimeEventListener", "{}");
        call("pause", "{}");
        assertEquals("{\"id\":\"item1\",\"playState\":\"pause\"}", call("getPlayState", "{}").lastSuccess().toString());
        // After pause, the state listener's last report is "6".
        assertEquals("6", states.lastSuccess().optString("state"));
        call("seekTo", "{\"seconds\":\"25\"}");
        call("start", "{}");
        assertEquals("play", call("getPlayState", "{}").lastSuccess().optString("playState"));
        // Playback continues after the seek to 25 s, so the time read is at least 25.
        assertTrue(Integer.parseInt(call("getCurrentTime", "{}").lastSuccess().optString("currentTime")) >= 25);
        assertEquals("60", call("getTotalTime", "{}").lastSuccess().optString("totalTime"));
        assertFalse(call("isFullScreen", "{}").lastSuccess().optBoolean("isFullScreen"));
        waitFor(() -> times.lastSuccess() != null);
        assertEquals("item1", times.lastSuccess().optString("id"));

        UZModuleContext close = call("closeEventListener", "{}");
        // The state reports are counted before the back tap; the pause afterwards must add none.
        int stateCount = states.getSuccesses().size();
        smallVideoView().findViewById(R.id.iv_three_back).performClick();
        settle();
        assertEquals("{\"id\":\"item1\"}", close.lastSuccess().toString());
        call("pause", "{}");
        assertEquals("the close listener clears the state callback", stateCount, states.getSuccesses().size());

        call("close", "{}");
        assertNull(smallVideoView());
        // Once the view is closed, getPlayState sends no answer.
        assertEquals(0, call("getPlayState", "{}").getSuccesses().size());
    }

    /** A course whose presentation is not on the disk: the small view stays without videos and says so. */
    @Test
    public void missingPresentation() throws Exception {
        // Only the course path changes, to /course9, which the server does not hold.
        call("openPlayer", openParams("video_video", ",\"autoplay\":true").replace("/course1", "/course9"));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("未知错误！", ShadowToast.getTextOfLatestToast());
        assertFalse(ThreeVideoBaseView.fm_video_screen.isPlaying());
    }

    /** Job 4: setRecord sets the record addresses and cookie; the span played is committed to the platform. */
    @Test
    public void setRecordAndLearnRecords() throws Exception {
        // Both record addresses point at the test server; the save address is also checked in
        // VideoConfig.
        String save = server.baseUrl() + "/u/scorm/saveVideoLearnDetailRecordForBatch.json";
        call("setRecord", "{\"learnRecordUrl\":\"" + save + "\",\"queryRecordUrl\":\"" + server.baseUrl()
                + "/u/scorm/queryVideoLearnRecord.json\",\"cookie\":\"UNTYXLCOOKIE=abc\"}");
        assertEquals(save, VideoConfig.learnRecordUrl);
        assertEquals("UNTYXLCOOKIE=abc", SharedPreferencesUtil.getStringData(window.get(), "cookie", ""));

        call("openPlayer", openParams("video_video", ",\"rect\":{\"x\":0,\"y\":0,\"w\":375,\"h\":200},\"autoplay\":true"));
        waitFor(this::bothPlaying);
        call("seekTo", "{\"seconds\":\"25\"}");
        // the device plays on to 40 s
        ThreeVideoBaseView.fm_video_screen.getVideoView().seekTo(40000);
        call("hidePlayerKit", "{}");
        // Hiding the player commits the span played, from 25 s to 40 s, and the server records
        // spans per course and item.
        waitFor(() -> !server.scorm().spans("course1", "item1").isEmpty());
        List<long[]> spans = server.scorm().spans("course1", "item1");
        assertEquals(1, spans.size());
        assertEquals(25, spans.get(0)[0]);
        assertEquals(40, spans.get(0)[1]);
    }

    /** Job 5: the Kit methods without transcodeType open and drive the small view; the module broadcast too. */
    @Test
    public void kitMethodsAndBroadcast() throws Exception {
        // The Kit open passes no autoplay, so the test waits for a known duration before starting
        // playback itself.
        call("openPlayerKit", openParams("video_video", ",\"rect\":{\"x\":0,\"y\":0,\"w\":375,\"h\":200}"));
        SmThreeVideoPlayView view = smallVideoView();
        assertNotNull(view);
        waitFor(() -> ThreeVideoBaseView.fm_video_screen.getVideoView().getDuration() > 0);
        call("startPlayerKit", "{}");
        assertTrue(bothPlaying());
        call("pausePlayerKit", "{}");
        assertFalse(ThreeVideoBaseView.fm_video_screen.isPlaying());

        // setPathKit on the same small view replaces item1 with item2.
        call("setPathKit", openParams("video_video", ",\"id\":\"item2\"").replace("\"id\":\"item1\",", ""));
        assertEquals("item2", view.getItemID());
        call("hidePlayerKit", "{}");
        assertEquals(View.GONE, view.getVisibility());
        call("showPlayerKit", "{}");
        assertEquals(View.VISIBLE, view.getVisibility());

        // Through the broadcast, hidePlayerKit leaves the view INVISIBLE, whereas the direct call
        // above set it to GONE.
        window.get().sendBroadcast(new Intent("module_method_broadcast").putExtra("MODULE_METHOD", "hidePlayerKit"));
        settle();
        assertEquals(View.INVISIBLE, view.getVisibility());
        window.get().sendBroadcast(new Intent("module_method_broadcast").putExtra("MODULE_METHOD", "closePlayerKit"));
        settle();
        assertNull(smallVideoView());
    }

    /**
     * A depth-first search that checks the view itself first and then each child in order,
     * returning the first match of the type, or null.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

/*
 * Hosts the player fragment in a bare activity, with the segment site on a local server, and
 * drives its views. These cover the non-Wi-Fi notice that holds loading until cellular access is
 * allowed, the quality button and dialog, and play/pause. They also cover seeking by horizontal
 * drag, the controller's auto-hide, the speed text and the prepare-failed view. tearDown releases
 * the player before it stops the server.
 */
package com.jalnorio.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.zaldevo.mooc.AppTestRunner;

import com.jalnorio.download.Waits;
import com.jalnorio.mediaplayer.JalnorioMediaPlayer.PlayerState;

import learnspace.LearnSpaceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
@Config(shadows = SurfaceViewShadow.class)
public class JalnorioMediaPlayerFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    LearnSpaceServer server;
    JalnorioMediaPlayerFragment fragment;
    JalnorioMediaPlayer player;
    View root;

    @Before
    public void setUp() throws Exception {
        server = new LearnSpaceServer(new SegmentSite(tmp.newFolder("www")).root, 0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        fragment = new JalnorioMediaPlayerFragment();
        // commitNow runs the transaction at once, so getMediaPlayer and getView below see a
        // created fragment.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        player = fragment.getMediaPlayer();
        root = fragment.getView();
        player.setServers(new String[]{server.baseUrl() + "/"});
    }

    @After
    public void tearDown() {
        player.release();
        server.stop();
    }

    View view(int id) {
        return root.findViewById(id);
    }

    void touch(int action, float x) {
        root.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 50, 0));
    }

    @Test
    public void playsOnlyAfterCellularAccessIsAllowedAndDrivesTheControls() throws Exception {
        assertTrue(view(R.id.surfaceView) instanceof SurfaceView);
        player.setDataSource(SegmentSite.MANIFEST);
        player.prepareAsync();
        // Without cellular access the player is expected to halt in PreparingPaused and show the
        // network notice.
        Waits.until(() -> player.getPlaybackState() == PlayerState.PreparingPaused);
        TextView networkInfo = (TextView) view(R.id.network_info);
        assertEquals(View.VISIBLE, networkInfo.getVisibility());
        assertEquals("检测到现在使用的是非WIFI网络，视频加载已经停止!", networkInfo.getText().toString());

        fragment.setAllowsCellularAccess(true);
        Waits.until(() -> player.getPlaybackState() == PlayerState.PLAYING);
        assertEquals(View.GONE, networkInfo.getVisibility());
        Button quality = (Button) view(R.id.mediacontroller_quality_level);
        assertEquals(View.VISIBLE, quality.getVisibility());
        // 360P, the second of the two levels, is the level shown when nothing is saved.
        assertEquals("360P", quality.getText().toString());

        ImageButton playPause = (ImageButton) view(R.id.mediacontroller_play_pause);
        assertTrue(playPause.isEnabled());
        playPause.performClick();
        Waits.until(() -> player.getPlaybackState() == PlayerState.Paused);

        // a drag to the right seeks 200 ms per pixel, here past the end
        touch(MotionEvent.ACTION_DOWN, 10);
        // 30 px × 200 ms = 6000 ms past the start, beyond the 1600 ms duration, so the position is
        // expected to be clamped to 1600.
        touch(MotionEvent.ACTION_MOVE, 40);
        assertEquals(View.VISIBLE, view(R.id.seekInfo).getVisibility());
        touch(MotionEvent.ACTION_UP, 40);
        // Lifting the finger hides the seek text and applies the seek.
        assertEquals(View.GONE, view(R.id.seekInfo).getVisibility());
        assertEquals(1600, player.getCurrentPosition());

        quality.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        // Item 0 is 720P, the first of the listed levels.
        shadowOf(dialog).clickOnItem(0);
        assertEquals(0, player.getCurrentQuality());
        assertEquals("720P", quality.getText().toString());
    }

    @Test
    public void controllerHidesAfterThreeSecondsAndTapToggles() throws Exception {
        View controller = view(R.id.mediacontroller);
        fragment.showMediaController();
        // Four seconds is past the three-second hide delay.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertEquals(View.GONE, controller.getVisibility());
        touch(MotionEvent.ACTION_DOWN, 10);
        assertEquals(View.VISIBLE, controller.getVisibility());
    }

    @Test
    public void speedText() {
        // The expected strings fix the format: 1000 stays in bytes, 2500 ÷ 1000 = 2.5 KB, and
        // 1536000 ÷ 1000000 = 1.536 is shown as 1.53.
        assertEquals("1.53MB/s", JalnorioMediaPlayerFragment.getSpeedStr(1536000));
        assertEquals("2.5KB/s", JalnorioMediaPlayerFragment.getSpeedStr(2500));
        assertEquals("1000B/s", JalnorioMediaPlayerFragment.getSpeedStr(1000));
    }

    @Test
    public void failedPrepareShowsItsView() throws Exception {
        fragment.setAllowsCellularAccess(true);
        // This path is expected to be missing on the server, so preparing has to fail.
        player.setDataSource("videoForSeg/none/meta.json");
        player.prepareAsync();
        Waits.until(() -> view(R.id.prepare_failed).getVisibility() == View.VISIBLE);
        assertEquals(PlayerState.PrepareError, player.getPlaybackState());
    }
}

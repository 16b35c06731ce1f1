package com.jalnorio.webkit.wtymainframekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.zaldevo.mooc.AppTestRunner;

import com.jalnorio.webkit.baselib.utils.BaseTools;
import com.jalnorio.webkit.wtymainframekit.activity.SettingActivity;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.util.FileUtil;
import com.jalnorio.webkit.wtymainframekit.i.AndroidInterface;
import com.jalnorio.webkit.wtymainframekit.utils.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * Issue-8 paths of WTYMainFrameKit beside MainFrameScreensTest: settings from the page bridge and clearing the
 * cache, leaving a fingerprint check.
 */
@RunWith(AppTestRunner.class)
public class MainFrameKit8Test {
    private Window w;

    @Before
    public void setUp() {
        // process-wide state of the kit outlives a test's application
        Tools.getInstance().setUZModuleListener(null);
        BaseTools.getInstance().keyBackEventHandler = null;
        w = new Window();
    }

    /** Runs the main looper (and gives background threads time) until done answers true, at most 5 s. */
    private static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            Window.idle(50);
        }
        assertTrue("in time", done.call());
    }

    /** The activity the window started last, created and shown. */
    private <T extends Activity> T started(Class<T> cls) {
        Intent intent = shadowOf(w.activity).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void tap(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
            return;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            tap(((ViewGroup) root).getChildAt(i), text);
        }
    }

    @Test
    public void settingsFromThePageBridgeClearOnlyTheCache() throws Exception {
        // the page's bridge "local" opens the settings with its rows
        new AndroidInterface(w.activity).pushSettingClick("{\"data\":[{\"title\":\"意见反馈\","
                + "\"linkURL\":\"http://127.0.0.1:9/feedback.jsp\"},{\"title\":\"关于\",\"linkURL\":\"Offline\"}]}");
        SettingActivity setting = started(SettingActivity.class);
        assertEquals(View.GONE, setting.findViewById(R.id.about).getVisibility());
        // clearing takes the cache folder, not the downloads
        File cached = new File(FileUtil.getSDPath(), "page.cache");
        Files.write(cached.toPath(), new byte[4096]);
        File download = new File(setting.getExternalFilesDir(null), "video.mp4");
        Files.write(download.toPath(), new byte[10]);
        setting.findViewById(R.id.clear).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定清除缓存");
        until(() -> "清理成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists());
        assertTrue(download.exists());
        assertEquals("0B", ((TextView) setting.findViewById(R.id.clear_size)).getText().toString());
    }

    @Test
    public void touchIdNotNowAndCancelEndTheCheck() throws Exception {
        ShadowFingerprintManager finger = Shadow.extract(w.activity.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        w.call("isSupportTouchID", "{}");
        w.call("verifyTouchID", "{}");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Window.idle(10);
        assertEquals("ret WTYMainFrameKit.verifyTouchID {\"status\":false,\"code\":1}", w.page("ret").get(1));
        w.call("verifyTouchID", "{}");
        w.call("cancelTouchID", "{}");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        try {
            finger.authenticationSucceeds();
        } catch (IllegalStateException e) {
            // no check is listening any more
        }
        assertEquals(2, w.page("ret").size());
    }
}

/*
 * Tests leaving a fingerprint check. Pressing the dialog's positive button returns status false
 * with code 1, and cancelTouchID dismisses a pending check so that a later successful scan reports
 * nothing.
 */
package com.jalnorio.webkit.wtymainframekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;

import cn.com.zaldevo.mooc.AppTestRunner;

import com.jalnorio.webkit.baselib.utils.BaseTools;
import com.jalnorio.webkit.wtymainframekit.utils.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * WTYMainFrameKit beside MainFrameScreensTest: leaving a fingerprint check (暂不识别, cancelTouchID).
 */
@RunWith(AppTestRunner.class)
public class FingerprintCheckTest {
    private Window w;

    @Before
    public void setUp() {
        // process-wide state of the kit outlives a test's application
        Tools.getInstance().setUZModuleListener(null);
        BaseTools.getInstance().keyBackEventHandler = null;
        w = new Window();
    }

    @Test
    public void touchIdNotNowAndCancelEndTheCheck() throws Exception {
        // Hardware plus one enrolled fingerprint lets both the support query and the check go
        // ahead.
        ShadowFingerprintManager finger = Shadow.extract(w.activity.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        w.call("isSupportTouchID", "{}");
        w.call("verifyTouchID", "{}");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Window.idle(10);
        // Index 1, because the first return line is isSupportTouchID's answer.
        assertEquals("ret WTYMainFrameKit.verifyTouchID {\"status\":false,\"code\":1}", w.page("ret").get(1));
        w.call("verifyTouchID", "{}");
        w.call("cancelTouchID", "{}");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        try {
            finger.authenticationSucceeds();
        } catch (IllegalStateException e) {
            // no check is listening any more
        }
        // Still two returns, so neither the cancel nor the late scan produced an answer.
        assertEquals(2, w.page("ret").size());
    }
}

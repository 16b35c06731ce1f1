package com.jalnorio.webkit.wtymainframekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zaldevo.mooc.AppTestRunner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalnorio.webkit.baselib.utils.BaseTools;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.jalnorio.webkit.wtymainframekit.activity.CommonWebActivity;
import com.jalnorio.webkit.wtymainframekit.activity.MainActivity;
import com.jalnorio.webkit.wtymainframekit.activity.SecondBrowserActivity;
import com.jalnorio.webkit.wtymainframekit.activity.SettingActivity;
import com.jalnorio.webkit.wtymainframekit.bean.BasicConfigBean;
import com.jalnorio.webkit.wtymainframekit.config.ConstantConfig;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.util.FileUtil;
import com.jalnorio.webkit.wtymainframekit.fragment.NormalFragment;
import com.jalnorio.webkit.wtymainframekit.record.ui.AudioRecordActivity;
import com.jalnorio.webkit.wtymainframekit.sdk.bottomnavigation.BottomNavigationBar;
import com.jalnorio.webkit.wtymainframekit.utils.CheckedUpgrade;
import com.jalnorio.webkit.wtymainframekit.utils.Tools;
import com.jalnorio.webkit.wtymainframekit.widget.zxinglibrary.android.CaptureActivity;
import com.uzmap.pkg.uzapp.UZApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import updateserver.UpdateServer;

/** The issue-8 jobs of WTYMainFrameKit (settings, update check, fingerprint, QR scan, audio record, activities). */
@RunWith(AppTestRunner.class)
public class MainFrameKit8Test {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Window w;

    @Before
    public void setUp() {
        // process-wide state of the kit outlives a test's application
        Tools.getInstance().setUZModuleListener(null);
        BaseTools.getInstance().keyBackEventHandler = null;
        ConstantConfig.UPDATA_V = false;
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
    @SuppressWarnings("unchecked")
    private <T extends Activity> T started(Class<T> cls, boolean forResult) {
        Intent intent = forResult ? shadowOf(w.activity).getNextStartedActivityForResult().intent
                : shadowOf(w.activity).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Back to the window as the system does: the result of a finished activity started for one. */
    private void result(Activity done, int requestCode) {
        assertTrue(done.isFinishing());
        shadowOf(w.activity).callOnActivityResult(requestCode, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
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

    private List<Intent> broadcasts(String action) {
        List<Intent> list = new ArrayList<>();
        for (Intent i : shadowOf(UZApplication.instance()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                list.add(i);
            }
        }
        return list;
    }

    @Test
    public void settingShowsThePageRowsClearsCacheAsksForWifiAndLogsOut() throws Exception {
        w.call("openSetting", "{\"data\":[{\"title\":\"意见反馈\",\"linkURL\":\"http://127.0.0.1:9/feedback.jsp\"},"
                + "{\"title\":\"关于\",\"linkURL\":\"Offline\"}]}");
        SettingActivity setting = started(SettingActivity.class, false);
        assertEquals(View.VISIBLE, setting.findViewById(R.id.system_setting).getVisibility());
        assertEquals(View.GONE, setting.findViewById(R.id.about).getVisibility());

        // the feedback row opens its page with the app's info; only a "成功" alert closes it
        setting.findViewById(R.id.suggest).performClick();
        Intent feedback = shadowOf(setting).getNextStartedActivity();
        assertEquals("http://127.0.0.1:9/feedback.jsp", feedback.getStringExtra("URL"));
        CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, feedback).setup().get();
        WebView page = (WebView) ((LinearLayout) web.findViewById(R.id.llinearLayout)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://127.0.0.1:9/feedback.jsp?#"));
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("updateTipsInfo();"));
        shadowOf(page).getWebChromeClient().onJsAlert(page, "", "提交失败", new android.webkit.JsResult(r -> { }));
        assertEquals("反馈失败", ShadowToast.getTextOfLatestToast());
        assertFalse(web.isFinishing());
        shadowOf(page).getWebChromeClient().onJsAlert(page, "", "提交成功", new android.webkit.JsResult(r -> { }));
        assertTrue(web.isFinishing());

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

        // Wi-Fi only: turning it on asks; 开启 saves, tells the player kit and keeps the switch on
        setting.findViewById(R.id.wifi_switch).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Window.idle(10);
        assertTrue(SharedPreferencesUtil.getBooleanData(setting, ConstantConfig.WIFISWITCH, false));
        assertEquals(2, SharedPreferencesUtil.getIntData(setting, ConstantConfig.CONTINUE_SWITCH, 0));
        assertEquals(1, broadcasts(ConstantConfig.MY_BROADCAST).size());
        assertTrue(((android.widget.CompoundButton) setting.findViewById(R.id.wifi_switch)).isChecked());

        // logout: cookies and the page's sign-out event
        setting.findViewById(R.id.logout).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出登录");
        Window.idle(10);
        assertEquals(1, broadcasts("login_broadcast").size());
        assertTrue(w.page("script").get(0).contains("api.sendEvent({name: 'addEventSignOut'})"));
        assertTrue(setting.isFinishing());
    }

    @Test
    public void updateCheckOffersANewerVersionDownloadsAndInstallsIt() throws Exception {
        File version = tmp.newFile("version.json");
        Files.write(tmp.newFile("demo-2.apk").toPath(), new byte[20000]);
        Files.write(version.toPath(), ("{\"appCode\":\"demo\",\"versionCode\":2,\"versionName\":\"1.1\","
                + "\"content\":\"修复问题\",\"apk\":\"demo-2.apk\"}").getBytes(StandardCharsets.UTF_8));
        UpdateServer server = new UpdateServer(version, 0);
        try {
            ConstantConfig.downloadUrl = server.updateUrl();
            // an app code the server does not know: nothing is offered
            w.call("openDetectingVersionUpdatesKit", "{\"appCode\":\"other\"}");
            Thread.sleep(300);
            Window.idle(100);
            assertNull(ShadowDialog.getLatestDialog());
            ConstantConfig.UPDATA_V = false;
            w.call("openDetectingVersionUpdatesKit", "{\"appCode\":\"demo\"}");
            until(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("发现新版本 1.1", shadowOf(offer).getTitle().toString());
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            until(() -> shadowOf(UZApplication.instance()).peekNextStartedActivity() != null);
            Intent install = shadowOf(UZApplication.instance()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals(CheckedUpgrade.APK_MIME, install.getType());
            assertEquals(20000, new File(w.activity.getExternalFilesDir("apk"), "update.apk").length());
        } finally {
            server.stop();
        }
    }

    @Test
    public void touchIdAnswersSupportSuccessThreeFailuresAndNotNow() throws Exception {
        ShadowFingerprintManager finger = Shadow.extract(w.activity.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(0);
        w.call("isSupportTouchID", "{}");
        assertEquals("ret WTYMainFrameKit.isSupportTouchID {\"status\":false}", w.page("ret").get(0));
        // a finger enrolled on an earlier run: verify works without isSupportTouchID on this page
        finger.setDefaultFingerprints(1);
        SharedPreferencesUtil.saveBooleanData(w.activity, "openFinger", true);
        w.call("verifyTouchID", "{}");
        finger.authenticationFails();
        finger.authenticationFails();
        finger.authenticationFails();
        Window.idle(10);
        assertEquals("ret WTYMainFrameKit.verifyTouchID {\"status\":false,\"code\":2}", w.page("ret").get(1));
        w.call("verifyTouchID", "{}");
        finger.authenticationFails();
        finger.authenticationSucceeds();
        Window.idle(10);
        assertEquals("ret WTYMainFrameKit.verifyTouchID {\"status\":true,\"code\":1}", w.page("ret").get(2));
        w.call("verifyTouchID", "{}");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Window.idle(10);
        assertEquals("ret WTYMainFrameKit.verifyTouchID {\"status\":false,\"code\":1}", w.page("ret").get(3));
    }

    @Test
    public void qrScanDecodesTheCameraFrameAndSkipsFramesWithoutCode() throws Exception {
        w.call("openQRCode", "{}");
        CaptureActivity scan = started(CaptureActivity.class, true);
        Camera camera = scan.getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 0xff);
        shadowOf(camera).invokePreviewCallback(frame);
        assertFalse(scan.isFinishing());
        BitMatrix code = new QRCodeWriter().encode("https://127.0.0.1/course?id=42", BarcodeFormat.QR_CODE, 300, 300);
        int left = (size.width - 300) / 2;
        int top = (size.height - 300) / 2;
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                frame[(top + y) * size.width + left + x] = code.get(x, y) ? 0 : (byte) 0xff;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        result(scan, 111);
        assertEquals("ret WTYMainFrameKit.openQRCode {\"status\":true,\"info\":\"https:\\/\\/127.0.0.1\\/course?id=42\"}",
                w.page("ret").get(0));
    }

    @Test
    public void recordViewRecordsUpToTheLimitAndAnswersThePath() throws Exception {
        w.call("showRecordView", "{\"maxRecordTime\":\"2\"}");
        AudioRecordActivity record = started(AudioRecordActivity.class, true);
        Window.idle(1000);
        assertFalse(record.isFinishing());
        Window.idle(1000);
        result(record, 222);
        String ret = w.page("ret").get(0);
        assertTrue(ret, ret.matches("ret WTYMainFrameKit.showRecordView \\{\"path\":\".*record_\\d+\\.amr\"}"));
    }

    @Test
    public void mainActivityShowsTabsFromItsExtrasAndExitsOnTheSecondBack() throws Exception {
        ArrayList<BasicConfigBean> tabs = new ArrayList<>();
        for (String name : new String[]{"home", "mine"}) {
            BasicConfigBean tab = new BasicConfigBean();
            tab.setTabName(name);
            tab.setTabURL("http://127.0.0.1:9/" + name + ".html");
            tab.setTabIcon(name);
            tabs.add(tab);
        }
        Intent intent = new Intent(w.activity, MainActivity.class).putExtra("themeColor", "#2196F3")
                .putParcelableArrayListExtra("data", tabs);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = c.get();
        BottomNavigationBar bar = main.findViewById(R.id.mbottom_navigation_bar);
        ((ViewGroup) bar).getChildAt(1).performClick();
        Window.idle(10);
        assertEquals("mine", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        NormalFragment mine = (NormalFragment) main.getSupportFragmentManager().getFragments().get(1);
        assertEquals("http://127.0.0.1:9/mine.html", shadowOf(mine.getWebView()).getLastLoadedUrl());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void secondBrowserShowsItsPageAndGoesBackAfterAnotherKey() throws Exception {
        Intent intent = new Intent(w.activity, SecondBrowserActivity.class).putExtra("WEB_INFO",
                "{\"webURL\":\"http://127.0.0.1:9/detail.html\",\"isSystemNavBar\":\"true\",\"isRightSlideBack\":\"true\","
                        + "\"isSystemRefresh\":\"false\",\"isWebElasticity\":\"false\"}");
        SecondBrowserActivity second = Robolectric.buildActivity(SecondBrowserActivity.class, intent).setup().get();
        WebView page = (WebView) ((LinearLayout) second.findViewById(R.id.llinearLayout)).getChildAt(0);
        assertEquals("http://127.0.0.1:9/detail.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getUserAgentString().endsWith(" jalnorioAppAndroid"));
        for (int key : new int[]{KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_BACK}) {
            second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertTrue(second.isFinishing());
    }
}

/*
 * Drives the main-frame module's screens end to end under Robolectric. Each test calls a module
 * method through the Window page, takes the activity that call started and builds it with the same
 * intent. It then works that activity's views, dialogs, camera, sensor or key events, and checks
 * the page log or the screen. Results flow back through result(), which hands a finished
 * activity's result code and intent to the page under the module's request code. setUp builds a
 * fresh Window and sends initializeConfiguration before every test, so every module call sees the
 * same theme colour and empty tab data. Steps that finish off the main thread are polled with
 * short real sleeps plus looper idles rather than one idle.
 */
package com.jalnorio.webkit.wtymainframekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.zaldevo.mooc.AppTestRunner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalnorio.webkit.baselib.utils.BaseTools;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.jalnorio.webkit.wtymainframekit.activity.CommonWebActivity;
import com.jalnorio.webkit.wtymainframekit.activity.MainActivity;
import com.jalnorio.webkit.wtymainframekit.bean.BasicConfigBean;
import com.jalnorio.webkit.wtymainframekit.fragment.NormalFragment;
import com.jalnorio.webkit.wtymainframekit.sdk.bottomnavigation.BottomNavigationBar;
import com.jalnorio.webkit.wtymainframekit.activity.SecondBrowserActivity;
import com.jalnorio.webkit.wtymainframekit.activity.SettingActivity;
import com.jalnorio.webkit.wtymainframekit.config.ConstantConfig;
import com.jalnorio.webkit.wtymainframekit.record.ui.AudioRecordActivity;
import com.jalnorio.webkit.wtymainframekit.utils.CheckedUpgrade;
import com.jalnorio.webkit.wtymainframekit.utils.Tools;
import com.jalnorio.webkit.wtymainframekit.widget.MCSwitchButton;
import com.jalnorio.webkit.wtymainframekit.widget.zxinglibrary.android.CaptureActivity;
import com.uzmap.pkg.uzapp.UZApplication;

import learnspace.UpdateServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The screens of WTYMainFrameKit: settings, update check, fingerprint, QR scan, audio record, activities. */
@RunWith(AppTestRunner.class)
public class MainFrameScreensTest {
    /**
     * A new folder per test; the update test puts its version file and package here, and JUnit
     * deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Rebuilt in every setUp; holds the engine window, its page and the activity that module calls
     * start from.
     */
    private Window w;

    @Before
    public void setUp() throws Exception {
        // Both are shared static slots that an earlier test can leave set; clearing them keeps a
        // previous page's listener and back-key handler out of this test.
        Tools.getInstance().setUZModuleListener(null);
        BaseTools.getInstance().keyBackEventHandler = null;
        w = new Window();
        // The theme colour given here is what later screens use; for example the feedback page
        // loads with ?#2196F3 appended to its URL.
        w.call("initializeConfiguration", "{\"themeColor\":\"#2196F3\",\"appCode\":\"\",\"data\":\"[]\"}");
    }

    /** The activity the window started last, built as the system would; its result goes to the module. */
    private <T extends Activity> T started(Class<T> cls) {
        // getNextStartedActivity removes the intent from the shadow's list, so each call sees the
        // next start; if nothing was started it is null and the next line throws.
        Intent intent = shadowOf(w.activity).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume with the module's own
        // intent, so it reads the same extras it would on a device.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private void result(int requestCode, Activity done) {
        // Checked first, so a screen that did not finish fails here instead of passing an unset
        // result on.
        assertTrue(done.isFinishing());
        // Delivers the result to the page under the request code the test names (111 for the QR
        // scan, 222 for the recorder), as the system would on return.
        w.page.dispatchActivityResult(requestCode, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    @Test
    public void settingsShowThePageRowsAskBeforeMobileDataAndLogOut() throws Exception {
        // Two page rows: a feedback row with a local URL, and an about row whose link is
        // "Offline"; the test expects the about row hidden for that value.
        w.call("openSetting", "{\"data\":[{\"title\":\"意见反馈\",\"linkURL\":\"http://127.0.0.1:9/fb.html\"},"
                + "{\"title\":\"关于\",\"linkURL\":\"Offline\"}]}");
        SettingActivity settings = started(SettingActivity.class);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.system_setting).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.about).getVisibility());
        settings.findViewById(R.id.suggest).performClick();
        Intent web = shadowOf(settings).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/fb.html", web.getStringExtra("URL"));
        CommonWebActivity feedback = Robolectric.buildActivity(CommonWebActivity.class, web).setup().get();
        android.webkit.WebView page = (android.webkit.WebView) ((ViewGroup) feedback.findViewById(R.id.llinearLayout)).getChildAt(0);
        assertEquals("http://127.0.0.1:9/fb.html?#2196F3", shadowOf(page).getLastLoadedUrl());
        // A JsResult with a no-op receiver, needed only because onJsAlert takes one.
        android.webkit.JsResult answered = new android.webkit.JsResult(new android.webkit.JsResult.ResultReceiver() {
            public void onJsResultComplete(android.webkit.JsResult result) {
            }
        });
        // The alert text decides the outcome: "提交失败" only shows a toast and keeps the page open,
        // while "提交成功" below closes it.
        shadowOf(page).getWebChromeClient().onJsAlert(page, "", "提交失败", answered);
        assertEquals("反馈失败", ShadowToast.getTextOfLatestToast());
        shadowOf(page).getWebChromeClient().onJsAlert(page, "", "提交成功", answered);
        assertTrue(feedback.isFinishing());

        MCSwitchButton wifi = settings.findViewById(R.id.wifi_switch);
        wifi.performClick();
        // Switching on asks first; only the positive button stores the setting and checks the
        // switch, once the posted work has run in the idle.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Window.idle(100);
        assertTrue(SharedPreferencesUtil.getBooleanData(settings, ConstantConfig.WIFISWITCH, false));
        assertTrue(wifi.isChecked());

        // One file under the download SD path and one under the app's files dir; clearing must
        // remove the first and keep the second.
        File cached = new File(com.jalnorio.webkit.wtymainframekit.downloadresourse.util.FileUtil.getSDPath(), "page.cache");
        File kept = new File(settings.getFilesDir(), "keep.txt");
        Files.write(cached.toPath(), new byte[10]);
        Files.write(kept.toPath(), new byte[10]);
        settings.findViewById(R.id.clear).performClick();
        // The menu is the first child of the dialog's content view, and its second child is the
        // clearing entry.
        ViewGroup menu = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        menu.getChildAt(1).performClick();
        // Clearing finishes off the main thread, so this waits up to 30 rounds of 100 ms real
        // sleep plus 50 ms of looper time for the success toast. String.valueOf turns the toast's
        // CharSequence into a String, since String.equals never matches another CharSequence type.
        for (int i = 0; i < 30 && !"清理成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())); i++) {
            Thread.sleep(100);
            Window.idle(50);
        }
        assertFalse(cached.exists());
        assertTrue(kept.exists());

        settings.findViewById(R.id.logout).performClick();
        ViewGroup sheet = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // The sheet's second child holds the items; the first item must read "退出登录" before it is
        // clicked.
        ViewGroup items = (ViewGroup) sheet.getChildAt(1);
        assertEquals("退出登录", ((TextView) items.getChildAt(0)).getText().toString());
        items.getChildAt(0).performClick();
        assertTrue(settings.isFinishing());
        // Logging out both closes settings and makes the page run a script that sends the
        // addEventSignOut event, the first script line in this test's log.
        assertEquals("script javascript: api.sendEvent({name: 'addEventSignOut'});", w.page("script").get(0));
    }

    @Test
    public void updateCheckOffersANewerVersionAndHandsItsPackageToTheInstaller() throws Exception {
        File version = tmp.newFile("version.json");
        File apk = tmp.newFile("app.apk");
        Files.write(apk.toPath(), new byte[4096]);
        // The server serves the version file to the check and the package to the download; its
        // base URL is only known once it runs, so the version JSON is written after it starts.
        UpdateServer server = new UpdateServer(version, apk, 0);
        try {
            Files.write(version.toPath(), ("{\"versionCode\":2,\"versionName\":\"1.1\",\"apkUrl\":\"" + server.baseUrl()
                    + "/app.apk\",\"content\":\"修复问题\"}").getBytes(StandardCharsets.UTF_8));
            // Static settings read by the check: the URL sends it to the local server, and
            // UPDATA_V is cleared here and again in finally so no test leaves it set.
            ConstantConfig.downloadUrl = server.checkUrl();
            ConstantConfig.UPDATA_V = false;
            w.call("openDetectingVersionUpdatesKit", "{\"appCode\":\"demo\"}");
            AlertDialog offer = waitForDialog();
            // The "1.1" in the title comes from versionName in the served JSON.
            assertEquals("发现新版本 1.1", shadowOf(offer).getTitle().toString());
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent install = null;
            // The package downloads off the main thread; poll up to 50 rounds of 100 ms sleep plus
            // 50 ms looper time for the next started activity.
            for (int i = 0; i < 50 && install == null; i++) {
                Thread.sleep(100);
                Window.idle(50);
                install = shadowOf(w.activity).getNextStartedActivity();
            }
            // The install hand-off is a VIEW intent typed with the MIME type the upgrader defines.
            assertEquals(CheckedUpgrade.APK_MIME, install.getType());
            assertEquals(Intent.ACTION_VIEW, install.getAction());
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running for later
            // tests.
            server.stop();
            ConstantConfig.UPDATA_V = false;
        }
    }

    /**
     * Polls for the newest alert dialog that is showing, up to 50 rounds of 100 ms real sleep plus
     * 50 ms looper time. The isShowing check skips an older dismissed dialog, and if none shows in
     * time the test fails.
     */
    private AlertDialog waitForDialog() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            Window.idle(50);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && d.isShowing()) {
                return d;
            }
        }
        throw new AssertionError("no dialog");
    }

    @Test
    public void fingerprintIsReportedAndTheThirdFailureEndsTheCheck() throws Exception {
        // Shadow of the same FingerprintManager the module gets from the application, so state set
        // here is what the module sees.
        ShadowFingerprintManager fm = Shadow.extract(UZApplication.instance().getSystemService(FingerprintManager.class));
        fm.setIsHardwareDetected(true);
        // Hardware present but nothing enrolled: the support check is expected to answer status
        // false.
        fm.setHasEnrolledFingerprints(false);
        w.call("isSupportTouchID", "{}");
        assertEquals("ret WTYMainFrameKit.isSupportTouchID {\"status\":false}", w.page("ret").get(0));
        // One enrolled fingerprint from here on, so verification can start.
        fm.setDefaultFingerprints(1);
        // an earlier run found the sensor; this page's module never asked
        SharedPreferencesUtil.saveBooleanData(w.activity, "openFinger", true);
        // Clearing the log restarts the indexes: after three failed attempts the answer is the
        // second ret line, and the later success is the third.
        w.page.clean();
        w.call("verifyTouchID", "{}");
        for (int i = 0; i < 3; i++) {
            fm.authenticationFails();
        }
        assertEquals("ret WTYMainFrameKit.verifyTouchID {\"status\":false,\"code\":2}", w.page("ret").get(1));
        // A new verification after the earlier one ended; a single success answers status true.
        w.call("verifyTouchID", "{}");
        fm.authenticationSucceeds();
        assertEquals("ret WTYMainFrameKit.verifyTouchID {\"status\":true,\"code\":1}", w.page("ret").get(2));
    }

    @Test
    public void qrScanDecodesACameraFrameAndSkipsFramesWithoutCode() throws Exception {
        w.call("openQRCode", "{}");
        CaptureActivity capture = started(CaptureActivity.class);
        Camera camera = capture.getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The buffer has the preview's size in a YUV 4:2:0 layout, a width*height luminance plane
        // plus half as much chroma; for a 640x480 preview that is 640*480*3/2 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 0xFF);
        // An all-white frame holds no code, so the scanner must keep running.
        shadowOf(camera).invokePreviewCallback(frame);
        assertFalse(capture.isFinishing());
        // A square code of side size.height, drawn into the top-left of the luminance plane with
        // row stride size.width; this needs the preview to be at least as wide as it is tall.
        BitMatrix qr = new QRCodeWriter().encode("https://127.0.0.1/course/42", BarcodeFormat.QR_CODE, size.height, size.height);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.height; x++) {
                // Dark modules become 0 and light ones 0xFF, matching the white filler left in the
                // rest of the frame.
                frame[y * size.width + x] = qr.get(x, y) ? 0 : (byte) 0xFF;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // The decoded frame finishes the scanner; its result reaches the page under request code
        // 111, and the page answers the decoded text as info.
        result(111, capture);
        assertEquals("ret WTYMainFrameKit.openQRCode {\"status\":true,\"info\":\"https:\\/\\/127.0.0.1\\/course\\/42\"}",
                w.page("ret").get(0));
    }

    @Test
    public void audioRecordStopsAtTheLimitAndAnswersThePath() throws Exception {
        // The limit is a string; the recorder must still be open after 1000 ms of looper time and
        // finished after 2000 ms.
        w.call("showRecordView", "{\"maxRecordTime\":\"2\"}");
        AudioRecordActivity record = started(AudioRecordActivity.class);
        Window.idle(1000);
        assertFalse(record.isFinishing());
        Window.idle(1000);
        result(222, record);
        // Only the file name is checked: record_, digits and .amr; the directory may be anything.
        assertTrue(w.page("ret").get(0).matches("ret WTYMainFrameKit.showRecordView \\{\"path\":\".*record_\\d+\\.amr\"}"));
    }

    @Test
    public void secondBrowserActivityBackKeyClosesAfterAnotherKey() {
        Intent intent = new Intent(w.activity, SecondBrowserActivity.class);
        // Page settings arrive as the JSON string extra WEB_INFO, with the booleans written as
        // strings.
        intent.putExtra("WEB_INFO", "{\"webURL\":\"http://127.0.0.1:9/a.html\",\"isSystemNavBar\":\"true\","
                + "\"isRightSlideBack\":\"true\",\"isSystemRefresh\":\"false\",\"isWebElasticity\":\"false\"}");
        SecondBrowserActivity page = Robolectric.buildActivity(SecondBrowserActivity.class, intent).setup().get();
        // A non-back key first, then a full back press, down and up; the page must be finishing
        // after the up event.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }

    @Test
    public void mainActivityShowsOnePagePerTabAndAsksBeforeExit() {
        // Two tabs built directly as the module would pass them, each with its own page URL.
        java.util.ArrayList<BasicConfigBean> tabs = new java.util.ArrayList<>();
        for (String name : new String[]{"home", "mine"}) {
            BasicConfigBean tab = new BasicConfigBean();
            tab.setTabName(name);
            tab.setTabIcon(name);
            tab.setTabURL("http://127.0.0.1:9/" + name + ".html");
            tabs.add(tab);
        }
        Intent intent = new Intent(w.activity, MainActivity.class);
        intent.putExtra("themeColor", "#2196F3");
        intent.putParcelableArrayListExtra("data", tabs);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        BottomNavigationBar bar = main.findViewById(R.id.mbottom_navigation_bar);
        // One bar child per tab.
        assertEquals(2, bar.getChildCount());
        // Choosing the second tab adds its fragment, so after the idle there are two fragments and
        // the second is a NormalFragment.
        bar.getChildAt(1).performClick();
        Window.idle(100);
        assertEquals(2, main.getSupportFragmentManager().getFragments().size());
        assertTrue(main.getSupportFragmentManager().getFragments().get(1) instanceof NormalFragment);
        // A single back press only shows the warning toast; the activity stays open.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    /** Tabs without a theme colour still open, and an interrupted permission request (no results) is ignored. */
    @Test
    public void mainActivityOpensWithoutThemeColorAndSurvivesAnInterruptedPermissionRequest() {
        java.util.ArrayList<BasicConfigBean> tabs = new java.util.ArrayList<>();
        BasicConfigBean tab = new BasicConfigBean();
        tab.setTabName("home");
        tab.setTabIcon("home");
        tab.setTabURL("http://127.0.0.1:9/home.html");
        tabs.add(tab);
        Intent intent = new Intent(w.activity, MainActivity.class);
        // Only the tab list is passed; the themeColor extra is missing.
        intent.putParcelableArrayListExtra("data", tabs);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(1, ((BottomNavigationBar) main.findViewById(R.id.mbottom_navigation_bar)).getChildCount());
        // An empty results array is what the platform delivers when a request is interrupted; the
        // activity must neither throw nor finish.
        main.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[0]);
        assertFalse(main.isFinishing());
    }

    /** A sub-resource that fails to load leaves the page visible; only a failed main frame shows the error panel. */
    @Test
    public void secondBrowserActivityShowsTheErrorPanelOnlyForTheMainFrame() {
        Intent intent = new Intent(w.activity, SecondBrowserActivity.class);
        intent.putExtra("WEB_INFO", "{\"webURL\":\"http://127.0.0.1:9/a.html\",\"isSystemNavBar\":\"true\","
                + "\"isRightSlideBack\":\"true\",\"isSystemRefresh\":\"false\",\"isWebElasticity\":\"false\"}");
        SecondBrowserActivity page = Robolectric.buildActivity(SecondBrowserActivity.class, intent).setup().get();
        android.webkit.WebView web = (android.webkit.WebView) ((ViewGroup) page.findViewById(R.id.llinearLayout)).getChildAt(0);
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // A failed image request, not for the main frame, leaves both the error and the no-network
        // panel hidden.
        client.onReceivedError(web, load("http://127.0.0.1:9/logo.png", false), refused());
        assertEquals(View.GONE, page.findViewById(R.id.rl_error).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.rl_notnet).getVisibility());
        // The same error for the main-frame URL shows the error panel.
        client.onReceivedError(web, load("http://127.0.0.1:9/a.html", true), refused());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_error).getVisibility());
    }

    /**
     * Minimal request stub: only the URL and the main-frame flag vary; everything else answers a
     * plain GET without gesture or redirect.
     */
    private static android.webkit.WebResourceRequest load(final String url, final boolean mainFrame) {
        return new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
    }

    /**
     * Error stub with a fixed code and a connection-refused description, shared by both calls.
     */
    private static android.webkit.WebResourceError refused() {
        return new android.webkit.WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        };
    }
}

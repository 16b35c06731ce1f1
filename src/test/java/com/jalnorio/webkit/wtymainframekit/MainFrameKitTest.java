/*
 * Drives the WTYMainFrameKit module's methods end to end under Robolectric through a Window
 * helper. Window calls a module method by name with a JSON string and records what the module
 * returns ("ret"), raises as events ("event") or runs as script ("script"), each as a line such as
 * "ret WTYMainFrameKit.openTabbar {...}". setUp clears two process-wide handlers and then builds a
 * fresh Window. Most tests call configure() first, because openMainFrameKit, the native page and
 * the page bridge read the tab list, theme, cookie and learning-space address that it stores.
 * Results are checked through fragments looked up by class-name tag, shared preferences,
 * broadcasts recorded by the application's shadow, and static fields the kits read.
 */
package com.jalnorio.webkit.wtymainframekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.com.zaldevo.mooc.AppTestRunner;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.utils.BaseTools;
import com.jalnorio.webkit.baselib.utils.DomainUtil;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.jalnorio.webkit.wtymainframekit.config.ConstantConfig;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadHelper;
import com.jalnorio.webkit.wtymainframekit.fragment.BrowserFragment;
import com.jalnorio.webkit.wtymainframekit.fragment.SecondBrowserFragment;
import com.jalnorio.webkit.wtymainframekit.fragment.TabBar;
import com.jalnorio.webkit.wtymainframekit.fragment.TabMain;
import com.jalnorio.webkit.wtymainframekit.i.AndroidInterface;
import com.jalnorio.webkit.wtymainframekit.utils.Tools;
import com.jalnorio.webkit.wtymainframekit.view.JalnorioFormView;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.uzmap.pkg.uzapp.UZApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The jobs of WTYMainFrameKit, each from the engine's window as the start runs them. */
@RunWith(AppTestRunner.class)
public class MainFrameKitTest {
    private static final String TABS = "[{\\\"tabName\\\":\\\"首页\\\",\\\"tabURL\\\":\\\"http://127.0.0.1:9/home.html\\\",\\\"tabIcon\\\":\\\"home\\\"},"
            + "{\\\"tabName\\\":\\\"我的\\\",\\\"tabURL\\\":\\\"http://127.0.0.1:9/mine.html\\\",\\\"tabIcon\\\":\\\"mine\\\"}]";
    /**
     * A new Window is built for each test in setUp, so each test starts with its own activity and
     * its own recorded page output.
     */
    private Window w;

    @Before
    public void setUp() {
        // process-wide state of the kit outlives a test's application
        Tools.getInstance().setUZModuleListener(null);
        // The exit-prompt test calls the handler that its own openMainFrameKit installs, so a
        // handler left from an earlier test must not be found here.
        BaseTools.getInstance().keyBackEventHandler = null;
        w = new Window();
    }

    private void configure() throws Exception {
        w.call("initializeConfiguration", "{\"themeColor\":\"#2196F3\",\"appCode\":\"\",\"statusBarStyle\":\"0\","
                + "\"learnspaceAddress\":\"http://127.0.0.2:9/learnspace\","
                + "\"UC00OOIIll11\":\"sid=abc\",\"data\":\"" + TABS + "\"}");
    }

    /**
     * Fragments are added with their class name as tag, so a lookup by getName finds the live
     * screen, and it returns null once that screen has been removed or popped.
     */
    private Fragment screen(Class<?> cls) {
        return w.activity.getFragmentManager().findFragmentByTag(cls.getName());
    }

    /**
     * Scans every broadcast the application has sent during the whole test, in send order, and
     * keeps the ones with the given action. Counts therefore accumulate across calls within one
     * test.
     */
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
    public void delegateSetsWhatTheKitsReadOnStartAndResume() {
        // No module method has been called yet, so creating the Window alone must set these
        // statics and bind the download helper.
        assertEquals(w.activity, BaseConstants.mainActivity);
        assertEquals(w.activity.getFragmentManager(), BaseConstants.fragmentManager);
        assertEquals(UZApplication.instance().getPackageName(), ConstantConfig.packageName);
        assertEquals(UZApplication.instance().getPackageName(), VideoConfig.packageName);
        assertNotNull("download service bound", MCDownloadHelper.getInstance());
    }

    @Test
    public void initializeConfigurationSavesConfigAndInsertsCover() throws Exception {
        configure();
        // CONFIG holds the raw configuration, which is checked by finding a tab URL inside it.
        assertTrue(SharedPreferencesUtil.getStringData(w.activity, "CONFIG", "").contains("home.html"));
        assertEquals("#2196F3", SharedPreferencesUtil.getStringData(w.activity, "THEMECOLOR", ""));
        assertEquals("sid=abc", SharedPreferencesUtil.getStringData(w.activity, "cookie", ""));
        // After configure, the container that the kit's fragments are pushed into is present in
        // the activity.
        assertNotNull(w.activity.findViewById(com.jalnorio.webkit.baselib.R.id.viewContainer));
        // The host of learnspaceAddress is added to the domain list that the pages are checked
        // against.
        assertTrue(java.util.Arrays.asList(DomainUtil.domainString).contains("127.0.0.2"));
    }

    @Test
    public void openMainFrameKitShowsOnePagePerTabSwitchesAndAsksBeforeExit() throws Exception {
        configure();
        w.call("openMainFrameKit", "{}");
        TabMain tabMain = (TabMain) screen(TabMain.class);
        // The row holds one child view per tab from TABS, so it holds two.
        LinearLayout row = tabMain.getView().findViewById(R.id.ll_rbtn_contain);
        assertEquals(2, row.getChildCount());
        // The second tab is clicked, and idling lets the posted fragment transaction run before
        // the child fragments are inspected.
        row.getChildAt(1).performClick();
        Window.idle(100);
        // Switching tabs keeps both pages in the child manager: the first is hidden, not removed.
        List<Fragment> pages = tabMain.getChildFragmentManager().getFragments();
        assertEquals(2, pages.size());
        assertTrue(pages.get(0) instanceof BrowserFragment && pages.get(0).isHidden());
        WebView mine = pages.get(1).getView().findViewById(R.id.webView);
        // The page of the second tab loaded that tab's tabURL from TABS.
        assertEquals("http://127.0.0.1:9/mine.html", shadowOf(mine).getLastLoadedUrl());
        // the page fails to load: the error panel goes above it
        shadowOf(mine).getWebViewClient().onReceivedError(mine, new WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse("http://127.0.0.1:9/mine.html"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        }, new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        });
        // The error_restart view exists inside the failed page's own view.
        assertNotNull(pages.get(1).getView().findViewById(R.id.error_restart));
        // The first back press on the main frame does not leave; it shows the exit prompt toast
        // checked below.
        BaseTools.getInstance().keyBackEventHandler.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }

    /** A tab page of the configured site gets the camera it asks for; a page of another site is refused. */
    @Test
    public void cameraGoesOnlyToAPageOfAListedSite() throws Exception {
        configure();
        w.call("openMainFrameKit", "{}");
        TabMain tabMain = (TabMain) screen(TabMain.class);
        // The home page is the first child fragment, created when the main frame opens.
        WebView home = tabMain.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.webView);
        final List<String> answers = new ArrayList<>();
        // One request comes from the configured tab host and one from an unlisted origin, and the
        // answers are recorded in that order.
        for (final String origin : new String[]{"http://127.0.0.1:9/", "http://other.example/"}) {
            shadowOf(home).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
                public android.net.Uri getOrigin() { return android.net.Uri.parse(origin); }
                public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
                public void grant(String[] resources) { answers.add("grant"); }
                public void deny() { answers.add("deny"); }
            });
        }
        assertEquals("[grant, deny]", answers.toString());
    }

    @Test
    public void tabBarReportsSelectionHidesAndReopensWithItsOwnTabs() throws Exception {
        // The tab bar takes its own JSON, with data as a real array rather than a string, and
        // defaultSelect 0.
        String tabs = "{\"defaultSelect\":\"0\",\"data\":[{\"tabName\":\"课程\",\"tabIcon\":\"home\",\"tabSelectIcon\":\"home\"},"
                + "{\"tabName\":\"我的\",\"tabIcon\":\"mine\",\"tabSelectIcon\":\"mine\"}]}";
        w.call("openTabbar", tabs);
        w.call("selectTabbarMenu", "{\"index\":\"1\"}");
        // Opening the bar reports its default selection. The name group1 is not in the parameters,
        // so the module supplies it.
        assertEquals("ret WTYMainFrameKit.openTabbar {\"index\":0,\"name\":\"group1\"}", w.page("ret").get(0));
        assertEquals("ret WTYMainFrameKit.selectTabbarMenu {\"index\":1,\"name\":\"group1\"}", w.page("ret").get(1));
        w.call("hideTabbar", "{}");
        // Hiding keeps the fragment and sets its view to GONE. Closing removes it, and reopening
        // rebuilds the row from the parameters.
        assertEquals(View.GONE, screen(TabBar.class).getView().getVisibility());
        w.call("closeTabbar", "{}");
        assertNull(screen(TabBar.class));
        w.call("openTabbar", tabs);
        LinearLayout row = screen(TabBar.class).getView().findViewById(R.id.ll_rbtn_contain);
        assertEquals(2, row.getChildCount());
    }

    @Test
    public void nativeWebPageIsPushedInLandscapeAndClosed() throws Exception {
        configure();
        // The flags are passed as strings, and isHorizontalScreen "1" is what requests landscape
        // orientation.
        w.call("openNativeWebPageKit", "{\"webURL\":\"http://127.0.0.1:9/detail.html\",\"isSystemNavBar\":\"true\","
                + "\"isRightSlideBack\":\"true\",\"isSystemRefresh\":\"true\",\"isHorizontalScreen\":\"1\"}");
        assertNotNull(screen(SecondBrowserFragment.class));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, w.activity.getRequestedOrientation());
        // Pushing the native page sends one module_method_broadcast.
        assertEquals(1, broadcasts("module_method_broadcast").size());
        w.call("closeCurrentPage", "{}");
        assertNull(screen(SecondBrowserFragment.class));
    }

    @Test
    public void closeWinSendsItsResultAndHidesTheWindow() throws Exception {
        // rect is itself a JSON string nested inside the parameters.
        w.call("openWin", "{\"rect\":\"{\\\"x\\\":0,\\\"y\\\":100,\\\"w\\\":300,\\\"h\\\":200}\",\"webURL\":\"http://127.0.0.1:9/win.html\"}");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The result data is held until closeWin, which sends it in the addEventCloseWin event
        // along with status true.
        w.call("setWinResultData", "{\"info\":\"chosen\"}");
        w.call("closeWin", "{}");
        assertEquals("event addEventCloseWin {\"status\":true,\"info\":\"chosen\"}", w.page("event").get(0));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void formIsShownHiddenAndKeyboardIsReported() throws Exception {
        w.call("openForm", "{\"webURL\":\"\",\"data\":\"<input>\",\"rect\":\"{\\\"w\\\":0,\\\"h\\\":120}\",\"hide\":true}");
        ViewGroup window = (ViewGroup) w.page.getWindowLayout();
        // openForm appends the form as the last child of the page's window layout.
        View form = window.getChildAt(window.getChildCount() - 1);
        assertTrue(form instanceof JalnorioFormView);
        // hideForm only sets the form to GONE; the form stays in the window.
        w.call("hideForm", "{}");
        assertEquals(View.GONE, form.getVisibility());
        Bundle h = new Bundle();
        h.putDouble("h", 300);
        // The call with h 300 in its bundle must raise addEventKeyboardshow carrying that h. The
        // call with an empty bundle must raise addEventKeyboardhide with h 0.
        Tools.getInstance().listener.onController(10103, h);
        Tools.getInstance().listener.onController(10104, new Bundle());
        assertEquals("event addEventKeyboardshow {\"h\":300}", w.page("event").get(0));
        assertEquals("event addEventKeyboardhide {\"h\":0}", w.page("event").get(1));
    }

    /** Closing the form takes it out of the window. */
    @Test
    public void closeFormRemovesTheFormFromTheWindow() throws Exception {
        w.call("openForm", "{\"webURL\":\"\",\"data\":\"<input>\",\"rect\":\"{\\\"w\\\":0,\\\"h\\\":120}\",\"hide\":true}");
        ViewGroup window = (ViewGroup) w.page.getWindowLayout();
        View form = window.getChildAt(window.getChildCount() - 1);
        assertTrue(form instanceof JalnorioFormView);
        w.call("closeForm", "{}");
        // A null parent shows that closeForm detached the form from the window, which is more than
        // hiding it.
        assertNull(form.getParent());
    }

    @Test
    public void wifiStatusSendsBothSettingsAndTimerAnswersItsStamps() throws Exception {
        // One call sends two broadcasts on MY_BROADCAST, WIFISWITCH first and then
        // CONTINUE_SWITCH. It also stores 2 under CONTINUE_SWITCH when status is true.
        w.call("changeWifiStatus", "{\"status\":true}");
        List<Intent> sent = broadcasts(ConstantConfig.MY_BROADCAST);
        assertEquals(2, sent.size());
        assertEquals(ConstantConfig.WIFISWITCH, sent.get(0).getStringExtra("ACTION_STATUS"));
        assertEquals(ConstantConfig.CONTINUE_SWITCH, sent.get(1).getStringExtra("ACTION_STATUS"));
        assertEquals(2, SharedPreferencesUtil.getIntData(w.activity, ConstantConfig.CONTINUE_SWITCH, 0));
        w.call("startTimer", "{\"id\":\"t1\"}");
        w.call("endTimer", "{\"id\":\"t1\"}");
        // Both stamps are written as bare numbers, and the id is echoed back.
        assertTrue(w.page("ret").get(0).matches("ret WTYMainFrameKit.endTimer \\{\"id\":\"t1\",\"startTimerStamp\":\\d+,\"endTimerStamp\":\\d+}"));
    }

    @Test
    public void loginAndRefreshReachThePagesByBroadcast() throws Exception {
        w.call("loginSuccessfulKit", "{\"loginID\":\"u1\"}");
        // The login broadcast is sent later: there is none right after the call, and one after
        // idling 1000 ms.
        assertEquals(0, broadcasts("login_broadcast").size());
        Window.idle(1000);
        assertEquals(1, broadcasts("login_broadcast").size());
        // The refresh key is passed on unchanged as the web_url extra.
        w.call("refreshWebKit", "{\"key\":\"home.html\"}");
        Window.idle(1000);
        assertEquals("home.html", broadcasts("refresh_web_broadcast").get(0).getStringExtra("web_url"));
        configure();
        w.call("openMainFrameKit", "{}");
        w.call("openNativeWebPageKit", "{\"webURL\":\"http://127.0.0.1:9/detail.html\"}");
        // Logout with type 1 empties the back stack, including the native page pushed above. It
        // also sets the cookie to an empty string; the default "x" tells a cleared value apart
        // from a missing one.
        w.call("logoutSuccessfulKit", "{\"type\":\"1\"}");
        assertEquals(0, w.activity.getFragmentManager().getBackStackEntryCount());
        assertEquals("", SharedPreferencesUtil.getStringData(w.activity, "cookie", "x"));
    }

    @Test
    public void pageBridgeReachesThePageThroughTheModule() throws Exception {
        configure();
        // The bridge is built directly on the activity, as the page's script would reach it. Each
        // call becomes a page event that carries its argument under param.
        AndroidInterface local = new AndroidInterface(w.activity);
        local.getOrderInfo("{\"order\":\"o1\"}");
        local.playInformation("v1");
        // The argument string arrives unchanged inside param, and it is JSON-escaped there.
        assertEquals("event getOrderInfo {\"param\":\"{\\\"order\\\":\\\"o1\\\"}\"}", w.page("event").get(0));
        assertEquals("event openVideoPlayerKit {\"param\":\"v1\"}", w.page("event").get(1));
    }

    @Test
    public void downloadedVideoOpensInThePlayerKitWithQuotedValues() throws Exception {
        configure();
        // A download row is written straight into the provider so that downloadResourcesKit finds
        // it by sectionId s1.
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("sectionId", "s1");
        row.put("courseId", "c1");
        row.put("courseName", "It's \"new\"");
        row.put("TASK_ID", "t1");
        row.put("type", "1");
        row.put("download_status", 4);
        row.put("downloadUrl", "http://127.0.0.1:9/v.json");
        w.activity.getContentResolver().insert(
                com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, row);
        w.call("downloadResourcesKit", "{\"sectionId_info\":\"s1\",\"title\":\"v\",\"type\":\"video\",\"resourceURL\":\"http://127.0.0.1:9/v.json\"}");
        String script = w.page("script").get(0);
        // The columns are renamed in the script's argument (TASK_ID to task_info, courseId to
        // courseId_info, courseName to title_info). The quotes in the course name must come out
        // JSON-escaped.
        assertTrue(script, script.endsWith(".call(this, {\"task_info\":\"t1\",\"courseId_info\":\"c1\",\"sectionId_info\":\"s1\","
                + "\"title_info\":\"It's \\\"new\\\"\"});"));
    }
}

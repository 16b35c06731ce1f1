/*
 * Opens OpenOtherUrlActivity on a page from a local LearnSpaceServer and checks several things in
 * one pass: the WebView settings, and how progress and title callbacks reach the screen. It also
 * covers the more menu's copy and open-in-browser actions and how JSOpenWebViewInterface routes
 * links. Finally, it checks that back closes the screen.
 */
package com.zaldevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.zaldevo.mooc.AppTestRunner;
import cn.com.zaldevo.mooc.R;

import com.zaldevo.imooc.logic.utils.OpenOtherUrlActivity;
import com.zaldevo.imooc.ui.openotherurl.JSOpenWebViewInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 3: another site's page in the app's web screen, its menu, and links from page content (JS object). */
@RunWith(AppTestRunner.class)
public class OpenOtherUrlActivityTest {
    private final Platform platform = new Platform("page.html", "<html><title>课程介绍</title></html>");
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Declares the checked exception the Platform field initializer can throw.
     */
    public OpenOtherUrlActivityTest() throws Exception {
    }

    @After
    public void stop() {
        platform.server.stop();
    }

    @Test
    public void pageMenuAndLinks() {
        String url = platform.server.baseUrl() + "/page.html";
        OpenOtherUrlActivity activity = Robolectric.buildActivity(OpenOtherUrlActivity.class,
                new Intent(app, OpenOtherUrlActivity.class).putExtra("url", url)).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.wb_pictxt);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertFalse(web.getSettings().getAllowFileAccess());

        // Robolectric's WebView loads nothing, so the chrome client's callbacks are called by
        // hand.
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        chrome.onProgressChanged(web, 40);
        SeekBar bar = (SeekBar) activity.findViewById(R.id.upgrade_progress);
        assertEquals(40, bar.getProgress());
        // At 100 the bar is reset to 0 rather than left full.
        chrome.onProgressChanged(web, 100);
        assertEquals(0, bar.getProgress());
        chrome.onReceivedTitle(web, "课程介绍");
        assertEquals("课程介绍", ((TextView) activity.findViewById(R.id.webview_title)).getText().toString());

        Platform.dump(activity);
        // more menu: copy the address, then open it in the system browser
        activity.findViewById(R.id.more_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is a dialog fragment tagged showMore; the idle before lets its transaction
        // commit.
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("showMore");
        menu.getView().findViewById(R.id.other_url_copy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clip.getText().toString());
        assertEquals("已复制到粘贴板", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.more_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up again after reopening the menu instead of reusing the first reference.
        menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("showMore");
        menu.getView().findViewById(R.id.other_url_webview).performClick();
        // The browser intent is read from the application's shadow, the in-app page further down
        // from the activity's.
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());

        // links in page content: files go to the system browser, pages open in the app
        JSOpenWebViewInterface links = new JSOpenWebViewInterface(activity);
        // An upper-case .PDF with a query string still counts as a file and goes to the system
        // browser.
        links.openUrl(platform.server.baseUrl() + "/doc/讲义.PDF?v=2");
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        links.openUrl(platform.server.baseUrl() + "/next.html");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenOtherUrlActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(platform.server.baseUrl() + "/next.html", next.getStringExtra("url"));
        // An empty URL starts nothing.
        links.openUrl("");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // back with no history left closes the screen
        activity.findViewById(R.id.go_back).performClick();
        assertTrue(activity.isFinishing());
    }
}

/*
 * Builds the engine window a module call runs in and gives tests three tools: call() to invoke a
 * WTYMainFrameKit method on the page, idle() to advance the main looper's clock, and page() to
 * read back what the page received. The constructor registers the download service's binder before
 * the activity is set up, so a bind made during startup connects at once.
 */
package com.jalnorio.webkit.wtymainframekit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.NFDownloadService;
import com.uzmap.pkg.uzapp.UZApplication;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.UZWindowActivity;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The engine's window with the page, as the start opens it; the download service binds as the system would. */
class Window {
    final ActivityController<UZWindowActivity> controller;
    final UZWindowActivity activity;
    final UZWebView page;

    Window() {
        UZApplication app = UZApplication.instance();
        // Created by hand so its binder can be registered; the shadow answers any bind for that
        // component with it.
        Service service = Robolectric.buildService(NFDownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NFDownloadService.class),
                service.onBind(new Intent(app, NFDownloadService.class)));
        controller = Robolectric.buildActivity(UZWindowActivity.class).setup();
        activity = controller.get();
        page = activity.getWebView();
        // Lets work posted during setup run before the first call.
        idle(100);
    }

    UZModuleContext call(String method, String json) throws Exception {
        // The idle after the call runs work the method posted before the caller checks the log or
        // started activities.
        UZModuleContext c = page.call("WTYMainFrameKit", method, new JSONObject(json));
        idle(100);
        return c;
    }

    static void idle(long ms) {
        // Advances the looper's virtual clock, running every task due within ms; no real time
        // passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lines the page received that start with prefix (e.g. "event addEventCloseWin"). */
    List<String> page(String prefix) {
        List<String> lines = new ArrayList<>();
        // Log order is kept, so index 0 is the earliest matching line.
        for (String line : page.getPageLog()) {
            if (line.startsWith(prefix)) {
                lines.add(line);
            }
        }
        return lines;
    }
}

// Stand-in for the hybrid-app engine's (APICloud) UZModule: base class of a native module the page calls from JS.
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONObject;

/**
 * One instance per page (UZWebView) and module name, created by the engine on the page's first call; the engine
 * calls its {@code public void jsmethod_<name>(UZModuleContext)} methods on the main thread. The module works in the
 * engine's window activity ({@link #mContext}) and talks back to the page through the engine.
 */
public class UZModule {
    /** The engine's window activity the page lives in. */
    protected Activity mContext;
    /** The page that created this module. */
    protected UZWebView mWebView;

    public UZModule(UZWebView webView) {
        mWebView = webView;
        mContext = webView != null ? webView.getContext() : null;
    }

    public Activity context() {
        return mContext;
    }

    public Activity getContext() {
        return mContext;
    }

    public void startActivity(Intent intent) {
        mContext.startActivity(intent);
    }

    /** Starts an activity from the window; its result comes back to this module's {@link #onActivityResult}. */
    public void startActivityForResult(Intent intent, int requestCode) {
        mWebView.startActivityForResult(this, intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Called by the engine when the page (window) is closed: release views, receivers, players. */
    protected void onClean() {
    }

    /** Detaches this instance from its page; the page's next call to the module creates a new one. */
    public void destroy() {
        mWebView.removeModule(this);
    }

    /** Closes the app: the engine finishes its window activity. */
    public void finishApplication() {
        System.out.println("[engine] finishApplication");
        mContext.finish();
    }

    /** Runs a script in the page (window and frame names null: the current page). */
    public void execScript(String winName, String frameName, String script) {
        mWebView.execScript(winName, frameName, script);
    }

    /** Sends an event to the page ({@code api.addEventListener({name: eventName}, ...)} receives it). */
    public void sendEventToHtml5(String eventName, JSONObject extra) {
        mWebView.sendEvent(eventName, extra);
    }

    /** Adds a native view over the page, in the engine's window (a RelativeLayout). */
    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params) {
        mWebView.getWindowLayout().addView(view, params);
    }

    public void removeViewFromCurWindow(View view) {
        mWebView.getWindowLayout().removeView(view);
    }

    /** Maps the engine's path schemes (widget://, fs://, cache://) to real paths; other paths come back as given. */
    public String makeRealPath(String path) {
        return mWebView.makeRealPath(path);
    }
}

// Stand-in for the hybrid-app engine's (APICloud) window activity: the launcher that shows the app's page and
// hosts the views the modules insert.
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzapp.UZApplication;

/**
 * Its content is the window layout (id {@code uz_window}, a RelativeLayout) with the page ({@link #getWebView()}).
 * It calls the modules' delegates on resume, pause and finish, passes activity results to the module that asked,
 * and cleans the page's modules when it is destroyed.
 */
public class UZWindowActivity extends Activity {
    /** The page the window shows. */
    public static final String START_URL = "file:///android_asset/widget/index.html";

    private UZWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout window = new RelativeLayout(this);
        window.setId(getResources().getIdentifier("uz_window", "id", getPackageName()));
        setContentView(window);
        // Unlike the engine's window, no web view is created or added here, and START_URL is never
        // loaded; UZWebView is not a view but only records what the page would receive.
        webView = new UZWebView(this, window, START_URL);
    }

    public UZWebView getWebView() {
        return webView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        UZApplication.instance().onWindowResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UZApplication.instance().onWindowPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        webView.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        webView.clean();
        if (isFinishing()) {
            UZApplication.instance().onWindowFinish(this);
        }
        super.onDestroy();
    }
}

/*
 * Base for the view side of a session. bindSession is called only by SonicSession.bindClient, and
 * clientReady does nothing until that has happened. Subclasses supply loadUrl.
 */
package com.jalnorio.webkit.wtymainframekit.sdk.sonic;

import android.os.Bundle;

/**
 * The WebView side of a session.
 */
public abstract class SonicSessionClient {
    private SonicSession session;

    void bindSession(SonicSession session) {
        this.session = session;
    }

    public SonicSession getSession() {
        return session;
    }

    /**
     * Called when the WebView is set up: the session loads its URL.
     */
    public void clientReady() {
        if (session != null) {
            session.onClientReady();
        }
    }

    public void pageFinish(String url) {
    }

    /**
     * Nothing is cached: the WebView fetches every resource itself.
     */
    public Object requestResource(String url) {
        return null;
    }

    /**
     * The session calls this with a null extraData.
     */
    public abstract void loadUrl(String url, Bundle extraData);
}

/*
 * Ties a URL to at most one SonicSessionClient. The client's clientReady() calls back here, and
 * the session then asks the client to load the URL. Destroying the session stops both binding and
 * loading.
 */
package com.jalnorio.webkit.wtymainframekit.sdk.sonic;

/**
 * One page load: when its client is ready it loads the session's URL.
 */
public class SonicSession {
    private final String url;
    private final SonicSessionConfig config;
    private SonicSessionClient sessionClient;
    private boolean destroyed;

    SonicSession(String url, SonicSessionConfig config) {
        this.url = url;
        this.config = config;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Binds the client once; false when a client is already bound or the session is destroyed.
     */
    public boolean bindClient(SonicSessionClient client) {
        // A second bind, a null client or a destroyed session all return false without changing
        // the current binding.
        if (sessionClient != null || destroyed || client == null) {
            return false;
        }
        sessionClient = client;
        // The back-link lets the client's clientReady() reach this session.
        client.bindSession(this);
        return true;
    }

    public SonicSessionClient getSessionClient() {
        return sessionClient;
    }

    void onClientReady() {
        if (!destroyed && sessionClient != null) {
            sessionClient.loadUrl(url, null);
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
        // Dropping the client also makes a later onClientReady do nothing.
        sessionClient = null;
    }
}

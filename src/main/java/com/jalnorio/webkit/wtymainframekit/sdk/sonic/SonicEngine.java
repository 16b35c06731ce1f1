/*
 * Keeps one process-wide engine and a URL-keyed pool of sessions created ahead of use.
 * preCreateSession fills the pool, and createSession hands a pooled session out once by removing
 * it. cleanCache destroys whatever is still pooled. Pool access is synchronized on the engine, and
 * the static methods are synchronized on the class.
 */
package com.jalnorio.webkit.wtymainframekit.sdk.sonic;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Pass-through Sonic engine: a session only loads its URL into the bound WebView; nothing is
 * cached. Pre-created sessions are kept by URL until a page takes them or cleanCache drops them.
 */
public class SonicEngine {
    /**
     * Only the first createInstance or getInstance call builds the engine; later calls get the
     * same engine, so any runtime passed afterwards is ignored.
     */
    private static SonicEngine sInstance;

    private final SonicRuntime runtime;
    private final SonicConfig config;
    private final Map<String, SonicSession> preloadSessions = new HashMap<>();

    private SonicEngine(SonicRuntime runtime, SonicConfig config) {
        this.runtime = runtime;
        this.config = config;
    }

    public static synchronized boolean isGetInstanceAllowed() {
        return sInstance != null;
    }

    /**
     * If getInstance ran first, the engine already exists with a null runtime, and this returns it
     * unchanged.
     */
    public static synchronized SonicEngine createInstance(SonicRuntime runtime, SonicConfig config) {
        if (sInstance == null) {
            sInstance = new SonicEngine(runtime, config);
        }
        return sInstance;
    }

    /**
     * The engine, made with no runtime when no page has created it yet (logout clears its cache
     * before any page may have run).
     */
    public static synchronized SonicEngine getInstance() {
        if (sInstance == null) {
            sInstance = new SonicEngine(null, new SonicConfig.Builder().build());
        }
        return sInstance;
    }

    public SonicRuntime getRuntime() {
        return runtime;
    }

    /**
     * A session for url: the one pre-created for it, else a new one; null for an empty url.
     */
    public synchronized SonicSession createSession(String url, SonicSessionConfig sessionConfig) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Using remove() rather than get() means a pre-created session is handed out at most once;
        // such a session keeps the config it was pre-created with, and sessionConfig is ignored.
        SonicSession session = preloadSessions.remove(url);
        if (session == null) {
            session = new SonicSession(url, sessionConfig);
        }
        return session;
    }

    /**
     * Keeps a session for url; false when one is already kept or the url is empty.
     */
    public synchronized boolean preCreateSession(String url, SonicSessionConfig sessionConfig) {
        if (TextUtils.isEmpty(url) || preloadSessions.containsKey(url)) {
            return false;
        }
        preloadSessions.put(url, new SonicSession(url, sessionConfig));
        return true;
    }

    public synchronized int getPreloadSessionCount() {
        return preloadSessions.size();
    }

    /**
     * Drops the kept sessions.
     */
    public synchronized boolean cleanCache() {
        // Only sessions still in the pool are destroyed; sessions already handed out by
        // createSession are no longer in the map and keep working.
        for (SonicSession session : preloadSessions.values()) {
            session.destroy();
        }
        preloadSessions.clear();
        return true;
    }
}

/*
 * Lazily creates one holder per application context, holding that context's preferences file and a
 * ServerBlacklist built from it. getInstance is synchronized, so concurrent first calls build a
 * single holder. The getters return either that same blacklist or a fresh ServerSelector.
 */
package com.jalnorio.mediaplayer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide parts shared by the players and segment downloads: the player preferences, the
 * server blacklist and the server-list query servers. The query servers are a setting: the
 * preference "search_servers" (base URLs separated by commas); the code names none.
 */
class AppComponents {
    static final String PREFS_NAME = "jalnorio_mediaplayer";
    static final String KEY_SEARCH_SERVERS = "search_servers";

    private static AppComponents instance;

    final Context appContext;
    final SharedPreferences preferences;
    final ServerBlacklist blacklist;

    private AppComponents(Context context) {
        appContext = context.getApplicationContext();
        preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        blacklist = new ServerBlacklist(preferences);
    }

    static synchronized AppComponents getInstance(Context context) {
        // A call with another application context replaces the holder and its blacklist; callers
        // still holding the old one keep using it.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new AppComponents(context);
        }
        return instance;
    }

    static AppComponents get(Context context) {
        return getInstance(context);
    }

    SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * A new selector from the current setting, so a changed setting is seen by the next player.
     */
    ServerSelector getDefaultSearchServers() {
        String value = preferences.getString(KEY_SEARCH_SERVERS, "");
        // An empty setting gives no servers rather than one empty entry, since "".split(",")
        // yields [""]. Parts are not trimmed: "a, b" gives "a" and " b".
        return new ServerSelector(preferences, value.isEmpty() ? new String[0] : value.split(","));
    }

    ServerSelector getServerSelector() {
        return getDefaultSearchServers();
    }

    ServerBlacklist getServerBlacklist() {
        return blacklist;
    }

    /**
     * getCache and getLoaderConfig return the same blacklist object as getServerBlacklist.
     */
    ServerBlacklist getCache() {
        return blacklist;
    }

    ServerBlacklist getLoaderConfig() {
        return blacklist;
    }
}

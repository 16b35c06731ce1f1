/*
 * Records hosts with the time they were added, persisted as a JSON object in SharedPreferences.
 * The list is capped at 100 entries, and an entry older than two hours is expired lazily, at most
 * once every ten minutes, when isBlacklisted runs. Loading clamps stored times to the current
 * time.
 */
package com.jalnorio.mediaplayer;

import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

class ServerBlacklist {
    SharedPreferences prefs;
    Map<String, Long> servers = new TreeMap<String, Long>();
    long lastCleanup = 0;

    ServerBlacklist(SharedPreferences prefs) {
        this.prefs = prefs;
        try {
            JSONObject obj = new JSONObject(prefs.getString("black_server_list", "{}"));
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Long value = obj.getLong(key);
                // A stored time in the future is clamped to now, so it cannot outlive the two-hour
                // expiry.
                servers.put(key, Math.min(System.currentTimeMillis(), value));
            }
            // Trim the loaded list and persist it again
            save();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    synchronized void addServer(String host) {
        servers.put(host, System.currentTimeMillis());
        save();
    }


    synchronized void removeServer(String host) {
        // isBlacklisted may itself expire entries before the host is checked.
        if(isBlacklisted(host)) {
            servers.remove(host);
            save();
        }
    }

    synchronized void evictOldest() {
        Map.Entry<String, Long> oldest = null;
        for (Map.Entry<String, Long> entry : servers.entrySet()) {
            // Because of >=, among equal times the entry last in key order is chosen.
            if (oldest == null || oldest.getValue() >= entry.getValue()) {
                oldest = entry;
            }
        }
        if (oldest != null) {
            servers.remove(oldest.getKey());
        }
    }

    synchronized void expireEntries() {
        // Only clean out old servers every 10 minutes
        if ((lastCleanup + 10 * 60 * 1000) < System.currentTimeMillis()) {
            lastCleanup = System.currentTimeMillis();
            for (Iterator<Map.Entry<String, Long>> it = servers.entrySet().iterator(); it.hasNext(); ) {
                // Finding any expired entry removes just the single oldest entry and stops; other
                // expired entries wait for the next ten-minute pass.
                if (it.next().getValue() + 2 * 60 * 60 * 1000 < System.currentTimeMillis()) {
                    evictOldest();
                    save();
                    break;
                }
            }
        }
    }

    synchronized boolean isBlacklisted(String host) {
        expireEntries();
        return servers.containsKey(host);
    }

    synchronized void save() {
        // Trims to 100 entries, oldest first, before every write.
        while (servers.size() > 100) {
            evictOldest();
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("black_server_list", (new JSONObject(servers)).toString());
        editor.apply();
    }
}

package com.jalnorio.mediaplayer;

import android.content.SharedPreferences;

import com.jalnorio.UrlUtil;

/**
 * Holds the server list and the current index. The index is restored from and saved to
 * preferences, so a restart resumes on the last server used.
 */
class ServerSelector {
	SharedPreferences preferences;
	
    int serverIndex;
    String servers[];

    ServerSelector(SharedPreferences preferences, String[] servers) {
        this.serverIndex = 0;
        this.servers = servers;
        this.preferences = preferences;
        
        // 上次读取视频使用的服务器
        String lastSearchServer = preferences.getString("last_search_server", "");
        // An empty saved value, or one not in the list, leaves the index at 0. If a server appears
        // twice, the last match wins.
        if(!lastSearchServer.isEmpty()) {
        	for(int i = 0; i<this.servers.length;i++) {
        		if(this.servers[i].equals(lastSearchServer)) {
        			this.serverIndex = i;
        		}
        	}
        }
    }

    /*
     * 根据当前服务器、path生成url串
     */
    synchronized String buildPlayUrl(String path) {
        // The path is URL-encoded because it goes into a query parameter. With no server there is
        // no URL, and the load fails like an unreachable server.
        if (servers.length == 0) {
            return null;
        }
        return servers[serverIndex] + "?path=" + UrlUtil.encode(path) + "&PlayerVersion=HTML5_1.0.16-1-gc7605dd";
    }

    /*
     * 去下一个服务器
     */
    synchronized void switchToNextServer() {
        // Wraps back to the first server after the last one; an empty list has nothing to switch to.
        if (servers.length == 0) {
            return;
        }
        serverIndex = (serverIndex + 1) % servers.length;
        
        // 记录当前使用的服务器
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("last_search_server", servers[serverIndex]);
        editor.apply();
    }
}

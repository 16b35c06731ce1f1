/*
 * Tests how the player chooses servers and how it records results in the "jalnorio_mediaplayer"
 * shared preferences. setUp starts one live LearnSpaceServer and takes the address of a second one
 * that it stops at once, so nothing listens there. It then gives the player the manifest path;
 * each test supplies server lists before calling prepareAsync. The tests cover skipping a dead
 * search server and remembering the live one, blacklisting a dead content server and ordering it
 * last, expiry of blacklist entries, and a loader that keeps running when its lists are empty.
 */
package com.jalnorio.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.zaldevo.mooc.AppTestRunner;

import com.jalnorio.download.Waits;
import com.jalnorio.mediaplayer.JalnorioMediaPlayer.PlayerState;

import learnspace.LearnSpaceServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ServerChoiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Context context;
    SharedPreferences prefs;
    LearnSpaceServer server;
    String dead;
    JalnorioMediaPlayer player;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("jalnorio_mediaplayer", Context.MODE_PRIVATE);
        SegmentSite site = new SegmentSite(tmp.newFolder("www"));
        server = new LearnSpaceServer(site.root, 0);
        // Port 0 lets the server take any free port; stopping it right away leaves an address that
        // refuses connections.
        LearnSpaceServer gone = new LearnSpaceServer(site.root, 0);
        dead = gone.baseUrl();
        gone.stop();
        player = JalnorioMediaPlayer.Factory.newInstance(context);
        player.setDataSource(SegmentSite.MANIFEST);
    }

    @After
    public void tearDown() {
        player.release();
        server.stop();
    }

    @Test
    public void queriesTheNextSearchServerAndRemembersIt() throws Exception {
        String live = server.baseUrl() + "/media/servers";
        player.setSearchServers(new String[]{dead + "/media/servers", live});
        player.prepareAsync();
        Waits.until(() -> player.getPlaybackState() == PlayerState.Prepared);
        // The search server that answered is stored under last_search_server.
        assertEquals(live, prefs.getString("last_search_server", null));
        // the next selector starts at the remembered server
        assertEquals(1, new ServerSelector(prefs, new String[]{dead + "/media/servers", live}).serverIndex);
    }

    @Test
    public void failingServerIsBlacklistedAndTriedLast() throws Exception {
        player.setServers(new String[]{dead + "/", server.baseUrl() + "/"});
        player.prepareAsync();
        Waits.until(() -> player.getPlaybackState() == PlayerState.Prepared);
        // The blacklist is stored as a JSON object keyed by server URL, and a pool built
        // afterwards from the same preferences puts the live server first.
        assertTrue(new JSONObject(prefs.getString("black_server_list", "{}")).has(dead + "/"));
        ServerPool pool = new ServerPool(new ServerBlacklist(prefs), new String[]{dead + "/", server.baseUrl() + "/"});
        assertEquals(server.baseUrl() + "/", pool.servers[0]);
    }

    @Test
    public void blacklistEntriesExpireAfterTwoHours() throws Exception {
        long now = System.currentTimeMillis();
        // Each entry maps a URL to a failure time in milliseconds. Three hours back is 10,800,000
        // ms, beyond the two-hour limit, so it has expired; one hour back still counts.
        prefs.edit().putString("black_server_list", new JSONObject().put("http://old/", now - 3 * 3600 * 1000L)
                .put("http://new/", now - 3600 * 1000L).toString()).commit();
        ServerBlacklist blacklist = new ServerBlacklist(prefs);
        assertFalse(blacklist.isBlacklisted("http://old/"));
        assertTrue(blacklist.isBlacklisted("http://new/"));
    }

    @Test
    public void emptyServerListsDoNotStopTheLoader() throws Exception {
        ServerSelector none = new ServerSelector(prefs, new String[0]);
        // Called on an empty list to show that switching servers returns without throwing.
        none.switchToNextServer();
        player.setSearchServers(new String[0]);
        player.prepareAsync();
        // After 300 ms with no search servers, the player is still Preparing and its loader thread
        // is alive, not ended with an error.
        Thread.sleep(300);
        assertEquals(PlayerState.Preparing, player.getPlaybackState());
        assertTrue(((JalnorioMediaPlayerImpl) player).loaderThread.isAlive());
    }
}

/*
 * Prepares a platform for one test. It writes the given files into a fresh temp folder, starts a
 * LearnSpaceServer over it, points the app's static site and log URLs at that server, and stores
 * u1 as the signed-in user. Tests then drive screens and read results back from the server or the
 * folder. The static helpers print a view tree and wait for background work by pumping the main
 * looper.
 */
package com.zaldevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.base.storage.MCUserDefaults;
import com.zaldevo.imooc.logic.utils.Const;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import learnspace.LearnSpaceServer;

/** The learning-space stand-in with the given files, the platform address pointed at it and a signed-in user. */
class Platform {
    final File dir;
    final LearnSpaceServer server;

    Platform(String... pathsAndContents) throws Exception {
        dir = Files.createTempDirectory("platform").toFile();
        // Arguments alternate path then content; an odd count fails on the missing content.
        for (int i = 0; i < pathsAndContents.length; i += 2) {
            File f = new File(dir, pathsAndContents[i]);
            f.getParentFile().mkdirs();
            // Single quotes become double quotes so JSON fits inside Java strings; content
            // therefore cannot keep a literal apostrophe.
            Files.write(f.toPath(), pathsAndContents[i + 1].replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        }
        server = new LearnSpaceServer(dir, 0);
        // These Const fields are static, so the Platform built last decides the address for every
        // screen.
        Const.SITE_LOCAL_URL = server.baseUrl();
        Const.LOG_URL = server.baseUrl() + "/2.was";
        MCUserDefaults user = MCUserDefaults.getUserDefaults(RuntimeEnvironment.getApplication(), Contants.USERINFO_FILE);
        user.putString(Contants.USERID, "u1");
        user.putString("nickname", "小明");
    }

    String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(dir, path).toPath()), StandardCharsets.UTF_8);
    }

    /** Prints the screen: each view with its id name, class, text and visibility. */
    static void dump(Activity activity) {
        System.out.println("[screen] " + activity.getClass().getName());
        dump(activity.getWindow().getDecorView(), "  ");
    }

    private static void dump(View v, String indent) {
        String id = "";
        try {
            // Views without an id have -1, which the > 0 test skips.
            id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
        } catch (Exception notAResource) {
            // ids made in code (the self-test's pages) have no name
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String vis = v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
        System.out.println("[screen] " + indent + v.getClass().getSimpleName() + id + text + vis);
        // Children of hidden groups are not printed.
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }

    /** Lets the main looper run until the condition holds (requests run on real threads). */
    static void await(Callable<Boolean> condition) throws Exception {
        // Up to 250 rounds with 20 ms sleeps, about 5 s, each first running what background
        // threads posted to the paused main looper.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}

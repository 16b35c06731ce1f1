/*
 * Drives the app through a calls file: run prepares the device side (network, media length,
 * permissions, bindable services), opens the engine window, then sends each call to the page and
 * lets settle run for a number of rounds. settle does the host system's work: it runs due
 * main-thread tasks, prepares videos, applies orientation, then launches recorded activities and
 * services and closes finished ones with their results. The stack, forResult and services
 * collections are the state these steps share. At the end the top activity is dumped and all
 * activities are torn down from the top.
 */
package cn.com.zaldevo.mooc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalnorio.mediaplayer.SurfaceViewShadow;
import com.jalnorio.wtyvideoplayerkit.VideoViewShadow;
import com.uzmap.pkg.uzapp.UZApplication;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.UZWindowActivity;

import learnspace.LearnSpaceServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: runs the app under Robolectric through the engine stand-in and feeds the page's JS calls from a file,
 * one a line, {@code <Module>.<method> <json params>} ({@code #} comments). Each call goes to
 * {@code jsmethod_<method>} on the main thread as the engine does; then the looper and background work get a bounded
 * time to run. Prints each answer, event and script the page receives, and at the end a dump of the screen.
 * <pre>mvn -B -ntp test -Dtest=AppStart -Dcalls=src/test/resources/calls/example.calls -Dsurefire.failIfNoSpecifiedTests=false</pre>
 * Options: {@code -Dsettle=N} rounds of 100 ms after each call (default 10), {@code -Dlog=true} shows android.util.Log,
 * {@code -Dpng=FILE -Drobolectric.graphicsMode=NATIVE} also draws the screen to a PNG, {@code -Dnetwork=wifi|mobile|none} sets the device's network, {@code -Dserve=DIR:PORT} serves
 * a folder on 127.0.0.1:PORT with the learning-space server stand-in while the calls run, {@code -Dmedia=SECONDS} the
 * length of every medium the app plays (default 60; no decoder runs here).
 * Activities and services the app starts are started too (the host system's part); activity results go back. The
 * device's part: MediaPlayer and VideoView sources are ready with that length, a requested orientation is applied.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = {SurfaceViewShadow.class, VideoViewShadow.class})
public class AppStart {
    /** Activities on screen, the engine's window first; the last one is on top. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Started for a result: activity controller, request code. */
    private final Map<ActivityController<? extends Activity>, Integer> forResult = new HashMap<>();
    // One controller per service class, filled by bindableServices and startService, so a later
    // start reaches the instance already bound.
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    // Set by run before anything prints.
    private PrintStream out;
    // Milliseconds: -Dmedia=90 gives 90000.
    private final int media = Integer.getInteger("media", 60) * 1000;

    @Test
    public void start() throws Exception {
        // Without -Dcalls the example file is used.
        run(new File(System.getProperty("calls", "src/test/resources/calls/example.calls")), System.out);
    }

    public void run(File calls, PrintStream out) throws Exception {
        this.out = out;
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = out;
        }
        // Device state is set before the window is built, so the app sees it from its first start
        // on.
        network(System.getProperty("network"));
        // Every media source reports the same length with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(media, 0));
        String serve = System.getProperty("serve");
        LearnSpaceServer server = null;
        if (serve != null) {
            // The last colon splits folder and port, so the folder may contain colons:
            // /srv/site:8080 serves /srv/site on port 8080. The value must contain a colon.
            int colon = serve.lastIndexOf(':');
            server = new LearnSpaceServer(new File(serve.substring(0, colon)), Integer.parseInt(serve.substring(colon + 1)));
            out.println("[start] serving " + serve.substring(0, colon) + " at " + server.baseUrl());
        }
        grantPermissions();
        // Services are made bindable before the window starts, so binds the app makes while
        // starting already find a binder.
        bindableServices();
        ActivityController<UZWindowActivity> window = Robolectric.buildActivity(UZWindowActivity.class).setup();
        stack.add(window);
        UZWebView page = window.get().getWebView();
        page.setPageListener(out::println);
        out.println("[start] window " + page.getUrl());
        // One settle lets the window's start-up work run before the first call.
        settle();
        int rounds = Integer.getInteger("settle", 10);
        for (String raw : Files.readAllLines(calls.toPath(), StandardCharsets.UTF_8)) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            int space = line.indexOf(' ');
            // Everything before the first space is the target and the rest is the JSON parameters;
            // a line with no space gets an empty object.
            String target = space < 0 ? line : line.substring(0, space);
            // The last dot splits module from method, so App.ui.open calls method open on module
            // App.ui.
            int dot = target.lastIndexOf('.');
            JSONObject params;
            try {
                params = new JSONObject(space < 0 ? "{}" : line.substring(space + 1));
            } catch (JSONException e) {
                out.println("[start] skip line, params are no JSON object: " + e.getMessage());
                continue;
            }
            // A target with no dot, or only a leading dot, has no module name.
            if (dot <= 0) {
                out.println("[start] skip line, not <Module>.<method>");
                continue;
            }
            // Settling happens only when the call returned something: with the default 10 rounds
            // that is about 1 s of looper time plus 1 s of real waiting.
            boolean called = page.call(target.substring(0, dot), target.substring(dot + 1), params) != null;
            for (int i = 0; called && i < rounds; i++) {
                settle();
            }
        }
        Activity top = stack.get(stack.size() - 1).get();
        dump(top);
        String png = System.getProperty("png");
        if (png != null) {
            png(top, new File(png));
        }
        // Activities are closed from the top down; only the top one is resumed, so only it needs a
        // pause first.
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).get().finish();
            if (i == stack.size() - 1) {
                stack.get(i).pause();
            }
            stack.get(i).stop().destroy();
        }
        // With the stack empty, the last settle only runs the looper and starts nothing.
        stack.clear();
        settle();
        out.println("[start] window closed");
        if (server != null) {
            server.stop();
        }
    }

    /** Runs what is due on the main looper, gives background threads 100 ms, starts what the app asked to start. */
    private void settle() throws InterruptedException {
        try {
            // Advancing the main clock 100 ms runs delayed tasks, the real sleep gives background
            // threads time, and the second idle runs what they posted back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            for (ActivityController<? extends Activity> c : stack) {
                prepareVideos(c.get().getWindow().getDecorView());
            }
            if (!stack.isEmpty()) {
                // Only the top activity's requested orientation is applied.
                rotate(stack.get(stack.size() - 1));
            }
        } catch (RuntimeException | LinkageError e) {
            // On a device the app would stop here; the start tells and goes on with the next call.
            out.println("[start] the app threw on the main thread:");
            e.printStackTrace(out);
        }
        if (stack.isEmpty()) {
            return;
        }
        // Robolectric only records what is started (for all contexts in one list): the system's part is done here.
        ShadowActivity.IntentForResult started;
        // Entries are drained one at a time and launched in order; starts made by a just-launched
        // activity land in the same list and are picked up by this loop.
        while ((started = shadowOf(stack.get(0).get()).getNextStartedActivityForResult()) != null) {
            launch(started.intent, started.requestCode);
        }
        Intent service;
        while ((service = shadowOf(UZApplication.instance()).getNextStartedService()) != null) {
            startService(service);
        }
        // Closing runs after launching, so an activity that finished during this settle is removed
        // with its result delivered.
        closeFinished();
    }

    /** The device's decoder: a VideoView given a path is ready with the {@code -Dmedia} length. */
    private void prepareVideos(View v) {
        // A view is prepared only while it still reports a negative duration and has a path.
        if (v instanceof VideoView && ((VideoView) v).getDuration() < 0 && ((VideoViewShadow) Shadow.extract(v)).getVideoPath() != null) {
            ((VideoViewShadow) Shadow.extract(v)).prepared(media);
        }
        // The whole view tree is walked, so videos nested in fragments and layouts are found.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            prepareVideos(((ViewGroup) v).getChildAt(i));
        }
    }

    /** The device turns to the orientation the top activity asks for and hands it the configuration change. */
    private void rotate(ActivityController<? extends Activity> top) {
        int asked = top.get().getRequestedOrientation(); // the app asks for these two
        // Only the two fixed orientations map to a configuration; any other request gives 0 and
        // nothing turns.
        int wanted = asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_LANDSCAPE
                : asked == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? Configuration.ORIENTATION_PORTRAIT : 0;
        // Comparing with the current orientation keeps repeated settles from sending the same
        // change again.
        if (wanted != 0 && wanted != top.get().getResources().getConfiguration().orientation) {
            RuntimeEnvironment.setQualifiers(wanted == Configuration.ORIENTATION_LANDSCAPE ? "+land" : "+port");
            // The qualifier changes the device configuration; configurationChange then hands a
            // copy of it to the activity.
            top.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        }
    }

    /** {@code -Dnetwork=wifi|mobile|none}: the device's network for the run (Robolectric's own default otherwise). */
    private void network(String type) {
        if (type == null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) UZApplication.instance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the chosen type is connected: -Dnetwork=none, or any other value, leaves both
        // disconnected and no active network.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance("wifi".equals(type) ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, "wifi".equals(type));
        NetworkInfo mobile = ShadowNetworkInfo.newInstance("mobile".equals(type) ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, "mobile".equals(type));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setActiveNetworkInfo("wifi".equals(type) ? wifi : "mobile".equals(type) ? mobile : null);
        out.println("[start] network " + type);
    }

    /** The user allows every permission the manifest asks for (Robolectric denies them until granted). */
    private void grantPermissions() throws Exception {
        Application app = UZApplication.instance();
        String[] requested = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        // The array is null when the manifest requests no permissions.
        if (requested != null) {
            shadowOf(app).grantPermissions(requested);
        }
    }

    /**
     * Robolectric answers bindService with a null binder: each service of the manifest that gives a binder is created
     * now and bound for real. Robolectric lists a bind among the started services: it reaches onStartCommand too.
     */
    @SuppressWarnings("unchecked")
    private void bindableServices() throws Exception {
        Application app = UZApplication.instance();
        ServiceInfo[] declared = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        // declared is null when the manifest has no services.
        for (int i = 0; declared != null && i < declared.length; i++) {
            Class<?> cls;
            try {
                cls = Class.forName(declared[i].name);
            } catch (ClassNotFoundException e) {
                continue; // told when something starts it
            }
            Intent intent = new Intent(app, cls);
            try {
                ServiceController<Service> c = Robolectric.buildService((Class<Service>) cls, intent).create();
                IBinder binder = c.get().onBind(intent);
                // A service whose onBind gives null is destroyed and left for startService to
                // create when it is started.
                if (binder == null) {
                    c.destroy();
                    continue;
                }
                services.put(cls, c);
                // Registers the binder for this explicit intent so that a matching bindService
                // receives it.
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
                out.println("[start] service " + cls.getName() + " bindable");
            } catch (RuntimeException | LinkageError e) {
                out.println("[start] service " + cls.getName() + " failed:");
                e.printStackTrace(out);
            }
        }
    }

    private Class<?> componentClass(Intent intent, Class<?> kind) {
        // Implicit intents are not resolved; they are reported and skipped.
        if (intent.getComponent() == null) {
            out.println("[start] not started (no component): " + intent);
            return null;
        }
        try {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            // A class of the wrong kind gives null without a message.
            return kind.isAssignableFrom(cls) ? cls : null;
        } catch (ClassNotFoundException e) {
            out.println("[start] not started (not in the build): " + intent.getComponent().getClassName());
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode) {
        Class<?> cls = componentClass(intent, Activity.class);
        if (cls == null) {
            return;
        }
        out.println("[start] activity " + cls.getName() + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
        // The current top is paused before the new activity is built, as when a real activity is
        // covered.
        stack.get(stack.size() - 1).pause();
        try {
            ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) cls, intent).setup();
            stack.add(c);
            // Only a request code of zero or more records a result to deliver when the activity
            // closes.
            if (requestCode >= 0) {
                forResult.put(c, requestCode);
            }
        } catch (RuntimeException | LinkageError e) {
            out.println("[start] activity " + cls.getName() + " failed:");
            e.printStackTrace(out);
            // On failure the new activity never joined the stack, so the paused top is resumed.
            stack.get(stack.size() - 1).resume();
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        Class<?> cls = componentClass(intent, Service.class);
        if (cls == null) {
            return;
        }
        // a bound service that the app also starts gets its start command, on the instance already bound
        out.println("[start] service " + cls.getName() + (intent.getAction() != null ? " " + intent.getAction() : ""));
        try {
            // An instance created here is kept, so later starts of the same class reuse it.
            ServiceController<? extends Service> c = services.get(cls);
            if (c == null) {
                c = Robolectric.buildService((Class<Service>) cls, intent).create();
                services.put(cls, c);
            }
            // Each start uses flags 0 and start id 1.
            c.withIntent(intent).startCommand(0, 1);
        } catch (RuntimeException | LinkageError e) {
            out.println("[start] service " + cls.getName() + " failed:");
            e.printStackTrace(out);
        }
    }

    /** Activities above the window that finished close; a result goes to the activity below, which resumes. */
    private void closeFinished() {
        // Index 0, the window, is never closed here; walking down from the top keeps unvisited
        // indices valid after a removal.
        for (int i = stack.size() - 1; i > 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing()) {
                continue;
            }
            // Measured before removal: with [window, A, B] and B finishing, B was top, so after
            // its result goes to A, A is resumed.
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            c.pause().stop().destroy();
            Activity below = stack.get(i - 1).get();
            Integer requestCode = forResult.remove(c);
            out.println("[start] closed " + c.get().getClass().getName());
            if (requestCode != null) {
                out.println("[start] result " + shadowOf(c.get()).getResultCode() + " to " + below.getClass().getName());
                // The result code and intent are read from the closed activity's shadow after its
                // destroy.
                shadowOf(below).callOnActivityResult(requestCode, shadowOf(c.get()).getResultCode(),
                        shadowOf(c.get()).getResultIntent());
            }
            if (wasTop) {
                stack.get(stack.size() - 1).resume();
            }
        }
    }

    private void dump(Activity activity) {
        out.println("[screen] activity " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        // Framework and support fragments are listed separately, since they live in different
        // managers.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            out.println("[screen] fragment " + f.getClass().getName() + " tag=" + f.getTag() + (f.isHidden() ? " hidden" : ""));
        }
        if (activity instanceof android.support.v4.app.FragmentActivity) {
            for (android.support.v4.app.Fragment f
                    : ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                out.println("[screen] fragment " + f.getClass().getName() + " tag=" + f.getTag() + (f.isHidden() ? " hidden" : ""));
            }
        }
        // Only the content area is dumped, not the window decorations around it.
        dumpView(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
        // Only the most recent dialog is shown, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            out.println("[screen] dialog " + dialog.getClass().getName());
            dumpView(dialog.getWindow().getDecorView(), "");
        }
        // The latest toast ever made is printed, whether or not it would still be on screen.
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.println("[screen] toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
    }

    /** Needs Robolectric's native graphics (-Drobolectric.graphicsMode=NATIVE); in the legacy mode it is blank. */
    private void png(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A zero-sized decor view still gets a 1x1 bitmap, since a bitmap cannot have a zero side.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream os = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        out.println("[screen] png " + file.getAbsolutePath() + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    private void dumpView(View v, String indent) {
        StringBuilder s = new StringBuilder("[screen] ").append(indent).append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            try {
                // An id with a resource name prints as, for example, #swipelist; one without falls
                // back to hex.
                s.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                s.append(" #0x").append(Integer.toHexString(v.getId()));
            }
        }
        // Empty texts are left out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            s.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v.getVisibility() != View.VISIBLE) {
            s.append(v.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        }
        out.println(s);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                // Each level adds two spaces of indent.
                dumpView(g.getChildAt(i), indent + "  ");
            }
        }
    }
}

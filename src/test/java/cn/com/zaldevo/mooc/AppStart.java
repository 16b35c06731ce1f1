package cn.com.zaldevo.mooc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uzmap.pkg.uzapp.UZApplication;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.UZWindowActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the app under Robolectric through the engine stand-in and feeds the page's JS calls from a file,
 * one a line, {@code <Module>.<method> <json params>} ({@code #} comments). Each call goes to
 * {@code jsmethod_<method>} on the main thread as the engine does; then the looper and background work get a bounded
 * time to run. Prints each answer, event and script the page receives, and at the end a dump of the screen.
 * <pre>mvn -B -ntp test -Dtest=AppStart -Dcalls=src/test/resources/calls/example.calls -Dsurefire.failIfNoSpecifiedTests=false</pre>
 * Options: {@code -Dsettle=N} rounds of 100 ms after each call (default 10), {@code -Dlog=true} shows android.util.Log,
 * {@code -Dpng=FILE -Drobolectric.graphicsMode=NATIVE} also draws the screen to a PNG.
 * Activities and services the app starts are started too (the host system's part); activity results go back.
 */
@RunWith(AppTestRunner.class)
public class AppStart {
    private final List<Activity> stack = new ArrayList<>();
    private PrintStream out;

    @Test
    public void start() throws Exception {
        run(new File(System.getProperty("calls", "src/test/resources/calls/example.calls")), System.out);
    }

    public void run(File calls, PrintStream out) throws Exception {
        this.out = out;
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = out;
        }
        ActivityController<UZWindowActivity> window = Robolectric.buildActivity(UZWindowActivity.class).setup();
        stack.add(window.get());
        UZWebView page = window.get().getWebView();
        page.setPageListener(out::println);
        out.println("[start] window " + page.getUrl());
        settle();
        int rounds = Integer.getInteger("settle", 10);
        for (String raw : Files.readAllLines(calls.toPath(), StandardCharsets.UTF_8)) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            int space = line.indexOf(' ');
            String target = space < 0 ? line : line.substring(0, space);
            JSONObject params = new JSONObject(space < 0 ? "{}" : line.substring(space + 1));
            int dot = target.lastIndexOf('.');
            boolean called = page.call(target.substring(0, dot), target.substring(dot + 1), params) != null;
            for (int i = 0; called && i < rounds; i++) {
                settle();
            }
        }
        dump(top());
        String png = System.getProperty("png");
        if (png != null) {
            png(top(), new File(png));
        }
        window.get().finish();
        window.pause().stop().destroy();
        settle();
        out.println("[start] window closed");
    }

    /** Runs what is due on the main looper, gives background threads 100 ms, starts what the app asked to start. */
    private void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        startStarted();
        returnResults();
    }

    private void startStarted() {
        for (Activity a : new ArrayList<>(stack)) {
            org.robolectric.shadows.ShadowActivity.IntentForResult started;
            while ((started = shadowOf(a).getNextStartedActivityForResult()) != null) {
                launch(started.intent, a, started.requestCode);
            }
            Intent service;
            while ((service = shadowOf(a).getNextStartedService()) != null) {
                startService(service);
            }
        }
        Intent intent;
        while ((intent = shadowOf(UZApplication.instance()).getNextStartedActivity()) != null) {
            launch(intent, null, -1);
        }
        while ((intent = shadowOf(UZApplication.instance()).getNextStartedService()) != null) {
            startService(intent);
        }
    }

    private Class<?> componentClass(Intent intent) {
        if (intent.getComponent() == null) {
            out.println("[start] not started (no component): " + intent);
            return null;
        }
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            out.println("[start] not started (not in the build): " + intent.getComponent().getClassName());
            return null;
        }
    }

    private final List<Object[]> forResult = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, Activity from, int requestCode) {
        Class<?> cls = componentClass(intent);
        if (cls == null || !Activity.class.isAssignableFrom(cls)) {
            return;
        }
        out.println("[start] activity " + cls.getName() + " " + intent.getExtras());
        try {
            Activity a = Robolectric.buildActivity((Class<Activity>) cls, intent).setup().get();
            stack.add(a);
            if (from != null && requestCode >= 0) {
                forResult.add(new Object[] {a, from, requestCode, intent});
            }
        } catch (RuntimeException | LinkageError e) {
            out.println("[start] activity " + cls.getName() + " failed:");
            e.printStackTrace(out);
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        Class<?> cls = componentClass(intent);
        if (cls == null || !Service.class.isAssignableFrom(cls)) {
            return;
        }
        out.println("[start] service " + cls.getName() + " " + intent.getAction());
        try {
            Robolectric.buildService((Class<Service>) cls, intent).create().startCommand(0, 1);
        } catch (RuntimeException | LinkageError e) {
            out.println("[start] service " + cls.getName() + " failed:");
            e.printStackTrace(out);
        }
    }

    /** An activity started for a result that has finished hands its result to the one that started it. */
    private void returnResults() {
        for (Object[] r : new ArrayList<>(forResult)) {
            Activity a = (Activity) r[0];
            if (a.isFinishing()) {
                forResult.remove(r);
                stack.remove(a);
                Activity from = (Activity) r[1];
                out.println("[start] result " + shadowOf(a).getResultCode() + " to " + from.getClass().getSimpleName());
                shadowOf(from).receiveResult((Intent) r[3], shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
        }
        stack.removeIf(a -> a != stack.get(0) && a.isFinishing());
    }

    private Activity top() {
        return stack.get(stack.size() - 1);
    }

    private void dump(Activity activity) {
        out.println("[screen] activity " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            out.println("[screen] fragment " + f.getClass().getName() + " tag=" + f.getTag() + (f.isHidden() ? " hidden" : ""));
        }
        if (activity instanceof android.support.v4.app.FragmentActivity) {
            for (android.support.v4.app.Fragment f
                    : ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                out.println("[screen] fragment " + f.getClass().getName() + " tag=" + f.getTag() + (f.isHidden() ? " hidden" : ""));
            }
        }
        dumpView(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            out.println("[screen] dialog " + dialog.getClass().getName());
            dumpView(dialog.getWindow().getDecorView(), "");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.println("[screen] toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
    }

    /** Needs Robolectric's native graphics (-Drobolectric.graphicsMode=NATIVE); in the legacy mode it is blank. */
    private void png(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        out.println("[screen] png " + file.getAbsolutePath() + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    private void dumpView(View v, String indent) {
        StringBuilder s = new StringBuilder("[screen] ").append(indent).append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            try {
                s.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                s.append(" #0x").append(Integer.toHexString(v.getId()));
            }
        }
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
                dumpView(g.getChildAt(i), indent + "  ");
            }
        }
    }
}

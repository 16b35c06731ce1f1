// Stand-in for the hybrid-app engine's (APICloud) UZApplication: the app's Application, which reads the modules'
// declarations and calls each module's ApplicationDelegate.
package com.uzmap.pkg.uzapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads {@link #MODULES_FILE} from the assets: {@code modules: [{name, class, delegate}]} and {@code features}
 * (the values {@link AppInfo#getFeatureValue} gives). A declared delegate whose class is not in the build is
 * skipped with a printed line.
 */
public class UZApplication extends Application {
    public static final String MODULES_FILE = "uzmap/modules.json";

    private static UZApplication sInstance;
    /** Skips already told (each application of a test run would repeat them). */
    private static final Set<String> sToldSkipped = new HashSet<>();

    private final Map<String, String> moduleClasses = new LinkedHashMap<>();
    private final List<ApplicationDelegate> delegates = new ArrayList<>();
    private AppInfo appInfo = new AppInfo(null);

    public static UZApplication instance() {
        return sInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set before onCreate: the modules' constants read it in their static initializers.
        sInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        JSONObject config = readConfig();
        appInfo = new AppInfo(config.optJSONObject("features"));
        JSONArray modules = config.optJSONArray("modules");
        for (int i = 0; modules != null && i < modules.length(); i++) {
            JSONObject module = modules.optJSONObject(i);
            String name = module.optString("name");
            moduleClasses.put(name, module.optString("class"));
            String delegate = module.optString("delegate");
            if (delegate.isEmpty()) {
                continue;
            }
            try {
                delegates.add((ApplicationDelegate) Class.forName(delegate).getConstructor().newInstance());
            } catch (ClassNotFoundException e) {
                if (sToldSkipped.add(delegate)) {
                    System.out.println("[engine] skip delegate of " + name + ": class " + delegate + " is not in the build");
                }
            } catch (ReflectiveOperationException | LinkageError e) {
                System.out.println("[engine] delegate of " + name + " failed to start: " + e);
            }
        }
        for (ApplicationDelegate delegate : delegates) {
            try {
                delegate.onApplicationCreate(this, appInfo);
            } catch (RuntimeException | LinkageError e) {
                report(delegate, "onApplicationCreate", e);
            }
        }
    }

    private JSONObject readConfig() {
        try (InputStream in = getAssets().open(MODULES_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (IOException | org.json.JSONException e) {
            System.out.println("[engine] no module declarations (" + MODULES_FILE + "): " + e);
            return new JSONObject();
        }
    }

    private static void report(ApplicationDelegate delegate, String hook, Throwable e) {
        System.out.println("[engine] " + delegate.getClass().getName() + "." + hook + " threw:");
        e.printStackTrace(System.out);
    }

    /** The class name declared for a JS module name, or null. */
    public String getModuleClass(String name) {
        return moduleClasses.get(name);
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    /** Called by the engine's window activity. */
    public void onWindowResume(Activity activity) {
        for (ApplicationDelegate delegate : delegates) {
            try {
                delegate.onActivityResume(activity, appInfo);
            } catch (RuntimeException | LinkageError e) {
                report(delegate, "onActivityResume", e);
            }
        }
    }

    public void onWindowPause(Activity activity) {
        for (ApplicationDelegate delegate : delegates) {
            try {
                delegate.onActivityPause(activity, appInfo);
            } catch (RuntimeException | LinkageError e) {
                report(delegate, "onActivityPause", e);
            }
        }
    }

    public void onWindowFinish(Activity activity) {
        for (ApplicationDelegate delegate : delegates) {
            try {
                delegate.onActivityFinish(activity, appInfo);
            } catch (RuntimeException | LinkageError e) {
                report(delegate, "onActivityFinish", e);
            }
        }
    }
}

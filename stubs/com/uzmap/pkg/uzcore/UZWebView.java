// Stand-in for the hybrid-app engine's (APICloud) UZWebView: the page of a window, which requires modules, calls
// their jsmethod_* and receives their answers, events and scripts. Here it records what the page receives.
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.uzmap.pkg.uzapp.UZApplication;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the page receives is kept as lines ({@link #getPageLog()}) and handed to a {@link PageListener}:
 * {@code ret <Module>.<method> <json>}, {@code err <Module>.<method> <json>}, {@code event <name> <json>},
 * {@code script <script>}.
 */
public class UZWebView {

    public interface PageListener {
        void onPageLine(String line);
    }

    private final Activity activity;
    private final ViewGroup windowLayout;
    private final String url;
    private final Map<String, UZModule> modules = new LinkedHashMap<>();
    private final Map<Integer, UZModule> pendingResults = new HashMap<>();
    private final List<String> pageLog = Collections.synchronizedList(new ArrayList<String>());
    private volatile PageListener listener;

    public UZWebView(Activity activity, ViewGroup windowLayout, String url) {
        this.activity = activity;
        this.windowLayout = windowLayout;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /** The engine's window activity. */
    public Activity getContext() {
        return activity;
    }

    /** The window's layout that modules insert their views into. */
    public ViewGroup getWindowLayout() {
        return windowLayout;
    }

    public void setPageListener(PageListener listener) {
        this.listener = listener;
    }

    /** Everything the page received so far, oldest first (a copy). */
    public List<String> getPageLog() {
        synchronized (pageLog) {
            return new ArrayList<>(pageLog);
        }
    }

    private void toPage(String line) {
        pageLog.add(line);
        PageListener l = listener;
        if (l != null) {
            l.onPageLine(line);
        }
    }

    /**
     * {@code api.require(name)}: this page's instance of the declared module, created on first use; null (with a
     * printed line) when the module is not declared or its class is not in the build.
     */
    public UZModule require(String name) {
        UZModule module = modules.get(name);
        if (module != null) {
            return module;
        }
        String className = UZApplication.instance().getModuleClass(name);
        if (className == null) {
            System.out.println("[engine] skip " + name + ": no such module declared");
            return null;
        }
        Class<?> cls;
        try {
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            System.out.println("[engine] skip module " + name + ": class " + className + " is not in the build");
            return null;
        } catch (LinkageError e) {
            System.out.println("[engine] skip module " + name + ": " + e);
            return null;
        }
        try {
            module = (UZModule) cls.getConstructor(UZWebView.class).newInstance(this);
        } catch (InvocationTargetException e) {
            System.out.println("[engine] module " + name + " failed to start:");
            e.getCause().printStackTrace(System.out);
            return null;
        } catch (ReflectiveOperationException e) {
            System.out.println("[engine] module " + name + " failed to start: " + e);
            return null;
        }
        modules.put(name, module);
        return module;
    }

    /**
     * {@code api.require(module).method(params, callback)}: calls {@code jsmethod_<method>} on the module as the
     * engine does (call it on the main thread). Answers go to the page log. Returns the call's context, or null
     * when the module or method is not there (a line is printed).
     */
    public UZModuleContext call(final String moduleName, final String method, JSONObject params) {
        UZModule module = require(moduleName);
        if (module == null) {
            return null;
        }
        Method m;
        try {
            m = module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class);
        } catch (NoSuchMethodException e) {
            System.out.println("[engine] skip " + moduleName + "." + method + ": no method jsmethod_" + method);
            return null;
        }
        final String call = moduleName + "." + method;
        UZModuleContext context = new UZModuleContext(params, activity, new UZModuleContext.Callback() {
            @Override
            public void onAnswer(boolean success, JSONObject ret, JSONObject err) {
                toPage(success ? "ret " + call + " " + ret : "err " + call + " " + err + " ret " + ret);
            }
        });
        try {
            m.invoke(module, context);
        } catch (InvocationTargetException e) {
            System.out.println("[engine] " + call + " threw:");
            e.getCause().printStackTrace(System.out);
        } catch (IllegalAccessException e) {
            System.out.println("[engine] " + call + ": " + e);
        }
        return context;
    }

    public void sendEvent(String name, JSONObject extra) {
        // Unlike the engine, which hands the event to the page's JavaScript listeners, this stub
        // only adds an event line to the page log and tells the listener.
        toPage("event " + name + " " + extra);
    }

    public void execScript(String winName, String frameName, String script) {
        String target = winName == null && frameName == null ? "" : "[" + winName + "/" + frameName + "] ";
        // Unlike the engine, which runs the script in the named window and frame, this stub runs
        // nothing and only records a script line, with the window and frame names when either is
        // given.
        toPage("script " + target + script);
    }

    /** widget:// is the app's widget folder in assets, fs:// its files folder, cache:// its cache folder. */
    public String makeRealPath(String path) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("widget://")) {
            return "file:///android_asset/widget/" + path.substring("widget://".length());
        }
        if (path.startsWith("fs://")) {
            return activity.getFilesDir().getAbsolutePath() + "/" + path.substring("fs://".length());
        }
        if (path.startsWith("cache://")) {
            return activity.getCacheDir().getAbsolutePath() + "/" + path.substring("cache://".length());
        }
        return path;
    }

    public void startActivityForResult(UZModule module, Intent intent, int requestCode) {
        pendingResults.put(requestCode, module);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Hands an activity result to the module that asked for it; false when no module did. */
    public boolean dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        UZModule module = pendingResults.remove(requestCode);
        if (module == null) {
            return false;
        }
        module.onActivityResult(requestCode, resultCode, data);
        return true;
    }

    public void removeModule(UZModule module) {
        modules.values().remove(module);
    }

    /** The page closes: each module's onClean runs (it is protected, so the engine reaches it by reflection). */
    public void clean() {
        for (UZModule module : new ArrayList<>(modules.values())) {
            try {
                Method onClean = UZModule.class.getDeclaredMethod("onClean");
                onClean.setAccessible(true);
                onClean.invoke(module);
            } catch (InvocationTargetException e) {
                System.out.println("[engine] onClean of " + module.getClass().getName() + " threw:");
                e.getCause().printStackTrace(System.out);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        modules.clear();
    }
}

// Stand-in for the hybrid-app engine's (APICloud) UZModuleContext: one JS call's params and its callback.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import com.uzmap.pkg.uzapp.UZApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the params of one call from the page ({@code api.require('M').method(params, callback)}) and hands the
 * module's answers to the callback. Every answer is also recorded, so a test can build a context from JSON, call
 * {@code jsmethod_*} and read {@link #getSuccesses()} / {@link #getErrors()}. Answers may come from any thread.
 */
public class UZModuleContext {

    /** Receives each answer; {@code err} is null for success, {@code ret} may be null for error. */
    public interface Callback {
        void onAnswer(boolean success, JSONObject ret, JSONObject err);
    }

    private final JSONObject params;
    private final Context context;
    private final Callback callback;
    private final List<JSONObject> successes = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final List<JSONObject> errors = Collections.synchronizedList(new ArrayList<JSONObject>());
    private volatile boolean deleted;

    public UZModuleContext(JSONObject params) {
        this(params, null, null);
    }

    public UZModuleContext(JSONObject params, Context context, Callback callback) {
        this.params = params != null ? params : new JSONObject();
        this.context = context;
        this.callback = callback;
    }

    /** The window's activity the call came from (the application when none was given). */
    public Context getContext() {
        return context != null ? context : UZApplication.instance();
    }

    public Object opt(String name) {
        return params.opt(name);
    }

    public String optString(String name) {
        return params.optString(name);
    }

    public boolean optBoolean(String name) {
        return params.optBoolean(name);
    }

    public int optInt(String name) {
        return params.optInt(name);
    }

    public double optDouble(String name) {
        return params.optDouble(name);
    }

    public JSONArray optJSONArray(String name) {
        return params.optJSONArray(name);
    }

    /** Answers the call; with {@code delete} the page drops its callback and later answers are not delivered. */
    public void success(JSONObject ret, boolean delete) {
        answer(true, ret, null, delete);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        answer(false, ret, err, delete);
    }

    private void answer(boolean ok, JSONObject ret, JSONObject err, boolean delete) {
        if (deleted) {
            return;
        }
        deleted = delete;
        if (ok) {
            successes.add(ret);
        } else {
            errors.add(err);
        }
        if (callback != null) {
            callback.onAnswer(ok, ret, err);
        }
    }

    /** The params the call was made with. */
    public JSONObject getParams() {
        return params;
    }

    /** Every success answer so far, oldest first (a copy). */
    public List<JSONObject> getSuccesses() {
        synchronized (successes) {
            return new ArrayList<>(successes);
        }
    }

    /** Every error answer's err JSON so far, oldest first (a copy). */
    public List<JSONObject> getErrors() {
        synchronized (errors) {
            return new ArrayList<>(errors);
        }
    }

    /** The latest success answer, or null. */
    public JSONObject lastSuccess() {
        synchronized (successes) {
            return successes.isEmpty() ? null : successes.get(successes.size() - 1);
        }
    }
}

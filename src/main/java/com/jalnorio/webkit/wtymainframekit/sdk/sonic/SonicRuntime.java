/*
 * Base class that carries the Context the engine is created with; subclasses only supply that
 * context.
 */
package com.jalnorio.webkit.wtymainframekit.sdk.sonic;

import android.content.Context;

/**
 * What the engine needs from the app: its context.
 */
public abstract class SonicRuntime {
    protected final Context context;

    public SonicRuntime(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}

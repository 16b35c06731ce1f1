/*
 * Concrete runtime that adds nothing to the base and only forwards the context.
 */
package com.jalnorio.webkit.wtymainframekit.sdk.sonic;

import android.content.Context;

/**
 * The app's runtime for the Sonic engine.
 */
public class SonicRuntimeImpl extends SonicRuntime {

    public SonicRuntimeImpl(Context context) {
        super(context);
    }
}

/*
 * Two one-way calls with no return value; the caller decides what each keyCode means.
 */
package com.jalnorio.webkit.wtymainframekit.i;

import android.os.Bundle;

/**
 * Native parts report to the module through this listener (held in Tools): a numeric code with
 * its bundle, and the exit request of the back key.
 */
public interface UZModuleListener {
    void onController(int keyCode, Bundle bundle);

    void onKeyback();
}

/*
 * Two entry points: key events in general, and a direct back request without an event.
 */
package com.jalnorio.webkit.baselib.i;

import android.view.KeyEvent;

/**
 * Back-key handling of a web page: true when the key was consumed.
 */
public interface IEventHandler {
    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean back();
}

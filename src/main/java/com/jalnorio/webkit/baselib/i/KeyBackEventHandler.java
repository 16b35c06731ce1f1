/*
 * Interface only: the handler set through BaseTools.setKeyBackEventHandler receives the raw key
 * code and KeyEvent through onKeyDown.
 */
package com.jalnorio.webkit.baselib.i;

import android.view.KeyEvent;

/**
 * The shared back-key handler held in BaseTools.keyBackEventHandler. setOnKeyDown() gives the
 * key focus back to the handler (e.g. after a page failed to load).
 */
public interface KeyBackEventHandler {
    boolean onKeyDown(int keyCode, KeyEvent event);

    void setOnKeyDown();
}

/*
 * A single-method contract through which an activity passes key events to a fragment.
 */
package com.jalnorio.webkit.baselib.i;

import android.view.KeyEvent;

/**
 * A fragment that handles the key events of its activity; true when it consumed the key.
 */
public interface FragmentKeyDown {
    boolean onFragmentKeyDown(int keyCode, KeyEvent event);
}

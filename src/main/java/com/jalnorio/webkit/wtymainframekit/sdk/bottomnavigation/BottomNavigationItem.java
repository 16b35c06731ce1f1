/*
 * Holds one tab's icons and title; the fields are package-visible so BottomNavigationBar reads
 * them directly.
 */
package com.jalnorio.webkit.wtymainframekit.sdk.bottomnavigation;

import android.graphics.drawable.Drawable;

/**
 * One entry of the bottom navigation bar: active icon, title and optional inactive icon.
 */
public class BottomNavigationItem {
    final Drawable activeIcon;
    final String title;
    Drawable inactiveIcon;

    public BottomNavigationItem(Drawable activeIcon, String title) {
        this.activeIcon = activeIcon;
        this.title = title;
    }

    /**
     * Returns this so it can be chained after the constructor; with no inactive icon the bar tints
     * activeIcon for the inactive state.
     */
    public BottomNavigationItem setInactiveIcon(Drawable inactiveIcon) {
        this.inactiveIcon = inactiveIcon;
        return this;
    }

    public String getTitle() {
        return title;
    }
}

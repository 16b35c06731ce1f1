/*
 * Tracks the one SlideLayout in a list that is open. Its two closeAll forms and onChange have the
 * same shapes as SlideLayout.OnStateChangeListener, so rows can report open and close changes here
 * and ask it to close other rows on touch-down.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.maneger;

import com.jalnorio.webkit.wtymainframekit.downloadresourse.widget.SlideLayout;

/**
 * 列表中同时只保留一行处于左滑打开状态
 */
public class SlideManager {
    private SlideLayout openLayout;

    public void onChange(SlideLayout layout, boolean isOpen) {
        if (isOpen) {
            openLayout = layout;
        } else if (openLayout == layout) {
            openLayout = null;
        }
    }

    /**
     * 关闭另一行打开的 layout；有被关闭的行时返回 true
     */
    public boolean closeAll(SlideLayout layout) {
        if (openLayout != null && openLayout != layout) {
            openLayout.close();
            return true;
        }
        return false;
    }

    /**
     * openLayout is not cleared here; it is cleared only when the row's close() reports back
     * through onChange.
     */
    public void closeAll() {
        if (openLayout != null) {
            openLayout.close();
        }
    }
}

/*
 * Holds what the dialog shows: a page URL and a rect. Both are Serializable so the bean can travel
 * in a Bundle, and CustomDialog reads it back under the key "INFO". Every field may be left unset:
 * a null rect or URL, or a zero size, is handled by the dialog.
 */
package com.jalnorio.webkit.wtymainframekit.boxDialog.bean;

import java.io.Serializable;

/**
 * What the web window of openWin shows: the page and where (rect in dp).
 */
public class CustomDialogBean implements Serializable {
    /**
     * A null rect puts the dialog at 0,0 and makes it fill the screen.
     */
    private RectBean rectBean;
    private String webURL;

    public RectBean getRectBean() {
        return rectBean;
    }

    public void setRectBean(RectBean rectBean) {
        this.rectBean = rectBean;
    }

    public String getWebURL() {
        return webURL;
    }

    public void setWebURL(String webURL) {
        this.webURL = webURL;
    }

    /**
     * Holds the offset x, y and the size w, h in dp, converted to pixels only when the dialog is
     * placed; a w or h of 0 or less means match parent.
     */
    public static class RectBean implements Serializable {
        private int x;
        private int y;
        private int w;
        private int h;

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }

        public int getW() {
            return w;
        }

        public void setW(int w) {
            this.w = w;
        }

        public int getH() {
            return h;
        }

        public void setH(int h) {
            this.h = h;
        }
    }
}

/*
 * Shared constants for the scanner flow, plus ZoomOp, a public mutable static field that any class
 * can read or change at any time.
 */
package com.jalnorio.webkit.wtymainframekit.widget.zxinglibrary.common;

public class Constant {
    public static final int REQUEST_CODE_SCAN = 111;
    /**
     * Result extra of CaptureActivity holding the decoded text.
     */
    public static final String CODED_CONTENT = "codedContent";
    /**
     * Zoom state shared with the video kits (set while a player is zoomed).
     */
    public static boolean ZoomOp = false;
}

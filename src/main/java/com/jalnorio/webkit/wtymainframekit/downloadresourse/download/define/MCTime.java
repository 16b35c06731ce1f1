/*
 * Holds a duration in milliseconds, built only through timeWithMilliseconds.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define;

import java.io.Serializable;

/**
 * 时长：以毫秒保存的一段时间
 */
public class MCTime implements Serializable {
    private long milliseconds;

    public static MCTime timeWithMilliseconds(long milliseconds) {
        MCTime time = new MCTime();
        time.milliseconds = milliseconds;
        return time;
    }

    public long getMilliseconds() {
        return milliseconds;
    }

    public long getSeconds() {
        // Integer division truncates toward zero: 1999 ms gives 1 s, and -1500 ms gives -1 s.
        return milliseconds / 1000;
    }
}

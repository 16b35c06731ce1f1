/*
 * Holds a point in time as epoch milliseconds, built only through dateWithMilliseconds. toDate
 * returns a new java.util.Date on each call, so changing that Date leaves this object unchanged.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define;

import java.io.Serializable;
import java.util.Date;

/**
 * 日期：以毫秒时间戳保存的时间点
 */
public class MCDate implements Serializable {
    private long milliseconds;

    public static MCDate dateWithMilliseconds(long milliseconds) {
        MCDate date = new MCDate();
        date.milliseconds = milliseconds;
        return date;
    }

    public long getMilliseconds() {
        return milliseconds;
    }

    public Date toDate() {
        return new Date(milliseconds);
    }
}

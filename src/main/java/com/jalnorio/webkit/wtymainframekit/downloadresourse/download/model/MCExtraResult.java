/*
 * Holds the ext timestamp of a response as a plain long, which stays 0 until it is set.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.model;

import java.io.Serializable;

/**
 * 接口返回的附加信息（ext）
 */
public class MCExtraResult implements Serializable {
    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}

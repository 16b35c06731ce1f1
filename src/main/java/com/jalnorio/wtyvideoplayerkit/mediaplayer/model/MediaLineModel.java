/*
 * A serializable span from startIndex to endIndex within duration, whose getters give each end as
 * a fraction of duration. For example, 30 and 90 out of 120 give 0.25 and 0.75.
 */
package com.jalnorio.wtyvideoplayerkit.mediaplayer.model;

import java.io.Serializable;

public class MediaLineModel implements Serializable {
    public long startIndex;
    public long endIndex;
    public long duration;

    public MediaLineModel() {
    }

    public MediaLineModel(long startIndex, long endIndex, long duration) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.duration = duration;
    }

    public float getStartProgress() {
        // A zero duration returns 0 instead of the Infinity or NaN that float division would give.
        return duration == 0 ? 0 : (float)(startIndex* 1.0f / duration);
    }

    public float getEndProgress() {
        return duration == 0 ? 0 : (float)(endIndex* 1.0f / duration);
    }
}

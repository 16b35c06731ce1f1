/*
 * Plain bean carrying course, item and login ids with a break-point time, all held as strings.
 * Nothing is checked or converted: each field stays null until set, and callers turn the seconds
 * into text before calling setTime. Getters return exactly what was last set.
 */
package com.jalnorio.wtyvideoplayerkit.mediaplayer.model;

/**
 * Break point handed to the page (saveBreakPointKit); time in seconds.
 */
public class BreakPiontModel {
    private String courseId;
    private String itemId;
    private String loginId;
    private String time;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

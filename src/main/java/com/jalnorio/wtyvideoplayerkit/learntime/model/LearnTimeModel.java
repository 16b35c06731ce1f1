/*
 * Mutable bean with three string fields, filled and read only through its accessors; learnTime is
 * held as a String, not a number, so any parsing or arithmetic on it is left to the code that
 * reads it.
 */
package com.jalnorio.wtyvideoplayerkit.learntime.model;

/**
 * Learn time of one course for one login, as stored and committed.
 */
public class LearnTimeModel {
    private String loginId;
    private String courseId;
    private String learnTime;

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getLearnTime() {
        return learnTime;
    }

    public void setLearnTime(String learnTime) {
        this.learnTime = learnTime;
    }
}

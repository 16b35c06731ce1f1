/*
 * Mutable row bean with a no-arg constructor for filling field by field and a full constructor
 * taking all seven values in field order. totalTime is stored on its own; nothing here keeps it
 * equal to endTime minus startTime.
 */
package com.jalnorio.wtyvideoplayerkit.learnrecord.model;

/**
 * One watched span of an item (row of table learnrecord); times in seconds.
 */
public class MCLearnRecordModel {
    private String loginId;
    private String courseId;
    private String itemId;
    /**
     * An unset recordId reads as 0, the int default.
     */
    private int recordId;
    private long startTime;
    private long endTime;
    private long totalTime;

    public MCLearnRecordModel() {
    }

    /**
     * loginId, courseId and itemId are all Strings in a row, so swapping them still compiles; the
     * same holds for the three long times.
     */
    public MCLearnRecordModel(String loginId, String courseId, String itemId, int recordId, long startTime, long endTime, long totalTime) {
        this.loginId = loginId;
        this.courseId = courseId;
        this.itemId = itemId;
        this.recordId = recordId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.totalTime = totalTime;
    }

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

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }
}

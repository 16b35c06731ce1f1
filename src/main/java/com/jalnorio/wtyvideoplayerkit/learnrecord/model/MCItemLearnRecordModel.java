/*
 * Groups the spans of one item for sending, holding each span as an immutable StudyRecordsBean
 * pair. The list has no setter, so spans are added through the list that getStudyRecords returns.
 */
package com.jalnorio.wtyvideoplayerkit.learnrecord.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Learn records of one item as committed to the server (entity.itemRecords); times "HH:mm:ss".
 */
public class MCItemLearnRecordModel {
    private String itemId;
    private String resourceTotalTime;
    private List<StudyRecordsBean> studyRecords = new ArrayList<>();

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getResourceTotalTime() {
        return resourceTotalTime;
    }

    public void setResourceTotalTime(String resourceTotalTime) {
        this.resourceTotalTime = resourceTotalTime;
    }

    public List<StudyRecordsBean> getStudyRecords() {
        // Replaces a null list, as a reflection-based mapper could leave, so callers always get a
        // list they can add to.
        if (studyRecords == null) {
            studyRecords = new ArrayList<>();
        }
        return studyRecords;
    }

    /**
     * The fields are set only by the constructor and have no setters, and there is no no-arg
     * constructor.
     */
    public static class StudyRecordsBean {
        private String startTime;
        private String endTime;

        public StudyRecordsBean(String startTime, String endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }
    }
}

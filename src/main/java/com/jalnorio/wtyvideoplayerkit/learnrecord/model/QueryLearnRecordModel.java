/*
 * Answer bean with only getters on the outer class, so it is filled by reflection, and errorCode
 * must be compared as a String. getData returns the list as stored, possibly null, unlike
 * getStudyRecords in MCItemLearnRecordModel, so callers must null-check it before iterating.
 */
package com.jalnorio.wtyvideoplayerkit.learnrecord.model;

import java.util.List;

/**
 * Server answer to queryVideoLearnRecord.json: the watched ("done") and unwatched ("undo") spans
 * of an item, times "HH:mm:ss"; errorCode "1" is success.
 */
public class QueryLearnRecordModel {
    private String errorCode;
    private String errorMessage;
    private List<DataBean> data;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String startTime;
        private String endTime;
        /**
         * type is free text here; nothing restricts it to the two values.
         */
        private String type;

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}

/*
 * Two-field answer bean with plain accessors. errorCode is a String, so the success check must
 * compare it as text rather than as a number, and it is null until set.
 */
package com.jalnorio.wtyvideoplayerkit.learnrecord.model;

/**
 * Server answer to saveVideoLearnDetailRecordForBatch.json; errorCode "1" is success.
 */
public class CommitLearnRecordModel {
    private String errorCode;
    private String errorMessage;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}

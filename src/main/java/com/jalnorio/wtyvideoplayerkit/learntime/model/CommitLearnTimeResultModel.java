/*
 * Plain holder for the two string fields of a learn-time commit reply, set through its setters and
 * read back through its getters; it does no parsing or checking of its own.
 */
package com.jalnorio.wtyvideoplayerkit.learntime.model;

/**
 * Server answer to saveLearnTimeForBatch.json; errorCode "1" is success.
 */
public class CommitLearnTimeResultModel {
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

/*
 * Base result holding a result code and a description, both null until set. The defaults here are
 * fixed: isExposedToUser is false, getTag is null, and setTag discards its argument. A subclass
 * that needs a tag or user-facing errors has to override all three together.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.model;

import java.io.Serializable;

/**
 * 服务调用结果的基类：结果码和描述
 */
public class MCCommonResult implements Serializable {

    public enum MCResultCode {
        MC_RESULT_CODE_SUCCESS,
        MC_RESULT_CODE_FAILURE,
        MC_RESULT_CODE_EMPTY,
        MC_RESULT_CODE_NETWORK_FAILURE
    }

    private MCResultCode resultCode;
    private String resultDesc;

    public MCResultCode getResultCode() {
        return resultCode;
    }

    public void setResultCode(MCResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }

    public boolean isExposedToUser() {
        return false;
    }

    public Object getTag() {
        return null;
    }

    public void setTag(Object tag) {
    }
}

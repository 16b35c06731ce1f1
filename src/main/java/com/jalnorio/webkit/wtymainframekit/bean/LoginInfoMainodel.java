/*
 * Plain holder of the login id; it only stores and returns the string.
 */
package com.jalnorio.webkit.wtymainframekit.bean;

/**
 * Login info kept in the "login_id" preference as JSON: {"loginID": "..."}.
 */
public class LoginInfoMainodel {
    private String loginID;

    public String getLoginID() {
        return loginID;
    }

    public void setLoginID(String loginID) {
        this.loginID = loginID;
    }
}

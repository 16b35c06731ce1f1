/*
 * Holds a domain address and a login id as strings; both stay null until set, and nothing checks
 * their form.
 */
package com.jalnorio.wtyvideoplayerkit.mediaplayer.model;

/**
 * Login state the main frame stores as JSON in pref "login_id".
 */
public class LoginInfoModel {
    private String domainURL;
    private String loginID;

    public String getDomainURL() {
        return domainURL;
    }

    public void setDomainURL(String domainURL) {
        this.domainURL = domainURL;
    }

    public String getLoginID() {
        return loginID;
    }

    public void setLoginID(String loginID) {
        this.loginID = loginID;
    }
}

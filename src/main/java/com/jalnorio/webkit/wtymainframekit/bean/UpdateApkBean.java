/*
 * Plain holder of one update-check answer, with getters and setters only; nothing here compares
 * versions.
 */
package com.jalnorio.webkit.wtymainframekit.bean;

/**
 * Answer of the update check: {"versionCode":2, "versionName":"1.1", "apkUrl":"...", "content":"...", "force":false}.
 */
public class UpdateApkBean {
    /**
     * An int field that is never set reads as 0, and force reads as false.
     */
    private int versionCode;
    private String versionName;
    private String apkUrl;
    private String content;
    private boolean force;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }
}

/*
 * Serializable bean holding the arguments for opening the player, with a nested RectBean for the
 * player's frame. Every String field starts as an empty string, so its getter returns non-null
 * unless a setter or deserializer stores null. servers and rect start as null, and the booleans
 * start as false. No setter validates or converts, so seekTime and the other numeric-looking
 * values stay strings that callers must parse.
 */
package com.jalnorio.webkit.wtythreevideokit.model;

import java.io.Serializable;

/**
 * @Package：com.jalnorio.webkit.wtythreevideokit.model
 * @Description： 三分屏 播放条目(openPlayer参数)
 */
public class SFPItemModel implements Serializable {

    private String id = "";
    private String courseID = "";
    private String title = "";
    private String type = "";
    private String cloudPath = "";
    private String cloudSiteCode = "";
    private String cloudUserName = "";
    private String dirId = "";
    private String metaId = "";
    private String subtitle = "";
    private String videoURL = "";
    private String screenURL = "";
    private String seekTime = "";
    private String transcodeType = "";
    /**
     * Both flags are false until a setter changes them.
     */
    private boolean autoplay;
    private boolean containType;
    /**
     * Null until set, so callers must check it before iterating.
     */
    private String[] servers;
    /**
     * Null until set; nothing here supplies a default frame.
     */
    private RectBean rect;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCourseID() {
        return courseID;
    }

    public void setCourseID(String courseID) {
        this.courseID = courseID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCloudPath() {
        return cloudPath;
    }

    public void setCloudPath(String cloudPath) {
        this.cloudPath = cloudPath;
    }

    public String getCloudSiteCode() {
        return cloudSiteCode;
    }

    public void setCloudSiteCode(String cloudSiteCode) {
        this.cloudSiteCode = cloudSiteCode;
    }

    public String getCloudUserName() {
        return cloudUserName;
    }

    public void setCloudUserName(String cloudUserName) {
        this.cloudUserName = cloudUserName;
    }

    public String getDirId() {
        return dirId;
    }

    public void setDirId(String dirId) {
        this.dirId = dirId;
    }

    public String getMetaId() {
        return metaId;
    }

    public void setMetaId(String metaId) {
        this.metaId = metaId;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }

    public String getScreenURL() {
        return screenURL;
    }

    public void setScreenURL(String screenURL) {
        this.screenURL = screenURL;
    }

    public String getSeekTime() {
        return seekTime;
    }

    public void setSeekTime(String seekTime) {
        this.seekTime = seekTime;
    }

    public String getTranscodeType() {
        return transcodeType;
    }

    public void setTranscodeType(String transcodeType) {
        this.transcodeType = transcodeType;
    }

    public boolean isAutoplay() {
        return autoplay;
    }

    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    public boolean isContainType() {
        return containType;
    }

    public void setContainType(boolean containType) {
        this.containType = containType;
    }

    /**
     * Returns the array itself, so writes into it change this item.
     */
    public String[] getServers() {
        return servers;
    }

    /**
     * Stores the caller's array without copying, so later changes to that array show through
     * getServers.
     */
    public void setServers(String[] servers) {
        this.servers = servers;
    }

    public RectBean getRect() {
        return rect;
    }

    public void setRect(RectBean rect) {
        this.rect = rect;
    }

    /**
     * 播放器位置和大小: x, y 为左上角, w, h 为宽高
     */
    public static class RectBean implements Serializable {
        private int x;
        private int y;
        private double w;
        private double h;

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }

        public double getW() {
            return w;
        }

        public void setW(double w) {
            this.w = w;
        }

        public double getH() {
            return h;
        }

        public void setH(double h) {
            this.h = h;
        }
    }
}

/*
 * Mutable serializable holder for one resource to download. Every field is a nullable String set
 * without checks. MCBaseDefine.setType reads type first and then resourceURL to choose the
 * download type, so a bean with neither field set is classified as a generic resource.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.model;

import java.io.Serializable;

/**
 * 要下载的资源：JS 传入的 title, type, imageURL, resourceURL, id, courseID
 */
public class ResDownloadBean implements Serializable {
    private String title;
    /**
     * Free text that is matched by substring after lowercasing, not against a fixed set of values.
     */
    private String type;
    private String imageURL;
    private String resourceURL;
    private String id;
    private String courseID;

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

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getResourceURL() {
        return resourceURL;
    }

    public void setResourceURL(String resourceURL) {
        this.resourceURL = resourceURL;
    }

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
}

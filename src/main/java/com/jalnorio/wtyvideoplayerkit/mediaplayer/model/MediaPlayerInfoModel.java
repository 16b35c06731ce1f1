/*
 * Plain bean for one playable item: id, title, resource address, course id and type, all strings.
 * It has getters and setters only; nothing checks values, so any field not set or filled stays
 * null and callers must handle that.
 */
package com.jalnorio.wtyvideoplayerkit.mediaplayer.model;

/**
 * What the online player screens play (extra "Play_info" as JSON).
 */
public class MediaPlayerInfoModel {
    private String id;
    private String title;
    private String resourceURL;
    private String courseID;
    /**
     * Free text here; nothing in this class limits its values.
     */
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getResourceURL() {
        return resourceURL;
    }

    public void setResourceURL(String resourceURL) {
        this.resourceURL = resourceURL;
    }

    public String getCourseID() {
        return courseID;
    }

    public void setCourseID(String courseID) {
        this.courseID = courseID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

/*
 * Plain data holder with one unchecked getter and setter per field, so any field may be null. When
 * it is read through a Gson mapping such as DataFactory's, each field takes the JSON key of the
 * same name, so renaming a field changes which key it reads.
 */
package com.jalnorio.wtyvideoplayerkit.mediaplayer.model;

/**
 * Player the course page embeds (videoPlayerInitializationKit JSON); place and size in dp as strings.
 */
public class MediaPlayerModel {
    private String title;
    private String resourceURL;
    /**
     * Position and size stay as text, so a caller must convert them to numbers before layout.
     * Nothing here checks that they are numeric.
     */
    private String top;
    private String left;
    private String width;
    private String height;
    private String courseID;
    private String itemID;
    /**
     * Also text. The mp4 back end reads a seek time string as seconds with Double.parseDouble, so
     * a fraction such as "12.5" is accepted there.
     */
    private String seekTime;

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

    public String getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top;
    }

    public String getLeft() {
        return left;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getCourseID() {
        return courseID;
    }

    public void setCourseID(String courseID) {
        this.courseID = courseID;
    }

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public String getSeekTime() {
        return seekTime;
    }

    public void setSeekTime(String seekTime) {
        this.seekTime = seekTime;
    }
}

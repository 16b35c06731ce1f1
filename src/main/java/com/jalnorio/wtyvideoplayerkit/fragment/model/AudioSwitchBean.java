/*
 * Bean with plain getters and setters and no checks. index is a String here, unlike the int index
 * of AudioPlayBean, so a caller must parse it and handle a null or non-numeric value.
 */
package com.jalnorio.wtyvideoplayerkit.fragment.model;

/**
 * Item the audio page switches to (audioPlayerSwitchKit JSON).
 */
public class AudioSwitchBean {
    private String index;
    private String title;
    private String imageURL;
    /**
     * Any field stays null if it is never set; nothing here supplies defaults.
     */
    private String resourceURL;
    private String itemID;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }
}

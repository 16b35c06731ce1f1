/*
 * Holds one URL string in a public field, which getScreenUrl returns and setScreenUrl overwrites.
 */
package com.jalnorio.webkit.wtythreevideokit.model;

/**
 * @Package：com.jalnorio.webkit.wtythreevideokit.model
 * @Description： 三分屏 物理屏地址
 */
public class SFPScreenUrlModel {

    public String videoURL;
    public String getScreenUrl() {
        return videoURL;
    }

    public void setScreenUrl(String videoUrl) {
        this.videoURL = videoUrl;
    }
}

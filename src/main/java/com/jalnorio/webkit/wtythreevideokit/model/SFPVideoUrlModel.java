/*
 * Holds one private URL string, which getVideoUrl returns and setVideoUrl overwrites, with no
 * checks on the value.
 */
package com.jalnorio.webkit.wtythreevideokit.model;

/**
 * @Package：com.jalnorio.webkit.wtythreevideokit.model
 * @Description： 三分屏-微格地址
 */
public class SFPVideoUrlModel {

    private String videoURL;

    public String getVideoUrl() {
        return videoURL;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoURL = videoUrl;
    }
}

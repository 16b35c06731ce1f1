/*
 * Holds one audio list as the page hands it over: an index, the list of DataBean items and two
 * course-level values. The outer class has private fields, a no-arg constructor and only getters,
 * so only reflection, as a JSON mapper uses, can fill it. Nothing here checks index against the
 * size of data, and data stays null if absent. Unlike its nested items, the outer class is not
 * Serializable, so only DataBean values can go into a Bundle.
 */
package com.jalnorio.wtyvideoplayerkit.audioplayer;

import java.io.Serializable;
import java.util.List;

/**
 * Audio list the page hands over (audioPlayerListKit JSON): the items and the one to play.
 */
public class AudioPlayBean {
    /**
     * Stored as given, so a caller picking data.get(index) must check the range itself.
     */
    private int index;
    private List<DataBean> data;
    private String audioURL;
    private String courseID;

    public AudioPlayBean() {
    }

    public int getIndex() {
        return index;
    }

    public List<DataBean> getData() {
        return data;
    }

    public String getAudioURL() {
        return audioURL;
    }

    public String getCourseID() {
        return courseID;
    }

    /**
     * One audio item; put in Bundles ("INFO", "play_info").
     */
    public static class DataBean implements Serializable {
        private String itemID;
        private String courseID;
        private String title;
        private String imageURL;
        private String resourceURL;
        private String type;
        private boolean autoplay;
        /**
         * prepared and playEnd are the only playback flags here, false until a setter changes
         * them. They travel with the item when it is serialized.
         */
        private boolean prepared;
        private boolean playEnd;
        private AudioM3U8Info audioM3U8Info;

        public String getItemID() {
            return itemID;
        }

        public void setItemID(String itemID) {
            this.itemID = itemID;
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

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public boolean isAutoplay() {
            return autoplay;
        }

        public void setAutoplay(boolean autoplay) {
            this.autoplay = autoplay;
        }

        public boolean isPrepared() {
            return prepared;
        }

        public void setPrepared(boolean prepared) {
            this.prepared = prepared;
        }

        public boolean isPlayEnd() {
            return playEnd;
        }

        public void setPlayEnd(boolean playEnd) {
            this.playEnd = playEnd;
        }

        public AudioM3U8Info getAudioM3U8Info() {
            return audioM3U8Info;
        }

        public void setAudioM3U8Info(AudioM3U8Info audioM3U8Info) {
            this.audioM3U8Info = audioM3U8Info;
        }

        /**
         * Qualities of an Aliyun audio address.
         */
        public static class AudioM3U8Info implements Serializable {
            private String LD;
            private String SD;
            private String HD;

            public String getLD() {
                return LD;
            }

            public String getSD() {
                return SD;
            }

            public String getHD() {
                return HD;
            }
        }
    }
}

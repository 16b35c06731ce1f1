/*
 * A serializable description of one video item, used to carry data between components. It holds
 * identity, title and type, display options such as hideBack, radius, screen mode, orientation,
 * autoplay and a RectBean, and its sources: resourceUrl, an M3U8Info, a servers array and a
 * ResourceAddressBean. It also holds a seek time, speed options and two playback flags. Every
 * member is a plain getter or setter with no checks or derived values. The static nested classes
 * hold the sub-structures.
 */
package com.jalnorio.wtyvideoplayerkit.mediaplayer.model;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding or removing
 * members changes that value, and items serialized before the change then fail to deserialize.
 */
public class VideoItemModel implements Serializable {

    /**
     * Defaults to false until setHideBack is called. Like radius, no range or consistency check is
     * applied.
     */
    private boolean hideBack;
    private double radius;
    private M3U8Info m3U8Info;
    /**
     * The servers and doubleSpeed_ arrays are stored and returned by reference, so changing an
     * array after set or get changes this model too.
     */
    private String[] servers;
    /**
     * Kept as a String; nothing in this class parses or validates it.
     */
    private String seekTime;
    private List<String> doubleSpeed;
    /**
     * getDoubleSpeed and setDoubleSpeed read and write this array, not the List field above it.
     */
    private String[] doubleSpeed_;
    /**
     * Has two accessor pairs: getItemID/setItemID and getId/setId both read and write this same
     * field.
     */
    private String itemID;
    private String title;
    private String type;
    private String courseID;
    /**
     * screenMode, type and the URL fields are free-form strings; no set of allowed values is
     * enforced here.
     */
    private String screenMode;
    private ResourceAddressBean resourceAddress;
    private String resourceSubtitle;
    private boolean isHorizontalScreen;
    private boolean autoplay;
    private String resourceUrl;
    private String imageURL;
    /**
     * The prepared and playEnd flags start false and change only through their setters; nothing in
     * this class resets them.
     */
    private boolean prepared = false;
    private boolean playEnd = false;
    /**
     * RectBean implements Serializable, so an item with a non-null rect can be serialized.
     */
    private RectBean rect;

    public boolean isHideBack() {
        return hideBack;
    }

    public void setHideBack(boolean hideBack) {
        this.hideBack = hideBack;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public M3U8Info getM3U8Info() {
        return m3U8Info;
    }

    public void setM3U8Info(M3U8Info m3U8Info) {
        this.m3U8Info = m3U8Info;
    }

    public String[] getServers() {
        return servers;
    }

    public void setServers(String[] servers) {
        this.servers = servers;
    }

    public boolean isAutoplay() {
        return autoplay;
    }

    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    public String getSeekTime() {
        return seekTime;
    }

    public void setSeekTime(String seekTime) {
        this.seekTime = seekTime;
    }

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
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

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    /**
     * Returns the same RectBean instance that was set, so edits made through it change this item.
     */
    public RectBean getRect() {
        return rect;
    }

    public void setRect(RectBean rect) {
        this.rect = rect;
    }

    public String getCourseID() {
        return courseID;
    }

    public void setCourseID(String courseID) {
        this.courseID = courseID;
    }

    public String getId() {
        return itemID;
    }

    public void setId(String id) {
        this.itemID = id;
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

    public String getScreenMode() {
        return screenMode;
    }

    public void setScreenMode(String screenMode) {
        this.screenMode = screenMode;
    }

    public ResourceAddressBean getResourceAddress() {
        return resourceAddress;
    }

    public void setResourceAddress(ResourceAddressBean resourceAddress) {
        this.resourceAddress = resourceAddress;
    }

    public String[] getDoubleSpeed() {
        return doubleSpeed_;
    }

    public void setDoubleSpeed(String[] doubleSpeed) {
        this.doubleSpeed_ = doubleSpeed;
    }

    public String getResourceSubtitle() {
        return resourceSubtitle;
    }

    public void setResourceSubtitle(String resourceSubtitle) {
        this.resourceSubtitle = resourceSubtitle;
    }

    public boolean isHorizontalScreen() {
        return isHorizontalScreen;
    }

    public void setHorizontalScreen(boolean horizontalScreen) {
        isHorizontalScreen = horizontalScreen;
    }

    /**
     * A static nested class, so it holds no reference to an outer VideoItemModel and can be
     * serialized on its own. x and y are Strings, w is an int and h is a double, so callers must
     * convert them before combining them.
     */
    public static class RectBean implements Serializable {

        private String x;
        private String y;
        private int w;
        private double h;

        public String getY() {
            return y;
        }

        public void setY(String y) {
            this.y = y;
        }

        public String getX() {
            return x;
        }

        public void setX(String x) {
            this.x = x;
        }

        public int getW() {
            return w;
        }

        public void setW(int w) {
            this.w = w;
        }

        public double getH() {
            return h;
        }

        public void setH(double h) {
            this.h = h;
        }
    }

    /**
     * Holds three string values under SD, LD and HD. Nothing here parses, checks or picks between
     * them.
     */
    public static class M3U8Info implements Serializable {

        private String SD;
        private String LD;
        private String HD;

        public String getSD() {
            return SD;
        }

        public void setSD(String SD) {
            this.SD = SD;
        }

        public String getLD() {
            return LD;
        }

        public void setLD(String LD) {
            this.LD = LD;
        }

        public String getHD() {
            return HD;
        }

        public void setHD(String HD) {
            this.HD = HD;
        }
    }

    /**
     * Groups the video and screen URLs with the cloud and local address details; like RectBean, it
     * is Serializable.
     */
    public static class ResourceAddressBean implements Serializable {

        /**
         * videoURL and screenURL are plain strings. couldAddress and localAddress stay null until
         * set, so readers must handle null.
         */
        private String videoURL;
        private String screenURL;
        private CouldAddressBean couldAddress;
        private LocalAddressBean localAddress;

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

        public CouldAddressBean getCouldAddress() {
            return couldAddress;
        }

        public void setCouldAddress(CouldAddressBean couldAddress) {
            this.couldAddress = couldAddress;
        }

        public LocalAddressBean getLocalAddress() {
            return localAddress;
        }

        public void setLocalAddress(LocalAddressBean localAddress) {
            this.localAddress = localAddress;
        }

        /**
         * Five string fields with plain accessors. None of them is checked or combined inside this
         * class.
         */
        public static class CouldAddressBean implements Serializable {

            private String metaId;
            private String dirId;
            private String cloudPath;
            private String cloudUserName;
            private String cloudSiteCode;

            public String getMetaId() {
                return metaId;
            }

            public void setMetaId(String metaId) {
                this.metaId = metaId;
            }

            public String getDirId() {
                return dirId;
            }

            public void setDirId(String dirId) {
                this.dirId = dirId;
            }

            public String getCloudPath() {
                return cloudPath;
            }

            public void setCloudPath(String cloudPath) {
                this.cloudPath = cloudPath;
            }

            public String getCloudUserName() {
                return cloudUserName;
            }

            public void setCloudUserName(String cloudUserName) {
                this.cloudUserName = cloudUserName;
            }

            public String getCloudSiteCode() {
                return cloudSiteCode;
            }

            public void setCloudSiteCode(String cloudSiteCode) {
                this.cloudSiteCode = cloudSiteCode;
            }
        }

        /**
         * Has no fields, so a serialized LocalAddressBean carries no data beyond its class.
         */
        public static class LocalAddressBean implements Serializable {
        }
    }
}

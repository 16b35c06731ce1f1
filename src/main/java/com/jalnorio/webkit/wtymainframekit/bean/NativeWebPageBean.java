/*
 * Holds the display settings for a web page: its URL, an item id, a boolean status-style flag, and
 * flags for horizontal screen, system nav bar, right slide back, system refresh and web
 * elasticity. Those flags are kept as strings exactly as set, with no parsing here, so callers
 * must agree on what text means on.
 */
package com.jalnorio.webkit.wtymainframekit.bean;

public class NativeWebPageBean {
    private String webURL;
    private String isHorizontalScreen;
    private String itemId;
    private boolean isWebStatusStyle;
    private String isSystemNavBar;
    private String isRightSlideBack;
    private String isSystemRefresh;
    private String isWebElasticity;

    public String getIsHorizontalScreen() {
        return isHorizontalScreen;
    }

    public void setIsHorizontalScreen(String isHorizontalScreen) {
        this.isHorizontalScreen = isHorizontalScreen;
    }

    public boolean isWebStatusStyle() {
        return isWebStatusStyle;
    }

    /**
     * The boolean setter drops the "is" of the field name, while the getter keeps it as
     * isWebStatusStyle.
     */
    public void setWebStatusStyle(boolean webStatusStyle) {
        isWebStatusStyle = webStatusStyle;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getWebURL() {
        return webURL;
    }

    public void setWebURL(String webURL) {
        this.webURL = webURL;
    }

    /**
     * Returns the stored String despite the "is" prefix; this and the three similar getters below
     * return text, not a boolean.
     */
    public String isIsSystemNavBar() {
        return isSystemNavBar;
    }

    public void setIsSystemNavBar(String isSystemNavBar) {
        this.isSystemNavBar = isSystemNavBar;
    }

    public String isIsRightSlideBack() {
        return isRightSlideBack;
    }

    public void setIsRightSlideBack(String isRightSlideBack) {
        this.isRightSlideBack = isRightSlideBack;
    }

    public String isIsSystemRefresh() {
        return isSystemRefresh;
    }

    public void setIsSystemRefresh(String isSystemRefresh) {
        this.isSystemRefresh = isSystemRefresh;
    }

    public String isIsWebElasticity() {
        return isWebElasticity;
    }

    public void setIsWebElasticity(String isWebElasticity) {
        this.isWebElasticity = isWebElasticity;
    }
}

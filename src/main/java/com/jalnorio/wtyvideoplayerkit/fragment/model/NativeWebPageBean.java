/*
 * Holds the parameters for opening a native web page: an item id, the page URL, and display flags
 * for the navigation bar, right-swipe back, pull-to-refresh, page elasticity and status bar style.
 */
package com.jalnorio.wtyvideoplayerkit.fragment.model;

/**
 * 加载原生Web页面参数实体类
 */

public class NativeWebPageBean {

    private String itemId;
    private String webURL;
    /**
     * These four flags are kept as strings exactly as given, with no parsing.
     */
    private String isSystemNavBar;//是否显示系统默认的导航栏
    private String isRightSlideBack;//是否支持右滑返回操作
    private String isSystemRefresh;//是否支持系统原生的下拉刷新效果
    private String isWebElasticity;//是否支持Web页面的ios弹性效果
    /**
     * The only flag held as a boolean, so it defaults to false when unset.
     */
    private boolean isWebStatusStyle;//是否需要手动更改Web状态栏的样式为黑色

    public boolean isWebStatusStyle() {
        return isWebStatusStyle;
    }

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
     * Despite the "is" prefix, this getter and the three like it return the stored String, which
     * is null when it was never set.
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

/*
 * Holds the settings for one tab: name, URL, icon, selected icon and two image URLs. It can be
 * passed between Android components as a Parcelable. Only tabName, tabURL, tabIcon and selectIcon
 * go into the parcel, and they are written and read in that order. The two image URL fields come
 * back null on a copy rebuilt from a parcel.
 */
package com.jalnorio.webkit.wtymainframekit.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BasicConfigBean implements Parcelable {

    private String tabName;
    private String tabURL;
    private String tabIcon;
    private String defaultImageUrl;
    private String selectIamgeUrl;
    private String selectIcon;

    /**
     * Reads defaultImageUrl under the name imageUrl, so code that looks for a getter named after
     * the field will not find it.
     */
    public String getImageUrl() {
        return defaultImageUrl;
    }

    public void setImageUrl(String defaultImageUrl) {
        this.defaultImageUrl = defaultImageUrl;
    }

    public String getSelectIamgeUrl() {
        return selectIamgeUrl;
    }

    public void setSelectIamgeUrl(String selectIamgeUrl) {
        this.selectIamgeUrl = selectIamgeUrl;
    }

    public String getSelectIcon() {
        return selectIcon;
    }

    public void setSelectIcon(String selectIcon) {
        this.selectIcon = selectIcon;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Changing one order without the other shifts
     * each value into the wrong field.
     */
    protected BasicConfigBean(Parcel in) {
        tabName = in.readString();
        tabURL = in.readString();
        tabIcon = in.readString();
        selectIcon = in.readString();
    }

    public BasicConfigBean() {
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public String getTabURL() {
        return tabURL;
    }

    public void setTabURL(String tabURL) {
        this.tabURL = tabURL;
    }

    public String getTabIcon() {
        return tabIcon;
    }

    public void setTabIcon(String tabIcon) {
        this.tabIcon = tabIcon;
    }

    /**
     * The Parcelable contract needs this static CREATOR to rebuild instances and arrays from a
     * parcel.
     */
    public static final Creator<BasicConfigBean> CREATOR = new Creator<BasicConfigBean>() {
        @Override
        public BasicConfigBean createFromParcel(Parcel in) {
            return new BasicConfigBean(in);
        }

        @Override
        public BasicConfigBean[] newArray(int size) {
            return new BasicConfigBean[size];
        }
    };

    @Override
    public int describeContents() {
        // A zero return tells Android the parcel carries no special objects such as file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tabName);
        dest.writeString(tabURL);
        dest.writeString(tabIcon);
        dest.writeString(selectIcon);
    }
}

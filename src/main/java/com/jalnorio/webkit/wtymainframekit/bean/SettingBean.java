/*
 * Data holder for the settings list: a list of rows, each with a title and the address it opens.
 */
package com.jalnorio.webkit.wtymainframekit.bean;

import java.util.List;

/**
 * Rows of the settings screen given by the page: {"data":[{"title":"意见反馈","linkURL":"..."}]}.
 */
public class SettingBean {
    /**
     * Null until setData is called, so callers must check it before iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String title;
        private String linkURL;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getLinkURL() {
            return linkURL;
        }

        public void setLinkURL(String linkURL) {
            this.linkURL = linkURL;
        }
    }
}

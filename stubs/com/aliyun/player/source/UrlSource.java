// Stand-in for Aliyun's player SDK (com.aliyun.player, not served): a source given by its address.
package com.aliyun.player.source;

public class UrlSource {
    private String uri;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}

/*
 * Lets one listener receive the total duration separately for each player kind, each as a long.
 */
package com.jalnorio.wtyvideoplayerkit.mediaplayer;

/**
 * 播放器总时长回调(毫秒): 普通视频, json分段视频, 三分屏视频
 */
public interface MCTimeInterface {

    void getTimeTotal(long timeTotal);

    void getJsonTimeTotal(long timeTotal);

    void getSFPTimeTotal(long timeTotal);
}

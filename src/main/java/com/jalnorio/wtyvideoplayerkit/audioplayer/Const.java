/*
 * Global audio-player flags shared statically by every class that reads them. All fields are
 * public and non-final, so any caller can change them.
 */
package com.jalnorio.wtyvideoplayerkit.audioplayer;

public class Const {

    /**
     * 是否处于前台时播放音频
     */
    public static boolean isForground = true;
    /**
     * 是否进入后台继续播放
     */
    public static boolean isBackGroundPlay = true;
    /**
     * 是否完整退出app
     */
    public static boolean isDestory = false;
    /**
     * 是否阿里
     */
    public static boolean isAli = false;
}

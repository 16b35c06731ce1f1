/*
 * Plain data holder with two public mutable fields and no logic or validation.
 */
package com.jalnorio.webkit.wtythreevideokit.model;

/**
 * @Package：com.jalnorio.webkit.wtythreevideokit.model
 * @Description： 三分屏 幻灯片图片(图片地址和出现时间,毫秒)
 */
public class MCImageSectionModel {

    public String filePath;

    public int time;
}

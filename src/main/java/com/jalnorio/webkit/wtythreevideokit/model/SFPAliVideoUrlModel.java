/*
 * Same single-field shape as SFPAliScreenUrlModel, kept as its own type; the string is stored as
 * given and never decoded here.
 */
package com.jalnorio.webkit.wtythreevideokit.model;

/**
 * @Package：com.jalnorio.webkit.wtythreevideokit.model
 * @Description： 三分屏 阿里云转码地址(aliyunPlayURI 为 {SD, LD, HD} 的 Base64)
 */
public class SFPAliVideoUrlModel {

    private String aliyunPlayURI;

    public String getAliyunPlayURI() {
        return aliyunPlayURI;
    }

    public void setAliyunPlayURI(String aliyunPlayURI) {
        this.aliyunPlayURI = aliyunPlayURI;
    }
}

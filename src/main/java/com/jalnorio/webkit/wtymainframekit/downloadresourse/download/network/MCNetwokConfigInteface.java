package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.network;

/**
 * 网络配置（由使用方实现）
 */
public interface MCNetwokConfigInteface {
}

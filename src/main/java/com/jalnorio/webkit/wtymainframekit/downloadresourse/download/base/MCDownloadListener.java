/*
 * Callbacks for one download's life: it starts, makes progress, finishes, stops or fails with a
 * message.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base;

/**
 * 下载过程回调
 */
public interface MCDownloadListener {
    void preDownload(MCDownloadVideoNode node);

    void updateProcess(MCDownloadVideoNode node);

    void finishDownload(MCDownloadVideoNode node);

    void stopDownload(MCDownloadVideoNode node);

    void errorDownload(MCDownloadVideoNode node, String error);
}

/*
 * Selects the runner kind: a single-file HTTP download or a segmented video.
 */
package com.jalnorio.download;

public enum DownloadTaskType {
    HTTP,
    VIDEOSEG
}

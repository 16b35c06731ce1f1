/*
 * Lifecycle of a download task; DownloadService treats only Completed as final.
 */
package com.jalnorio.download;

public enum DownloadState {
    Stopped,
    Waiting,
    Running,
    Completed,
    Error
}

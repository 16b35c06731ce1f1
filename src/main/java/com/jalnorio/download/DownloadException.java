/*
 * An unchecked exception carrying only a message, so callers need not declare it.
 */
package com.jalnorio.download;

/**
 * Ends a download thread after the runner has been put into the Error state.
 */
public class DownloadException extends RuntimeException {
    public DownloadException(String msg) {
        super(msg);
    }
}

/*
 * DoInBackground takes the task and returns a String; DoAfterExecute takes a String; progress
 * arrives as Integer.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_;

/**
 * MCAsyncTask 的三个阶段
 */
public interface MCAsyncTaskInterface {
    String DoInBackground(MCAsyncTask task);

    void DoAfterExecute(String result);

    void onProgressUpdate(Integer value);
}

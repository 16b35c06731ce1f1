/*
 * Ties one MCDownloadVideoNode to a service DownloadTask and decides whether it may start. execute
 * either runs this object on a new thread when the node has no URL, or resolves a service task. To
 * resolve one, it creates a task (a segment task for a ".json" URL, an HTTP task otherwise) and
 * saves its id to the node and the database row, or it looks the task up again by node.taskId. The
 * task then starts only when the user preferences and network allow it; otherwise it is cancelled
 * and its row's download_status is set back to 1. Results travel back through MCDownloadHelper's
 * listener, which finds this object by node.taskId.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.text.TextUtils;

import com.jalnorio.download.DownloadState;
import com.jalnorio.download.DownloadTask;
import com.jalnorio.webkit.baselib.manager.ThreadManager;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.DBCommon;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.network.MCNetwork;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.wtyvideoplayerkit.utils.LogUtil;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;

/**
 * Bridges one MCDownloadVideoNode to its service DownloadTask.
 */
public class MCDownloadTask implements Runnable {
    public DownloadTask downloadTask;
    private static String TAG = MCDownloadTask.class.getSimpleName();
    private MCDownloadVideoNode node;
    private MCDownloadListener listener;
    /**
     * Reset at the start of each execute and set by cancel.
     */
    private boolean isCanceled = false;

    /**
     * Set only by the one-argument constructor or the setter; the two-argument constructor leaves
     * it null.
     */
    private MCBaseDefine.MCDownloadNodeType taskType;

    static {
        // Starts the service bind the first time the class is used, so the service can be
        // connected by the time execute needs it; the returned value is discarded.
        MCDownloadHelper.getInstance();
    }


    public MCDownloadTask(MCDownloadVideoNode node) {
        this(node, null);
        taskType = node.nodeType;
    }

    public MCDownloadTask(MCDownloadVideoNode node, MCDownloadListener listener) {
        this.node = node;
        this.listener = listener;
    }

    /**
     * The argument is not read; the service task is stopped and the cancelled flag is set.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        MCDownloadHelper.getInstance().stopTask(downloadTask);
        isCanceled = true;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MCDownloadTask)) {
            return false;
        }
        // Two tasks are equal when their nodes are equal; otherwise this falls back to identity.
        if (((MCDownloadTask) o).node.equals(node)) {
            return true;
        }
        return super.equals(o);
    }

    public void execute() {
        isCanceled = false;
        // With no URL, run reports on a separate thread. The start step below still runs and acts
        // only if downloadTask was set by an earlier execute.
        if (node.downloadUrl == null) {
            Thread thread = new Thread(this);
            thread.start();
        } else {
            // 填充task
            try {
                if (TextUtils.isEmpty(getNode().taskId)) {
                    // For example, ".../list.json" becomes a segment task and ".../clip.mp4"
                    // becomes a plain HTTP task.
                    if (node.downloadUrl.endsWith(".json")) {
                        downloadTask = MCDownloadHelper.getInstance()
                                .addVideoSegTask(node.downloadUrl);
                    } else {
                        downloadTask = MCDownloadHelper.getInstance()
                                .addHttpTask(node.downloadUrl);
                    }
                    // An empty id means the service did not accept the task. The error is reported
                    // and the node keeps no id, but downloadTask is non-null, so the start step
                    // still runs.
                    if (TextUtils.isEmpty(downloadTask.getId())) {
                        if (listener != null) {
                            listener.errorDownload(node, "添加下载失败");
                        }
                    } else {
                        // The id is stored on the node and in the TASK_ID column of the row with
                        // the same sectionId, so a later execute reuses the task through
                        // getDownloadTaskById.
                        getNode().taskId = downloadTask.getId();

                        ContentResolver resolver = VideoConfig.mContext.getContentResolver();
                        ContentValues values = new ContentValues();
                        values.put("TASK_ID", downloadTask.getId());
                        String where = "sectionId=?";
                        resolver.update(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, values, where,
                                new String[]{String.valueOf(node.getSectionId())});
                    }

                } else {
                    downloadTask = MCDownloadHelper.getInstance()
                            .getDownloadTaskById(getNode().taskId);
                }
            } catch (Exception e) {
                LogUtil.e(e.toString());
                LogUtil.e("======添加失败=======" + e.toString());
                // The row is marked with download_status 1, the same value saveInitVideoNodeToDB
                // writes for a new row.
                updataColumnsById();
                // execute may run on a worker thread, and the listeners touch views.
                final MCDownloadListener failed = listener;
                if (failed != null) {
                    ThreadManager.postTaskToUIHandler(new Runnable() {
                        @Override
                        public void run() {
                            failed.errorDownload(node, "添加下载失败");
                        }
                    });
                }
                return;
            }
        }
        try {
            // 填完task之后再下载
            if (MCDownloadHelper.getInstance() != null
                    && downloadTask != null) {
                // The filename falls back to the URL's last path segment, for example
                // ".../a/b/clip.mp4" gives "clip.mp4".
                if (TextUtils.isEmpty(getNode().getFilename())) {
                    try {
                        String url = getNode().downloadUrl;
                        String[] urlTemStrings = url.split("/");
                        getNode().setFilename(urlTemStrings[urlTemStrings.length - 1]);
                    } catch (Exception e) {
                        // keep the empty filename if the url can't be split
                    }
                }
                // 在这里判断是否是wifi，链接网络
                if (SharedPreferencesUtil.getBooleanData(
                        VideoConfig.mContext, VideoConfig.MEMORY, true)) {
                    // The task starts only when the MEMORY preference is true (default true) and
                    // either Wi-Fi is connected or CONTINUE_SWITCH equals 2 (default 0). For
                    // example, on cellular with the default switch, it is cancelled instead.
                    if (MCNetwork.isWifiContected(VideoConfig.mContext)
                            || SharedPreferencesUtil.getIntData(
                            VideoConfig.mContext, VideoConfig.CONTINUE_SWITCH, 0) == 2) {
                        MCDownloadHelper.getInstance()
                                .startTask(downloadTask);
                    } else {
                        cancel(true);
                        // A task the service already completed keeps its database status; any
                        // other task is reset to 1.
                        if (downloadTask != null
                                && downloadTask.getState() != DownloadState.Completed) {
                            updataColumnsById();
                        }
                    }
                } else {
                    cancel(true);
                    if (downloadTask != null
                            && downloadTask.getState() != DownloadState.Completed) {
                        updataColumnsById();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while starting cancels the task and resets its row the same way.
            cancel(true);
            updataColumnsById();
        }
    }

    /**
     * Writes download_status 1 to the row matching the node's sectionId.
     */
    private void updataColumnsById() {
        ContentResolver resolver = VideoConfig.mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("download_status", 1);
        String where = "sectionId=?";
        resolver.update(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, values, where,
                new String[]{String.valueOf(node.getSectionId())});
    }

    /**
     * preDownload is always sent; finishDownload and removal from the queue happen only when the
     * node reports that its download is over.
     */
    @Override
    public void run() {
        if (listener != null) {
            listener.preDownload(node);
        }
        if (listener != null && node.isDownloadOver()) {
            listener.finishDownload(node);
        }
        if (node.isDownloadOver()) {
            MCDownloadQueue.getInstance().completeTask(this);
        }

    }

    public MCDownloadListener getListener() {
        return listener;
    }

    public MCDownloadVideoNode getNode() {
        return node;
    }

    public boolean isCancelled() {
        return isCanceled;
    }

    /**
     * The value is not used; the listener reads progress from the node.
     */
    public void onTaskProgressUpdate(Integer value) {
        if (listener != null) {
            listener.updateProcess(node);
        }
    }

    public void setListener(MCDownloadListener listener) {
        this.listener = listener;
    }

    public void setNode(MCDownloadVideoNode node) {
        this.node = node;
    }

    public MCBaseDefine.MCDownloadNodeType getTaskType() {
        return taskType;
    }

    public void setTaskType(MCBaseDefine.MCDownloadNodeType taskType) {
        this.taskType = taskType;
    }

}

/*
 * Keeps one process-wide binding to NFDownloadService in static fields and passes that service's
 * task events on to the MCDownloadTask entries held in MCDownloadQueue.mDownloadTasks.
 * initWithCallBack or getInstance starts bindService, which installs a new listener and binds
 * asynchronously. Once connected, it stores and configures the service and runs the pending
 * callback once. Each listener event finds the matching MCDownloadTask by comparing the service
 * task id with node.taskId, writes sizes and status to the database, and forwards the event to the
 * task's MCDownloadListener. Callers must wait for afterBind or check mService for null, because
 * nothing is available until the connection arrives.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.jalnorio.download.DownloadService;
import com.jalnorio.download.DownloadState;
import com.jalnorio.download.DownloadTask;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.NFDownloadService;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.maneger.DownloadManager;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;

import java.util.Map;

public class MCDownloadHelper {

    /**
     * Pending callback for the bind in progress; it is cleared after it runs, so it fires at most
     * once, and a second initWithCallBack before the connection arrives replaces the first.
     */
    private static AfterBindCallBack callBack;
    public static String TAG = MCDownloadHelper.class.getSimpleName();
    /**
     * Null until onServiceConnected has run.
     */
    public static DownloadService mService;
    private static DownloadService.Listener mListener;
    /**
     * Set true on connect and false on disconnect; only initWithCallBack reads it.
     */
    public static boolean isBind = false;

    /**
     * @param callBack 主要是让download的bind完成后，再去调用相应的下载方法
     */
    public static void initWithCallBack(AfterBindCallBack callBack) {
        MCDownloadHelper.callBack = callBack;
        // Skips binding when already bound and runs the stored callback right away; otherwise
        // onServiceConnected calls it.
        if (!isBind) {
            bindService();
        } else {
            // The parameter shadows the field, so the field is cleared while the argument itself
            // is still called below.
            MCDownloadHelper.callBack = null;
            if (callBack != null) {
                callBack.afterBind();
            }
        }
    }

    /**
     * 用的时候去判断一下是不是空，如果是空保不定Service还没bind好
     * 最好用callBack返回一个DownloadService的实例
     */
    public static DownloadService getInstance() {
        // Binding is asynchronous, so the first call returns null, and every call made while
        // mService is still null starts another bind.
        if (mService == null) {
            bindService();
        }
        return mService;
    }


    public static void bindService() {

        // Replaces mListener before the connection exists, so the listener registered in
        // onServiceConnected is always the newest one.
        initListener();

        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder binder) {
                DownloadService.ServiceBinder serviceBinder = (DownloadService.ServiceBinder) binder;
                mService = serviceBinder.getService();
                isBind = true;
                // Limits the service to 3 tasks running at once, resumes all tasks, subscribes the
                // listener and allows downloads over cellular.
                mService.setMaxRunningTask(3);
                mService.startAll();
                mService.addListener(mListener);
                mService.setAllowsCellularAccess(true);
                if (callBack != null) {
                    callBack.afterBind();
                }
                // Cleared so that a later reconnection does not run the same callback again.
                callBack = null;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the flag is reset; mService keeps its old reference, so getInstance goes on
                // returning it.
                isBind = false;
            }
        };

        Intent in = new Intent(VideoConfig.mContext, NFDownloadService.class);
        // VideoConfig.mContext must be set before the first bind; BIND_AUTO_CREATE creates the
        // service if it is not running.
        VideoConfig.mContext.bindService(in, conn, Context.BIND_AUTO_CREATE);
    }

    public static void initListener() {
        mListener = new DownloadService.Listener() {

            @Override
            public void onDownloadStateChanged(DownloadTask serviceTask) {
                // The UI listener is notified first; for a Completed task the final sizes are then
                // persisted and DownloadManager is told that a download finished.
                updateDownloadState(serviceTask);
                //完成时和task联动，更新节点信息，使数据库保持最新
                DownloadState downloadState = serviceTask.getState();
                if (downloadState == DownloadState.Completed) {
                    MCDownloadTask downloadTask = getMatchTask(serviceTask);

                    if (downloadTask != null) {
                        // Sizes are copied from the service task into the node, and the node's row
                        // is updated without touching its status column.
                        downloadTask.getNode().setDownloadSize(serviceTask
                                .getDownloadSize());
                        downloadTask.getNode().setFileSize(serviceTask.getTotalSize());
                        downloadTask.getNode().updateVideoNodeInDB();
                        DownloadManager.getInstance(VideoConfig.mContext)
                                .noticeIsDownloaded();
                    }

                }
            }

            @Override
            public void onProgress(DownloadTask serviceTask) {
                updateDownloadInfo(serviceTask);
            }

            @Override
            public void onTaskListChanged() {
            }
        };
    }

    /**
     * Runs on every progress tick: it writes sizes and the MC_DOWNLOADING status to the database
     * as two updates, then asks the task's listener to refresh.
     */
    private static void updateDownloadInfo(DownloadTask serviceTask) {
        MCDownloadTask downloadTask = getMatchTask(serviceTask);

        if (downloadTask != null) {
            downloadTask.getNode().setDownloadSize(serviceTask.getDownloadSize());
            downloadTask.getNode().setFileSize(serviceTask.getTotalSize());
            downloadTask.getNode().updateVideoNodeInDB();
            downloadTask.getNode().updateStatusInDB(
                    MCBaseDefine.MCDownloadStatus.initWithType(MCBaseDefine.MCDownloadStatus.MC_DOWNLOADING));
            if (downloadTask.getListener() != null) {
                downloadTask.getListener().updateProcess(downloadTask.getNode());
            }
        }

    }

    /**
     * Linear scan of the queue that matches on node.taskId rather than on the map key; it returns
     * the first match, or null if none, and skips entries without a node.
     */
    private static MCDownloadTask getMatchTask(DownloadTask serviceTask) {
        MCDownloadTask downloadTask = null;
        Map<String, MCDownloadTask> tasks = MCDownloadQueue.mDownloadTasks;

        for (String taskId : tasks.keySet()) {
            MCDownloadTask temTask = tasks.get(taskId);
            if (temTask.getNode() != null) {
                if (serviceTask.getId().equals(temTask.getNode().taskId)) {
                    downloadTask = temTask;
                    break;
                }
            }

        }
        return downloadTask;
    }

    /**
     * Maps states to listener calls: Running to updateProcess, Completed to finishDownload,
     * Stopped to stopDownload and then cancel, Error to errorDownload with a fixed message, and
     * any other state to preDownload. With no listener, nothing happens, including the cancel.
     */
    private static void updateDownloadState(DownloadTask serviceTask) {
        MCDownloadTask downloadTask = getMatchTask(serviceTask);
        if (downloadTask != null) {
            if (downloadTask.getListener() != null) {
                if (serviceTask.getState() == DownloadState.Running) {
                    downloadTask.getListener().updateProcess(downloadTask.getNode());
                } else if (serviceTask.getState() == DownloadState.Completed) {
                    downloadTask.getListener().finishDownload(downloadTask.getNode());
                } else if (serviceTask.getState() == DownloadState.Stopped) {
                    downloadTask.getListener().stopDownload(downloadTask.getNode());
                    // cancel stops the task through the service and marks the MCDownloadTask as
                    // cancelled.
                    downloadTask.cancel(true);
                } else if (serviceTask.getState() == DownloadState.Error) {
                    downloadTask.getListener().errorDownload(downloadTask.getNode(),
                            "下载失败!");
                } else {
                    downloadTask.getListener().preDownload(downloadTask.getNode());
                }
            }
        }
    }


    /**
     * Service bind完毕之后的回调接口
     */
    public interface AfterBindCallBack {
        void afterBind();
    }
}

/*
 * Queues a resource download described by JSON. addCheckToDownloadQueue parses the bean, then on
 * an MCAsyncTask builds a download node, saves its first database row, attaches a listener and
 * adds the task to the shared MCDownloadQueue. The listener then drives the queue, finding the
 * task by section id to mark it complete or failed and notifying DownloadManager when a download
 * finishes. The caller's callback runs once the background step has returned.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_;

import android.content.Context;
import android.widget.Toast;

import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadListener;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadQueue;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadTask;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadVideoNode;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.model.MCCommonResult;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.model.ResDownloadBean;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.maneger.DownloadManager;
import com.jalnorio.wtyvideoplayerkit.utils.DataFactory;

/**
 * 下载接口实现
 */
public class ResDownloadService extends MCBaseService {

    public void addCheckToDownloadQueue(final String json, final MCAnalyzeBackBlock resultBack, final Context mContext) {
        ResDownloadBean playInfo = (ResDownloadBean) DataFactory.getInstanceByJson(ResDownloadBean.class, json);

        // Decoded before the task starts; a null result skips queuing and sets the failure text
        // instead.
        final String videoPath = DataFactory.toURLDecoded(playInfo.getResourceURL());
        final ResDownloadBean finalPlayInfo = playInfo;

        MCAsyncTask asyncTask = new MCAsyncTask(new MCAsyncTaskInterface() {
            private String msg;

            @Override
            public String DoInBackground(MCAsyncTask task) {
                if (videoPath != null) {
                    addToDownLoadQueue(finalPlayInfo, mContext);
                    // Queue observers are notified only after the task has been added.
                    MCDownloadQueue.getInstance().notifyChanged();
                } else {
                    msg = "添加到下载失败！";
                }
                // Null when the task was queued, otherwise the failure text.
                return msg;
            }

            @Override
            public void DoAfterExecute(String result) {
                MCServiceResult statusResult;
                // The result code is success in both cases; only the description differs, being
                // null after queuing and the failure text otherwise.
                statusResult = MCServiceResult.resultWithData(MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS, result);
                resultBack.OnAnalyzeBackBlock(statusResult, null);
            }

            @Override
            public void onProgressUpdate(Integer values) {

            }

        });
        asyncTask.execute(500);
    }

    /**
     * Builds the node with fixed seq and size defaults, persists the initial row, registers the
     * listener and adds the task.
     */
    private void addToDownLoadQueue(final ResDownloadBean playInfo, final Context mContext) {
        MCDownloadListener l = new MCDownloadListener() {

            @Override
            public void updateProcess(MCDownloadVideoNode downloadNode) {

            }

            @Override
            public void finishDownload(MCDownloadVideoNode downloadNode) {
                // Tasks are looked up by section id, so the node's section id must match the one
                // set when the task was built below.
                MCDownloadTask downloadTask = MCDownloadQueue.getInstance().mDownloadTasks.get(downloadNode.getSectionId());
                MCDownloadQueue.getInstance().completeTask(downloadTask);
                DownloadManager.getInstance(mContext).noticeIsDownloaded();
            }

            @Override
            public void errorDownload(MCDownloadVideoNode downloadNode, String error) {
                MCDownloadTask downloadTask = MCDownloadQueue.getInstance().mDownloadTasks.get(downloadNode.getSectionId());
                MCDownloadQueue.getInstance().failedTask(downloadTask);
                Toast.makeText(mContext,"下载失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void preDownload(MCDownloadVideoNode downloadNode) {

                // When a download starts, the task found by section id is passed to addTask again.
                MCDownloadTask downloadTask = MCDownloadQueue.getInstance().mDownloadTasks.get(downloadNode.getSectionId());
                MCDownloadQueue.getInstance().addTask(downloadTask);
            }

            @Override
            public void stopDownload(MCDownloadVideoNode downloadNode) {
            }
        };

        MCDownloadVideoNode videoNode = new MCDownloadVideoNode(mContext);
        videoNode.setCourseId(playInfo.getCourseID());
        videoNode.setChapter_seq(0);// 默认值
        videoNode.setCourseName(playInfo.getTitle());
        videoNode.setCourseImageUrl(playInfo.getImageURL());
        videoNode.setSection_seq(0);// 默认值

        videoNode.setSectionName(playInfo.getTitle());
        // This section id is the key for the listener's mDownloadTasks lookups and for the
        // provider queries in ResDownloadManager.
        videoNode.setSectionId(playInfo.getId());
        videoNode.setNodeType(MCBaseDefine.setType(playInfo));

        videoNode.setFileSize(0);// 默认值
        videoNode.setDownloadUrl(DataFactory.toURLDecoded(playInfo.getResourceURL()));
        videoNode.setFilename(playInfo.getTitle());
        // New rows start in the waiting state.
        videoNode.setDownload_status(MCBaseDefine.MCDownloadStatus.initWithType(MCBaseDefine.MCDownloadStatus.MC_DOWNLOAD_WAITING));

        // The row is saved before the task is queued, so the task id and the finished state
        // written while queuing land in it.
        videoNode.saveInitVideoNodeToDB();
        // 往下载队列中添加下载任务
        MCDownloadTask task = new MCDownloadTask(videoNode);
        task.setListener(l);
        MCDownloadQueue.getInstance().addTask(task);
    }
}

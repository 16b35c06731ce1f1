/*
 * Queues one resource for download. The JSON description is parsed into ResDownloadBean. On an
 * MCAsyncTask, a MCDownloadVideoNode is built, wrapped in a MCDownloadTask with a listener, added
 * to the shared MCDownloadQueue and saved as its first database row; the queue is then notified.
 * The callback receives a result once the task finishes. The listener moves the task through the
 * queue's add, complete and fail steps. It finds the task in MCDownloadQueue.mDownloadTasks by
 * section id.
 */
package com.jalnorio.wtyvideoplayerkit.download.service_;

import android.content.Context;
import android.widget.Toast;

import com.jalnorio.wtyvideoplayerkit.download.base.MCDownloadListener;
import com.jalnorio.wtyvideoplayerkit.download.base.MCDownloadQueue;
import com.jalnorio.wtyvideoplayerkit.download.base.MCDownloadTask;
import com.jalnorio.wtyvideoplayerkit.download.base.MCDownloadVideoNode;
import com.jalnorio.wtyvideoplayerkit.download.define.MCBaseDefine;
import com.jalnorio.wtyvideoplayerkit.download.model.MCCommonResult;
import com.jalnorio.wtyvideoplayerkit.download.model.ResDownloadBean;
import com.jalnorio.wtyvideoplayerkit.maneger.DownloadManager;
import com.jalnorio.wtyvideoplayerkit.utils.DataFactory;

public class ResDownloadService extends MCBaseService {
    public void addCheckToDownloadQueue(String video,MCAnalyzeBackBlock resultBack,Context mContext){
        ResDownloadBean playInfo = (ResDownloadBean) DataFactory.getInstanceByJson(ResDownloadBean.class , video);
        String videoPath =playInfo.getResourceURL();
        MCAsyncTask asyncTask = new MCAsyncTask(new MCAsyncTaskInterface() {

            // msg stays null when queuing goes ahead, and holds the failure text only when the
            // resource URL is null.
            String msg;

            @Override
            public String DoInBackground(MCAsyncTask asyncTask) {

                // The check uses videoPath, captured before the task starts.
                if (videoPath != null){
                    addToDownLoadQueue(playInfo,mContext);
                    MCDownloadQueue.getInstance().notifyChanged();
                }else {
                    msg = "添加到下载失败！";
                }

                return msg;
            }

            @Override
            public void DoAfterExecute(String msg) {
                // The result code is always success, whatever the branch. The only sign of failure
                // is the failure text in the description.
                MCServiceResult result = MCServiceResult.resultWithData(MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS, msg);
                resultBack.OnAnalyzeBackBlock(result,null);
            }

            @Override
            public void onProgressUpdate(Integer values) {

            }
        });
        asyncTask.execute(500);
    }

    private void addToDownLoadQueue(ResDownloadBean playInfo, final Context mContext){
    	MCDownloadListener listener = new MCDownloadListener() {
			
			@Override
			public void updateProcess(MCDownloadVideoNode videoNode) {
			}
			
			@Override
			public void stopDownload(MCDownloadVideoNode videoNode) {
			}
			
			@Override
			public void preDownload(MCDownloadVideoNode videoNode) {
				MCDownloadQueue.getInstance();
				// This lookup relies on the task being stored in mDownloadTasks under the node's
				// section id, the id set from playInfo.getId() below.
				MCDownloadTask task = MCDownloadQueue.mDownloadTasks.get(videoNode.getSectionId());
				MCDownloadQueue.getInstance().addTask(task);
			}
			
			@Override
			public void finishDownload(MCDownloadVideoNode videoNode) {
				MCDownloadQueue.getInstance();
				MCDownloadTask task = MCDownloadQueue.mDownloadTasks.get(videoNode.getSectionId());
				MCDownloadQueue.getInstance().completeTask(task);
				// Once the task is marked complete in the queue, the DownloadManager for this
				// context is told that the download finished.
				DownloadManager.getInstance(mContext).noticeIsDownloaded();
			}
			
			@Override
			public void errorDownload(MCDownloadVideoNode videoNode,
					String errMessage) {
				MCDownloadQueue.getInstance();
				MCDownloadTask task = MCDownloadQueue.mDownloadTasks.get(videoNode.getSectionId());
				// The failed task is marked in the queue before the short failure toast is shown.
				MCDownloadQueue.getInstance().failedTask(task);
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
			}
		};
        MCDownloadVideoNode videoNode = new MCDownloadVideoNode(mContext);
        videoNode.setCourseId(playInfo.getCourseID());
        videoNode.setChapter_seq(0);
        videoNode.setCourseName(playInfo.getTitle());
        videoNode.setCourseImageUrl(playInfo.getImageURL());
        videoNode.setSection_seq(0);
        videoNode.setSectionName(playInfo.getTitle());
        videoNode.setSectionId(playInfo.getId());
        videoNode.setNodeType(MCBaseDefine.setType(playInfo.getResourceURL()));
        videoNode.setFileSize(0l);
        videoNode.setDownloadUrl(playInfo.getResourceURL());
        videoNode.setFilename(playInfo.getTitle());
        // New nodes start in the waiting state. isDownloaded and getDownloadStuta in
        // ResDownloadManager later read the status column.
        videoNode.setDownload_status(MCBaseDefine.MCDownloadStatus.initWithType(MCBaseDefine.MCDownloadStatus.MC_DOWNLOAD_WAITING));
        MCDownloadTask downloadTask = new MCDownloadTask(videoNode);
        // The listener is attached before the task enters the queue.
        downloadTask.setListener(listener);
        MCDownloadQueue.getInstance().addTask(downloadTask);
        // The initial database row is written after the task is queued. That row lets the
        // ResDownloadManager queries by section id and URL find it.
        videoNode.saveInitVideoNodeToDB();

    }
}

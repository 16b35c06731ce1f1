/*
 * A queue entry for one MCDownloadVideoNode. A node without a download URL is only reported on a
 * background thread; otherwise a task is registered and started on the shared download service.
 * execute reuses the service task named by node.taskId or creates one and stores its id in the
 * download-info provider. It then starts the task only if the user settings allow, and otherwise
 * cancels it and writes download_status 1. Progress and state changes return through
 * MCDownloadHelper's listener, which finds this object by taskId.
 */
package com.jalnorio.wtyvideoplayerkit.download.base;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.text.TextUtils;

import com.jalnorio.download.DownloadTask;
import com.jalnorio.wtyvideoplayerkit.download.db.DBCommon;
import com.jalnorio.wtyvideoplayerkit.download.define.MCBaseDefine;
import com.jalnorio.wtyvideoplayerkit.download.network.MCNetwork;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.wtyvideoplayerkit.utils.LogUtil;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;

public class MCDownloadTask implements Runnable {

    private static String TAG = MCDownloadTask.class.getSimpleName();
    private MCDownloadListener listener;
    private MCDownloadVideoNode node;
    //下载节点的类型
    private MCBaseDefine.MCDownloadNodeType taskType;

    private boolean isCanceled = false;

    /**
     * Static, so it is shared by every instance: the last executed task overwrites it.
     */
    public static DownloadTask downloadTask;

    private DownloadTask task;


    static {
        // Loading the class starts the service bind, so the service may already be connected by
        // the first execute.
        MCDownloadHelper.getInstance();
    }

    /**
     * Only this constructor sets taskType; the two-argument one leaves it null.
     */
    public MCDownloadTask(MCDownloadVideoNode node) {
        this(node, null);
        taskType = node.nodeType;
    }

    public MCDownloadTask(MCDownloadVideoNode node, MCDownloadListener listener) {
        this.node = node;
        this.listener = listener;

    }

    /**
     * The argument is ignored. It stops the service task when one was obtained and flags this task
     * as canceled.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        if (task != null) {
            MCDownloadHelper.getInstance().stopTask(task);
        }
        isCanceled = true;
    }

    /**
     * Tasks for equal nodes are equal; otherwise this falls back to identity.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (o instanceof MCDownloadTask) {
            if (((MCDownloadTask) o).node.equals(node)) {
                result = true;
            } else {
                result = super.equals(o);
            }

        } else {
            result = false;
        }
        return result;

    }

    public void execute() {
        isCanceled = false;
        // A null URL bypasses the service entirely: run executes on a new thread, and task stays
        // null, so the start block below does nothing.
        if(node.downloadUrl==null){
            Thread thread = new Thread(this);
            thread.start();
        }else {
            try{
                if(TextUtils.isEmpty(getNode().taskId)){
                    // URLs ending in ".json" become segment tasks and all others plain HTTP tasks;
                    // for example "list.json" goes to addVideoSegTask.
                    if(node.downloadUrl.endsWith(".json")){
                        task=downloadTask=MCDownloadHelper.getInstance().addVideoSegTask(node.downloadUrl);
                    }else{
                        task=downloadTask=MCDownloadHelper.getInstance().addHttpTask(node.downloadUrl);
                    }
                    if(TextUtils.isEmpty(task.getId())){
                        if (listener != null) {
                            listener.errorDownload(node, "添加下载失败");
                        }
                    }else{
                        getNode().taskId=task.getId();
                        ContentResolver contentResolver = VideoConfig.mContext.getContentResolver();
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("TASK_ID",task.getId());
                        // Persists the id on the row with this node's sectionId so that later
                        // executes reuse the same service task.
                        contentResolver.update(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, contentValues, "sectionId=?", new String[]{String.valueOf(node.getSectionId())});
                    }
                }else{
                    task=downloadTask =MCDownloadHelper.getInstance().getDownloadTaskById(getNode().taskId);
                }

            }catch (Exception e){
                LogUtil.e(e.toString());
                LogUtil.e("======添加失败======="+e.toString());
                if (listener != null) {
                    listener.errorDownload(node, "添加下载失败");
                }
                return;
            }

        }
        try{
            if(MCDownloadHelper.getInstance()!=null&&task!=null){
                // Names the file from the last path segment, so "a/b/c.mp4" gives "c.mp4";
                // failures are ignored.
                if(TextUtils.isEmpty(getNode().getFilename())){
                    try {
                        String[]arr= getNode().downloadUrl.split("/");
                        getNode().setFilename(arr[arr.length-1]);
                    }catch (Exception e){

                    }
                }

                // Starts only when MEMORY (default true) is true and either Wi-Fi is connected or
                // CONTINUE_SWITCH (default 0) equals 2. For example, off Wi-Fi with the switch at
                // 0 the task is canceled and its row marked.
                if(!SharedPreferencesUtil.getBooleanData(VideoConfig.mContext,VideoConfig.MEMORY,true)||(!MCNetwork.isWifiContected(VideoConfig.mContext)&&(SharedPreferencesUtil.getIntData(VideoConfig.mContext,VideoConfig.CONTINUE_SWITCH,0)!=2))){
                    cancel(true);
                    updataColumnsById();
                }else{
                    MCDownloadHelper.getInstance().startTask(task);
                }
            }

        }catch (Exception e){
            cancel(true);
            updataColumnsById();
        }

    }

    /**
     * Writes download_status 1 for every row matching this node's sectionId.
     */
    private void updataColumnsById() {
        ContentResolver contentResolver = VideoConfig.mContext.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put("download_status",1);
        contentResolver.update(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, contentValues, "sectionId=?", new String[]{String.valueOf(node.getSectionId())});
    }

    @Override
    public void run() {


        if (listener != null) {
            listener.preDownload(node);
        }
        if (listener != null&&node.isDownloadOver()) {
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
     * The Integer argument is ignored; the listener receives only the node.
     */
    public void onTaskProgressUpdate(Integer p) {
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

    public void setTaskType(MCBaseDefine.MCDownloadNodeType type) {
        this.taskType = type;
    }
}

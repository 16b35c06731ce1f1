/*
 * Static holder for the bound download service. It binds NFDownloadService through
 * VideoConfig.mContext, configures the service on connect, and attaches a listener. That listener
 * maps service task events onto entries of MCDownloadQueue.mDownloadTasks by matching node taskId.
 * Binding is asynchronous: mService stays null until onServiceConnected runs, and
 * AfterBindCallBack lets a caller wait for that moment. VideoConfig.mContext must be set before
 * any bind.
 */
package com.jalnorio.wtyvideoplayerkit.download.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.jalnorio.download.DownloadService;
import com.jalnorio.download.DownloadState;
import com.jalnorio.download.DownloadTask;
import com.jalnorio.wtyvideoplayerkit.download.define.MCBaseDefine;
import com.jalnorio.wtyvideoplayerkit.download.service_.NFDownloadService;
import com.jalnorio.wtyvideoplayerkit.maneger.DownloadManager;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;

import java.util.Map;

public class MCDownloadHelper {
    public static String TAG= "MCDownloadHelper";
    /**
     * Stays null until the connection callback assigns it.
     */
    public static  DownloadService mService = null;
    private static  DownloadService.Listener mListener =null;
    public static boolean isBind = false;
    /**
     * Holds only one pending callback, so a later initWithCallBack call before connection replaces
     * an earlier one that has not run.
     */
    private static AfterBindCallBack callBack;

    /**
     * The callback runs once after the first successful bind and is then cleared; if the service
     * is already bound it is called at once.
     */
    public static void initWithCallBack(AfterBindCallBack back){
        callBack=back;
        // While isBind is false every call starts another bindService, including calls made before
        // the first connection completes.
        if(!isBind){
            bindService();
        }else if(callBack!=null){
            callBack.afterBind();
            callBack=null;
        }
    }

    /**
     * When unbound this starts a bind but still returns null at once, because the connection
     * arrives later; callers must null-check.
     */
    public  static DownloadService getInstance(){
        if(mService==null) {
            bindService();
        }
        return mService;
    }
    public static void bindService(){
        // Creates a fresh listener object on each bind.
        initListener();
        ServiceConnection serviceConnection =new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                DownloadService.ServiceBinder binder=(DownloadService.ServiceBinder)service;
                mService= binder.getService();
                isBind=true;
                // At most three tasks run at once. startAll runs before the listener is attached,
                // and the callback fires last so it sees a fully configured service.
                mService.setMaxRunningTask(3);
                mService.startAll();
                mService.addListener(mListener);
                mService.setAllowsCellularAccess(true);
                if(callBack!=null){
                    callBack.afterBind();
                }
                callBack=null;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the flag is cleared; mService keeps its old reference, so getInstance will
                // not rebind after a disconnect.
                isBind=false;
            }
        };
        Intent intent =new Intent(VideoConfig.mContext,NFDownloadService.class);
        VideoConfig.mContext.bindService(intent,serviceConnection, Context.BIND_AUTO_CREATE);
    }
    public static void initListener() {
        mListener = new DownloadService.Listener() {
            @Override
            public void onDownloadStateChanged(DownloadTask downloadTask) {
                MCDownloadHelper.updateDownloadState(downloadTask);
                // Runs after updateDownloadState has already called finishDownload. It persists
                // the final sizes and notifies DownloadManager.
                if (downloadTask.getState() == DownloadState.Completed) {
                    MCDownloadTask task = MCDownloadHelper.getMatchTask(downloadTask);
                    if (task != null) {
                        task.getNode().setDownloadSize(downloadTask.getDownloadSize());
                        task.getNode().setFileSize(downloadTask.getTotalSize());
                        task.getNode().updateVideoNodeInDB();
                        DownloadManager.getInstance(VideoConfig.mContext).noticeIsDownloaded();
                    }
                }
            }

            @Override
            public void onProgress(DownloadTask downloadTask) {
                MCDownloadHelper.updateDownloadInfo(downloadTask);
            }

            @Override
            public void onTaskListChanged() {

            }
        };
    }
    /**
     * On every progress event this rewrites the sizes and the downloading status in the database,
     * then reports to the task's listener.
     */
    private static void updateDownloadInfo(DownloadTask downloadTask) {
        MCDownloadTask task = MCDownloadHelper.getMatchTask(downloadTask);
        if (task != null) {
            task.getNode().setDownloadSize(downloadTask.getDownloadSize());
            task.getNode().setFileSize(downloadTask.getTotalSize());
            task.getNode().updateVideoNodeInDB();
            task.getNode().updateStatusInDB(MCBaseDefine.MCDownloadStatus.initWithType(MCBaseDefine.MCDownloadStatus.MC_DOWNLOADING));
            if (task.getListener() != null) {
                task.getListener().updateProcess(task.getNode());
            }
        }
    }
    /**
     * Linear scan over the queue that returns the first entry whose node taskId equals the service
     * task id, or null. Entries with a null node are skipped.
     */
    private static MCDownloadTask getMatchTask(DownloadTask downloadTask){
        MCDownloadTask task = null;
        MCDownloadTask tempTask;
        Map<String,MCDownloadTask> mDownloadTasks = MCDownloadQueue.mDownloadTasks;
        for(String key : mDownloadTasks.keySet()){
            tempTask = mDownloadTasks.get(key);
            if(tempTask.getNode()!=null&&downloadTask.getId().equals(tempTask.getNode().taskId)){
                task=tempTask;
                break;
            }
        }
        return task;
    }

    /**
     * Running maps to updateProcess, Completed to finishDownload and Error to errorDownload. Any
     * other state maps to preDownload. Stopped also cancels the queue task, which issues stopTask
     * to the service again and sets its canceled flag.
     */
    private static void updateDownloadState(DownloadTask downloadTask) {
        MCDownloadTask task = MCDownloadHelper.getMatchTask(downloadTask);
        if (task != null&&task.getListener() != null) {
            if (downloadTask.getState() == DownloadState.Running) {
                task.getListener().updateProcess(task.getNode());
            } else if (downloadTask.getState() == DownloadState.Completed) {
                task.getListener().finishDownload(task.getNode());
            } else if (downloadTask.getState() == DownloadState.Stopped) {
                task.getListener().stopDownload(task.getNode());
                task.cancel(true);
            } else if (downloadTask.getState() == DownloadState.Error) {
                task.getListener().errorDownload(task.getNode(), "下载失败!");
            } else {
                task.getListener().preDownload(task.getNode());
            }
        }
    }

    public interface AfterBindCallBack {
        public void afterBind();
    }
}

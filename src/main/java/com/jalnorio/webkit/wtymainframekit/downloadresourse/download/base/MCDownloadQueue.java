/*
 * A single process-wide download queue. Tasks are keyed by sectionId in a static concurrent map
 * and kept in one of four lists (downloading, waiting, paused, downloaded). Each move between
 * lists also writes download_status to the downloadinfo row for that section. addTask is the only
 * way into downloading; it checks storage and network and otherwise parks the task in waiting.
 * initQueue rebuilds the lists from the database, and closeQueue empties them. The lists are
 * changed only under the queue's own lock, while calls to the download service, the content
 * resolver and task.execute run outside it.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalnorio.download.DownloadService;
import com.jalnorio.download.DownloadTask;
import com.jalnorio.download.DownloadTaskType;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.DBCommon;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.network.MCNetwork;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.maneger.DownloadManager;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.util.FileUtil;
import com.jalnorio.wtyvideoplayerkit.utils.LogUtil;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载队列（两个组件共用一个）：所有任务按 sectionId 存在 mDownloadTasks 中，并分在下载中、等待、暂停、
 * 已下载四个列表里。等待 = 已加入但因网络（仅 WIFI 下缓存且未选择继续缓存）或存储空间不足而未开始；
 * 暂停 = 用户暂停或下载失败。状态写入 downloadinfo 表的 download_status 列。
 */
public class MCDownloadQueue {
    private static final String TAG = "MCDownloadQueue";
    private static MCDownloadQueue instance;

    /**
     * Static and concurrent, so lookups by sectionId are made without the queue lock; the entry
     * for a section is replaced whenever a new task for it is added.
     */
    public static Map<String, MCDownloadTask> mDownloadTasks = new ConcurrentHashMap<String, MCDownloadTask>();

    /**
     * A task should sit in at most one of these lists; every move calls removeFromLists before
     * adding.
     */
    private final List<MCDownloadTask> downloadingTasks = new ArrayList<MCDownloadTask>();
    private final List<MCDownloadTask> waitingTasks = new ArrayList<MCDownloadTask>();
    private final List<MCDownloadTask> pauseTasks = new ArrayList<MCDownloadTask>();
    private final List<MCDownloadTask> downloadedTasks = new ArrayList<MCDownloadTask>();

    /**
     * 没有自己回调的任务（如从数据库恢复的）用的回调：完成即记为已下载，失败即暂停
     */
    public final MCDownloadListener queueListener = new MCDownloadListener() {
        @Override
        public void preDownload(MCDownloadVideoNode node) {
        }

        @Override
        public void updateProcess(MCDownloadVideoNode node) {
        }

        @Override
        public void finishDownload(MCDownloadVideoNode node) {
            // The task is found again by sectionId; if the map no longer has it, completeTask gets
            // null and does nothing, but the pages are still refreshed.
            completeTask(mDownloadTasks.get(node.getSectionId()));
            DownloadManager.getInstance(VideoConfig.mContext).noticeIsDownloaded();
        }

        @Override
        public void stopDownload(MCDownloadVideoNode node) {
        }

        @Override
        public void errorDownload(MCDownloadVideoNode node, String error) {
            // A failure is treated like a pause, so the user can start the task again later.
            failedTask(mDownloadTasks.get(node.getSectionId()));
        }
    };

    private MCDownloadQueue() {
    }

    public static synchronized MCDownloadQueue getInstance() {
        if (instance == null) {
            instance = new MCDownloadQueue();
        }
        return instance;
    }

    /**
     * 是否允许现在下载：存储空间可用，且在 WIFI 下或用户选择了继续缓存（continue_switch == 2）
     */
    public static boolean isDownloadAllowed() {
        Context context = VideoConfig.mContext;
        // The storage flag defaults to true when it was never stored, so only a stored false
        // blocks downloads.
        if (!SharedPreferencesUtil.getBooleanData(context, VideoConfig.MEMORY, true)) {
            return false;
        }
        // CONTINUE_SWITCH defaults to 0, so off WIFI downloading is refused until it is set to 2.
        return MCNetwork.isWifiContected(context)
                || SharedPreferencesUtil.getIntData(context, VideoConfig.CONTINUE_SWITCH, 0) == 2;
    }

    /**
     * 加入队列；允许下载时立即开始，否则进入等待。已在下载或已下载的任务不重复加入。没有回调的任务用队列的回调。
     */
    public void addTask(MCDownloadTask task) {
        if (task == null || task.getNode() == null) {
            return;
        }
        // The queue's own listener is set only when the task has none, so a caller's listener is
        // kept.
        if (task.getListener() == null) {
            task.setListener(queueListener);
        }
        String sectionId = task.getNode().getSectionId();
        synchronized (this) {
            MCDownloadTask known = sectionId == null ? null : mDownloadTasks.get(sectionId);
            // A different task object for the same section is taken out of every list before the
            // new one replaces it in the map.
            if (known != null && known != task) {
                removeFromLists(known);
            }
            if (sectionId != null) {
                mDownloadTasks.put(sectionId, task);
            }
            // The map entry is still updated here, but a task that is already running or done is
            // neither restarted nor executed again.
            if (downloadingTasks.contains(task) || downloadedTasks.contains(task)) {
                return;
            }
            // Taken out of waiting and paused first, so the task ends up in exactly one list
            // whichever branch follows.
            waitingTasks.remove(task);
            pauseTasks.remove(task);
            if (!isDownloadAllowed()) {
                waitingTasks.add(task);
                return;
            }
            downloadingTasks.add(task);
        }
        // Runs outside the lock, and only after the task is listed as downloading.
        task.execute();
    }

    /**
     * 下载完成：记入已下载，并把已下载状态、本地路径和任务 id 写入数据库
     */
    public void completeTask(MCDownloadTask task) {
        if (task == null || task.getNode() == null) {
            return;
        }
        synchronized (this) {
            removeFromLists(task);
            downloadedTasks.add(task);
        }
        MCDownloadVideoNode node = task.getNode();
        int status = MCBaseDefine.MCDownloadStatus.initWithType(MCBaseDefine.MCDownloadStatus.MC_DOWNLOADED);
        node.setDownload_status(status);
        // Null when the service is not bound or the node has no taskId; then the path and sizes
        // stay as they are on the node.
        DownloadTask serviceTask = getServiceTask(node);
        if (serviceTask != null) {
            node.filePath = getLocalPath(serviceTask);
            // The sizes are taken from the service only when it reports a total; a total of 0
            // keeps the node's own values.
            if (serviceTask.getTotalSize() > 0) {
                node.setFileSize(serviceTask.getTotalSize());
                node.setDownloadSize(serviceTask.getDownloadSize());
            }
        }
        ContentValues values = new ContentValues();
        values.put("download_status", status);
        // Empty or unknown values are left out, so they do not overwrite what the row already
        // holds.
        if (!TextUtils.isEmpty(node.filePath)) {
            values.put("localPath", node.filePath);
        }
        if (!TextUtils.isEmpty(node.taskId)) {
            values.put("TASK_ID", node.taskId);
        }
        if (node.getFileSize() > 0) {
            values.put("fileSize", node.getFileSize());
            values.put("downloadSize", node.getDownloadSize());
        }
        updateRow(node.getSectionId(), values);
    }

    /**
     * 下载失败：转入暂停，可由用户重新开始
     */
    public void failedTask(MCDownloadTask task) {
        if (task == null || task.getNode() == null) {
            return;
        }
        synchronized (this) {
            removeFromLists(task);
            pauseTasks.add(task);
        }
        setStatus(task, MCBaseDefine.MCDownloadStatus.MC_DOWNLOAD_PAUSE);
    }

    /**
     * 暂停全部正在下载的任务（网络或存储不允许时），它们转入等待，条件恢复后由 resumeDownLoadingTask 或
     * initQueue 继续
     */
    public void pauseDownLoadingTask() {
        List<MCDownloadTask> tasks;
        synchronized (this) {
            // The list is copied and moved under the lock, and the service tasks are stopped
            // afterwards without holding it.
            tasks = new ArrayList<MCDownloadTask>(downloadingTasks);
            downloadingTasks.clear();
            waitingTasks.addAll(tasks);
        }
        for (MCDownloadTask task : tasks) {
            stopServiceTask(task);
            setStatus(task, MCBaseDefine.MCDownloadStatus.MC_DOWNLOAD_WAITING);
        }
    }

    /**
     * 继续全部等待中的任务（需要下载服务已绑定，否则绑定后再继续）
     */
    public void resumeDownLoadingTask() {
        if (MCDownloadHelper.mService == null) {
            // When the service is not bound, the queue binds first and this method runs again from
            // the callback; nothing resumes until then.
            MCDownloadHelper.initWithCallBack(new MCDownloadHelper.AfterBindCallBack() {
                @Override
                public void afterBind() {
                    resumeDownLoadingTask();
                }
            });
            return;
        }
        List<MCDownloadTask> tasks;
        synchronized (this) {
            // A copy is needed because addTask edits waitingTasks; each task is checked again
            // there, so it may go straight back to waiting.
            tasks = new ArrayList<MCDownloadTask>(waitingTasks);
        }
        for (MCDownloadTask task : tasks) {
            addTask(task);
        }
    }

    /**
     * 从数据库载入全部下载记录（已在队列中的除外），按状态分入各列表，然后继续允许下载的任务
     */
    public void initQueue() {
        Context context = VideoConfig.mContext;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
                    DBCommon.DownloadColumns.projects, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String sectionId = cursor.getString(cursor.getColumnIndex("sectionId"));
                // Rows already in the map are skipped, so calling initQueue twice does not
                // duplicate tasks.
                if (sectionId == null || mDownloadTasks.containsKey(sectionId)) {
                    continue;
                }
                MCDownloadVideoNode node = nodeFromCursor(context, cursor);
                MCDownloadTask task = new MCDownloadTask(node);
                task.setListener(queueListener);
                int status = node.getDownload_status();
                synchronized (this) {
                    mDownloadTasks.put(sectionId, task);
                    if (status == MCBaseDefine.MCDownloadStatus.initWithType(MCBaseDefine.MCDownloadStatus.MC_DOWNLOADED)) {
                        downloadedTasks.add(task);
                    } else if (status == MCBaseDefine.MCDownloadStatus.initWithType(MCBaseDefine.MCDownloadStatus.MC_DOWNLOAD_PAUSE)) {
                        pauseTasks.add(task);
                    } else {
                        waitingTasks.add(task);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "initQueue: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Resumes only when downloads are allowed; otherwise the loaded tasks stay in waiting.
        if (isDownloadAllowed()) {
            resumeDownLoadingTask();
        }
    }

    /**
     * 刷新下载相关页面
     */
    public void notifyChanged() {
        DownloadManager.getInstance(VideoConfig.mContext).noticeIsDownloaded();
    }

    /**
     * 停止全部下载并清空队列（下次 initQueue 从数据库重新载入）
     */
    public void closeQueue() {
        List<MCDownloadTask> tasks;
        synchronized (this) {
            // Only running tasks are stopped in the service; rows and files are kept, so initQueue
            // can load them again.
            tasks = new ArrayList<MCDownloadTask>(downloadingTasks);
            downloadingTasks.clear();
            waitingTasks.clear();
            pauseTasks.clear();
            downloadedTasks.clear();
            mDownloadTasks.clear();
        }
        for (MCDownloadTask task : tasks) {
            stopServiceTask(task);
        }
    }

    public synchronized boolean isTaskDownloading(MCDownloadTask task) {
        return task != null && downloadingTasks.contains(task);
    }

    public synchronized boolean isTaskWaiting(MCDownloadTask task) {
        return task != null && waitingTasks.contains(task);
    }

    public synchronized boolean isTaskPause(MCDownloadTask task) {
        return task != null && pauseTasks.contains(task);
    }

    public synchronized boolean isTaskDownloaded(MCDownloadTask task) {
        return task != null && downloadedTasks.contains(task);
    }

    public boolean isDownloadNodeInQueue(MCDownloadVideoNode node) {
        return node != null && node.getSectionId() != null && mDownloadTasks.containsKey(node.getSectionId());
    }

    public void insertTaskFromWaitingToDownloading(String sectionId) {
        // Starting from waiting and starting from paused take the same path through startTask.
        startTask(mDownloadTasks.get(sectionId));
    }

    public void insertTaskFromPauseToDownloading(String sectionId) {
        startTask(mDownloadTasks.get(sectionId));
    }

    /**
     * 用户暂停
     */
    public void insertTaskFromDownloadingToPause(String sectionId) {
        MCDownloadTask task = mDownloadTasks.get(sectionId);
        if (task == null) {
            return;
        }
        synchronized (this) {
            removeFromLists(task);
            pauseTasks.add(task);
        }
        stopServiceTask(task);
        setStatus(task, MCBaseDefine.MCDownloadStatus.MC_DOWNLOAD_PAUSE);
    }

    /**
     * 删除：移出队列，删除下载服务中的任务、本地文件和数据库记录
     */
    public void deleteTaskBySectionId(String sectionId) {
        if (sectionId == null) {
            return;
        }
        // The task leaves the map first, so callbacks that arrive later find nothing for this
        // section.
        MCDownloadTask task = mDownloadTasks.remove(sectionId);
        if (task != null) {
            synchronized (this) {
                removeFromLists(task);
            }
        }
        Context context = VideoConfig.mContext;
        // Task ids and paths are gathered from the in-memory node and from every row for the
        // section, so the same one may appear more than once.
        List<String> taskIds = new ArrayList<String>();
        List<String> paths = new ArrayList<String>();
        if (task != null) {
            taskIds.add(task.getNode().taskId);
            paths.add(task.getNode().filePath);
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
                    DBCommon.DownloadColumns.projects, "sectionId=?", new String[]{sectionId}, null);
            while (cursor != null && cursor.moveToNext()) {
                taskIds.add(cursor.getString(cursor.getColumnIndex("TASK_ID")));
                paths.add(cursor.getString(cursor.getColumnIndex("localPath")));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "deleteTaskBySectionId: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        DownloadService service = MCDownloadHelper.mService;
        for (String taskId : taskIds) {
            if (service != null && !TextUtils.isEmpty(taskId)) {
                DownloadTask serviceTask = service.getDownloadTaskById(taskId);
                if (serviceTask != null) {
                    // The local path is read before the service task is deleted, so its files can
                    // still be removed afterwards.
                    paths.add(getLocalPath(serviceTask));
                    service.deleteTask(serviceTask);
                }
            }
        }
        for (String path : paths) {
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                FileUtil.deleteAll(file);
                file.delete();
            }
        }
        // The rows are deleted last, after they have been read for ids and paths.
        context.getContentResolver().delete(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, "sectionId=?",
                new String[]{sectionId});
    }

    private void startTask(MCDownloadTask task) {
        if (task == null) {
            return;
        }
        synchronized (this) {
            removeFromLists(task);
        }
        // Writes the downloading status before addTask, which can still put the task into waiting
        // when downloads are not allowed.
        setStatus(task, MCBaseDefine.MCDownloadStatus.MC_DOWNLOADING);
        addTask(task);
    }

    /**
     * Takes no lock itself; every caller holds the queue lock around it.
     */
    private void removeFromLists(MCDownloadTask task) {
        downloadingTasks.remove(task);
        waitingTasks.remove(task);
        pauseTasks.remove(task);
        downloadedTasks.remove(task);
    }

    private void stopServiceTask(MCDownloadTask task) {
        DownloadTask serviceTask = getServiceTask(task.getNode());
        if (serviceTask != null) {
            // A service task is returned only while mService is set, so mService is not null at
            // this point.
            MCDownloadHelper.mService.stopTask(serviceTask);
        }
    }

    private static DownloadTask getServiceTask(MCDownloadVideoNode node) {
        DownloadService service = MCDownloadHelper.mService;
        if (service == null || node == null || TextUtils.isEmpty(node.taskId)) {
            return null;
        }
        return service.getDownloadTaskById(node.taskId);
    }

    /**
     * 下载到的本地位置：普通文件为文件路径，分段视频为其目录
     */
    private static String getLocalPath(DownloadTask serviceTask) {
        // An HTTP download is a single file, so its file path is used; any other type is stored as
        // a directory.
        if (serviceTask.getDownloadTaskType() == DownloadTaskType.HTTP) {
            return MCDownloadHelper.mService.getHttpFilePath(serviceTask);
        }
        return serviceTask.getDir();
    }

    private void setStatus(MCDownloadTask task, MCBaseDefine.MCDownloadStatus status) {
        int value = MCBaseDefine.MCDownloadStatus.initWithType(status);
        task.getNode().setDownload_status(value);
        ContentValues values = new ContentValues();
        values.put("download_status", value);
        updateRow(task.getNode().getSectionId(), values);
    }

    /**
     * A null sectionId matches no row, so the update is skipped; a failed update is only logged.
     */
    private void updateRow(String sectionId, ContentValues values) {
        if (sectionId == null) {
            return;
        }
        try {
            VideoConfig.mContext.getContentResolver().update(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, values,
                    "sectionId=?", new String[]{sectionId});
        } catch (Exception e) {
            LogUtil.e(TAG, "update: " + e);
        }
    }

    /**
     * Every column read here must be listed in DownloadColumns.projects, or getColumnIndex returns
     * -1 and the read fails.
     */
    private static MCDownloadVideoNode nodeFromCursor(Context context, Cursor cursor) {
        MCDownloadVideoNode node = new MCDownloadVideoNode(context);
        node.setCourseId(cursor.getString(cursor.getColumnIndex("courseId")));
        node.setCourseName(cursor.getString(cursor.getColumnIndex("courseName")));
        node.setCourseImageUrl(cursor.getString(cursor.getColumnIndex("courseImageUrl")));
        node.setChapter_seq(cursor.getInt(cursor.getColumnIndex("chapter_seq")));
        node.setSection_seq(cursor.getInt(cursor.getColumnIndex("section_seq")));
        node.setSectionId(cursor.getString(cursor.getColumnIndex("sectionId")));
        node.setSectionName(cursor.getString(cursor.getColumnIndex("sectionName")));
        node.setResourceSection(cursor.getString(cursor.getColumnIndex("resourceSection")));
        node.setDownloadUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
        node.setFilename(cursor.getString(cursor.getColumnIndex("filename")));
        node.setFileSize(cursor.getLong(cursor.getColumnIndex("fileSize")));
        node.setDownloadSize(cursor.getLong(cursor.getColumnIndex("downloadSize")));
        node.setTaskId(cursor.getString(cursor.getColumnIndex("TASK_ID")));
        node.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));
        // filePath starts out equal to the stored localPath, so deleteTaskBySectionId can find the
        // files of rows loaded from the database.
        node.filePath = node.getLocalPath();
        node.setNodeType(MCBaseDefine.MCDownloadNodeType.initWithString(cursor.getString(cursor.getColumnIndex("type"))));
        node.setDownload_status(cursor.getInt(cursor.getColumnIndex("download_status")));
        return node;
    }
}

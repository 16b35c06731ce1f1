/*
 * Holds a video's course and section metadata plus its local file details, and mirrors them into
 * rows of the download-info content provider keyed by sectionId. The exception is SFP-type
 * deletion, which removes rows by resourceSection. saveInitVideoNodeToDB replaces the row, the
 * update methods overwrite chosen columns of an existing row, and the delete methods remove the
 * row together with the files on disk. The download itself is driven elsewhere; download only
 * keeps the MCDownloadTask so release can cancel it. mContext and task are transient, so a node
 * restored through Java serialization comes back without them, and the database and file methods
 * here dereference mContext.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.DBCommon;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.MCAnalyzeBackBlock;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.MCDownloadService;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.MCServiceResult;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.util.FileUtil;
import com.jalnorio.wtyvideoplayerkit.utils.LogUtil;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class MCDownloadVideoNode extends MCDownloadNode implements
        Serializable {
    private static final int BUFFER_SIZE = 1024 * 80;
    private static String TAG = MCDownloadVideoNode.class.getSimpleName();
    private boolean isChecked = false;
    /**
     * Id of the service-side task; MCDownloadTask fills it and MCDownloadHelper matches service
     * events against it.
     */
    public String taskId;
    public String task_id;
    /**
     * Full local path used by deleteFile and stored as the localPath column.
     */
    public String filePath;
    public String thumbName;
    public String filePicName;
    private String localPath;
    /**
     * Set by download and used only by release.
     */
    private transient MCDownloadTask task;
    private String wareXmlPath;

    private String courseId;
    private String courseName;
    private String courseImageUrl;
    private int chapter_seq;
    private int section_seq;
    private transient Context mContext;
    private String itemId;

    private String resourceSection;
    /**
     * Held only in memory; no method here reads it from or writes it to the database.
     */
    private int download_status;

    public int getDownload_status() {
        return download_status;
    }

    public void setDownload_status(int download_status) {
        this.download_status = download_status;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getWareXmlPath() {
        return wareXmlPath;
    }

    public void setWareXmlPath(String wareXmlPath) {
        this.wareXmlPath = wareXmlPath;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public MCDownloadVideoNode(Context context) {
        this.mContext = context;
    }

    @Override
    public void cancel() {
    }

    public void release() {
        if (task != null) {
            task.cancel(true);
            // isDownloading is cleared only when a task had been attached.
            isDownloading = false;
        }
    }

    @Override
    public long download(MCDownloadTask task) throws Exception {
        // Kept so that release can cancel it.
        this.task = task;
        return 0;
    }

    /**
     * @Description: 删除文件
     */
    @Override
    public void deleteFileFromLocal() {
        // SFP nodes are removed only inside the callback of getSFPFilenameBySectionId, after the
        // service answers; the result arguments are ignored. The local named sectionId actually
        // holds the resourceSection value.
        if (nodeType == MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE) {
            MCDownloadService mService = new MCDownloadService();
            final String sectionId = getResourceSection();
            mService.getSFPFilenameBySectionId(sectionId,
                    new MCAnalyzeBackBlock() {

                        @Override
                        public void OnAnalyzeBackBlock(
                                MCServiceResult sourceResult,
                                List sourceVideos) {
                            File file = new File(VideoConfig.BASE_DOWNLOAD_PATH + "/video/"
                                    + sectionId);
                            // deleteAll clears the directory's contents first, because File.delete
                            // cannot remove a directory that is not empty.
                            FileUtil.deleteAll(file);
                            file.delete();

                            // Deletes every row sharing this resourceSection, not just the row for
                            // this node's sectionId.
                            mContext.getContentResolver().delete(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, "resourceSection=?",
                                    new String[]{String.valueOf(sectionId)});
                        }
                    }, mContext);
        } else {

            // Other types delete the row by sectionId, then the file named filename directly under
            // BASE_DOWNLOAD_PATH.
            mContext.getContentResolver().delete(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, "sectionId=?",
                    new String[]{String.valueOf(getSectionId())});
            deleteFileByPathAndName(VideoConfig.BASE_DOWNLOAD_PATH,
                    getFilename());
        }
    }

    /**
     * @Description: 删除文件
     */
    public void deleteFile() {
        // The row is deleted before the file is touched, so it is gone even if the file deletion
        // fails. A null filePath makes the File constructor throw, and the exception is caught and
        // printed below.
        mContext.getContentResolver().delete(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, "sectionId=?",
                new String[]{String.valueOf(getSectionId())});

        try {
            File f = new File(filePath);
            if (!f.exists()) {
                LogUtil.d(TAG, " 删除文件：" + f.getAbsolutePath()
                        + ", 不存在该文件！！！");
            } else {
                f.delete();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * @param basePath--
     *            路径
     * @param fileName--
     *            文件名
     * @Description: 根据文件名和路径删除本地文件
     */
    private void deleteFileByPathAndName(String basePath, String fileName) {
        try {
            // A null fileName throws here and is caught below, so nothing is deleted and the
            // caller is not told.
            File f = new File(basePath, fileName);
            if (!f.exists()) {
                LogUtil.d(TAG, " 删除文件：" + f.getAbsolutePath()
                        + ", 不存在该文件！！！");
            } else {
                f.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Description: 第一次创建对象添加到数据库中
     */
    public void saveInitVideoNodeToDB() {
        // The delete-then-insert keeps at most one row per sectionId, and every new row starts
        // with download_status 1.
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put("courseId", getCourseId());
        cv.put("courseName", getCourseName());
        cv.put("courseImageUrl", getCourseImageUrl());
        cv.put("chapter_seq", getChapter_seq());
        cv.put("section_seq", getSection_seq());

        cv.put("downloadUrl", getDownloadUrl());
        cv.put("sectionName", getSectionName());
        cv.put("sectionId", getSectionId());
        cv.put("resourceSection", getResourceSection());
        cv.put("type", getNodeType().value());
        cv.put("fileSize", getFileSize());
        cv.put("xmlPath", getWareXmlPath());
        cv.put("itemId", getItemId());
        cv.put("file_pic", filePicName);
        cv.put("thumb", thumbName);
        cv.put("localPath", filePath);
        cv.put("filename", filename);
        cv.put("download_status", 1);
        String where = "sectionId=?";

        // The delete removes any earlier row for this sectionId, so calling this again resets that
        // row's TASK_ID and sizes.
        resolver.delete(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, where,
                new String[]{String.valueOf(getSectionId())});
        resolver.insert(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, cv);
    }

    /**
     * @param status 当前下载任务的状态
     * @Description: 更新任务的状态在数据库中
     */
    public void updateStatusInDB(int status) {
        // Updates only the status column. If no row exists, zero rows change and nothing is
        // inserted.
        ContentResolver resolver = mContext.getContentResolver();

        ContentValues cv = new ContentValues();
        cv.put("download_status", status);
        String where = "sectionId=?";
        resolver.update(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, cv, where,
                new String[]{String.valueOf(getSectionId())});
    }

    @Override
    public void updateDownloadSizeInDB() {
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put("downloadSize", getDownloadSize());
        cv.put("fileSize", fileSize);
        String where = "sectionId=?";
        resolver.update(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, cv, where,
                new String[]{String.valueOf(getSectionId())});
    }

    /**
     * @Description: 更新任务在数据库中
     */
    public void updateVideoNodeInDB() {
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues cv = new ContentValues();
        // SFP nodes store their section name in the filename column; other types store the real
        // filename.
        if (getNodeType().equals(MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE)) {
            cv.put("filename", getSectionName());
        } else {
            cv.put("filename", filename);
        }
        // Rewrites path, type and sizes together on each call, so progress ticks also refresh
        // these columns.
        cv.put("localPath", filePath);
        cv.put("type", getNodeType().value());
        cv.put("fileSize", getFileSize());
        cv.put("downloadSize", getDownloadSize());
        String where = "sectionId=?";
        resolver.update(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, cv, where,
                new String[]{String.valueOf(getSectionId())});
    }

    public void setChapter_seq(int chapter_seq) {
        this.chapter_seq = chapter_seq;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseImageUrl(String courseImageUrl) {
        this.courseImageUrl = courseImageUrl;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setSection_seq(int section_seq) {
        this.section_seq = section_seq;
    }

    public int getChapter_seq() {
        return chapter_seq;
    }

    public String getCourseImageUrl() {
        return courseImageUrl;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getResourceSection() {
        return resourceSection;
    }

    public void setResourceSection(String resourceSection) {
        this.resourceSection = resourceSection;
    }

    public int getSection_seq() {
        return section_seq;
    }

}

/*
 * Represents one downloadable video section and mirrors its course and section details into the
 * download-info table through the ContentResolver of the Context given at construction. Rows are
 * keyed by sectionId. saveInitVideoNodeToDB writes a fresh row, and the update methods later
 * rewrite its status, sizes or file name and path. download only records the task, which release
 * can later cancel. Deletion follows one of two routes by node type: SFP nodes go through an
 * MCDownloadService callback that removes a per-section directory, while other nodes remove their
 * row and a single file.
 */
package com.jalnorio.wtyvideoplayerkit.download.base;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.jalnorio.wtyvideoplayerkit.download.db.DBCommon;
import com.jalnorio.wtyvideoplayerkit.download.define.MCBaseDefine;
import com.jalnorio.wtyvideoplayerkit.download.service_.MCAnalyzeBackBlock;
import com.jalnorio.wtyvideoplayerkit.download.service_.MCDownloadService;
import com.jalnorio.wtyvideoplayerkit.download.service_.MCServiceResult;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.wtyvideoplayerkit.utils.FileUtil;
import com.jalnorio.wtyvideoplayerkit.utils.LogUtil;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class MCDownloadVideoNode extends MCDownloadNode implements Serializable {
    private static String TAG = MCDownloadVideoNode.class.getSimpleName();
    private static final int BUFFER_SIZE = 81920;

    public String taskId;

    /**
     * Written to the localPath column on insert and update, and removed by deleteFile; the
     * separate localPath field is never written to the database here.
     */
    public String filePath;
    public String filePicName;
    public String thumbName;
    public String task_id;

    private String courseId; // 数据库
    private String courseName; // 数据库
    private int chapter_seq; // 数据库
    private int section_seq; // 数据库
    private Context mContext;
    private MCDownloadTask task;
    /**
     * Only reachable through its getter and setter; none of the database methods in this class
     * store it.
     */
    private String localPath;
    private String wareXmlPath; // 数据库
    private String itemId; // 数据库
    private String resourceSection; // 数据库
    private int download_status; // 数据库
    private String courseImageUrl; // 数据库
    /**
     * UI selection flag; it is not saved to the database.
     */
    private boolean isChecked = false;

    public int getDownload_status() {
        return download_status;
    }

    public void setDownload_status(int download_status) {
        this.download_status = download_status;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * Every database and delete method calls mContext.getContentResolver(), so the context must be
     * non-null before any of them runs.
     */
    public MCDownloadVideoNode(Context context) {
        this.mContext = context;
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

    @Override
    public long download(MCDownloadTask task) throws Exception {
        // Kept so that release can cancel it.
        this.task = task;
        return 0;
    }


    /**
     * 删除该节点的所有信息
     */
    @Override
    public void deleteFileFromLocal() {
        if (nodeType == MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE) {
            MCDownloadService downloadService = new MCDownloadService();
            final String sectionId = getResourceSection();
            // All removal happens inside the callback, so nothing is deleted until the service
            // calls back. The callback ignores serviceResult and modelList, so the directory and
            // rows go whatever the result.
            downloadService.getSFPFilenameBySectionId(sectionId, new MCAnalyzeBackBlock() {
                @Override
                public void OnAnalyzeBackBlock(MCServiceResult serviceResult, List modelList) {
                    // The directory is named by resourceSection, for example ".../video/42" when
                    // getResourceSection() returns "42".
                    File file = new File(VideoConfig.BASE_DOWNLOAD_PATH + "/video/" + sectionId);
                    // File.delete only removes an empty directory, so the contents are cleared
                    // first and the directory itself afterwards.
                    FileUtil.deleteAll(file);
                    file.delete();
                    // Matches on resourceSection rather than sectionId, so every row sharing this
                    // resource section is removed.
                    mContext.getContentResolver().delete(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, "resourceSection=?", new String[]{String.valueOf(sectionId)});
                }
            }, mContext);
        } else {
            // Non-SFP nodes: the row is removed first, then the file named getFilename() directly
            // under the base download path.
            mContext.getContentResolver().delete(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, "sectionId=?", new String[]{String.valueOf(getSectionId())});
            deleteFileByPathAndName(VideoConfig.BASE_DOWNLOAD_PATH, getFilename());
        }
    }

    public long initFileSize(String downloadUrl, int retryTime) {
        return 0;
    }

    @Override
    public void cancel() {

    }

    /**
     * Removes the row by sectionId before touching the file. A null filePath makes new File throw
     * NullPointerException, which the catch prints, so the row is gone while no file is removed.
     */
    public void deleteFile() {
        mContext.getContentResolver().delete(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, "sectionId=?", new String[]{String.valueOf(getSectionId())});
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                LogUtil.d(TAG, " 删除文件：" + file.getAbsolutePath() + ", 不存在该文件！！！");
            } else {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing file is only logged; the joined path is filePath plus fileName, as for the non-SFP
     * branch of deleteFileFromLocal.
     */
    private void deleteFileByPathAndName(String filePath, String fileName) {
        try {
            File file = new File(filePath, fileName);
            if (!file.exists()) {
                LogUtil.d(TAG, " 删除文件：" + file.getAbsolutePath() + ", 不存在该文件！！！");
            } else {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the full row from the node's fields and replaces any earlier row with the same
     * sectionId, so repeated calls never leave duplicates.
     */
    public void saveInitVideoNodeToDB() {
        ContentResolver cr = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("courseId", this.getCourseId());
        values.put("courseName", this.getCourseName());
        values.put("courseImageUrl", this.getCourseImageUrl());
        values.put("chapter_seq", this.getChapter_seq());
        values.put("section_seq", this.getSection_seq());
        values.put("downloadUrl", this.getDownloadUrl());
        values.put("sectionName", this.getSectionName());
        values.put("sectionId", this.getSectionId());
        values.put("resourceSection", this.getResourceSection());
        // Stores the node type's value(), not the enum name; updateVideoNodeInDB writes the same
        // form.
        values.put("type", this.getNodeType().value());
        values.put("fileSize", this.getFileSize());
        values.put("xmlPath", this.getWareXmlPath());
        values.put("itemId", this.getItemId());
        values.put("file_pic", this.filePicName);
        values.put("thumb", this.thumbName);
        values.put("localPath", this.filePath);
        values.put("filename", this.filename);
        // Each new row starts with download_status 1; updateStatusInDB changes it afterwards.
        values.put("download_status", 1);
        // The delete must run before the insert, or a second save for the same section would add a
        // second row.
        cr.delete(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, "sectionId=?", new String[]{String.valueOf(this.getSectionId())});
        cr.insert(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, values);
    }

    /**
     * Changes only download_status on the row for this sectionId; if saveInitVideoNodeToDB has not
     * run, no row matches and nothing is updated.
     */
    public void updateStatusInDB(int downloadStatus) {
        ContentResolver cr = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("download_status", downloadStatus);
        cr.update(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, values, "sectionId=?", new String[]{String.valueOf(this.getSectionId())});
    }

    @Override
    public void updateDownloadSizeInDB() {
        ContentResolver cr = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("downloadSize", this.getDownloadSize());
        values.put("fileSize", fileSize);
        cr.update(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, values, "sectionId=?", new String[]{String.valueOf(this.getSectionId())});
    }

    /**
     * Rewrites the file name, path, type and both sizes on the existing row, leaving the course
     * and section columns set at insert untouched.
     */
    public void updateVideoNodeInDB() {
        ContentResolver cr = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        if (this.getNodeType().equals(MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE)) {
            values.put("filename", this.getSectionName()); // 更新为节点名称 sectionName
        } else {
            values.put("filename", filename);
        }

        values.put("localPath", filePath);
        values.put("type", this.getNodeType().value());
        values.put("fileSize", this.getFileSize());
        values.put("downloadSize", this.getDownloadSize());
        cr.update(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, values, "sectionId=?", new String[]{String.valueOf(this.getSectionId())});
    }

    /**
     * Acts only once download has stored a task; cancel(true) is called on it and isDownloading is
     * cleared, and with no task the call does nothing.
     */
    public void release() {
        if (task != null) {
            task.cancel(true);
            isDownloading = false;
        }
    }

    public int getChapter_seq() {
        return chapter_seq;
    }

    public void setChapter_seq(int chapter_seq) {
        this.chapter_seq = chapter_seq;
    }

    public int getSection_seq() {
        return section_seq;
    }

    public void setSection_seq(int section_seq) {
        this.section_seq = section_seq;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseImageUrl() {
        return courseImageUrl;
    }

    public void setCourseImageUrl(String courseImageUrl) {
        this.courseImageUrl = courseImageUrl;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getResourceSection() {
        return resourceSection;
    }

    public void setResourceSection(String resourceSection) {
        this.resourceSection = resourceSection;
    }
}

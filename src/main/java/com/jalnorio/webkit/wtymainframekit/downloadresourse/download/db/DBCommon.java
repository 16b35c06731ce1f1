/*
 * Defines the downloadinfo table: its content URI, the columns read back, and the SQL that creates
 * it. The URI's authority comes from VideoConfig and falls back to the app's package name.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db;

import android.net.Uri;
import android.text.TextUtils;

import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;

/**
 * 下载数据库的表定义；内容地址的 authority 是 app 的包名，与 MoocContentProvider.initMatchUri 一致
 */
public class DBCommon {

    /**
     * A non-empty VideoConfig.packageName wins; otherwise the context's package name is used.
     */
    public static String authority() {
        return TextUtils.isEmpty(VideoConfig.packageName) ? VideoConfig.mContext.getPackageName() : VideoConfig.packageName;
    }

    public static final class DownloadColumns {
        public static final String TABLE_NAME = "downloadinfo";

        /**
         * Built once, when DownloadColumns is first loaded, so VideoConfig must be set before
         * then; later changes to it do not change this URI.
         */
        public static final Uri CONTENT_URI_DOWNLOADINFO = Uri.parse("content://" + authority() + "/" + TABLE_NAME);

        /**
         * The projection for queries; it has to name every column that MCDownloadQueue reads by
         * name.
         */
        public static final String[] projects = {"_id", "courseId", "courseName", "courseImageUrl", "chapter_seq",
                "section_seq", "downloadUrl", "sectionName", "sectionId", "resourceSection", "type", "fileSize",
                "downloadSize", "xmlPath", "itemId", "file_pic", "thumb", "localPath", "filename", "download_status",
                "TASK_ID", "site_code"};

        /**
         * A new row starts with download_status 1 and with zero sizes, which progress reads as
         * unknown.
         */
        public static final String CREATE_TABLE_DOWNLOADINFO = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "courseId TEXT, courseName TEXT, courseImageUrl TEXT, "
                + "chapter_seq INTEGER DEFAULT 0, section_seq INTEGER DEFAULT 0, "
                + "downloadUrl TEXT, sectionName TEXT, sectionId TEXT, resourceSection TEXT, type TEXT, "
                + "fileSize INTEGER DEFAULT 0, downloadSize INTEGER DEFAULT 0, "
                + "xmlPath TEXT, itemId TEXT, file_pic TEXT, thumb TEXT, localPath TEXT, filename TEXT, "
                + "download_status INTEGER DEFAULT 1, TASK_ID TEXT, site_code TEXT)";
    }
}

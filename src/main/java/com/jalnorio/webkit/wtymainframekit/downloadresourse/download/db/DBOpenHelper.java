/*
 * Opens the SQLite file "mooc.db" at schema version 1 and creates the download-info table the
 * first time it is opened; MoocContentProvider builds one of these in its own onCreate and gets
 * its readable or writable databases from it.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库初始化
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    public DBOpenHelper(Context context) {
        super(context, "mooc.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建数据库
        db.execSQL(DBCommon.DownloadColumns.CREATE_TABLE_DOWNLOADINFO);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Chooses steps by the stored old version; if the ALTER statement fails, the exception is
        // caught and printed so the upgrade still finishes.
        switch (oldVersion) {
            case 1:
                // 第二个版本的更新
                try {
                    String sql = "ALTER TABLE " + MoocContentProvider.HOMEWORK_TABLE_NAME + " ADD LOGINID localPath VARCHAR ;";
                    db.execSQL(sql);
                } catch (Exception e) {
                    e.printStackTrace();
                }

        }
    }

}

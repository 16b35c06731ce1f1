/*
 * Opens or creates the SQLite database "mooc.db" at version 1, building the download-info table on
 * first creation.
 */
package com.jalnorio.wtyvideoplayerkit.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
    public DBOpenHelper(Context context) {
        super(context, "mooc.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DBCommon.DownloadColumns.CREATE_TABLE_DOWNLOADINFO);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Case 1 has no break and falls through to the empty default. An exception from the ALTER
        // is printed and swallowed, so the upgrade still finishes.
        switch (oldVersion) {
            case 1:
                // 数据库升级
                try {
                    db.execSQL("ALTER TABLE " + MoocContentProvider.HOMEWORK_TABLE_NAME + " ADD LOGINID localPath VARCHAR ;");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            default:
        }
    }

}

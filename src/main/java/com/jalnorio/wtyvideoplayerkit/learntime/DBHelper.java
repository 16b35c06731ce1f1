/*
 * Creates the SQLite store for learn-time rows: a database file named after the current login id,
 * holding one table of three text columns.
 */
package com.jalnorio.wtyvideoplayerkit.learntime;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;

public class DBHelper extends SQLiteOpenHelper {
    public static final String DBNAME = VideoConfig.loginId + "learn_time_db";
    public static final String table_name = "learn_time_table";
    public static final String LOGIN_ID = "login_id";
    public static final String COURSEID = "courseid";
    public static final String LEARN_TIME = "learn_time";
    public static int version = 1;

    public DBHelper(Context context) {
        // The file name reads VideoConfig.loginId at construction, so each login id gets its own
        // database file.
        super(context, VideoConfig.loginId + "learn_time_db", null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no key or unique constraint, so duplicate rows are kept and rows differ
        // only by SQLite's implicit rowid.
        String learn_time_table = "CREATE TABLE IF NOT EXISTS " + table_name + "(" + LOGIN_ID + " TEXT, " + COURSEID + " TEXT, " + LEARN_TIME + " TEXT" + ")";
        db.execSQL(learn_time_table);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

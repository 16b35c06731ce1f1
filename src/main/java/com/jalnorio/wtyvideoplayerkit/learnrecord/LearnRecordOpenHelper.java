/*
 * Creates the local SQLite database of learning records, using the schema version passed in by the
 * caller.
 */
package com.jalnorio.wtyvideoplayerkit.learnrecord;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LearnRecordOpenHelper extends SQLiteOpenHelper
{
    private static final String DB_NAME = "whatylearnrecord.db";

    public LearnRecordOpenHelper(Context context, int version)
    {
        super(context, DB_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Each row holds login, course and item ids, a record id, and start, end and total times
        // that default to 0; "if not exists" makes a repeat call harmless.
        db.execSQL("create table if not exists learnrecord (id int primary key,loginid varchar(20),courseid varchar(20)," +
                "itemid varchar(20),recordid int,starttime long default 0,endtime long default 0," +
                "totaltime long default 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }


}

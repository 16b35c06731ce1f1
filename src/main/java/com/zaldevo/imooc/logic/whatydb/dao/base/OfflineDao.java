/*
 * Stores per-section offline study time in an SQLite table owned by this class's SQLiteOpenHelper.
 * queryAll reads every row into MCLearnOfflineRecord. updateStudyTime subtracts an amount that has
 * been uploaded. Times are stored as text and parsed to long only when subtracting.
 */
package com.zaldevo.imooc.logic.whatydb.dao.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaldevo.imooc.logic.model.MCLearnOfflineRecord;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线学习记录表：每个小节一行，studyTime 为还没有上传的学习时长（秒）。每次读写后关闭数据库
 */
public class OfflineDao {

	public static final String DB_NAME = "whatydb.db";
	public static final String TABLE = "offline_record";

	private static final int DB_VERSION = 1;

	private final SQLiteOpenHelper helper;

	public OfflineDao() {
		// Uses the application object from MoocApplication, so a DAO needs no Activity. onCreate
		// runs only when the database file is first created, and onUpgrade is empty.
		helper = new SQLiteOpenHelper(MoocApplication.getInstance(), DB_NAME, null, DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, courseId TEXT, studyTime TEXT DEFAULT '0',"
						+ " totalTime TEXT DEFAULT '0', type INTEGER DEFAULT 0)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public List<MCLearnOfflineRecord> queryAll() {
		List<MCLearnOfflineRecord> list = new ArrayList<MCLearnOfflineRecord>();
		Cursor cursor = helper.getReadableDatabase().query(TABLE, null, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				MCLearnOfflineRecord record = new MCLearnOfflineRecord();
				record.setId(cursor.getString(cursor.getColumnIndex("id")));
				record.setCourseId(cursor.getString(cursor.getColumnIndex("courseId")));
				record.setStudyTime(cursor.getString(cursor.getColumnIndex("studyTime")));
				record.setTotalTime(cursor.getString(cursor.getColumnIndex("totalTime")));
				record.setType(cursor.getInt(cursor.getColumnIndex("type")));
				list.add(record);
			}
		} finally {
			cursor.close();
			// The helper is closed after each read, so the next call reopens the database.
			helper.close();
		}
		return list;
	}

	/**
	 * 上传了 studyTime 秒后从该小节未上传的时长中减去（上传期间新记下的时长保留）
	 */
	public void updateStudyTime(String studyTime, String itemId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.query(TABLE, new String[]{"studyTime"}, "id=?", new String[]{itemId}, null, null, null);
		long left = 0;
		try {
			if (cursor.moveToFirst()) {
				// Example: stored "120" minus uploaded "90" leaves 30, while stored "60" minus
				// "90" is clamped to 0. An unparseable value counts as 0. When no row matches, the
				// update changes nothing.
				left = parse(cursor.getString(0)) - parse(studyTime);
			}
		} finally {
			cursor.close();
		}
		ContentValues values = new ContentValues();
		values.put("studyTime", String.valueOf(Math.max(0, left)));
		db.update(TABLE, values, "id=?", new String[]{itemId});
		helper.close();
	}

	private static long parse(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}

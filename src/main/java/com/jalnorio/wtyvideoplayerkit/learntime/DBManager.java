/*
 * Buffers learning-time entries in the local SQLite table and uploads them per login and course,
 * deleting them once the server reports success. Callers insert rows with insertTimeData and later
 * call commitLearnRecords. That method reads the rows, notes the highest rowid, posts them, and in
 * the HTTP callback deletes rows up to that rowid. Every method except deleteLearnTimeRecord is
 * synchronized on the manager instance. The db field is shared: insertTimeData and the query
 * method assign it, and deleteLearnTimeRecord acts only after one of them has opened it.
 */
package com.jalnorio.wtyvideoplayerkit.learntime;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.uzmap.pkg.uzapp.UZApplication;
import com.jalnorio.wtyvideoplayerkit.learntime.model.CommitLearnTimeResultModel;
import com.jalnorio.wtyvideoplayerkit.learntime.model.LearnTimeModel;
import com.jalnorio.wtyvideoplayerkit.quantity.RequestUrl;
import com.jalnorio.wtyvideoplayerkit.utils.DataFactory;
import com.jalnorio.wtyvideoplayerkit.utils.HttpUtil;
import com.jalnorio.wtyvideoplayerkit.utils.LogToFile;
import com.jalnorio.wtyvideoplayerkit.utils.LogUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class DBManager {
    private DBHelper dbHelper;
    /**
     * Holds the last handle opened by insertTimeData or getAllLearnRecordByCourseId; it is null
     * until one of them runs.
     */
    private SQLiteDatabase db;

    public DBManager() {
        // The helper uses the application context, so the database file is the one for the login
        // id current when this manager is built.
        dbHelper = new DBHelper(UZApplication.instance());
    }

    /**
     * step1.往表中插入数据
     *
     * @param learnRecord
     */
    public synchronized void insertTimeData(LearnTimeModel learnRecord) {
        db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(DBHelper.LOGIN_ID, learnRecord.getLoginId());
        cv.put(DBHelper.COURSEID, learnRecord.getCourseId());
        cv.put(DBHelper.LEARN_TIME, learnRecord.getLearnTime());
        // Each call appends a new row; an existing row for the same login and course is never
        // updated.
        db.insert(DBHelper.table_name, null, cv);
    }

    /**
     * step2 查询出所有记录数据。
     *
     * @param loginId
     * @param courseId
     * @return
     */
    public synchronized List<LearnTimeModel> getAllLearnRecordByCourseId(String loginId, String courseId) {
        // Returns an empty list when nothing matches. Each model gets the login and course ids
        // passed in, not values read from the row.
        List<LearnTimeModel> learnTimeRecordList = new ArrayList<LearnTimeModel>();
        Cursor cursor = null;
        String sql = "select " + DBHelper.LEARN_TIME + " from " + DBHelper.table_name + " where " + DBHelper.LOGIN_ID + "=? and "
                + DBHelper.COURSEID + "=?";
        try {
            db = dbHelper.getWritableDatabase();
            cursor = db.rawQuery(sql, new String[]{loginId, courseId});
            //移动游标
            while (cursor.moveToNext()) {
                LearnTimeModel record = new LearnTimeModel();
                record.setLoginId(loginId);
                record.setCourseId(courseId);
                record.setLearnTime(cursor.getString(cursor.getColumnIndex(DBHelper.LEARN_TIME)));
                learnTimeRecordList.add(record);
            }
        } catch (IllegalArgumentException e) {
            LogToFile.e("LearnRecordUtils", e.toString());
        } finally {
            //一定记得关闭游标
            if (cursor != null) {
                cursor.close();
            }
        }
        return learnTimeRecordList;
    }

    /**
     * step3 提交视频播放记录到服务器端
     *
     * @param loginId
     */
    public synchronized void commitLearnRecords(final String loginId, final String courseId) {
        // Uploading is skipped when the configured URL contains no "http", and the rows stay
        // queued.
        if (!RequestUrl.POST_VIDEO_LEARNTIME_URL.contains("http")) {
            return;
        }
        List<LearnTimeModel> learnTimeModels = getAllLearnRecordByCourseId(loginId, courseId);
        if (learnTimeModels == null || learnTimeModels.size() == 0) {
            return;
        }
        // This is read before posting, so rows inserted while the request is in flight get a
        // larger rowid and are kept for the next commit.
        final long maxRowId = getMaxRowId(loginId, courseId);
        // The payload copies only learn time and course id, leaving login id out of each item. The
        // list is sent as JSON under the form key "entity.data".
        List<LearnTimeModel> itemLeartimeModels = new ArrayList<LearnTimeModel>();
        for (int i = 0; i < learnTimeModels.size(); i++) {
            LearnTimeModel learnTimeModel = new LearnTimeModel();
            learnTimeModel.setLearnTime(learnTimeModels.get(i).getLearnTime());
            learnTimeModel.setCourseId(learnTimeModels.get(i).getCourseId());
            itemLeartimeModels.add(learnTimeModel);
        }
        String jsonString = DataFactory.objToJson(itemLeartimeModels);
        Map<String, String> map = new HashMap<>();
        map.put("entity.data", jsonString);
        StringCallback callback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure the rows are only logged and kept, so the next commit sends them
                // again.
                LogUtil.e("SD", "Ex " + e);
            }

            @Override
            public void onResponse(String response, int id) {
                if (!TextUtils.isEmpty(response)) {
                    CommitLearnTimeResultModel resultModel = (CommitLearnTimeResultModel) DataFactory.getInstanceByJson(CommitLearnTimeResultModel.class, response);
                    if (resultModel != null) {
                        // Only an error code of "1" counts as success; any other code, an empty
                        // body or an unparsable reply keeps the rows.
                        if (TextUtils.equals(resultModel.getErrorCode(), "1")) {
                            // Runs in the async callback, after this synchronized method has
                            // returned, so only rows up to the one read for upload are deleted.
                            deleteUploadedRecords(loginId, courseId, maxRowId);
                        }
                    }
                }
            }
        };
        HttpUtil.OkPost(RequestUrl.POST_VIDEO_LEARNTIME_URL, map, callback);
    }


    /**
     * 根据数据库的名字删除数据库
     *
     * @param context
     * @param db_name
     */
    public synchronized void deleteDataBase(Context context, String db_name) {
        // Removes the whole database file with the given name through the context, not just this
        // table.
        context.deleteDatabase(db_name);
    }

    public synchronized void deleteSingleRow(String id) {

    }

    private synchronized long getMaxRowId(String loginId, String courseId) {
        Cursor cursor = dbHelper.getWritableDatabase().rawQuery("select max(rowid) from " + DBHelper.table_name + " where "
                + DBHelper.LOGIN_ID + "=? and " + DBHelper.COURSEID + "=?", new String[]{loginId, courseId});
        try {
            // max(rowid) yields one row even when nothing matches, so -1 is returned only when the
            // cursor has no row at all.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    private synchronized void deleteUploadedRecords(String loginId, String courseId, long maxRowId) {
        dbHelper.getWritableDatabase().execSQL("delete from " + DBHelper.table_name + " where " + DBHelper.LOGIN_ID + "=? and "
                + DBHelper.COURSEID + "=? and rowid<=?", new Object[]{loginId, courseId, maxRowId});
    }

    /**
     * 删除视频播放记录
     *
     * @param loginId
     */
    public void deleteLearnTimeRecord(String loginId, String courseId) {
        String sql = "delete from " + DBHelper.table_name + " where " + DBHelper.LOGIN_ID + "=? and "
                + DBHelper.COURSEID + "=?";
        // Nothing is deleted while db is still null, that is, before insertTimeData or
        // getAllLearnRecordByCourseId has run on this manager.
        if (db != null) {
            db.execSQL(sql, new Object[]{loginId, courseId});
        }
    }
}

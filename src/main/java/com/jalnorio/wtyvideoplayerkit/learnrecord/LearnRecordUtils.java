/*
 * Keeps a user's video playback segments in a local SQLite table called learnrecord and uploads
 * them per course. One shared instance owns the open database and a static formatter. The player
 * writes segments through the add and update methods. commitLearnRecords reads a course's rows,
 * groups them by item into segments formatted as HH:mm:ss, and posts them as JSON. Rows are
 * deleted only after the server answers with error code "1". checkAndCommitLearnRecords repeats
 * this for every course id the user has rows for.
 */
package com.jalnorio.wtyvideoplayerkit.learnrecord;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.jalnorio.wtyvideoplayerkit.learnrecord.model.CommitLearnRecordModel;
import com.jalnorio.wtyvideoplayerkit.learnrecord.model.MCItemLearnRecordModel;
import com.jalnorio.wtyvideoplayerkit.learnrecord.model.MCLearnRecordModel;
import com.jalnorio.wtyvideoplayerkit.quantity.RequestUrl;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.wtyvideoplayerkit.utils.DataFactory;
import com.jalnorio.wtyvideoplayerkit.utils.HttpUtil;
import com.jalnorio.wtyvideoplayerkit.utils.LogToFile;
import com.jalnorio.wtyvideoplayerkit.utils.LogUtil;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

/**
 * 播放记录操作数据库工具类
 */
public class LearnRecordUtils {
    public static final String TAG = "LearnRecordUtils";
    /**
     * Opened at schema version 1 and used only to get the writable database once.
     */
    private LearnRecordOpenHelper mOpenHelper;
    /**
     * Opened in the constructor and kept open for the life of the singleton; every query and
     * update goes through it.
     */
    private SQLiteDatabase db;
    private static LearnRecordUtils instance;
    /**
     * Static, but created only in the constructor, so getInstance must have run before
     * stringForTime or secondForTime is called.
     */
    private static StringBuilder mFormatBuilder;
    private static Formatter mFormatter;
    /**
     * Held for the SharedPreferences lookup of the upload URL in commitLearnRecords.
     */
    private Context context;

    /**
     * 单例工具类，数据库单例
     */
    public static LearnRecordUtils getInstance(Context context) {
        // Only the first caller's context is kept; contexts passed later are ignored.
        if (instance == null) {
            instance = new LearnRecordUtils(context);
        }
        return instance;
    }

    /**
     * 构造方初始化数据库
     */
    private LearnRecordUtils(Context context) {
        this.context = context;
        if (mOpenHelper == null) {
            mOpenHelper = new LearnRecordOpenHelper(context, 1);
        }

        if (db == null) {
            db = mOpenHelper.getWritableDatabase();
        }
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    }

    /**
     * 添加小节播放记录
     *
     * @param learnRecord 小节播放记录信息实体类
     */
    public void addLearnRecord(MCLearnRecordModel learnRecord) {
        String sql = "insert into learnrecord (loginid, courseid, itemid,recordid, starttime, endtime, totaltime) values(?,?,?,?,?,?,?)";
        // Segments whose start is not before their end are dropped without a write; for example,
        // start 50 and end 50 inserts nothing.
        if (learnRecord.getStartTime() < learnRecord.getEndTime()) {
            db.execSQL(sql, new Object[]{learnRecord.getLoginId(), learnRecord.getCourseId(), learnRecord.getItemId(), learnRecord.getRecordId(), learnRecord.getStartTime(), learnRecord.getEndTime(), learnRecord.getTotalTime()});
        }
    }

    /**
     * 更新小节播放记录
     *
     * @param learnRecord 小节播放记录信息实体类
     */
    public void updataLearnRecord(MCLearnRecordModel learnRecord) {
        // Only starttime and endtime are rewritten; totaltime keeps its stored value.
        ContentValues cv = new ContentValues();
        cv.put("starttime", learnRecord.getStartTime());
        cv.put("endtime", learnRecord.getEndTime());
        // Matches the user, course and record id, so only that record gets the new times.
        db.update("learnrecord", cv, "loginid=? and courseid=? and recordid=?", new String[]{learnRecord.getLoginId(), learnRecord.getCourseId(), String.valueOf(learnRecord.getRecordId())});
    }

    /**
     * 删除指定用户指定课程的所有小节播放记录
     *
     * @param loginId  用户Id
     * @param courseId 课程Id
     */
    public void deleteLearnRecord(String loginId, String courseId) {
        String sql = "delete from learnrecord where loginid=? and courseid=?";
        db.execSQL(sql, new Object[]{loginId, courseId});
    }

    /**
     * The newest row of the user's course, so a delete after the upload spares rows added later.
     */
    private long getMaxRowId(String loginId, String courseId) {
        Cursor cursor = db.rawQuery("select max(rowid) from learnrecord where loginid=? and courseid=?", new String[]{loginId, courseId});
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    private void deleteUploadedLearnRecords(String loginId, String courseId, long maxRowId) {
        // The rowid bound keeps rows inserted while the upload was in flight, because their rowids
        // are larger than the captured maximum.
        db.execSQL("delete from learnrecord where loginid=? and courseid=? and rowid<=?", new Object[]{loginId, courseId, maxRowId});
    }

    /**
     * 根据recordId删除指定小节播放记录
     *
     * @param recordIds : 第一个为loginId，其余为recordId
     */
    public void deleteLearnRecordByRecordId(Object[] recordIds) {
        // Element 0 is bound to loginid and each later element gets one placeholder; for example,
        // {login, 4, 7} builds "in(?,?)".
        StringBuffer sb = new StringBuffer();
        sb.append("delete from learnrecord where loginid=? and recordid in(");
        for (int j = 1; j < recordIds.length; j++) {
            if (j == recordIds.length - 1) {
                sb.append("?)");
            } else {
                sb.append("?,");
            }
        }
        String sql = sb.toString();
        Log.e(TAG, "删除记录sql语句==" + sql);
        db.execSQL(sql, recordIds);
    }

    /**
     * 根据小节Id查询小节播放记录
     */
    public List<MCLearnRecordModel> getAllLearnRecordByItemId(String loginId, String courseId, String itemId) {
        List<MCLearnRecordModel> learnRecords = new ArrayList<MCLearnRecordModel>();
        String sql = "select recordid,starttime,endtime,totaltime from learnrecord where loginid=? and courseid=? and itemid=?";
        Cursor cursor = db.rawQuery(sql, new String[]{loginId, courseId, itemId});
        while (cursor.moveToNext()) {
            MCLearnRecordModel temp = new MCLearnRecordModel();
            temp.setLoginId(loginId);
            temp.setCourseId(courseId);
            temp.setItemId(itemId);
            // Unlike the course query, this one has no catch around the column reads.
            temp.setRecordId(cursor.getInt(cursor.getColumnIndex("recordid")));
            temp.setStartTime(cursor.getLong(cursor.getColumnIndex("starttime")));
            temp.setEndTime(cursor.getLong(cursor.getColumnIndex("endtime")));
            temp.setTotalTime(cursor.getLong(cursor.getColumnIndex("totaltime")));
            learnRecords.add(temp);
        }
        cursor.close();
        return learnRecords;
    }

    /**
     * 根据课程Id查询所有小节播放记录
     *
     * @param loginId  用户Id
     * @param courseId 课程Id
     */
    public List<MCLearnRecordModel> getAllLearnRecordByCourseId(String loginId, String courseId) {
        Cursor cursor = null;
        List<MCLearnRecordModel> learnRecords = new ArrayList<MCLearnRecordModel>();
        String sql = "select itemid,recordid,starttime,endtime,totaltime from learnrecord where loginid=? and courseid=?";
        try {
            // If a column read throws IllegalArgumentException, it is logged and the rows read
            // before the failure are returned.
            cursor = db.rawQuery(sql, new String[]{loginId, courseId});
            while (cursor.moveToNext()) {
                MCLearnRecordModel temp = new MCLearnRecordModel();
                temp.setLoginId(loginId);
                temp.setCourseId(courseId);
                temp.setItemId(cursor.getString(cursor.getColumnIndex("itemid")));
                temp.setRecordId(cursor.getInt(cursor.getColumnIndex("recordid")));
                temp.setStartTime(cursor.getLong(cursor.getColumnIndex("starttime")));
                temp.setEndTime(cursor.getLong(cursor.getColumnIndex("endtime")));
                temp.setTotalTime(cursor.getLong(cursor.getColumnIndex("totaltime")));
                learnRecords.add(temp);
            }
        } catch (IllegalArgumentException e) {
            LogToFile.e("LearnRecordUtils", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return learnRecords;
    }

    /**
     * 查询该用户所有课程Id
     */
    public List<String> getAllCourseIdByUserId(String userId) {
        // There is one entry per matching row, so a course id repeats once for each of its rows.
        List<String> courseIds = new ArrayList<String>();
        String sql = "select courseid from learnrecord where loginid=?";
        Cursor cursor = db.rawQuery(sql, new String[]{userId});
        while (cursor.moveToNext()) {
            courseIds.add(cursor.getString(cursor.getColumnIndex("courseid")));
        }
        cursor.close();
        return courseIds;
    }

    /**
     * 查询所有的小节播放记录
     * @return:返回记录集合
     */
    public List<MCLearnRecordModel> getAllLearnRecord() {
        List<MCLearnRecordModel> learnRecords = new ArrayList<MCLearnRecordModel>();
        String sql = "select * from learnrecord ";
        Cursor cursor = db.rawQuery(sql, new String[]{});
        while (cursor.moveToNext()) {
            MCLearnRecordModel temp = new MCLearnRecordModel();
            temp.setLoginId(cursor.getString(cursor.getColumnIndex("loginid")));
            temp.setCourseId(cursor.getString(cursor.getColumnIndex("courseid")));
            temp.setItemId(cursor.getString(cursor.getColumnIndex("itemid")));
            temp.setRecordId(cursor.getInt(cursor.getColumnIndex("recordid")));
            temp.setStartTime(cursor.getLong(cursor.getColumnIndex("starttime")));
            temp.setEndTime(cursor.getLong(cursor.getColumnIndex("endtime")));
            temp.setTotalTime(cursor.getLong(cursor.getColumnIndex("totaltime")));
            learnRecords.add(temp);
        }
        cursor.close();
        return learnRecords;
    }

    /**
     * 更新某条记录的结束时间
     */
    public void setEndTimeByRecordId(int recordId, long endTime) {
        // Matches on recordid alone, so rows with the same record id under any user or course are
        // all changed.
        String sql = "update learnrecord set endtime=? where recordid=?";
        db.execSQL(sql, new Object[]{endTime, recordId});
    }

    /**
     * 更新某条记录的开始时间和结束时间
     */
    public void setStartTimeAndEndTimeByRecordId(int recordId, long startTime, long endTime) {
        String sql = "update learnrecord set starttime=?, endtime=? where recordid=?";
        db.execSQL(sql, new Object[]{startTime, endTime, recordId});
    }

    /**
     * 根据recordId查询记录对象
     */
    public MCLearnRecordModel getLearnRecordByRecoreId(int recordId) {
        // When no row matches, this returns a fresh model with no fields set. When several rows
        // match, the last row read overwrites the earlier ones.
        MCLearnRecordModel temp = new MCLearnRecordModel();
        String sql = "select loginid,courseid,itemid,starttime,endtime,totaltime from learnrecord where recordid=? ";
        Cursor cursor = db.rawQuery(sql, new String[]{recordId + ""});
        while (cursor.moveToNext()) {
            temp.setLoginId(cursor.getString(cursor.getColumnIndex("loginid")));
            temp.setCourseId(cursor.getString(cursor.getColumnIndex("courseid")));
            temp.setItemId(cursor.getString(cursor.getColumnIndex("itemid")));
            temp.setRecordId(recordId);
            temp.setStartTime(cursor.getLong(cursor.getColumnIndex("starttime")));
            temp.setEndTime(cursor.getLong(cursor.getColumnIndex("endtime")));
            temp.setTotalTime(cursor.getLong(cursor.getColumnIndex("totaltime")));
        }
        cursor.close();
        return temp;
    }

    /**
     * 提交播放记录：提交指定课程的所有播放记录
     *
     * @param loginId  登录的userid
     * @param courseId 课程Id
     */
    public void commitLearnRecords(final String loginId, final String courseId) {
        //地址没配置直接退出
        if (!TextUtils.isEmpty(RequestUrl.POST_VIDEO_LEARNRECORD_URL) && RequestUrl.POST_VIDEO_LEARNRECORD_URL.startsWith("http")) {
            // A configured constant that starts with "http" replaces whatever URL VideoConfig
            // already holds.
            VideoConfig.learnRecordUrl = RequestUrl.POST_VIDEO_LEARNRECORD_URL;
        }
        // The saved "learnRecordUrl_" preference is used only when neither the constant nor
        // VideoConfig gives a URL. If it is also empty, nothing is uploaded.
        if (TextUtils.isEmpty(VideoConfig.learnRecordUrl) && !RequestUrl.POST_VIDEO_LEARNRECORD_URL.startsWith("http")) {
            String learnRecordUrl = SharedPreferencesUtil.getStringData(context, "learnRecordUrl_", "");
            if (learnRecordUrl.equals("")) {
                return;
            } else {
                VideoConfig.learnRecordUrl = SharedPreferencesUtil.getStringData(context, "learnRecordUrl_", "");
            }
        }
        /**查询记录**/
        List<MCLearnRecordModel> learnRecordModels = getAllLearnRecordByCourseId(loginId, courseId);
        if (learnRecordModels == null || learnRecordModels.size() == 0) {
            return;
        }
        /**查询itemId*/
        List<String> itemIds = new ArrayList<>();
        // Distinct item ids, kept in the order they are first seen.
        for (int p = 0; p < learnRecordModels.size(); p++) {
            if (!itemIds.contains(learnRecordModels.get(p).getItemId())) {
                itemIds.add(learnRecordModels.get(p).getItemId());
            }
        }
        /**组装数据**/
        List<MCItemLearnRecordModel> itemLearnRecordModels = new ArrayList<>();
        // Each record is checked against each item id. For example, item A rows (10,70,300) and
        // (80,0,0) give one segment "00:00:10"-"00:01:10" and total "00:05:00".
        for (int p = 0; p < itemIds.size(); p++) {
            MCItemLearnRecordModel itemLearnRecordModel = new MCItemLearnRecordModel();
            itemLearnRecordModel.setItemId(itemIds.get(p));
            for (int o = 0; o < learnRecordModels.size(); o++) {
                // Records with endtime 0 count neither as segments nor toward the total time. The
                // total time is set from the records of this item, and the last nonzero one wins.
                if (learnRecordModels.get(o).getEndTime() != 0) {
                    if (learnRecordModels.get(o).getItemId().equals(itemIds.get(p))) {
                        itemLearnRecordModel.getStudyRecords().add(new MCItemLearnRecordModel.StudyRecordsBean(
                                secondForTime(learnRecordModels.get(o).getStartTime()), secondForTime(learnRecordModels.get(o).getEndTime())));
                    }
                    if (learnRecordModels.get(o).getItemId().equals(itemIds.get(p)) && learnRecordModels.get(o).getTotalTime() != 0) {
                        itemLearnRecordModel.setResourceTotalTime(secondForTime(learnRecordModels.get(o).getTotalTime()));
                    }
                }
            }
            // An item is kept even when none of its records added a segment; only an empty item id
            // is skipped.
            if (!TextUtils.isEmpty(itemLearnRecordModel.getItemId())) {
                itemLearnRecordModels.add(itemLearnRecordModel);
            }
        }
        // With an empty course id nothing is posted and no rows are deleted.
        if (!TextUtils.isEmpty(courseId)) {
            String studyRecords = DataFactory.objToJson(itemLearnRecordModels);
            LogUtil.e(TAG, "commitLearnRecord: " + studyRecords);
            Map<String, String> params = new HashMap<>();
            params.put("entity.courseId", courseId);
            params.put("entity.itemRecords", studyRecords);
            // Captured before the request is sent, so the delete in the callback covers only rows
            // that existed at this point.
            final long maxRowId = getMaxRowId(loginId, courseId);
            StringCallback callback = new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // A failed request only logs; the rows stay for a later commit.
                    LogUtil.d(TAG, String.valueOf(id));
                }

                @Override
                public void onResponse(String response, int id) {
                    if (!TextUtils.isEmpty(response)) {
                        CommitLearnRecordModel commitLearnRecordModel = (CommitLearnRecordModel) DataFactory.getInstanceByJson(CommitLearnRecordModel.class, response);
                        if (commitLearnRecordModel != null) {
                            // Any other error code, or a body that does not parse, keeps the rows
                            // in the table.
                            if (TextUtils.equals(commitLearnRecordModel.getErrorCode(), "1")) {
                                LogUtil.d(TAG, commitLearnRecordModel.getErrorMessage());
                                deleteUploadedLearnRecords(loginId, courseId, maxRowId);
                            }
                        }
                    }
                }
            };
            if (!TextUtils.isEmpty(VideoConfig.learnRecordUrl)) {
                HttpUtil.OkPost(VideoConfig.learnRecordUrl, params, callback);
            } else {
                HttpUtil.OkPost(VideoConfig.learnRecordUrl, params, callback);
            }
        }
    }

    /**
     * 检查并上传该用户未上传的记录，上传成功后删除
     */
    public void checkAndCommitLearnRecords(String userId) {
        Log.e(TAG, "checkAndCommitLearnRecords: ");
        List<String> couserIds = getAllCourseIdByUserId(userId);
        if (couserIds == null || couserIds.size() == 0) {
            Log.e(TAG, "checkAndCommitLearnRecords: 无未提交记录");
            return;
        }
        // Each course is committed on its own, with a separate request and callback.
        for (int i = 0; i < couserIds.size(); i++) {
            commitLearnRecords(userId, couserIds.get(i));
        }
    }

    /**
     * 毫秒转HH:mm:ss格式化
     */
    public static String stringForTime(long timeMs) {
        // The value is cast to int and then divided. For example, 125000 ms becomes 125 s and
        // formats as "00:02:05".
        int totalSeconds = (int) timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        // The Formatter appends to this shared builder, so it must be emptied before each format.
        mFormatBuilder.setLength(0);
        if (hours <= 0) {
            hours = 0;
        }
        return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }

    /**
     * 秒转HH:mm:ss格式化
     */
    public static String secondForTime(long timeMs) {
        // The input is taken as seconds. For example, 3725 gives 5 seconds, 62%60=2 minutes and 1
        // hour, so "01:02:05".
        int totalSeconds = (int) timeMs;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        mFormatBuilder.setLength(0);
        if (hours <= 0) {
            hours = 0;
        }
        return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }
}

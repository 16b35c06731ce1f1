/*
 * Exposes one SQLite table, downloadinfo, through the Android ContentProvider interface for
 * insert, bulk insert, query, update and delete. Every operation maps the incoming Uri through the
 * shared static matcher, and only match code 1 reaches the table; any other Uri prints a message
 * and leaves the result at its default. Databases come from the DBOpenHelper created in onCreate,
 * and SQL failures are caught and printed rather than thrown. Writes notify observers on a Uri
 * built by appending a row id or a count.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;

public class MoocContentProvider extends ContentProvider {

    public DBOpenHelper mOpenHelper;

    public static UriMatcher sURLMatcher;
    public static String DOWNLOADINFO_TABLE_NAME = "downloadinfo";
    public static String CACHE_TABLE_NAME;
    public static String HOMEWORK_TABLE_NAME;

    /**
     * Must run before any data method, because each one calls sURLMatcher.match and the field
     * stays null until this builds it; the authority is VideoConfig.packageName, and the path
     * downloadinfo maps to code 1.
     */
    public static void initMatchUri(){
        sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sURLMatcher.addURI(VideoConfig.packageName, DOWNLOADINFO_TABLE_NAME, 1);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Holds the id of the most recent insert and becomes the return value, cast to int, rather
        // than a count of inserted rows.
        long rowId = 0;
        int match = sURLMatcher.match(uri);
        // 以事务形式插入值
        try {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            // All rows go in one transaction: unless setTransactionSuccessful is reached,
            // endTransaction rolls every insert back.
            db.beginTransaction();
            try {
            int numValues = values.length;
            for (int i = 0; i < numValues; i++) {
                ContentValues values_ = values[i];
                if (values_ != null) {
                    switch (match) {
                        // 插入数据
                        case 1:
                            rowId = db.insert(DOWNLOADINFO_TABLE_NAME, null, values_);
                            break;
                        default:
                            System.out.println("Unknow URI");
                            break;
                    }
                    // Notifies once per non-null value; a failed insert yields -1, and for an
                    // unmatched Uri rowId keeps its previous value, which is 0 on the first pass.
                    getContext().getContentResolver().notifyChange(Uri.withAppendedPath(uri, rowId + ""), null);
                }

            }
            db.setTransactionSuccessful();
            } finally {
            // Runs in finally, so the transaction is ended even when the loop throws.
            db.endTransaction();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return (int) rowId;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        // 执行删除
        int count = 0;
        int match = sURLMatcher.match(uri);
        try {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            switch (match) {
                case 1:
                    count = db.delete(DOWNLOADINFO_TABLE_NAME, where, whereArgs);
                    break;
                default:
                    System.out.println("Unknown URL " + uri);
                    break;
            }
            // Signals only when rows were removed, and the appended segment is the deleted count,
            // so three deleted rows give uri/3.
            if (count > 0) {
                getContext().getContentResolver().notifyChange(Uri.withAppendedPath(uri, count + ""), null);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = 0;
        // 如果ContentValues有数据
        if (values != null) {
            try {
                SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                switch (sURLMatcher.match(uri)) {
                    case 1:
                        rowId = db.insert(DOWNLOADINFO_TABLE_NAME, null, values);
                        break;
                    default:
                        System.out.println("Unknown URL " + uri);
                        break;
                }
                // Returns the caller's Uri with the new row id appended, such as
                // .../downloadinfo/5; if values is null or the database throws, the Uri comes back
                // unchanged, and observers are still notified below.
                uri = Uri.withAppendedPath(uri, rowId + "");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; SQLiteOpenHelper opens the database file on the first
        // getReadableDatabase or getWritableDatabase call.
        mOpenHelper = new DBOpenHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selections, String[] selectionArgs, String sortOrder) {

        int match = sURLMatcher.match(uri);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            switch (match) {
                case 1:
                    // Null is returned for an unknown Uri or when the query throws, so callers
                    // must check the cursor before reading it.
                    cursor = db.query(DOWNLOADINFO_TABLE_NAME, projection, selections, selectionArgs, null, null, null);
                    break;
                default:
                    System.out.println("Unknown URL " + uri);
                    cursor = null;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selections, String[] selectionArgs) {
        int count = 0;
        int match = sURLMatcher.match(uri);
        try {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            switch (match) {
                case 1:
                    count = db.update(DOWNLOADINFO_TABLE_NAME, values, selections, selectionArgs);
                    break;
                default:
                    System.out.println("Unknown URL " + uri);
                    break;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        // Tests the match as well as the count, so an unknown Uri never triggers a notification.
        if (match == 1 && count > 0) {
            getContext().getContentResolver().notifyChange(Uri.withAppendedPath(uri, count + ""), null);
        }
        return count;
    }

}

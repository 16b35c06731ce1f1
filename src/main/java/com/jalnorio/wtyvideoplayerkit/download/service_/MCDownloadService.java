/*
 * Reads download records from the DownloadColumns.CONTENT_URI_DOWNLOADINFO content provider and
 * reports them through MCAnalyzeBackBlock callbacks with a SUCCESS, EMPTY or FAILURE code. The
 * records can be filtered by resource section, course or node type, and come back as
 * MCDownloadVideoNode lists, a size sum, a section count or a list of filenames. Each query method
 * opens a cursor, reads its rows, closes the cursor in finally, and then calls the callback on the
 * calling thread before it returns. The SFP-only and SFP-plus-video type filters come from the
 * shared helper createSqlByType. removeVideoToNewDisk instead runs on an MCAsyncTask: it pauses
 * the download queue, copies files, can delete the originals, resumes the queue, and reports
 * progress and the final status.
 */
package com.jalnorio.wtyvideoplayerkit.download.service_;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.TextView;

import com.jalnorio.wtyvideoplayerkit.download.base.MCDownloadQueue;
import com.jalnorio.wtyvideoplayerkit.download.base.MCDownloadVideoNode;
import com.jalnorio.wtyvideoplayerkit.download.db.DBCommon.DownloadColumns;
import com.jalnorio.wtyvideoplayerkit.download.define.MCBaseDefine.MCDownloadNodeType;
import com.jalnorio.wtyvideoplayerkit.download.model.MCCommonResult;
import com.jalnorio.wtyvideoplayerkit.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.jalnorio.wtyvideoplayerkit.download.define.MCBaseDefine.MCDownloadNodeType.MC_RESOURCE_TYPE;
import static com.jalnorio.wtyvideoplayerkit.download.define.MCBaseDefine.MCDownloadNodeType.MC_SFP_AND_VIDEO_TYPE;
import static com.jalnorio.wtyvideoplayerkit.download.define.MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE;
import static com.jalnorio.wtyvideoplayerkit.download.define.MCBaseDefine.MCDownloadNodeType.MC_VIDEO_TYPE;
import static com.jalnorio.wtyvideoplayerkit.download.model.MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY;
import static com.jalnorio.wtyvideoplayerkit.download.model.MCCommonResult.MCResultCode.MC_RESULT_CODE_FAILURE;
import static com.jalnorio.wtyvideoplayerkit.download.model.MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS;

/**
 * 缓存服务的具体实现
 */
public class MCDownloadService implements MCDownloadServiceInterface {

    private static String TAG = MCDownloadService.class.getSimpleName();

    /**
     * 根据资源区域Id，获取资源类型的下载记录
     *
     * @param sectionId   小节Id
     * @param c_block     异步回调
     * @param contextTemp 上下文
     */
    @Override
    public void getResourceBySectionId(final String sectionId, final MCAnalyzeBackBlock c_block, Context contextTemp) {

        Cursor cursor = null;
        List<MCDownloadVideoNode> downList = new ArrayList<MCDownloadVideoNode>();
        try {
            // The section id is bound through "?", while the resource type value is placed into
            // the SQL text as a quoted string literal. This matches a type column that is stored
            // as text.
            String sqls = "resourceSection" + "=?" + " and " + "type" + "=" + "'" + MC_RESOURCE_TYPE.value() + "'";
            // String.valueOf on a null String gives "null", so a null sectionId matches rows whose
            // resourceSection is that literal text rather than failing.
            cursor = contextTemp.getContentResolver().query(DownloadColumns.CONTENT_URI_DOWNLOADINFO, DownloadColumns.projects, sqls, new String[]{String.valueOf(sectionId)}, null);
            // If the provider returns a null cursor, this throws a NullPointerException, which is
            // caught below and reported as FAILURE.
            while (cursor.moveToNext()) {
                MCDownloadVideoNode vo = new MCDownloadVideoNode(contextTemp);
                vo.setCourseId(cursor.getString(cursor.getColumnIndex("courseId")));
                vo.setCourseName(cursor.getString(cursor.getColumnIndex("courseName")));
                vo.setCourseImageUrl(cursor.getString(cursor.getColumnIndex("courseImageUrl")));
                vo.setChapter_seq(cursor.getInt(cursor.getColumnIndex("chapter_seq")));
                vo.setSection_seq(cursor.getInt(cursor.getColumnIndex("section_seq")));
                vo.setSectionId(cursor.getString(cursor.getColumnIndex("sectionId")));
                vo.setSectionName(cursor.getString(cursor.getColumnIndex("sectionName")));
                vo.setResourceSection(cursor.getString(cursor.getColumnIndex("resourceSection")));
                vo.downloadUrl = cursor.getString(cursor.getColumnIndex("downloadUrl"));
                String filename = cursor.getString(cursor.getColumnIndex("filename"));
                // A null filename falls back to the section id here, whereas the other list
                // methods fall back to the section name.
                vo.filename = filename == null ? vo.getSectionId() : cursor.getString(cursor.getColumnIndex("filename"));
                // The type is set to the resource type directly instead of being read from the
                // row, because the selection already admits only that type.
                vo.setNodeType(MCDownloadNodeType.MC_RESOURCE_TYPE);
                vo.fileSize = cursor.getLong(cursor.getColumnIndex("fileSize"));
                vo.taskId = cursor.getString(cursor.getColumnIndex("TASK_ID"));
                vo.downloadSize = cursor.getLong(cursor.getColumnIndex("downloadSize"));


                downList.add(vo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the callback still receives the rows that were read before the exception,
            // so the list may be partly filled.
            c_block.OnAnalyzeBackBlock(MCServiceResult.resultWithData(MC_RESULT_CODE_FAILURE, null), downList);
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A query that matches nothing yields EMPTY with an empty list rather than FAILURE.
        if (downList.size() > 0) {
            c_block.OnAnalyzeBackBlock(MCServiceResult.resultWithData(MC_RESULT_CODE_SUCCESS, null), downList);
        } else {
            c_block.OnAnalyzeBackBlock(MCServiceResult.resultWithData(MC_RESULT_CODE_EMPTY, null), downList);
        }


    }


    /**
     * 通过课程id，获得当前课程的总文件大小
     *
     * @param mcDownloadNodeType 资源类型
     * @param courseId           课程Id
     * @param c_block            异步回调
     * @param context            上下文
     */
    @Override
    public void getTotalSizeByCourseId(MCDownloadNodeType mcDownloadNodeType, String courseId, MCAnalyzeBackBlock c_block, Context context) {

        long totalSize = 0;
        Cursor cursor = null;

        // This returns the SFP-only filter unless the node type is MC_SFP_AND_VIDEO_TYPE, in which
        // case SFP and video rows both match.
        String sforSql = createSqlByType(mcDownloadNodeType);
        String sql = sforSql + " and " + "courseId" + "=?";
        // The query runs outside the try, so an exception thrown by the provider call reaches the
        // caller and no callback is made.
        cursor = context.getContentResolver().query(DownloadColumns.CONTENT_URI_DOWNLOADINFO, DownloadColumns.projects, sql, new String[]{String.valueOf(courseId)}, null);
        List<Long> arr = new ArrayList<Long>();
        try {
            while (cursor.moveToNext()) {

                String typeStr = cursor.getString(cursor.getColumnIndex("type"));
                String sectionId = cursor.getString(cursor.getColumnIndex("sectionId"));
                // A type column that is not numeric throws NumberFormatException, which sends the
                // method down the FAILURE path.
                int type_int = Integer.valueOf(typeStr);
                long downloadSize = cursor.getLong(cursor.getColumnIndex("downloadSize"));


                // For example, SFP rows "7SFP" with 500 bytes and "7_a" with 300 bytes, plus a
                // video row with 200 bytes, sum to 700. The SFP row without the suffix is left
                // out. An SFP row with a null sectionId throws here and ends in FAILURE.
                if (type_int == MC_SFP_TYPE.value() && sectionId.endsWith("SFP")) {
                    // sfp 只算 sectionId 以 SFP 结尾的那一条的大小
                    totalSize += downloadSize;
                } else if (type_int != MC_SFP_TYPE.value()) {
                    totalSize += downloadSize;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The failure result carries the partial sum accumulated before the exception.
            arr.add(totalSize);
            c_block.OnAnalyzeBackBlock(MCServiceResult.resultWithData(MC_RESULT_CODE_FAILURE, null), arr);
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // arr always holds exactly one value at this point, so the size check chooses SUCCESS even
        // when no rows matched and the total is 0.
        arr.add(totalSize);
        if (arr.size() > 0) {
            c_block.OnAnalyzeBackBlock(MCServiceResult.resultWithData(MC_RESULT_CODE_SUCCESS, null), arr);
        } else {
            c_block.OnAnalyzeBackBlock(MCServiceResult.resultWithData(MC_RESULT_CODE_EMPTY, null), arr);
        }
        return;
    }


    /**
     * 根据课程类型，获得全部课程，并Group by courseId
     *
     * @param mcDownloadNodeType 资源类型
     * @param c_block            异步回调
     * @param context            上下文
     */
    @Override
    public void getAllDownloadCourse(MCDownloadNodeType mcDownloadNodeType, MCAnalyzeBackBlock c_block, Context context) {

        // A null context returns without calling the callback at all, so the caller gets no
        // result.
        if (context == null) {
            return;
        }
        Cursor cursor = null;
        List<MCDownloadVideoNode> downList = new ArrayList<MCDownloadVideoNode>();
        try {
            String sql = null;
            if (mcDownloadNodeType != null) {
                if (mcDownloadNodeType == MC_SFP_AND_VIDEO_TYPE) {
                    //课程暂时是sfp视频和sfp
                    String sforSql = createSqlByType(mcDownloadNodeType);
                    // The selection text is placed after WHERE, so appending "group by" turns the
                    // query into one row per course. The non-grouped columns come from whichever
                    // row of each group SQLite picks.
                    sql = sforSql + " group by " + "courseId";

                } else {
                    //按照type来group by
                    sql = "type" + "=" + "'" + mcDownloadNodeType.value() + "'" + " group by " + "courseId";

                }

            } else {
                // With no type filter, "1=1" gives WHERE a condition that is always true, so the
                // group by clause that follows stays valid SQL.
                sql = " 1=1 group by " + "courseId";
            }

            cursor = context.getContentResolver().query(DownloadColumns.CONTENT_URI_DOWNLOADINFO, DownloadColumns.projects, sql, null, null);

            // A null cursor is tolerated here and leads to an empty list and the EMPTY code,
            // unlike the methods that dereference the cursor directly.
            if (cursor != null) {

                while (cursor.moveToNext()) {

                    MCDownloadVideoNode vo = new MCDownloadVideoNode(context);
                    vo.setCourseId(cursor.getString(cursor.getColumnIndex("courseId")));
                    vo.setCourseName(cursor.getString(cursor.getColumnIndex("courseName")));
                    vo.setCourseImageUrl(cursor.getString(cursor.getColumnIndex("courseImageUrl")));
                    vo.setChapter_seq(cursor.getInt(cursor.getColumnIndex("chapter_seq")));
                    vo.setSection_seq(cursor.getInt(cursor.getColumnIndex("section_seq")));
                    vo.setSectionId(cursor.getString(cursor.getColumnIndex("sectionId")));
                    vo.setSectionName(cursor.getString(cursor.getColumnIndex("sectionName")));
                    vo.filePicName = cursor.getString(cursor.getColumnIndex("file_pic"));
                    vo.setDownloadUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
                    String filename = cursor.getString(cursor.getColumnIndex("filename"));
                    vo.setFilename(filename == null ? vo.getSectionName() : cursor.getString(cursor.getColumnIndex("filename")));
                    vo.setFileSize(cursor.getLong(cursor.getColumnIndex("fileSize")));
                    vo.setDownloadSize(cursor.getLong(cursor.getColumnIndex("downloadSize")));
                    vo.setTaskId(cursor.getString(cursor.getColumnIndex("TASK_ID")));
                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    // The node type is parsed from the row's type text, because the grouped rows
                    // may mix SFP and video records.
                    vo.setNodeType(MCDownloadNodeType.initWithString(type));
                    vo.setDownload_status(cursor.getInt(cursor.getColumnIndex("download_status")));
                    downList.add(vo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            c_block.OnAnalyzeBackBlock(MCServiceResult.resultWithData(MC_RESULT_CODE_FAILURE, null), downList);
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (downList.size() > 0) {
            c_block.OnAnalyzeBackBlock(MCServiceResult.resultWithData(MC_RESULT_CODE_SUCCESS, null), downList);
        } else {
            c_block.OnAnalyzeBackBlock(MCServiceResult.resultWithData(MC_RESULT_CODE_EMPTY, null), downList);
        }
    }

    /**
     * 通过课程id，获取该课程下载的小节数
     *
     * @param mcDownloadNodeType 资源类型
     * @param courseId           课程Id
     * @param c_block            异步回调
     * @param contextTemp        上下文
     */
    @Override
    public void getSectionCountByCourseId(MCDownloadNodeType mcDownloadNodeType, String courseId, MCAnalyzeBackBlock c_block, Context contextTemp) {
        Cursor cursor = null;

        int count = 0;
        List<Integer> arr = new ArrayList<Integer>();
        try {
            // The filter is SFP-only unless the node type is MC_SFP_AND_VIDEO_TYPE.
            String sForsql = createSqlByType(mcDownloadNodeType);
            String sql = sForsql + " and " + "courseId" + "=?";
            cursor = contextTemp.getContentResolver().query(DownloadColumns.CONTENT_URI_DOWNLOADINFO, DownloadColumns.projects, sql, new String[]{String.valueOf(courseId)}, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {

                    String typeStr = cursor.getString(cursor.getColumnIndex("type"));
                    int type_int = Integer.valueOf(typeStr);

                    // An SFP row counts only when its sectionId ends with "SFP", so an SFP section
                    // stored as several rows is counted once. A null sectionId is skipped here,
                    // not thrown.
                    if (MC_SFP_TYPE.value() == type_int) {
                        //计算文件的数目的时候 仅仅是sfp的需要sectionId
                        String sectionId = cursor.getString(cursor.getColumnIndex("sectionId"));

                        if (sectionId != null && sectionId.endsWith("SFP")) {
                            count++;
                        }
                    } else {
                        long downLoadSzie = cursor.getLong(cursor.getColumnIndex("downloadSize"));
                        long fileSize = cursor.getLong(cursor.getColumnIndex("fileSize"));
                        // A non-SFP row whose downloadSize differs from fileSize is always
                        // counted. For example, 400 of 1000 counts. A finished row with 1000 of
                        // 1000 counts only if its file is still found on the phone or the SD card.
                        if (downLoadSzie != fileSize) {
                            //没下载完成的 数目肯定是要加的
                            count++;
                        } else {
                            String filename = cursor.getString(cursor.getColumnIndex("filename"));
                            boolean contain = FileUtil.isFileExistsInPhoneOrSdcard(filename, contextTemp);
                            if (contain) {
                                //如果是sdcard 中存在该文件呢
                                count++;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the list is empty, because the count is added only after the loop
            // finishes.
            c_block.OnAnalyzeBackBlock(MCServiceResult.resultWithData(MC_RESULT_CODE_FAILURE, null), arr);
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A successful result always carries exactly one Integer, which may be 0.
        arr.add(count);
        //不管怎么样 这里有值，所以可以设置为success
        c_block.OnAnalyzeBackBlock(MCServiceResult.resultWithData(MC_RESULT_CODE_SUCCESS, null), arr);
    }


    /**
     * 通过课程Id，获取该课程下的小节列表
     *
     * @param mcDownloadNodeType 资源类型
     * @param courseId           课程Id
     * @param c_block            异步回调
     * @param contextTemp        上下文
     */
    @Override
    public void getAllDownloadSectionByCourseId(MCDownloadNodeType mcDownloadNodeType, String courseId, MCAnalyzeBackBlock c_block, Context contextTemp) {


        Cursor cursor = null;
        List<MCDownloadVideoNode> downList = new ArrayList<MCDownloadVideoNode>();
        try {
            // When the node type is null, no type filter is added and the selection is just "
            // courseId=?".
            String sql = "";
            if (mcDownloadNodeType != null) {
                if (mcDownloadNodeType == MC_SFP_AND_VIDEO_TYPE) {
                    String sforSql = createSqlByType(mcDownloadNodeType);
                    // The helper's filter ends in spaces, so "and" is separated from it. In the
                    // other branch, the closing quote of the literal separates "and", as in
                    // type='X'and courseId=?.
                    sql = sforSql + "and";

                } else {
                    //按照type来筛选
                    sql = "type" + "=" + "'" + mcDownloadNodeType.value() + "'" + "and";
                }
            }
            sql += " " + "courseId" + "=?";
            cursor = contextTemp.getContentResolver().query(DownloadColumns.CONTENT_URI_DOWNLOADINFO, DownloadColumns.projects, sql, new String[]{String.valueOf(courseId)}, null);
            // A null cursor throws a NullPointerException here, which is caught and reported as
            // FAILURE.
            while (cursor.moveToNext()) {
                MCDownloadVideoNode vo = new MCDownloadVideoNode(contextTemp);
                vo.setCourseId(cursor.getString(cursor.getColumnIndex("courseId")));
                vo.setCourseName(cursor.getString(cursor.getColumnIndex("courseName")));
                vo.setCourseImageUrl(cursor.getString(cursor.getColumnIndex("courseImageUrl")));
                vo.setChapter_seq(cursor.getInt(cursor.getColumnIndex("chapter_seq")));
                vo.setSection_seq(cursor.getInt(cursor.getColumnIndex("section_seq")));
                vo.setSectionId(cursor.getString(cursor.getColumnIndex("sectionId")));
                vo.setSectionName(cursor.getString(cursor.getColumnIndex("sectionName")));
                vo.setResourceSection(cursor.getString(cursor.getColumnIndex("resourceSection")));
                vo.setDownloadUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
                //filename 为空时用 sectionName 代替
                String filename = cursor.getString(cursor.getColumnIndex("filename"));
                vo.setFilename(filename == null ? vo.getSectionName() : cursor.getString(cursor.getColumnIndex("filename")));
                vo.setFileSize(cursor.getLong(cursor.getColumnIndex("fileSize")));
                vo.setDownloadSize(cursor.getLong(cursor.getColumnIndex("downloadSize")));
                vo.setTaskId(cursor.getString(cursor.getColumnIndex("TASK_ID")));
                vo.filePicName = cursor.getString(cursor.getColumnIndex("file_pic"));
                // Unlike the course list, each section node also gets its thumb, xmlPath and
                // itemId columns.
                vo.thumbName = cursor.getString(cursor.getColumnIndex("thumb"));
                vo.setWareXmlPath(cursor.getString(cursor.getColumnIndex("xmlPath")));
                vo.setItemId(cursor.getString(cursor.getColumnIndex("itemId")));

                String type = cursor.getString(cursor.getColumnIndex("type"));
                vo.setNodeType(MCDownloadNodeType.initWithString(type));
                vo.setDownload_status(cursor.getInt(cursor.getColumnIndex("download_status")));
                downList.add(vo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            c_block.OnAnalyzeBackBlock(MCServiceResult.resultWithData(MC_RESULT_CODE_FAILURE, null), downList);
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (downList.size() > 0) {
            c_block.OnAnalyzeBackBlock(MCServiceResult.resultWithData(MC_RESULT_CODE_SUCCESS, null), downList);
        } else {
            c_block.OnAnalyzeBackBlock(MCServiceResult.resultWithData(MC_RESULT_CODE_EMPTY, null), downList);
        }


    }


    /**
     * 根据小节Id获取对应的文件名列表
     *
     * @param sectionId   小节Id
     * @param c_block     异步回调
     * @param contextTemp 上下文
     */
    @Override
    public void getSFPFilenameBySectionId(String sectionId, final MCAnalyzeBackBlock c_block, Context contextTemp) {
        Cursor cursor = null;
        List<String> listArray = new ArrayList<String>();
        try {
            // There is no type filter here, so every row whose resourceSection matches contributes
            // its filename, whatever its node type.
            String sqls = " resourceSection" + "=?";
            cursor = contextTemp.getContentResolver().query(DownloadColumns.CONTENT_URI_DOWNLOADINFO, DownloadColumns.projects, sqls, new String[]{String.valueOf(sectionId)}, null);
            while (cursor.moveToNext()) {
                String filename = cursor.getString(cursor.getColumnIndex("filename"));
                // Rows with a null or empty filename are skipped, so the list can be shorter than
                // the number of matching rows.
                if (!TextUtils.isEmpty(filename)) {
                    listArray.add(filename);
                }
            }
        } catch (Exception e) {
            // Exceptions are only printed, so the SUCCESS callback below still runs, carrying
            // whatever filenames were collected before the error.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        c_block.OnAnalyzeBackBlock(MCServiceResult.resultWithData(MC_RESULT_CODE_SUCCESS, null), listArray);
    }


    /**
     * Any type other than MC_SFP_AND_VIDEO_TYPE, including null, yields the SFP-only filter. Both
     * results are wrapped in spaces so that callers can append "and" directly.
     */
    private String createSqlByType(MCDownloadNodeType mcDownloadNodeType) {
        String sforSql = " type" + "=" + "'" + MC_SFP_TYPE.value() + "'" + " ";

        if (mcDownloadNodeType == MC_SFP_AND_VIDEO_TYPE) {
            //课程暂时是sfp视频和sfp
            sforSql = " (type" + "=" + "'" + MC_SFP_TYPE.value() + "'" + " or type" + " = " + "'" + MC_VIDEO_TYPE.value() + "')  ";
        }
        return sforSql;
    }


    /**
     * 将文件从一个地方copy到另一个地方去
     *
     * @param fileList  彼此需要copy的List
     * @param orgPath   原Path
     * @param targePath 目标path
     */
    @Override
    public void removeVideoToNewDisk(final List<String> fileList, final String orgPath, final String targePath, final boolean isDelete, final TextView tipView, final MCAnalyzeBackBlock resultBack, Context mContext) {

        MCAsyncTask asyncTask = new MCAsyncTask(new MCAsyncTaskInterface() {

            @Override
            public String DoInBackground(MCAsyncTask asyncTaskVo) {
                try {
                    // A null or empty list returns SUCCESS without pausing the queue, but the
                    // finally block below still calls resume on this path.
                    if (fileList == null || fileList.size() == 0) {
                        return "SUCCESS";
                    }
                    //暂停下载队列的运行
                    MCDownloadQueue.getInstance().pauseDownLoadingTask();

                    int i = 0;
                    for (String file : fileList) {
                        // The counter starts at 1 and is published before that file is copied, so
                        // the tip shows "[1/3]" while the first of three files is being copied.
                        i++;
                        asyncTaskVo.publishProgress(i);

                        // String.replace swaps every literal occurrence of orgPath. For example,
                        // "/a/v/x.mp4" with orgPath "/a" and target "/b" becomes "/b/v/x.mp4". A
                        // path without orgPath maps to itself.
                        String targetPath = file.replace(orgPath, targePath);
                        FileUtil.fileChannelCopyByPath(file, targetPath);
                    }

                    // Deletion starts only after every copy has returned, because a copy that
                    // throws jumps to catch and skips this loop. The originals stay in place when
                    // any copy fails.
                    if (isDelete) {
                        for (String file : fileList) {
                            File orgFile = new File(file);
                            if (orgFile.exists()) {
                                orgFile.delete();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return "FAIL";
                } finally {
                    //恢复下载队列的运行
                    MCDownloadQueue.getInstance().resumeDownLoadingTask();
                }
                return "SUCCESS";
            }

            @Override
            public void DoAfterExecute(String res) {
                MCServiceResult statusRet;
                // Only the exact string "SUCCESS" maps to the success code. The raw string is
                // passed as the result data, and the callback's list argument is null.
                if ("SUCCESS".equals(res)) {
                    statusRet = MCServiceResult.resultWithData(MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS, res);
                } else {
                    statusRet = MCServiceResult.resultWithData(MCCommonResult.MCResultCode.MC_RESULT_CODE_FAILURE, res);
                }
                resultBack.OnAnalyzeBackBlock(statusRet, null);

            }

            @Override
            public void onProgressUpdate(Integer i) {
                // The progress text is built only when a view was given. It divides the published
                // index by the list size, for example "[2/5]".
                if (tipView != null) {
                    String info = "[" + i + "/" + fileList.size() + "]" + " 已缓存文件处理中……";
                    tipView.setText(info);
                }
            }
        });
        asyncTask.execute(500);
    }
}

/*
 * Loads the recorded course sections from the download content provider into list, one node per
 * sectionId, then copies the finished ones into downLoadedList and tells the
 * DownLoadCenterActivity whether to show the list, the empty view or the error view.
 * getAllDownloadCourse has to run first, because getDownLoadFinish, getInDownLoadList and
 * deleteAll all read list. State is shared with the MCDownloadQueue singleton, whose
 * mDownloadTasks are looked up by section id, and with MCDownloadHelper, which deletes a task by
 * its task id.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalnorio.download.DownloadTask;
import com.jalnorio.webkit.baselib.i.ControllerInterface;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.DownLoadCenterActivity;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadHelper;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadQueue;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadTask;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadVideoNode;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.DBCommon.DownloadColumns;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine.MCDownloadNodeType;
import com.jalnorio.wtyvideoplayerkit.utils.LogToFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Model 主要负责数据相关 处理逻辑
 */

public class DownLoadListModel extends BaseModel {

    /**
     * Set from the controller by the cast in the constructor; all view updates go through it.
     */
    private DownLoadCenterActivity activity;
    /**
     * Every section read by the last query. Each load replaces it with a new list.
     */
    public List<MCDownloadVideoNode> list = new ArrayList<>();
    /**
     * Subset of list whose download is finished, rebuilt by getDownLoadFinish; deleteAll works on
     * its checked nodes.
     */
    public List<MCDownloadVideoNode> downLoadedList = new ArrayList<>();
    /**
     * Subset of list whose download is not over, rebuilt by each getInDownLoadList call.
     */
    private List<MCDownloadVideoNode> downLoadingList = new ArrayList<>();



    public DownLoadListModel(ControllerInterface mActivity) {
        super(mActivity);
        // The controller must be a DownLoadCenterActivity, or this cast throws ClassCastException.
        activity = (DownLoadCenterActivity) mActivity;
    }

    /**
     * Does nothing when context is null. It builds a selection from the type filter and appends a
     * group by sectionId clause, asking for one row per section.
     */
    public void getAllDownloadCourse(MCDownloadNodeType nodeType, Context context) {
        if (context != null) {
            String sql = "";
            // Replaced before querying, so a failed load leaves list empty or holding only the
            // rows read before the failure.
            list = new ArrayList<>();
            Cursor cursor = null;
            try {

                if (nodeType != null) {
                    // For example, MC_SFP_AND_VIDEO_TYPE gives a three-way OR over the sfp, video
                    // and scorm types. Any other type gives type='<its value>', and null gives
                    // 1=1, which matches every row.
                    if (nodeType == MCDownloadNodeType.MC_SFP_AND_VIDEO_TYPE) {
                        sql += createSqlByType(nodeType) + "  ";
                    } else {
                        sql += "type='" + nodeType.value() + "'  ";
                    }
                } else {
                    sql += "   1=1 ";
                }

                String siteCode = "";

                if (!TextUtils.isEmpty(siteCode)) {
                    sql += " and site_code='" + siteCode + "' ";
                }
                sql += "  group by sectionId ";
                // No selection arguments and no sort order are passed, so all values are already
                // inside the sql text.
                cursor = context.getContentResolver().query(DownloadColumns.CONTENT_URI_DOWNLOADINFO, DownloadColumns.projects, sql, null, null);


                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        MCDownloadVideoNode entity = new MCDownloadVideoNode(context);
                        entity.setCourseId(cursor.getString(cursor.getColumnIndex("courseId")));
                        entity.setCourseName(cursor.getString(cursor.getColumnIndex("courseName")));
                        entity.setCourseImageUrl(cursor.getString(cursor.getColumnIndex("courseImageUrl")));
                        entity.setSectionId(cursor.getString(cursor.getColumnIndex("sectionId")));
                        entity.setSectionName(cursor.getString(cursor.getColumnIndex("sectionName")));

                        String stringNodeType = cursor.getString(cursor.getColumnIndex("type"));
                        // The stored type text is turned back into a MCDownloadNodeType through
                        // initWithString.
                        entity.setNodeType(MCDownloadNodeType.initWithString(stringNodeType));

                        entity.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));
                        entity.setTaskId(cursor.getString(cursor.getColumnIndex("TASK_ID")));
                        entity.setFilename(cursor.getString(cursor.getColumnIndex("filename")));
                        entity.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));
                        entity.setFileSize(cursor.getLong(cursor.getColumnIndex("fileSize")));
                        entity.setDownloadSize(cursor.getLong(cursor.getColumnIndex("downloadSize")));
                        entity.setDownloadUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
                        entity.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));
                        list.add(entity);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                activity.netErrorUpdateView();
                // Without a cursor nothing was loaded; otherwise the nodes read so far are still shown
                if (cursor == null) {
                    return;
                }
            } finally {
                // Runs on the early return as well, so the cursor is closed on every path.
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Also reached after an error that happened once a cursor existed, in which case the
            // nodes read before the error are checked here.
            if (list.size() > 0) {
                getDownLoadFinish();
            } else {
                activity.emptyUpdateView();
            }

        }
    }

    /**
     * 根据nodeType 创建查询语句
     *
     * @param nodeType 节点类型
     * @return 查询语句
     */
    private String createSqlByType(MCDownloadNodeType nodeType) {
        // getAllDownloadCourse calls this only with MC_SFP_AND_VIDEO_TYPE, so in that path the
        // sfp-only else branch is not used.
        if (nodeType == MCDownloadNodeType.MC_SFP_AND_VIDEO_TYPE) {
            return " (type='" + MCDownloadNodeType.MC_SFP_TYPE.value() + "' or type = '" + MCDownloadNodeType.MC_VIDEO_TYPE.value() + "' or type = '" + MCDownloadNodeType.MC_SCORM_TYPE.value() + "')  ";
        } else {
            return " type='" + MCDownloadNodeType.MC_SFP_TYPE.value() + "' ";
        }
    }

    /**
     * Collects finished nodes into downLoadedList; shows the list, or the empty view when none is
     * finished.
     */
    public void getDownLoadFinish() {
        downLoadedList = new ArrayList<>();
        MCDownloadQueue queue = MCDownloadQueue.getInstance();
        for (MCDownloadVideoNode node : list) {
            // The queue's task for this node is found by its section id, not by its task id.
            MCDownloadTask task = MCDownloadQueue.mDownloadTasks.get(node.getSectionId());
            if (queue.isTaskDownloaded(task)) {
                downLoadedList.add(node);
            }
            // Also catches a node that reports its own download as over while the queue does not
            // report the task as downloaded. The contains check stops a node that the first test
            // already added from being added twice, and completeTask then marks that task complete
            // in the queue.
            if (node.isDownloadOver() && !downLoadedList.contains(node)) {
                downLoadedList.add(node);
                MCDownloadQueue.getInstance().completeTask(task);
            }
        }
        if (downLoadedList.size() > 0) {
            activity.updateView();
        } else {
            activity.emptyUpdateView();
        }
    }


    /**
     * Counts the nodes in list whose download is not over and shows nothing itself. For example,
     * five nodes with two finished return 3.
     */
    public int getInDownLoadList() {
        downLoadingList = new ArrayList<>();
        for (MCDownloadVideoNode node : list) {
            if (!node.isDownloadOver() && !downLoadingList.contains(node)) {
                downLoadingList.add(node);
            }
        }
        return downLoadingList.size();
    }


    public void deleteAll() {
        MCDownloadQueue queue = MCDownloadQueue.getInstance();
        // Checked nodes are gathered first and removed after the loop, so downLoadedList is not
        // changed while it is being iterated.
        List<MCDownloadVideoNode> temp = new ArrayList<>();
        for (MCDownloadVideoNode node : downLoadedList) {
            if (node.isChecked()) {
                temp.add(node);
            }
        }
        for (MCDownloadVideoNode node : temp) {
            DownloadTask task = null;
            // Each node has its own try, so one failed deletion does not stop the rest. The node
            // is still removed from both lists below.
            try {
                task = MCDownloadHelper.getInstance().getDownloadTaskById(node.getTaskId());
                MCDownloadHelper.getInstance().deleteTask(task);
                queue.deleteTaskBySectionId(node.getSectionId());
            } catch (Exception e) {
                LogToFile.e("DownLoadListModel", e.toString());
            }
        }
        downLoadedList.removeAll(temp);
        list.removeAll(temp);


        // The empty view is shown only when no section of any state is left. If unfinished
        // sections remain, the view is not refreshed here.
        if (list.size() == 0) {
            activity.emptyUpdateView();
        }
    }
}

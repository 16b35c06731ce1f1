/*
 * Uses the same provider query as the finished-list model, also reads download_status, and keeps
 * the nodes whose download is not over in downLoadingList for the DownloadingActivity. Both list
 * and downLoadingList stay null until getDownloadingList runs with a non-null context and loads
 * rows. getDownLoadedSize and deleteAll read them, so they must be called after that load.
 * deleteAll removes checked in-progress nodes through MCDownloadHelper and the MCDownloadQueue
 * singleton.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalnorio.download.DownloadTask;
import com.jalnorio.webkit.baselib.i.ControllerInterface;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.DownloadingActivity;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadHelper;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadQueue;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadVideoNode;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.DBCommon.DownloadColumns;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine.MCDownloadNodeType;

import java.util.ArrayList;
import java.util.List;

public class DownloadingListModel extends BaseModel {

    private final MCDownloadQueue queue;
    private DownloadingActivity activity;
    /**
     * Stays null until the first load; getDownLoadedSize needs it set.
     */
    public List<MCDownloadVideoNode> list;
    public List<MCDownloadVideoNode> downLoadingList;

    public DownloadingListModel(ControllerInterface mActivity) {
        super(mActivity);
        // The controller must be a DownloadingActivity, or this cast throws ClassCastException.
        activity = (DownloadingActivity) mActivity;
        queue = MCDownloadQueue.getInstance();
    }

    /**
     * Does nothing when context is null. For example, with MC_VIDEO_TYPE the selection is
     * type='<its value>' followed by group by sectionId.
     */
    public void getDownloadingList(MCDownloadNodeType nodeType, Context context) {
        if (context != null) {
            String sql = "";
            list = new ArrayList<>();
            Cursor cursor = null;
            try {

                if (nodeType != null) {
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
                        entity.setNodeType(MCDownloadNodeType.initWithString(stringNodeType));

                        entity.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));
                        entity.setTaskId(cursor.getString(cursor.getColumnIndex("TASK_ID")));
                        entity.setFilename(cursor.getString(cursor.getColumnIndex("filename")));
                        entity.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));
                        entity.setFileSize(cursor.getLong(cursor.getColumnIndex("fileSize")));
                        entity.setDownloadSize(cursor.getLong(cursor.getColumnIndex("downloadSize")));
                        entity.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));
                        entity.setDownloadUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
                        // Only this model reads download_status into the node.
                        entity.setDownload_status(cursor.getInt(cursor.getColumnIndex("download_status")));
                        list.add(entity);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

                activity.netErrorUpdateView();
                // Without a cursor nothing was loaded; otherwise the nodes read so far are still shown
                if (cursor == null) {
                    // The finally block still closes nothing here, because no cursor was opened.
                    return;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            if (list.size() > 0) {
                getDownLoadFinish();
            } else {
                activity.emptyUpdateView();
            }

        }
    }

    private String createSqlByType(MCDownloadNodeType nodeType) {
        if (nodeType == MCDownloadNodeType.MC_SFP_AND_VIDEO_TYPE) {
            return " (type='" + MCDownloadNodeType.MC_SFP_TYPE.value() + "' or type = '" + MCDownloadNodeType.MC_VIDEO_TYPE.value() + "' or type = '" + MCDownloadNodeType.MC_SCORM_TYPE.value() + "')  ";
        } else {
            return " type='" + MCDownloadNodeType.MC_SFP_TYPE.value() + "' ";
        }
    }

    /**
     * Despite its name, this builds the list of unfinished nodes. It skips any node already
     * reported present by contains, then shows that list or the empty view.
     */
    public void getDownLoadFinish() {
        downLoadingList = new ArrayList<>();
        for (MCDownloadVideoNode node : list) {
            if (!node.isDownloadOver() && !downLoadingList.contains(node)) {
                downLoadingList.add(node);
            }
        }
        if (downLoadingList.size() == 0) {
            activity.emptyUpdateView();
        } else {
            activity.updateView();
        }
    }

    /**
     * Sums getDownloadSize over every node in list, finished nodes included. For example, nodes
     * with 100 and 250 give 350, and an empty list gives 0.
     */
    public long getDownLoadedSize() {
        long downLoadedSize = 0;
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                downLoadedSize += list.get(i).getDownloadSize();
            }
        }
        return downLoadedSize;
    }

    public void deleteAll() {
        MCDownloadQueue queue = MCDownloadQueue.getInstance();

        // Checked nodes are collected first, so downLoadingList is not changed during its own
        // iteration.
        List<MCDownloadVideoNode> temp = new ArrayList<>();
        for (MCDownloadVideoNode node : downLoadingList) {
            if (node.isChecked()) {
                temp.add(node);
            }
        }
        for (MCDownloadVideoNode node : temp) {
            DownloadTask task = null;
            try {
                task = MCDownloadHelper.getInstance().getDownloadTaskById(node.getTaskId());
                // When no helper task is found for the id, the queue entry is left alone, yet the
                // node is still removed from downLoadingList below.
                if (task != null) {
                    MCDownloadHelper.getInstance().deleteTask(task);
                    queue.deleteTaskBySectionId(node.getSectionId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only downLoadingList shrinks. The deleted nodes stay in list until the next load.
        downLoadingList.removeAll(temp);

        if (downLoadingList.size() == 0) {
            activity.emptyUpdateView();
        }
    }
}

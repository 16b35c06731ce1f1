/*
 * Answers questions about resource downloads described by JSON: it queues a download, checks
 * whether a matching task is in the in-memory queue, and reads the download content provider for
 * finished state, the stored node, or the status of a URL. Items are matched by section id, taken
 * from the JSON's id or from a fallback the caller passes, or by download URL. Every provider
 * lookup swallows exceptions and closes its cursor, so a failure reads as not downloaded, a blank
 * node, or status -1.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadQueue;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadTask;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadVideoNode;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.DBCommon;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.model.ResDownloadBean;
import com.jalnorio.wtyvideoplayerkit.utils.DataFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ResDownloadManager {

    private Context mContext;
    /**
     * Lazily created single instance; the context from the first call is kept, and the contexts
     * passed on later calls are ignored.
     */
    private static ResDownloadManager manager;

    private ResDownloadManager(Context context) {
        this.mContext = context;
    }

    public static ResDownloadManager getInstanceManager(Context context) {
        if (manager == null) {
            manager = new ResDownloadManager(context);
        }
        return manager;
    }

    /**
     * 加入下载队列
     */
    public void startDownload(String json) {
        // A new service is created per call, and the callback is empty, so the caller gets no
        // notice of success or failure.
        ResDownloadService resDownloadService = new ResDownloadService();

        resDownloadService.addCheckToDownloadQueue(json, new MCAnalyzeBackBlock(){

            @Override
            public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {

            }
        },mContext);
    }

    /**
     * 判断是否已经在下载队列
     * @param json
     */
    public boolean isInDownloadQueue(String json) {
        ResDownloadBean playInfo = (ResDownloadBean) DataFactory.getInstanceByJson(ResDownloadBean.class, json);

        // Built with the same fields and defaults as ResDownloadService.addToDownLoadQueue, so it
        // is set up like the nodes that are actually queued.
        MCDownloadVideoNode videoNode = new MCDownloadVideoNode(mContext);
        videoNode.setCourseId(playInfo.getCourseID());
        videoNode.setChapter_seq(0);// 默认值
        videoNode.setCourseName(playInfo.getTitle());
        videoNode.setCourseImageUrl(playInfo.getImageURL());
        videoNode.setSection_seq(0);// 默认值

        videoNode.setSectionName(playInfo.getTitle());
        videoNode.setSectionId(playInfo.getId());
        videoNode.setNodeType(MCBaseDefine.setType(playInfo));

        videoNode.setFileSize(0);// 默认值
        videoNode.setDownloadUrl(DataFactory.toURLDecoded(playInfo.getResourceURL()));
        videoNode.setFilename(playInfo.getTitle());
        MCDownloadTask task = new MCDownloadTask(videoNode);

        boolean is =false ;
        // The answer rests entirely on MCDownloadQueue's own comparison of this node with the
        // queued ones.
        if(MCDownloadQueue.getInstance().isDownloadNodeInQueue(videoNode)){
            is = true;
        }else {
            is =false;
        }

        return is;
    }

    /**
     * 根据playInfo判断是否已下载（id 取自 json）
     */
    public boolean isDownloaded(String json) {
        // The empty fallback means a JSON without an id queries for rows whose sectionId is the
        // empty string.
        return isDownloaded(json, "");
    }

    /**
     * 获取本地的下载信息（id 取自 json）
     */
    public MCDownloadVideoNode getTaskNode(String json) {
        return getTaskNode(json, "");
    }

    /**
     * 根据playInfo判断是否已下载
     */
    public boolean isDownloaded(String json,String seletionId) {
        boolean is =false;
        ResDownloadBean playInfo = (ResDownloadBean) DataFactory.getInstanceByJson(ResDownloadBean.class, json);
        String idStr ;
        // A non-empty JSON id wins; for example, id "12" with fallback "34" queries sectionId 12,
        // while an empty id queries 34.
        if(playInfo!=null&&!TextUtils.isEmpty(playInfo.getId())){
            idStr = playInfo.getId();
        }else {
            idStr = seletionId;
        }
        Cursor cursor = null;
        try {
            // ContentResolver.query may return null; moveToNext then throws into the catch, and
            // the method reports false.
            cursor = mContext.getContentResolver().query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
                    DBCommon.DownloadColumns.projects, "sectionId=?", new String[]{idStr}, null);
            while (cursor.moveToNext()) {
                int status = cursor.getInt(cursor.getColumnIndex("download_status"));
                // Any matching row with the downloaded status makes the result true, and later
                // rows never reset it.
                if (status == MCBaseDefine.MCDownloadStatus.initWithType(MCBaseDefine.MCDownloadStatus.MC_DOWNLOADED)) {
                    is =true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return is;
    }
    /**
     * 获取本地的下载信息，如果有的话返回MCDownloadVideoNode，没有则返回新的一个
     */
    public MCDownloadVideoNode getTaskNode(String json,String seletionId) {
        ResDownloadBean playInfo = (ResDownloadBean) DataFactory.getInstanceByJson(ResDownloadBean.class, json);
        String idStr ;
        if(playInfo!=null&&!TextUtils.isEmpty(playInfo.getId())){
            idStr = playInfo.getId();
        }else {
            idStr = seletionId;
        }
        // Returned when no row matches, so this method never returns null, and callers must
        // inspect its fields to tell a stored node from a blank one.
        MCDownloadVideoNode theNode = new MCDownloadVideoNode(mContext);
        List<MCDownloadVideoNode> list = new ArrayList<MCDownloadVideoNode>();
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
                    DBCommon.DownloadColumns.projects, "sectionId=?", new String[]{idStr}, null);
            while (cursor.moveToNext()) {
                MCDownloadVideoNode node = new MCDownloadVideoNode(mContext);
                node.setCourseId(cursor.getString(cursor.getColumnIndex("courseId")));
                node.setCourseName(cursor.getString(cursor.getColumnIndex("courseName")));
                node.setCourseImageUrl(cursor.getString(cursor.getColumnIndex("courseImageUrl")));
                node.setChapter_seq(cursor.getInt(cursor.getColumnIndex("chapter_seq")));
                node.setSection_seq(cursor.getInt(cursor.getColumnIndex("section_seq")));
                node.setSectionId(cursor.getString(cursor.getColumnIndex("sectionId")));
                node.setSectionName(cursor.getString(cursor.getColumnIndex("sectionName")));
                node.setResourceSection(cursor.getString(cursor.getColumnIndex("resourceSection")));
                node.setDownloadUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
                node.setFilename(cursor.getString(cursor.getColumnIndex("filename")));
                
                node.setFileSize(cursor.getLong(cursor.getColumnIndex("fileSize")));
                node.setDownloadSize(cursor.getLong(cursor.getColumnIndex("downloadSize")));
                node.setTaskId(cursor.getString(cursor.getColumnIndex("TASK_ID")));
                // The type is stored as a string and turned back into a node type through
                // MCDownloadNodeType.initWithString.
                node.setNodeType(MCBaseDefine.MCDownloadNodeType.initWithString(cursor.getString(cursor.getColumnIndex("type"))));
                
                // Every matching row is read, but only the first one is returned below.
                list.add(node);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        if(list.size()>0){
            theNode = list.get(0);
        }

        return theNode;
    }

    /**
     * 根据下载地址获取本地的下载状态，以 {url: status} 形式的JSON返回，没有记录时状态为-1
     */
    public String getDownloadStuta(String url) {
        Cursor cursor = null;
        // -1 is the status reported when no row matches or the query fails.
        int status =-1;
        try {
            cursor = mContext.getContentResolver().query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
                    DBCommon.DownloadColumns.projects, "downloadUrl=?", new String[]{url}, null);

            // When several rows share one URL, the last row read decides the status.
            while (cursor.moveToNext()) {
                status = cursor.getInt(cursor.getColumnIndex("download_status"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return nodeToString(url,status);
    }

    /**
     * Builds a one-key object with the URL as its key; for example, url "a.mp4" with status 3
     * gives {"a.mp4":3}.
     */
    private String nodeToString(String url, int status)
    {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(url,status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

}

/*
 * Answers questions about one downloadable resource for the whole process. Each public method
 * takes a JSON string, except getDownloadStuta, which takes a URL; the JSON is parsed into
 * ResDownloadBean by DataFactory. startDownload hands the work to ResDownloadService.
 * isInDownloadQueue asks the shared in-memory MCDownloadQueue. isDownloaded, getTaskNode and
 * getDownloadStuta query the download-info content provider, keyed by section id or by download
 * URL. The single instance keeps the Context it was created with, and every query and node uses
 * it.
 */
package com.jalnorio.wtyvideoplayerkit.download.service_;

import android.content.Context;
import android.database.Cursor;

import com.jalnorio.wtyvideoplayerkit.download.base.MCDownloadQueue;
import com.jalnorio.wtyvideoplayerkit.download.base.MCDownloadTask;
import com.jalnorio.wtyvideoplayerkit.download.base.MCDownloadVideoNode;
import com.jalnorio.wtyvideoplayerkit.download.db.DBCommon;
import com.jalnorio.wtyvideoplayerkit.download.define.MCBaseDefine;
import com.jalnorio.wtyvideoplayerkit.download.model.ResDownloadBean;
import com.jalnorio.wtyvideoplayerkit.utils.DataFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ResDownloadManager {

	private Context mContext;

    private static ResDownloadManager manager;

    private ResDownloadManager(Context context) {
        this.mContext = context;
    }

    /**
     * Only the first call's context is stored. Later calls return the same instance and ignore the
     * context they pass.
     */
    public static ResDownloadManager getInstanceManager(Context context) {
        if (manager == null) {
            manager = new ResDownloadManager(context);
        }
        return manager;
    }

    /**
     * The callback is empty, so the outcome is not reported to the caller. Queuing happens on
     * ResDownloadService's async task, after this method returns.
     */
    public void startDownload(String videoParam){
        ResDownloadService resDownloadService = new ResDownloadService();
        resDownloadService.addCheckToDownloadQueue(videoParam, new MCAnalyzeBackBlock() {
            @Override
            public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
            }
        },mContext);
    }

    //判断是否加入缓存队列中
    public boolean isInDownloadQueue(String videoParam){
    	ResDownloadBean playInfo = (ResDownloadBean) DataFactory.getInstanceByJson(ResDownloadBean.class , videoParam);
        // The node is filled the same way ResDownloadService.addToDownLoadQueue fills it, apart
        // from the download status. The queue is checked with this node.
        MCDownloadVideoNode videoNode = new MCDownloadVideoNode(mContext);
        videoNode.setCourseId(playInfo.getCourseID());
        videoNode.setChapter_seq(0);
        videoNode.setCourseName(playInfo.getTitle());
        videoNode.setCourseImageUrl(playInfo.getImageURL());
        videoNode.setSection_seq(0);
        videoNode.setSectionName(playInfo.getTitle());
        videoNode.setSectionId(playInfo.getId());
        videoNode.setNodeType(MCBaseDefine.setType(playInfo.getResourceURL()));
        videoNode.setFileSize(0l);
        videoNode.setDownloadUrl(playInfo.getResourceURL());
        videoNode.setFilename(playInfo.getTitle());
        new MCDownloadTask(videoNode);
        boolean inQueue = false;
        inQueue = MCDownloadQueue.getInstance().isDownloadNodeInQueue(videoNode);
        return inQueue;
    }
    
    //判断是否已完成缓存
    public boolean isDownloaded(String videoParam){
    	// The rows are selected by the bean's id, which is stored as sectionId.
    	ResDownloadBean playInfo = (ResDownloadBean) DataFactory.getInstanceByJson(ResDownloadBean.class , videoParam);
    	String where =  "sectionId=?";
		String[] whereArgs = new String[]{String.valueOf(playInfo.getId())};
		Cursor cursor=null;
		boolean isDownloaded = false;
		try {
			cursor=mContext.getContentResolver().query(
					DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
					DBCommon.DownloadColumns.projects, where, whereArgs, null);
			// Every matching row is scanned. One row with the downloaded status makes the result
			// true, and rows with other statuses never reset it to false. A query failure is
			// caught and returns false.
			while (cursor.moveToNext()) {
				int download_status = cursor.getInt(cursor
						.getColumnIndex("download_status"));
				if(download_status == MCBaseDefine.MCDownloadStatus.initWithType(MCBaseDefine.MCDownloadStatus.MC_DOWNLOADED)){
					isDownloaded = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return isDownloaded;
    }
    
    
    //查询对应ID的节点信息
    public MCDownloadVideoNode getTaskNode(String videoParam){
    	ResDownloadBean playInfo = (ResDownloadBean) DataFactory.getInstanceByJson(ResDownloadBean.class , videoParam);
		String where =  "sectionId=?";
		String[] whereArgs = new String[]{String.valueOf(playInfo.getId())};
		Cursor cursor=null;
		// If no row matches or the query fails, this fresh node is returned unfilled, so callers
		// get a node rather than null.
		MCDownloadVideoNode theNode = new MCDownloadVideoNode(mContext);
		List<MCDownloadVideoNode> list = new ArrayList<MCDownloadVideoNode>();
		try {
			cursor=mContext.getContentResolver().query(
					DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
					DBCommon.DownloadColumns.projects, where, whereArgs, null);
			// Every row becomes a node, but only the first one collected is returned.
			while (cursor.moveToNext()) {
				MCDownloadVideoNode node = new MCDownloadVideoNode(mContext);
				node.setCourseId(cursor.getString(cursor
						.getColumnIndex("courseId")));
				node.setCourseName(cursor.getString(cursor
						.getColumnIndex("courseName")));
				node.setCourseImageUrl(cursor.getString(cursor
						.getColumnIndex("courseImageUrl")));
				node.setChapter_seq(cursor.getInt(cursor
						.getColumnIndex("chapter_seq")));
				node.setSection_seq(cursor.getInt(cursor
						.getColumnIndex("section_seq")));
				node.setSectionId(cursor.getString(cursor
						.getColumnIndex("sectionId")));
				node.setSectionName(cursor.getString(cursor
						.getColumnIndex("sectionName")));
				node.setResourceSection(cursor.getString(cursor
						.getColumnIndex("resourceSection")));
				node.setDownloadUrl(cursor.getString(cursor
						.getColumnIndex("downloadUrl")));
				node.setFilename(cursor.getString(cursor
						.getColumnIndex("filename")));
				node.setFileSize(cursor.getLong(cursor
						.getColumnIndex("fileSize")));
				node.setDownloadSize(cursor.getLong(cursor
						.getColumnIndex("downloadSize")));
				node.setTaskId(cursor.getString(cursor
						.getColumnIndex("TASK_ID")));
				node.setNodeType(MCBaseDefine.MCDownloadNodeType.initWithString(
						cursor.getString(cursor
								.getColumnIndex("type"))));
				list.add(node);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		if (list.size() > 0) {
			theNode = list.get(0);
		}
		return theNode;
	
    }
    
    /*
     * url-需要判断的资源URL
     * 获得指定URL的下载状态信息（-1：没有缓存过该资源）
     */
    public String getDownloadStuta(String downloadUrl){
		String where = "downloadUrl=?";
		String[] whereArgs = new String[]{String.valueOf(downloadUrl)};
		Cursor cursor = null;
		// The -1 default stays when no row matches. When several rows match, the last row's status
		// wins.
		int download_status = -1;
		try {
			cursor = mContext.getContentResolver().query(
					DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
					DBCommon.DownloadColumns.projects, where, whereArgs, null);
			while (cursor.moveToNext()) {
				download_status = cursor.getInt(cursor
						.getColumnIndex("download_status"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The result is a one-entry JSON object mapping the URL to its status. For example,
		// "a.mp4" with no rows gives {"a.mp4":-1}.
		return nodeToString(downloadUrl, download_status);
	}
    
    /*
     * Name-节点URL
     * Id-下载状态
     */
    private String nodeToString(String Name,int Id){
		JSONObject jsonObject = new JSONObject();  
		try {
			// If put throws, the exception is caught and the empty object's text is returned.
			jsonObject.put(Name, Id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
}

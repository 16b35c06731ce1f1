/*
 * Reads download records from the downloads content provider and reports them through
 * MCAnalyzeBackBlock callbacks, and moves cached files to another storage path on an MCAsyncTask.
 * Each query method builds a selection string, often with createSqlByType, turns the cursor rows
 * into nodes, a size total, a count or filenames, and closes the cursor in finally. It then calls
 * the callback once with a SUCCESS, EMPTY or FAILURE code plus the collected list. The query
 * methods run synchronously, so their callback fires before the method returns. The file move
 * pauses the download queue while copying and reports progress and its result through the task's
 * callbacks.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.TextView;

import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadQueue;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadVideoNode;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.DBCommon;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.model.MCCommonResult;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MCDownloadService implements MCDownloadServiceInterface {
	private static String TAG = MCDownloadService.class.getSimpleName();

	/**
	 * 获取资源
	 */
	@Override
	public void getResourceBySectionId(String SectionId, final MCAnalyzeBackBlock callBack, Context mContext) {

		Cursor cursor = null;
		List<MCDownloadVideoNode> models = new ArrayList<MCDownloadVideoNode>();
		try {
			// Only the section id is a bound argument; the resource type value is written into the
			// selection as a quoted literal.
			cursor = mContext.getContentResolver().query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
					DBCommon.DownloadColumns.projects,
					"resourceSection=?" + " and type=" + "'"
							+ MCBaseDefine.MCDownloadNodeType.MC_RESOURCE_TYPE.value() + "'",
					new String[] { String.valueOf(SectionId) }, null);

			// A null cursor throws here, and the catch turns that into a FAILURE callback.
			while (cursor.moveToNext()) {
				// 获取课程信息
				MCDownloadVideoNode videoNode = new MCDownloadVideoNode(mContext);
				videoNode.setCourseId(cursor.getString(cursor.getColumnIndex("courseId")));
				videoNode.setCourseName(cursor.getString(cursor.getColumnIndex("courseName")));
				videoNode.setCourseImageUrl(cursor.getString(cursor.getColumnIndex("courseImageUrl")));
				// 获取章节视频信息
				videoNode.setChapter_seq(cursor.getInt(cursor.getColumnIndex("chapter_seq")));
				videoNode.setSection_seq(cursor.getInt(cursor.getColumnIndex("section_seq")));
				videoNode.setSectionId(cursor.getString(cursor.getColumnIndex("sectionId")));
				videoNode.setSectionName(cursor.getString(cursor.getColumnIndex("sectionName")));
				videoNode.setResourceSection(cursor.getString(cursor.getColumnIndex("resourceSection")));
				videoNode.downloadUrl = cursor.getString(cursor.getColumnIndex("downloadUrl"));
				// A row with no stored filename falls back to its sectionId.
				videoNode.filename = cursor.getString(cursor.getColumnIndex("filename")) == null ? videoNode.getSectionId() : cursor.getString(cursor.getColumnIndex("filename"));
				// The type is not read from the row but set to the resource type, which the
				// selection already required.
				videoNode.setNodeType(MCBaseDefine.MCDownloadNodeType.MC_RESOURCE_TYPE);
				videoNode.fileSize = cursor.getLong(cursor.getColumnIndex("fileSize"));
				videoNode.taskId = cursor.getString(cursor.getColumnIndex("TASK_ID"));
				videoNode.downloadSize = cursor.getLong(cursor.getColumnIndex("downloadSize"));
				models.add(videoNode);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// On failure, models may still hold the rows read before the exception.
			callBack.OnAnalyzeBackBlock(
					MCServiceResult.resultWithData(MCCommonResult.MCResultCode.MC_RESULT_CODE_FAILURE, null), models);
			return;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// result
		if (models.size() > 0) {
			// SUCCESS needs at least one matching row; otherwise EMPTY is sent with the empty
			// list.
			callBack.OnAnalyzeBackBlock(
					MCServiceResult.resultWithData(MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS, null), models);
		} else {
			callBack.OnAnalyzeBackBlock(MCServiceResult.resultWithData(MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY, null),
					models);
		}

	}

	/**
	 * 计算某一课程的全部资源的大小
	 */
	@Override
	public void getTotalSizeByCourseId(MCBaseDefine.MCDownloadNodeType DownloadNodeType, String courseId,
			final MCAnalyzeBackBlock resultBack, Context mContext) {

		// This query sits outside the try, so an exception from the query itself goes to the
		// caller and no callback is made. A null node type throws inside createSqlByType, before
		// the query runs.
		Cursor cursor = mContext.getContentResolver().query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
				DBCommon.DownloadColumns.projects,
				createSqlByType(DownloadNodeType) + " and courseId=?", new String[] { String.valueOf(courseId) }, null);

		List<Long> retList = new ArrayList<Long>();

		long total = 0;
		try {
			while (cursor.moveToNext()) {
				String typeStr = cursor.getString(cursor.getColumnIndex("type"));
				String sectionIdStr = cursor.getString(cursor.getColumnIndex("sectionId"));
				// A non-numeric type string throws NumberFormatException, which is reported as
				// FAILURE with the partial total.
				int type = Integer.valueOf(typeStr);
				long downloadsize = cursor.getLong(cursor.getColumnIndex("downloadSize"));
				// SFP rows are added only when their sectionId ends with "SFP"; other SFP rows are
				// skipped, and rows of any other type are always added. For example, video 100,
				// SFP "12SFP" 30 and SFP "12" 20 give a total of 130.
				if (type == MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE.value() && sectionIdStr.endsWith("SFP")) {
					total += downloadsize;
				} else {
					if (type == MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE.value()) {
						// 基础数据包 只计算视频size
						continue;
					}
					total += downloadsize;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

			// The failure callback still carries the total summed before the exception.
			retList.add(total);
			resultBack.OnAnalyzeBackBlock(
					MCServiceResult.resultWithData(MCCommonResult.MCResultCode.MC_RESULT_CODE_FAILURE, null), retList);
			return;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// The list always holds exactly one total, so SUCCESS is sent even when the total is 0,
		// and callers read index 0.
		retList.add(total);

		// return
		if (retList.size() > 0) {
			resultBack.OnAnalyzeBackBlock(
					MCServiceResult.resultWithData(MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS, null), retList);
		} else {
			resultBack.OnAnalyzeBackBlock(MCServiceResult.resultWithData(MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY, null),
					retList);
		}

	}

	/**
	 * 获取数据库中所有下载课程（下载中，下载完成）
	 */
	@Override
	public void getAllDownloadCourse(MCBaseDefine.MCDownloadNodeType downloadNodeType,
			final MCAnalyzeBackBlock callBack, Context mContext) {

		// A null context returns without calling the callback.
		if (mContext == null) {
			return;
		}

		Cursor cursor = null;
		List<MCDownloadVideoNode> courseModels = new ArrayList<MCDownloadVideoNode>();
		try {
			String conditionStr;
			if (downloadNodeType != null) {
				if (downloadNodeType == MCBaseDefine.MCDownloadNodeType.MC_SFP_AND_VIDEO_TYPE) {

					// The GROUP BY is appended to the selection text, so each course contributes
					// one node. That node's section-level fields describe a single row of the
					// course, not the whole course.
					conditionStr = createSqlByType(downloadNodeType) + " group by courseId";
				} else {
					conditionStr = "type=" + "'" + downloadNodeType.value() + "'" + " group by courseId";
				}
			} else {
				// "1=1" keeps the text a valid condition in front of the grouping when no type
				// filter is wanted.
				conditionStr = " 1=1 group by courseId";
			}
			cursor = mContext.getContentResolver().query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
					DBCommon.DownloadColumns.projects, conditionStr, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					MCDownloadVideoNode videoNode = new MCDownloadVideoNode(mContext);
					videoNode.setCourseId(cursor.getString(cursor.getColumnIndex("courseId")));
					videoNode.setCourseName(cursor.getString(cursor.getColumnIndex("courseName")));
					videoNode.setCourseImageUrl(cursor.getString(cursor.getColumnIndex("courseImageUrl")));
					videoNode.setChapter_seq(cursor.getInt(cursor.getColumnIndex("chapter_seq")));
					videoNode.setSection_seq(cursor.getInt(cursor.getColumnIndex("section_seq")));
					videoNode.setSectionId(cursor.getString(cursor.getColumnIndex("sectionId")));
					videoNode.setSectionName(cursor.getString(cursor.getColumnIndex("sectionName")));
					videoNode.filePicName = cursor.getString(cursor.getColumnIndex("file_pic"));
					videoNode.setDownloadUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
					// Here a missing filename falls back to sectionName, not to sectionId as in
					// getResourceBySectionId.
					videoNode.setFilename(cursor.getString(cursor.getColumnIndex("filename")) == null ? videoNode.getSectionName() : cursor.getString(cursor.getColumnIndex("filename")));
					videoNode.setFileSize(cursor.getLong(cursor.getColumnIndex("fileSize")));
					videoNode.setDownloadSize(cursor.getLong(cursor.getColumnIndex("downloadSize")));
					videoNode.setTaskId(cursor.getString(cursor.getColumnIndex("TASK_ID")));

					String type = cursor.getString(cursor.getColumnIndex("type"));

					// The node type is parsed from the stored type string, because the selection
					// may match several types.
					videoNode.setNodeType(MCBaseDefine.MCDownloadNodeType.initWithString(type));
					// 下载状态
					int status = cursor.getInt(cursor.getColumnIndex("download_status"));
					videoNode.setDownload_status(status);
					courseModels.add(videoNode);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			callBack.OnAnalyzeBackBlock(
					MCServiceResult.resultWithData(MCCommonResult.MCResultCode.MC_RESULT_CODE_FAILURE, null), courseModels);
			// The failure result is the only callback, whether or not the cursor was opened.
			return;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// result
		if (courseModels.size() > 0) {
			callBack.OnAnalyzeBackBlock(
					MCServiceResult.resultWithData(MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS, null), courseModels);
		} else {
			callBack.OnAnalyzeBackBlock(MCServiceResult.resultWithData(MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY, null),
					courseModels);
		}

	}

	/**
	 * 查询某一课程已下载或者全部需要下载视频的数量
	 */
	@Override
	public void getSectionCountByCourseId(MCBaseDefine.MCDownloadNodeType downloadNodeType, String courseId,
			final MCAnalyzeBackBlock resultBack, Context mContext) {

		Cursor cursor = null;
		List<Integer> returnList = new ArrayList<Integer>();
		int count = 0;
		try {
			// A null node type throws inside createSqlByType within the try, so it is reported as
			// FAILURE.
			cursor = mContext.getContentResolver().query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
					DBCommon.DownloadColumns.projects,
					createSqlByType(downloadNodeType) + " and courseId=?", new String[] { String.valueOf(courseId) }, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String typeStr = cursor.getString(cursor.getColumnIndex("type"));
					// A non-numeric type string throws and ends the scan with a FAILURE callback.
					int type = Integer.valueOf(typeStr);
					// SFP rows count only when their sectionId ends with "SFP", the same rule used
					// by getTotalSizeByCourseId.
					if (MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE.value() == type) {
						String sectionid = cursor.getString(cursor.getColumnIndex("sectionId"));
						if (sectionid != null && sectionid.endsWith("SFP")) {
							count++;
						}
					} else {
						long downloadSize = cursor.getLong(cursor.getColumnIndex("downloadSize"));
						long fileSize = cursor.getLong(cursor.getColumnIndex("fileSize"));
						// An unfinished row counts. A finished row counts only while its file
						// still exists on the phone or SD card. For example, sizes 50/100 count;
						// 100/100 with a deleted file does not.
						if (downloadSize != fileSize) {
							count++;
						} else {
							String fileName = cursor.getString(cursor.getColumnIndex("filename"));
							if (FileUtil.isFileExistsInPhoneOrSdcard(fileName, mContext)) {
								count++;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Unlike the size total, the failure list is empty and carries no partial count.
			resultBack.OnAnalyzeBackBlock(
					MCServiceResult.resultWithData(MCCommonResult.MCResultCode.MC_RESULT_CODE_FAILURE, null), returnList);
			return;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// The list always holds one count, so SUCCESS is sent even for 0.
		returnList.add(count);
		resultBack.OnAnalyzeBackBlock(
				MCServiceResult.resultWithData(MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS, null), returnList);

	}

	/**
	 * 某一课程已下载或者全部需要下载的视频信息
	 */
	@Override
	public void getAllDownloadSectionByCourseId(MCBaseDefine.MCDownloadNodeType downloadNodeType, String courseId,
			final MCAnalyzeBackBlock callBack, Context mContext) {

		Cursor cursor = null;
		List<MCDownloadVideoNode> courseModels = new ArrayList<MCDownloadVideoNode>();
		try {
			String conditionString = "";
			if (downloadNodeType != null) {

				if (downloadNodeType == MCBaseDefine.MCDownloadNodeType.MC_SFP_AND_VIDEO_TYPE) {

					// createSqlByType ends in spaces, so "and" stays a separate token.
					conditionString = createSqlByType(downloadNodeType) + "and";

				} else {

					// SQL ends the quoted literal at the closing quote, so "'…'and" still reads as
					// "… and".
					conditionString = "type=" + "'" + downloadNodeType.value() + "'" + "and";

				}
			}

			// With a null type only the course filter applies, so rows of every type for the
			// course are returned.
			conditionString += " courseId=?";

			cursor = mContext.getContentResolver().query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
					DBCommon.DownloadColumns.projects, conditionString, new String[] { String.valueOf(courseId) },
					null);
			// A null cursor throws here and is reported as FAILURE through the catch.
			while (cursor.moveToNext()) {
				// 获取课程信息
				MCDownloadVideoNode videoNode = new MCDownloadVideoNode(mContext);
				videoNode.setCourseId(cursor.getString(cursor.getColumnIndex("courseId")));
				videoNode.setCourseName(cursor.getString(cursor.getColumnIndex("courseName")));
				videoNode.setCourseImageUrl(cursor.getString(cursor.getColumnIndex("courseImageUrl")));
				// 获取章节视频信息
				videoNode.setChapter_seq(cursor.getInt(cursor.getColumnIndex("chapter_seq")));
				videoNode.setSection_seq(cursor.getInt(cursor.getColumnIndex("section_seq")));
				videoNode.setSectionId(cursor.getString(cursor.getColumnIndex("sectionId")));
				videoNode.setSectionName(cursor.getString(cursor.getColumnIndex("sectionName")));
				videoNode.setResourceSection(cursor.getString(cursor.getColumnIndex("resourceSection")));
				videoNode.setDownloadUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
				// A missing filename falls back to sectionName.
				videoNode.setFilename(cursor.getString(cursor.getColumnIndex("filename")) == null ? videoNode.getSectionName() : cursor.getString(cursor.getColumnIndex("filename")));
				videoNode.setFileSize(cursor.getLong(cursor.getColumnIndex("fileSize")));
				videoNode.setDownloadSize(cursor.getLong(cursor.getColumnIndex("downloadSize")));
				videoNode.setTaskId(cursor.getString(cursor.getColumnIndex("TASK_ID")));

				videoNode.filePicName = cursor.getString(cursor.getColumnIndex("file_pic"));
				videoNode.thumbName = cursor.getString(cursor.getColumnIndex("thumb"));
				// Unlike the course listing, each node here also gets thumb, xmlPath and itemId.
				videoNode.setWareXmlPath(cursor.getString(cursor.getColumnIndex("xmlPath")));
				videoNode.setItemId(cursor.getString(cursor.getColumnIndex("itemId")));

				String type = cursor.getString(cursor.getColumnIndex("type"));

				videoNode.setNodeType(MCBaseDefine.MCDownloadNodeType.initWithString(type));
				// 下载状态
				int status = cursor.getInt(cursor.getColumnIndex("download_status"));
				videoNode.setDownload_status(status);
				courseModels.add(videoNode);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callBack.OnAnalyzeBackBlock(
					MCServiceResult.resultWithData(MCCommonResult.MCResultCode.MC_RESULT_CODE_FAILURE, null), courseModels);
			return;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// result
		if (courseModels.size() > 0) {
			callBack.OnAnalyzeBackBlock(
					MCServiceResult.resultWithData(MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS, null), courseModels);
		} else {
			callBack.OnAnalyzeBackBlock(MCServiceResult.resultWithData(MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY, null),
					courseModels);
		}

	}

	/**
	 * 查询MC_SFP_TYPE所有的name
	 * 
	 * @param sectionId
	 */
	@Override
	public void getSFPFilenameBySectionId(final String sectionId, final MCAnalyzeBackBlock callBack, Context mContext) {

		Cursor cursor = null;
		List<String> courseModels = new ArrayList<String>();
		try {
			// Only resourceSection is filtered, so filenames of every type that share this
			// resource section are returned.
			String conditionStr = " resourceSection=?";

			cursor = mContext.getContentResolver().query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
					DBCommon.DownloadColumns.projects, conditionStr, new String[] { String.valueOf(sectionId) }, null);

			while (cursor.moveToNext()) {
				String filename = cursor.getString(cursor.getColumnIndex("filename"));
				// Null or empty filenames are left out, so the list can be shorter than the row
				// count.
				if (!TextUtils.isEmpty(filename)) {
					courseModels.add(filename);
				}
			}
		} catch (Exception e) {
			// The exception is swallowed; the callback below still reports SUCCESS with whatever
			// names were gathered.
			e.printStackTrace();

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		callBack.OnAnalyzeBackBlock(
				MCServiceResult.resultWithData(MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS, null), courseModels);

	}

	/**
	 * 根据下载类型生成查询条件
	 */
	private String createSqlByType(MCBaseDefine.MCDownloadNodeType downloadNodeType) {

		// Type values are compared as quoted string literals. The combined type is wrapped in
		// parentheses so a following "and" applies to both alternatives. Any other type gives a
		// single equality, and a null type throws a NullPointerException at value().
		String sql;
		if (downloadNodeType == MCBaseDefine.MCDownloadNodeType.MC_SFP_AND_VIDEO_TYPE) {
			sql = " (type=" + "'" + MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE.value() + "'" + " or type = " + "'"
					+ MCBaseDefine.MCDownloadNodeType.MC_VIDEO_TYPE.value() + "')  ";
		} else {
			sql = " type=" + "'" + downloadNodeType.value() + "' ";
		}

		return sql;
	}

	/**
	 * Copies each file to a path under targetPath, optionally deletes the originals, and reports
	 * SUCCESS or FAILURE through resultBack. All work runs in the task's background step.
	 */
	@Override
	public void removeVideoToNewDisk(final List<String> fileList, final String orgPath,
			final String targetPath,final boolean deleteOrg, final TextView tipView, final MCAnalyzeBackBlock resultBack, Context mContext) {

		MCAsyncTask task = new MCAsyncTask(new MCAsyncTaskInterface() {

			@Override
			public String DoInBackground(MCAsyncTask task) {
				try {
					// This early return still runs the finally block, so resumeDownLoadingTask is
					// called even though nothing was paused.
					if (fileList == null || fileList.size() == 0) {
						return "SUCCESS";
					}
					// Active downloads stay paused for the whole copy and delete, and the finally
					// block resumes them on every exit path.
					MCDownloadQueue.getInstance().pauseDownLoadingTask();
					int i = 0;
					for (String string : fileList) {
						i++;
						// Progress is 1-based and is published before that file's copy, so "[1/3]"
						// shows while the first file is being copied.
						task.publishProgress(i);
						// String.replace swaps every occurrence of orgPath, not only a leading
						// one. For example, "/a/x/f.mp4" with "/a"→"/b" becomes "/b/x/f.mp4".
						String targetPaht =  string.replace(orgPath, targetPath);
						// Any copy exception ends the loop with "FAIL". Deletion comes only after
						// all copies, so no original is deleted in that case.
						FileUtil.fileChannelCopyByPath(string, targetPaht);
					}

					// 删掉原有位置资源文件
					if (deleteOrg) {
						for (String string : fileList) {
							File file = new File(string);
							if (file.exists()) {
								// The return value of delete is ignored, so a file that cannot be
								// removed still ends in "SUCCESS".
								file.delete();
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					return "FAIL";
				} finally {
					MCDownloadQueue.getInstance().resumeDownLoadingTask();
				}

				return "SUCCESS";
			}

			@Override
			public void DoAfterExecute(final String result) {

				MCServiceResult statusResult;
				// Only the exact string "SUCCESS" maps to a success code; the result string also
				// goes in as the status data.
				if ("SUCCESS".equals(result)) {
					statusResult = MCServiceResult.resultWithData(MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS,
							result);
				} else {
					statusResult = MCServiceResult.resultWithData(MCCommonResult.MCResultCode.MC_RESULT_CODE_FAILURE,
							result);
				}

				// The list argument is null here; callers get the outcome from the status result
				// alone.
				resultBack.OnAnalyzeBackBlock(statusResult, null);

			}

			@Override
			public void onProgressUpdate(Integer value) {
				// Progress text is shown only when a tip view was passed in.
				if (tipView != null) {
					String info = "[" + value + "/" + fileList.size() + "] " + "已缓存文件处理中……";
					tipView.setText(info);
				}

			}
		});

		task.execute(500);

	}

}

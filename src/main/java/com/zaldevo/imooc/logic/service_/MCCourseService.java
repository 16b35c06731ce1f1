/*
 * Downloads and parses a presentation XML off the main thread, then reports its section nodes
 * back. The method first makes sure CommonUtils.basePath is set. It then hands a shared list to an
 * MCAsyncTask. The background step fills that list through ParseXMLUtil and returns either an
 * error string or null. The after-execute step turns that return value and the list size into a
 * result code for the callback.
 */
package com.zaldevo.imooc.logic.service_;

import android.content.Context;
import android.os.AsyncTask;

import com.zaldevo.base.log.MCLog;
import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.base.model.MCXmlSectionModel;
import com.zaldevo.base.utils.CommonUtils;
import com.zaldevo.base.utils.ParseXMLUtil;
import com.zaldevo.imooc.logic.model.MCServiceResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程相关service的具体实现
 */
public class MCCourseService implements MCCourseServiceInterface {

	private static final String TAG = MCCourseService.class.getSimpleName();

	/**
	 * 后台下载 xml 到 CommonUtils.basePath/云盘用户名/data/ 并解析，主线程回调：
	 * 有节点 SUCCESS，没有节点 EMPTY，下载或解析出错 FAILURE
	 */
	@Override
	public void getSFPNodesFromPresentation(final String cloudUserName, final String url,
			final MCAnalyzeBackBlock resultBack, Context context) {
		// The path is only filled while still null, so a value set elsewhere earlier is kept. It
		// is set before the task starts, so the background parse already sees it.
		if (CommonUtils.basePath == null) {
			CommonUtils.basePath = new File(context.getFilesDir(), "sfp").getAbsolutePath();
		}
		// The parser fills this list object, and the same object always goes to the callback. On
		// failure it may still hold the nodes parsed before the exception.
		final List<MCXmlSectionModel> modelList = new ArrayList<MCXmlSectionModel>();
		new MCAsyncTask(new MCAsyncTaskInterface() {
			@Override
			public String DoInBackground(MCAsyncTask task) {
				try {
					ParseXMLUtil.xlParseDoubleMp4(cloudUserName, url, modelList);
					return null;
				} catch (Exception e) {
					MCLog.d(TAG, "解析三分屏节点失败：" + e);
					return e.toString();
				}
			}

			@Override
			public void DoAfterExecute(String error) {
				MCServiceResult result;
				// Order matters: an error wins over the list contents. For example, a parse that
				// throws after 3 nodes reports FAILURE with the exception text, yet still passes
				// those 3 nodes along.
				if (error != null) {
					result = MCServiceResult.resultWithData(MCResultCode.MC_RESULT_CODE_FAILURE, error);
				} else if (modelList.isEmpty()) {
					result = MCServiceResult.resultWithData(MCResultCode.MC_RESULT_CODE_EMPTY, null);
				} else {
					result = MCServiceResult.resultWithData(MCResultCode.MC_RESULT_CODE_SUCCESS, null);
				}
				resultBack.OnAnalyzeBackBlock(result, modelList);
			}

			@Override
			public void onProgressUpdate(Integer values) {
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
	}
}

/*
 * Fetches self-test questions and submits answers. Both methods build a request, add the common
 * parameters from PreprocessParams and post it. Questions go through the shared
 * analyzeDataWithResult into MCTestQuesModel. The submit reply is parsed by hand, because its data
 * object holds a per-question results array plus summary fields, and the summary travels as
 * additional data on the service result.
 */
package com.zaldevo.imooc.logic.service_;

import android.content.Context;

import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.base.network.MCBaseRequest;
import com.zaldevo.base.network.MCNetwork;
import com.zaldevo.base.network.MCNetworkBackListener;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.model.MCTestAdditionalData;
import com.zaldevo.imooc.logic.model.MCTestQuesModel;
import com.zaldevo.imooc.logic.model.MCTestResultModel;
import com.zaldevo.imooc.logic.utils.RequestUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微课学习（小节自测）相关service
 */
public class MCStudyService extends MCBaseService {

	/**
	 * 获取自测试题，回调 MCTestQuesModel 列表
	 * @param questionCount 题数，0 为全部
	 */
	public void getTestQuestions(String id, String openCourseID, int questionCount,
			final MCAnalyzeBackBlock resultBack, Context context) {
		MCBaseRequest request = new MCBaseRequest();
		request.requestUrl = RequestUrl.getInstance().GET_TEST_QUESTIONS;
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("openCourseID", openCourseID);
		params.put("questionCount", String.valueOf(questionCount));
		request.requestParams = PreprocessParams(params, context);
		request.listener = new MCNetworkBackListener() {
			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				analyzeDataWithResult(result, responeData, MCTestQuesModel.class, resultBack);
			}
		};
		MCNetwork.post(request, context);
	}

	/**
	 * 交卷并得到结果：回调每题的 MCTestResultModel，汇总（MCTestAdditionalData）在 getAddtionalData()
	 * @param answer "序号:试题id:选项|..."
	 * @param type 0 交卷
	 */
	public void saveTestAndGetResult(String id, String answer, int type,
			final MCAnalyzeBackBlock resultBack, Context context) {
		MCBaseRequest request = new MCBaseRequest();
		request.requestUrl = RequestUrl.getInstance().SAVE_TEST_AND_GET_RESULT;
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("answer", answer);
		params.put("type", String.valueOf(type));
		request.requestParams = PreprocessParams(params, context);
		request.listener = new MCNetworkBackListener() {
			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				// A transport-level failure is reported as NETWORK_FAILURE with the network
				// description. The list passed is null rather than empty, so callers must check
				// the code before touching it.
				if (result.getResultCode() != MCResultCode.MC_RESULT_CODE_SUCCESS) {
					resultBack.OnAnalyzeBackBlock(MCServiceResult.resultWithData(
							MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE, result.getResultDesc()), null);
					return;
				}
				// A null from parseEnvelope and a missing "data" object both end in FAILURE,
				// described by errorDesc of the raw text, again with a null list.
				JSONObject json = parseEnvelope(responeData);
				JSONObject data = json == null ? null : json.optJSONObject("data");
				if (data == null) {
					resultBack.OnAnalyzeBackBlock(MCServiceResult.resultWithData(
							MCResultCode.MC_RESULT_CODE_FAILURE, errorDesc(responeData)), null);
					return;
				}
				List<MCTestResultModel> list = new ArrayList<MCTestResultModel>();
				JSONArray results = data.optJSONArray("results");
				// A missing "results" array just yields an empty list. That case is reported as
				// EMPTY but still carries the summary; for example, data with "results":[] gives
				// EMPTY plus an MCTestAdditionalData.
				for (int i = 0; results != null && i < results.length(); i++) {
					list.add(new MCTestResultModel().modelWithData(results.optJSONObject(i)));
				}
				MCServiceResult serviceResult = MCServiceResult.resultWithData(list.isEmpty()
						? MCResultCode.MC_RESULT_CODE_EMPTY : MCResultCode.MC_RESULT_CODE_SUCCESS, null);
				// The summary is read from the whole data object, not from results, so one JSON
				// object feeds both models.
				serviceResult.setAddtionalData(new MCTestAdditionalData().modelWithData(data));
				resultBack.OnAnalyzeBackBlock(serviceResult, list);
			}
		};
		MCNetwork.post(request, context);
	}
}

/*
 * Shared service logic: adds the saved user id to request parameters, and turns a network result
 * plus response text into a coded MCServiceResult and a list of models built by reflection. Each
 * return path of analyzeDataWithResult calls the callback once, unless the callback is null.
 */
package com.zaldevo.imooc.logic.service_;

import android.content.Context;

import com.zaldevo.base.log.MCLog;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.save.MCSaveData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * service 的公共部分：请求参数预处理和平台返回数据的解析。
 * 平台返回 {"errorCode":1,"errorDesc":"...","data":[...]}：errorCode 1 为成功，data 为对象数组（或一个对象）
 */
public class MCBaseService {

	private static final String TAG = "MCBaseService";

	/**
	 * 请求参数加上当前用户的 loginId（参数里已有时不变）
	 */
	public Map PreprocessParams(Map<String, String> params, Context context) {
		// Copies the map, so the caller's params are left unchanged.
		Map<String, String> result = new HashMap<String, String>(params);
		if (!result.containsKey("loginId")) {
			// A user id that was never saved gives "" here.
			result.put("loginId", MCSaveData.getUserInfo(Contants.USERID, context).toString());
		}
		return result;
	}

	/**
	 * 把 data 解析为 modelClass 的列表（每个对象交给 modelClass 的 modelWithData(Object)）后回调：
	 * 请求失败为 NETWORK_FAILURE，errorCode 不是 1 或数据格式不对为 FAILURE，列表为空为 EMPTY，否则 SUCCESS
	 */
	public void analyzeDataWithResult(MCCommonResult result, String responeData, Class modelClass,
			MCAnalyzeBackBlock resultBack) {
		// Without a callback there is nothing to report to, so nothing is parsed.
		if (resultBack == null) {
			return;
		}
		if (result.getResultCode() != MCResultCode.MC_RESULT_CODE_SUCCESS) {
			// This is the only case that passes a null list.
			resultBack.OnAnalyzeBackBlock(MCServiceResult.resultWithData(MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE,
					result.getResultDesc()), null);
			return;
		}
		List list = new ArrayList();
		JSONObject json = parseEnvelope(responeData);
		if (json == null) {
			resultBack.OnAnalyzeBackBlock(MCServiceResult.resultWithData(MCResultCode.MC_RESULT_CODE_FAILURE,
					errorDesc(responeData)), list);
			return;
		}
		try {
			Object data = json.opt("data");
			// A single object is wrapped into a one-element array; any other value, including a
			// missing "data", gives an empty array and so an EMPTY result. For example,
			// {"errorCode":1,"data":{"id":"7"}} yields one model and SUCCESS.
			JSONArray array = data instanceof JSONArray ? (JSONArray) data : new JSONArray();
			if (data instanceof JSONObject) {
				array.put(data);
			}
			for (int i = 0; i < array.length(); i++) {
				list.add(modelWithData(modelClass, array.get(i)));
			}
		} catch (Exception e) {
			MCLog.d(TAG, "解析失败：" + e);
			// Models parsed before the failure are dropped, and the callback gets a new empty
			// list.
			resultBack.OnAnalyzeBackBlock(MCServiceResult.resultWithData(MCResultCode.MC_RESULT_CODE_FAILURE,
					e.toString()), new ArrayList());
			return;
		}
		resultBack.OnAnalyzeBackBlock(MCServiceResult.resultWithData(list.isEmpty()
				? MCResultCode.MC_RESULT_CODE_EMPTY : MCResultCode.MC_RESULT_CODE_SUCCESS, json.optString("errorDesc")), list);
	}

	/**
	 * @return errorCode 为 1 的返回对象，否则 null
	 */
	protected JSONObject parseEnvelope(String responeData) {
		try {
			JSONObject json = new JSONObject(responeData);
			// A missing or non-numeric errorCode reads as 0 and is rejected, like any value other
			// than 1.
			return json.optInt("errorCode") == 1 ? json : null;
		} catch (Exception e) {
			return null;
		}
	}

	protected String errorDesc(String responeData) {
		try {
			return new JSONObject(responeData).optString("errorDesc");
		} catch (Exception e) {
			// Text that is not JSON is returned as the description itself.
			return responeData;
		}
	}

	/**
	 * 新建 modelClass 的对象并用 json 填充（modelClass 的 modelWithData(Object) 返回填好的对象）
	 */
	protected static Object modelWithData(Class modelClass, Object json) throws Exception {
		// Needs an accessible no-arg constructor and a public modelWithData(Object); errors raised
		// inside that method arrive wrapped in InvocationTargetException, which the caller's catch
		// reports as FAILURE.
		Object model = modelClass.newInstance();
		return modelClass.getMethod("modelWithData", Object.class).invoke(model, json);
	}
}

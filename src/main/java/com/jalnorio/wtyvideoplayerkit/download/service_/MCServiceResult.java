/*
 * Wraps the outcome of a service call: the result code and description kept by MCCommonResult,
 * plus a raw numeric error code, an optional server timestamp and an optional extra result. A
 * result is built either from a given code and text, or by parsing a server JSON string. Parsing
 * works in order: it derives the numeric code, maps it to a result code, picks a description from
 * fallback fields, and then reads the timestamps. isExposedToUser and isReNickName only test the
 * stored error code.
 */
package com.jalnorio.wtyvideoplayerkit.download.service_;

import com.jalnorio.wtyvideoplayerkit.download.define.MCDate;
import com.jalnorio.wtyvideoplayerkit.download.model.MCCommonResult;
import com.jalnorio.wtyvideoplayerkit.download.model.MCExtraResult;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MCServiceResult extends MCCommonResult implements Serializable{

	/**
	 * These are shared instances, so a setter called on either one changes it for every caller
	 * that holds it.
	 */
	public static MCServiceResult RESULT_SUCCESS = MCServiceResult.resultWithData(MCResultCode.MC_RESULT_CODE_SUCCESS, "成功！");
	public static MCServiceResult RESULT_FAIL = MCServiceResult.resultWithData(MCResultCode.MC_RESULT_CODE_FAILURE, "失败！");
	
	private Object tag;
	private int errorcode;
	private MCExtraResult extraResult;
	private MCDate timestamp;
	
	public int getErrorcode(){
		return errorcode;
	}
	
	public MCExtraResult getExtraResult(){
		return extraResult;
	}
	
	public MCDate getTimestamp(){
		return timestamp;
	}
	
	/**
	 * @param resultCode 结果码
	 * @param resultDesc 结果描述
	 * @return 
	 */
	public static MCServiceResult resultWithData(MCResultCode resultCode,String resultDesc){
		MCServiceResult result = new MCServiceResult();
		result.setResultCode(resultCode);
		result.setResultDesc(resultDesc);
		return result;
	}
	
	/**
	 * 解析服务端返回的Json数据，创建MCServiceResult
	 * @param responseObject
	 * @return 
	 */
	public static MCServiceResult resultWithData(String responseObject){
		MCServiceResult result = new MCServiceResult();
		try {
			JSONObject obj;
			// If responseObject is not a JSON object, this constructor throws, and the method
			// returns a result with nothing set and an errorcode of 0.
			obj = new JSONObject(responseObject);
			// Code starts at 1. An exact "{}" string, or errorCode "unknow", gives 0. A numeric
			// errorCode is used as it is. If errorCode is missing or not numeric, a non-null
			// loginStatus is used instead, and the multi-site loginTip text forces the code to 1.
			// For example, {"loginStatus":3} gives 3, and {"foo":1} stays 1.
			int code = 1;
			if("{}".equals(responseObject)){
				code = 0;
			}else{
				try {
					if("unknow".equals(obj.getString("errorCode"))){
						code = 0;
					}else
					code = obj.getInt("errorCode");
				} catch (Exception e) {
					try {
						if(!obj.isNull("loginStatus"))
						code = obj.getInt("loginStatus");
						if(!obj.isNull("loginTip")){
							String loginTip = obj.getString("loginTip");
							if(loginTip != null && "本用户名有多个站点".equals(loginTip)){
								code = 1;
							}
						}
					} catch (Exception e2) {
						code = 0;
					}
					
				}
			}
			result.setErrorcode(code);
			// Codes 1 and 1000 map to success, 1005 to empty and 0 to failure. Any other code,
			// such as 3, leaves the result code untouched by this method.
			if(code == 1){
				result.setResultCode(MCResultCode.MC_RESULT_CODE_SUCCESS);
			}else if(code == 1005){
				result.setResultCode(MCResultCode.MC_RESULT_CODE_EMPTY);
			}else if(code == 0){
				result.setResultCode(MCResultCode.MC_RESULT_CODE_FAILURE);
			}else if(code == 1000){
				result.setResultCode(MCResultCode.MC_RESULT_CODE_SUCCESS);
			}
			// The description comes from errorDesc. Without it, the first non-null of errorMsg,
			// errorMessage and loginTip is used, then the fixed login-error text. If those reads
			// throw, the description is an empty string.
			try {
				result.setResultDesc(obj.getString("errorDesc"));
			} catch (Exception e) {
				try {
					
					if(!obj.isNull("errorMsg"))
					result.setResultDesc(obj.getString("errorMsg"));
					else if(!obj.isNull("errorMessage"))
					result.setResultDesc(obj.getString("errorMessage"));
					else if(!obj.isNull("loginTip"))
					result.setResultDesc(obj.getString("loginTip"));
					else
						result.setResultDesc("登陆错误");
				} catch (Exception e2) {
					result.setResultDesc("");
				}
			}
			// A missing or non-numeric timestamp leaves the timestamp null.
			try {
				result.setTimestamp(MCDate.dateWithMilliseconds(obj.getLong("timestamp")));
			} catch (Exception e) {
			}
			if(obj.has("ext")){
				// The value of ext is read as text and parsed again. If it is not valid JSON, the
				// outer catch ends parsing, and the fields set above are kept.
				JSONObject extJson = new JSONObject(obj.getString("ext"));
				if(extJson.has("timestamp")){
					long timestamp;
					try {
						timestamp = extJson.getLong("timestamp");
					} catch (Exception e) {
						// A non-numeric ext timestamp falls back to the current time minus 2000
						// ms.
						timestamp = System.currentTimeMillis()-2000;
					}
					MCExtraResult eResult = new MCExtraResult();
					eResult.setTimestamp(timestamp);
					result.setExtraResult(eResult);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}


	public void setErrorcode(int errorcode) {
		this.errorcode = errorcode;
	}


	public void setExtraResult(MCExtraResult extraResult) {
		this.extraResult = extraResult;
	}


	public void setTimestamp(MCDate timestamp) {
		this.timestamp = timestamp;
	}
	
	/**
	 * @return 错误码是否在2000到4000之间
	 */
	@Override
	public boolean isExposedToUser(){
		// Both bounds are inclusive: 2000 and 4000 give true, and 4001 gives false.
		return getErrorcode()>=2000&&getErrorcode()<=4000;
	}
	
	/**
	 * @return 错误码是否为4009
	 */
	public boolean isReNickName() {
		return getErrorcode() == 4009;
	}

	@Override
	public Object getTag() {
		return tag;
	}

	@Override
	public void setTag(Object tag) {
		this.tag = tag;
		
	}

	public void show() {
		
	}

	public void show(String resultDesc) {
		
	}

}

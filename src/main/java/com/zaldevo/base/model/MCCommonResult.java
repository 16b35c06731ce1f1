/*
 * Carries a result code and a description from a finished request to its callers; MCServiceResult
 * extends it to attach data.
 */
package com.zaldevo.base.model;

import java.io.Serializable;

/**
 * 通用结果：结果码和结果描述
 */
public class MCCommonResult implements Serializable {

	/**
	 * These are the four codes MCBaseService chooses between when it reports a parsed response.
	 */
	public enum MCResultCode {
		MC_RESULT_CODE_SUCCESS, MC_RESULT_CODE_FAILURE, MC_RESULT_CODE_NETWORK_FAILURE, MC_RESULT_CODE_EMPTY
	}

	private MCResultCode resultCode;
	private String resultDesc;

	/**
	 * @param resultCode 结果码
	 * @param resultDesc 结果描述
	 */
	public static MCCommonResult resultWithData(MCResultCode resultCode, String resultDesc) {
		// The factory sets both fields in one step; a plain new instance leaves them null.
		MCCommonResult result = new MCCommonResult();
		result.setResultCode(resultCode);
		result.setResultDesc(resultDesc);
		return result;
	}

	public MCResultCode getResultCode() {
		return resultCode;
	}

	public void setResultCode(MCResultCode resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}
}

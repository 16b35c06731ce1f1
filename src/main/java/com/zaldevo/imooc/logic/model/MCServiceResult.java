/*
 * Adds an untyped attached object to MCCommonResult; its own resultWithData hides the parent's, so
 * callers get this subclass.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.MCCommonResult;

/**
 * service 层的结果：结果码、描述和随结果带回的附加数据
 */
public class MCServiceResult extends MCCommonResult {

	private Object addtionalData;

	/**
	 * @param resultCode 结果码
	 * @param resultDesc 结果描述
	 */
	public static MCServiceResult resultWithData(MCResultCode resultCode, String resultDesc) {
		// Same steps as MCCommonResult.resultWithData; addtionalData stays null until it is set.
		MCServiceResult result = new MCServiceResult();
		result.setResultCode(resultCode);
		result.setResultDesc(resultDesc);
		return result;
	}

	public Object getAddtionalData() {
		return addtionalData;
	}

	public void setAddtionalData(Object addtionalData) {
		this.addtionalData = addtionalData;
	}
}

/*
 * Callback for parsed results: resultList is null on a network failure, and otherwise a list that
 * may be empty.
 */
package com.zaldevo.imooc.logic.service_;

import com.zaldevo.imooc.logic.model.MCServiceResult;

import java.util.List;

/**
 * service 解析完服务端数据后的回调（在主线程）
 */
public interface MCAnalyzeBackBlock {
	void OnAnalyzeBackBlock(MCServiceResult result, List resultList);
}

package com.zaldevo.imooc.logic.service_;

import android.content.Context;

/**
 * 课程相关service
 */
public interface MCCourseServiceInterface {
	/**
	 * 下载并解析三分屏的 jalnorioPresentation.xml，回调节点列表（MCXmlSectionModel）
	 * @param cloudUserName 云盘用户名（本地保存目录）
	 * @param url xml 地址
	 */
	void getSFPNodesFromPresentation(String cloudUserName, String url, MCAnalyzeBackBlock resultBack, Context context);
}

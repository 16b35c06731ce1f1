/*
 * Declares the learning-record calls: a click record per course section, and a timed record that
 * also carries the media type. It also declares a query of one course's records and two calls that
 * take only a Context.
 */
package com.zaldevo.imooc.logic.service_;

import android.content.Context;

import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;

/**
 * 学习记录相关service
 */
public interface MCLearningRecordServiceInterface {
	void saveClickRecord(String courseId, String sectionId, MCAnalyzeBackBlock resultBack, Context context);

	void saveTimeRecord(String courseId, String sectionId, String time, String totalTime,
			MCBaseDefine.MCMediaType type, MCAnalyzeBackBlock resultBack, Context context);

	void getCourseLearnRecord(String courseId, MCAnalyzeBackBlock resultBack, Context context);

	void recordJalnorioLog(Context context);

	void updateStudyTime(Context context);
}

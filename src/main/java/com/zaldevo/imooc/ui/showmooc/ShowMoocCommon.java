/*
 * Records one click learning record for a section the user opened, taking the course id and
 * section id from the section model.
 */
package com.zaldevo.imooc.ui.showmooc;

import android.content.Context;

import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.logic.service_.MCLearningRecordService;

/**
 * 课程内容页的公共操作
 */
public class ShowMoocCommon {

	/**
	 * 打开小节内容后记一次点击学习记录
	 */
	public static void saveClickRecord(MCSectionModel section, Context context) {
		new MCLearningRecordService().saveClickRecord(section.getCourseId(), section.getId(), null, context);
	}
}

/*
 * Built by reflection in MCBaseService, which needs the implicit public no-arg constructor and the
 * public modelWithData(Object).
 */
package com.zaldevo.imooc.logic.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 课程（保存学习记录后平台返回的课程学习情况）
 */
public class MCCourseModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String learnedCount;

	/**
	 * Fills this object from a JSONObject and returns it; a missing key gives "", and data that is
	 * not a JSONObject throws ClassCastException, which the service reports as FAILURE.
	 */
	public MCCourseModel modelWithData(Object data) {
		JSONObject json = (JSONObject) data;
		id = json.optString("id");
		name = json.optString("name");
		learnedCount = json.optString("learnedCount");
		return this;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLearnedCount() {
		return learnedCount;
	}
}

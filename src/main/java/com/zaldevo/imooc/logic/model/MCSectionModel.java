package com.zaldevo.imooc.logic.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 课程小节（含学习记录）
 */
public class MCSectionModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String courseId;
	private String name;
	private String sharedUrl;
	private String studyTime;

	/**
	 * MCBaseService creates this object by reflection and passes one element of the response data
	 * here.
	 */
	public MCSectionModel modelWithData(Object data) {
		JSONObject json = (JSONObject) data;
		// The id comes from the key "itemId", not "id".
		id = json.optString("itemId");
		courseId = json.optString("courseId");
		name = json.optString("name");
		sharedUrl = json.optString("sharedUrl");
		// studyTime falls back to "0" when the key is missing, while the other missing keys give
		// "".
		studyTime = json.optString("studyTime", "0");
		return this;
	}

	public String getId() {
		return id;
	}

	/**
	 * setId and setCourseId let callers build a section without JSON; the other fields have only
	 * getters.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getName() {
		return name;
	}

	public String getSharedUrl() {
		return sharedUrl;
	}

	public String getStudyTime() {
		return studyTime;
	}
}

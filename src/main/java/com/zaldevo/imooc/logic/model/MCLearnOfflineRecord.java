/*
 * Mutable record filled only through setters, with no parsing of its own. The times are kept as
 * strings, so callers convert them to numbers themselves. Unlike most of the models, it is not
 * Serializable.
 */
package com.zaldevo.imooc.logic.model;

/**
 * 离线学习记录：一个小节离线学习的时长（秒，未上传的部分）
 */
public class MCLearnOfflineRecord {
	private String id;
	private String courseId;
	private String studyTime;
	private String totalTime;
	/** 0 视频，其他为课件 */
	private int type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getStudyTime() {
		return studyTime;
	}

	public void setStudyTime(String studyTime) {
		this.studyTime = studyTime;
	}

	public String getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(String totalTime) {
		this.totalTime = totalTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}

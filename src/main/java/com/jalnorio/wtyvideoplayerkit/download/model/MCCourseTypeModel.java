/*
 * Parses a course category from a JSON object with id, name, pic and numbers keys into a model
 * read through getters.
 */
package com.jalnorio.wtyvideoplayerkit.download.model;

import org.json.JSONObject;

/**
 * 课程数据.
 * 
 */
public class MCCourseTypeModel extends MCDataModel {

	/**
	 * course id 主键
	 * */
	private String id;
	/**
	 * 课程名称
	 * */
	private String name;
	/**
	 * 课程图片URL
	 * */
	private String imgUrl;
	/**
	 * 课程数目
	 * */
	private int courseNum;

	@Override
	public String getId() {
		return id;
	}

	public int getCourseNum() {
		return courseNum;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns a new model or null. It returns null when the string form is empty. It also returns
	 * null when any of the four keys is missing or has the wrong type, because getString and
	 * getInt throw, and the catch then falls through to the final return.
	 */
	@Override
	public MCCourseTypeModel modelWithData(Object data) {
		String str = data.toString();
		if (str != null && str.length() > 0) {
			MCCourseTypeModel courseModel = new MCCourseTypeModel();
			try {
				JSONObject jobj = new JSONObject(str);
				courseModel.setId(jobj.getString("id"));
				courseModel.setName(jobj.getString("name"));
				courseModel.setImgUrl(jobj.getString("pic"));
				courseModel.setCourseNum(jobj.getInt("numbers"));
				return courseModel;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public void setCourseNum(int courseNum) {
		this.courseNum = courseNum;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setId(String id) {
		this.id = id;
	}

}

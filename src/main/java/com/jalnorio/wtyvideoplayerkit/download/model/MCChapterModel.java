/*
 * Builds a chapter from a JSON string that holds a title and a resources array. Each resource is
 * turned into a section by the section parser and numbered from 1. Parsing fills only the
 * chapter's name and section list; the isFirst flag, seq and courseId are left for callers to set
 * through the setters.
 */
package com.jalnorio.wtyvideoplayerkit.download.model;

import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 章节数据模型.
 * 
 */
public class MCChapterModel extends MCDataModel {
	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	/**
	 * id 主键
	 * */
	private String id;
	/**
	 * 课程id.
	 * */
	private int courseId;
	/**
	 * 章节名称.
	 * */
	private String name;
	/**
	 * 所属下的所有小节.
	 * */
	private List<MCSectionModel> sections;
	/**
	 * 标识是否为第一个章节(true为是，false为否)
	 */
	private boolean isFirst;
	private int seq;

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getCourseId() {
		return courseId;
	}

	public String getName() {
		return name;
	}

	public List getSections() {
		return sections;
	}

	public int getSeq() {
		return seq;
	}

	/**
	 * Acts as a factory: the receiver is ignored, and a new chapter is returned, or null for null
	 * data. A failure partway is caught and returns a chapter with whatever was already set, so
	 * sections may stay null. Such failures include a missing sectionTitle or resources key, or a
	 * resource whose section parse returns null, which then throws on setSeq.
	 */
	@Override
	public MCChapterModel modelWithData(Object data) {
		MCChapterModel chapterModel = null;
		if (data != null) {
			chapterModel = new MCChapterModel();
			try {
				JSONObject rootObject = new JSONObject(data.toString());
				List<MCSectionModel> sectionList = new ArrayList<MCSectionModel>();
				/** 章节名字前面的空格 */
				chapterModel.setName(VideoConfig.SPACENOP + rootObject.getString("sectionTitle"));
				JSONArray resources = rootObject.getJSONArray("resources");
				for (int i = 0; i < resources.length(); i++) {
					MCSectionModel sectionModel = new MCSectionModel();
					sectionModel = sectionModel
							.modelWithData(resources.getJSONObject(i));
					// Seq counts from 1, so the third resource gets seq 3.
					sectionModel.setSeq(i + 1);
					String name = "";
					// When a prefix is added it goes in front of the section's name, while the
					// section's orgName still holds the bare title.
					if (sectionModel.getType() == null)
						name = "";
					else
						name = " (" + sectionModel.getMediaType().typeInfo()
								+ ")";
					sectionModel.setName(name + sectionModel.getName());
					sectionList.add(sectionModel);
				}
				chapterModel.setSections(sectionList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return chapterModel;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSections(List<MCSectionModel> sections) {
		this.sections = sections;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

}

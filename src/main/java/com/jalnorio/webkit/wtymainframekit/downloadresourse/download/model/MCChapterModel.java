/*
 * Parses one chapter's JSON into a chapter model holding its ordered list of section models.
 * modelWithData takes the name from "sectionTitle", prefixed with VideoConfig.SPACENOP. It turns
 * each element of "resources" into an MCSectionModel through that class's own modelWithData,
 * numbering the sections from 1. Parse errors are printed and swallowed, so a caller can get back
 * a chapter that is only partly filled. The id, courseId, first and seq fields are not read from
 * the JSON; they are left for callers to set.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.model;

import com.jalnorio.webkit.wtymainframekit.downloadresourse.quantity.VideoConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MCChapterModel extends MCDataModel {
	private String id;
    private int courseId;
    private boolean first;
    private String name;
    private List<MCSectionModel> sections;
    private int seq;

    public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	public int getCourseId() {
        return courseId;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored list itself, as a raw List, so changes made through it show up in this
     * chapter.
     */
    public List getSections() {
        return sections;
    }

    public int getSeq() {
        return seq;
    }

	@Override
    public MCChapterModel modelWithData(Object data) {
        // Null data gives null; any non-null data gives a new chapter, even when the JSON then
        // fails to parse.
        MCChapterModel modelChapter = null;
        if (data != null) {
            modelChapter = new MCChapterModel();
            try {
                JSONObject jsonObject = new JSONObject(data.toString());
                List<MCSectionModel> modelList = new ArrayList<MCSectionModel>();
                // getString throws when "sectionTitle" is missing, which jumps to the catch before
                // any section is built.
                modelChapter.setName(VideoConfig.SPACENOP + jsonObject.getString("sectionTitle"));
                JSONArray sectionArray = jsonObject.getJSONArray("resources");
                for (int i = 0; i < sectionArray.length(); i++) {
                    MCSectionModel modelSection = new MCSectionModel();
                    // modelWithData is used as a factory: the instance it returns replaces the
                    // placeholder built just above.
                    modelSection = modelSection.modelWithData(sectionArray.getJSONObject(i));
                    // Sequence numbers are 1-based, so the resource at index 0 gets seq 1 and
                    // index 2 gets seq 3.
                    modelSection.setSeq(i + 1);
                    // With a non-null type, a " (typeInfo)" label taken from the media type goes
                    // in front of the name; with a null type the name is kept unchanged, e.g.
                    // "Intro" stays "Intro".
                    modelSection.setName((modelSection.getType() == null ? "" : " ("
                            + modelSection.getMediaType().typeInfo() + ")")
                            + modelSection.getName());
                    modelList.add(modelSection);
                }
                // The list is attached only after every resource has parsed, so an exception in
                // any element leaves sections null.
                modelChapter.setSections(modelList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return modelChapter;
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

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}

/*
 * Builds a course-type model (id, name, picture URL, course count) from one JSON object.
 * modelWithData returns null for empty input, and also returns null when any of "id", "name",
 * "pic" or "numbers" is missing or has the wrong type, because the getters throw and control falls
 * through the catch.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.model;

import org.json.JSONObject;

public class MCCourseTypeModel extends MCDataModel {

    private String id;
    private  int courseNum;
    private String imgUrl;
    private String name;

    public int getCourseNum() {
        return courseNum;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getName() {
        return name;
    }

    @Override
    public MCCourseTypeModel modelWithData(Object data) {
        // data must be non-null, since toString is called before any check.
        String value = data.toString();
        // An empty string returns null at once, without attempting a JSON parse.
        if(null == value  || value.length() <= 0){
            return null;
        }

        MCCourseTypeModel model = null;
        try {
            JSONObject jsonObject = new JSONObject(value);
            model = new MCCourseTypeModel();
            model.setId(jsonObject.getString("id"));
            model.setName(jsonObject.getString("name"));
            // The JSON key "pic" feeds imgUrl, and "numbers" (read as an int) feeds the course
            // count.
            model.setImgUrl(jsonObject.getString("pic"));
            model.setCourseNum(jsonObject.getInt("numbers"));
            return model;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so a partly filled model is never returned.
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

    @Override
    public String getId() {
        return this.id;
    }
    public void setId(String id){
    	this.id=id;
    }
}

/*
 * Parses one JSON chapter record into a three-level tree of MCScormScoModel nodes and holds the
 * string fields each node carries. modelWithData builds a chapter node, a single section node
 * under it, and one node per entry of the section's "scos" array. It then stores the chapter as
 * the only child of the receiving object and returns that object. The chapter's cid is copied down
 * to the section and to every sco node, so all levels share it. Fields such as study_time, endTime
 * and recordTime are not filled by the parser and are left for callers to set.
 */
package com.jalnorio.wtyvideoplayerkit.learnrecord.model;

import com.jalnorio.wtyvideoplayerkit.download.model.MCDataModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MCScormScoModel extends MCDataModel implements Serializable {

    private String id;
    private String level;
    private String seq;
    private String title;
    private String total_time;
    private String type;
    private String click_num;
    private String create_time;
    private String update_time;
    private String total_study_time;
    private String  percent;
    private String  status;
    private String  recordTime;
    /**
     * Children one level down: the root holds the chapter, the chapter holds the section, and the
     * section holds the scos. It stays null on sco nodes and on a section whose "scos" array is
     * empty.
     */
    private List<MCScormScoModel> childRecordModels;

    private String cid;
    private String study_time;
    private String start_time;
    private String endTime;
    private String start_study_time;
    /**
     * The parser never sets this, so it stays false until a caller marks a node.
     */
    private boolean isLastSco = false;

    public MCScormScoModel(){
    }

    @Override
    public MCDataModel modelWithData(Object data) {
        // The payload is parsed from its string form, so either a JSON string or a JSONObject
        // works here; an empty string skips parsing and returns this unchanged.
        String info = data.toString();
        if (info != null && info.length() > 0) {
            // org.json getString and getJSONObject throw when a key is missing, so every key read
            // below is required except "percent". Any failure leaves this object's children as
            // they were, because they are only replaced after the whole record has parsed.
            try {
                JSONObject jsonObject = new JSONObject(info);
                MCScormScoModel chapteSynrModel = new MCScormScoModel();
                chapteSynrModel.setCid(jsonObject.getString("cid"));
                chapteSynrModel.setId(jsonObject.getString("id"));
                chapteSynrModel.setLevel(jsonObject.getString("level"));
                chapteSynrModel.setSeq(jsonObject.getString("seq"));
                chapteSynrModel.setTitle(jsonObject.getString("title"));
                chapteSynrModel.setType(jsonObject.getString("type"));
                // "sections" is read as one object, not an array, so each chapter yields exactly
                // one section node.
                JSONObject  sectionJSON = jsonObject.getJSONObject("sections");
                MCScormScoModel sectionSynModel = new MCScormScoModel();
                sectionSynModel.setClick_num(sectionJSON.getString("click_num"));
                sectionSynModel.setId(sectionJSON.getString("id"));
                sectionSynModel.setCid(chapteSynrModel.getCid());
                sectionSynModel.setLevel(sectionJSON.getString("level"));
                // The section title comes from the "sectionTitle" key, not from "title".
                sectionSynModel.setTitle(sectionJSON.getString("sectionTitle"));
                sectionSynModel.setSeq(sectionJSON.getString("seq"));
                sectionSynModel.setType(sectionJSON.getString("type"));
                // When "percent" is absent, the section's percent stays null.
                if(sectionJSON.has("percent")) {
                    sectionSynModel.setPercent(sectionJSON.getString("percent"));
                }
                List<MCScormScoModel> sectionList = new ArrayList<>();
                sectionList.add(sectionSynModel);
                chapteSynrModel.setChildRecordModels(sectionList);
                List<MCScormScoModel> scoList = new ArrayList<>();
                JSONArray scoArray = sectionJSON.getJSONArray("scos");
                for(int j = 0;j <scoArray.length();j++){
                    MCScormScoModel scoModel  = new MCScormScoModel();
                    // Each array element is re-parsed from its string form into a fresh
                    // JSONObject.
                    JSONObject scosJSON = new JSONObject(scoArray.get(j).toString());
                    scoModel.setId(scosJSON.getString("id"));
                    scoModel.setCid(chapteSynrModel.getCid());
                    scoModel.setLevel(scosJSON.getString("level"));
                    scoModel.setSeq(scosJSON.getString("seq"));
                    scoModel.setStart_time(scosJSON.getString("start_time"));
                    scoModel.setTitle(scosJSON.getString("title"));
                    String total_study_time = scosJSON.getString("total_study_time");
                    // An empty study time is stored as "0"; any other value is kept as given.
                    if(total_study_time == null || "".equals(total_study_time)){
                        total_study_time = "0";
                    }
                    scoModel.setTotal_study_time(total_study_time);
                    String totalTime = scosJSON.getString("total_time");
                    // Drops everything from the first dot on; for example, "00:12:30.50" becomes
                    // "00:12:30". A dot at index 0 is not stripped, because the test is greater
                    // than 0.
                    if(totalTime != null && totalTime.indexOf(".") > 0) {
                        totalTime = totalTime.substring(0, totalTime.indexOf("."));
                    }
                    // The text "null" (or a null reference) becomes one second, "00:00:01".
                    if(totalTime  == null || "null".equals(totalTime)){
                        totalTime = "00:00:01";
                    }
                    scoModel.setTotal_time(totalTime);
                    scoModel.setType(scosJSON.getString("type"));
                    scoModel.setStatus(scosJSON.getString("status"));
                    scoList.add(scoModel);
                    // This is set on every pass with the same list object, so once the loop ends
                    // the section points at the full list of scos.
                    sectionSynModel.setChildRecordModels(scoList);
                }
                List<MCScormScoModel> listModel = new ArrayList<>();
                listModel.add(chapteSynrModel);
                setChildRecordModels(listModel);
            } catch (Exception e) {
                // On any parse failure the stack trace is printed and execution falls through to
                // return this.
                e.printStackTrace();
            }
        }
        // Returns the receiver, not a new instance, so each successful call on one object replaces
        // its child list.
        return this;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getStudy_time() {
        return study_time;
    }

    public void setStudy_time(String study_time) {
        this.study_time = study_time;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStart_study_time() {
        return start_study_time;
    }

    public void setStart_study_time(String start_study_time) {
        this.start_study_time = start_study_time;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTotal_time() {
        return total_time;
    }

    public void setTotal_time(String total_time) {
        this.total_time = total_time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClick_num() {
        return click_num;
    }

    public void setClick_num(String click_num) {
        this.click_num = click_num;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getTotal_study_time() {
        return total_study_time;
    }

    public void setTotal_study_time(String total_study_time) {
        this.total_study_time = total_study_time;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public List<MCScormScoModel> getChildRecordModels() {
        return childRecordModels;
    }

    public void setChildRecordModels(List<MCScormScoModel> childRecordModels) {
        this.childRecordModels = childRecordModels;
    }

    public boolean isLastSco() {
        return isLastSco;
    }

    public void setLastSco(boolean lastSco) {
        isLastSco = lastSco;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }
}

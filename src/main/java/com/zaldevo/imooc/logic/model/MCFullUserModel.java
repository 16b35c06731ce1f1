/*
 * Holds an extended user profile and fills one from a JSON payload. modelWithData turns its
 * argument into text, parses it with org.json, and writes the fields it finds into the object from
 * getInit. That object is the one stored through setFullUserModel if there is one, otherwise a
 * fresh instance. Fields the JSON does not carry keep the values they already had.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.imooc.logic.contants.Contants;

import java.util.List;

import org.json.JSONObject;

public class MCFullUserModel extends MCUserModel{
	private static final long serialVersionUID = 1L;

	private String about;
	private String city;
	private String email;
	private String job;
	private int exist;
	private List<MCJobModel> jobs;
	private boolean is_friend;
	/**
	 * Stays at Contants.DEFAULT_UPDATE unless modelWithData sees has_update equal to 0 or a caller
	 * sets it.
	 */
	private int updateFlag = Contants.DEFAULT_UPDATE;
	private String loginChannel;  //登录方式
	
	private String mark;
	private String baseInfoLastUpdateTime;
	private String pwdLastUpdateTime;
	private String userCode;
	
	/**
	 * When set, modelWithData updates this object in place instead of building a new one.
	 */
	private MCFullUserModel fullUserModel;
	
	/**
	 * A fresh instance is not stored back, so each call without a stored model gives a separate
	 * object.
	 */
	public MCFullUserModel getInit() {
		return fullUserModel == null ? new MCFullUserModel() : fullUserModel;
	}
	
	public String getAbout() {
		return about;
	}

	public String getBaseInfoLastUpdateTime() {
		return baseInfoLastUpdateTime;
	}

	public String getCity() {
		return city;
	}
	public String getEmail() {
		return email;
	}
	
	public void setJobs(List<MCJobModel> jobs) {
		this.jobs = jobs;
	}
	public int getExist() {
		return exist;
	}
	public boolean getIs_friend() {
		return is_friend;
	}
	public String getJob() {
		return job;
	}
	
	public List<MCJobModel> getJobs() {
		return jobs;
	}
	
	public String getLoginChannel() {
		return loginChannel;
	}
	
	public String getMark() {
		return mark;
	}
	
	public String getPwdLastUpdateTime() {
		return pwdLastUpdateTime;
	}
	
	public int getUpdateFlag() {
		return updateFlag;
	}

	@Override
	public MCFullUserModel modelWithData(Object data) {
		MCFullUserModel fullUserModel = null;
		String json = data.toString();
			// Empty text returns null instead of a model.
			if(json != null && json.length() > 0){
				fullUserModel = getInit();
				try {
					JSONObject jsonObj = new JSONObject(json);
					// The flag becomes NO_UPDATE only when has_update is present and is 0. For
					// example, {"has_update":0} sets it, while {"has_update":1} or a missing key
					// leaves it unchanged.
					if (!jsonObj.has("has_update") || jsonObj.getInt("has_update") == 0) {
						if (jsonObj.has("has_update") ) {
							fullUserModel.setUpdateFlag(Contants.NO_UPDATE);
						}
					}
					
					// isNull is true for both a missing key and a JSON null, so either case keeps
					// the previous value.
					if(!jsonObj.isNull("userID")){
						fullUserModel.setId(jsonObj.getString("userID"));
					}
					if(!jsonObj.isNull("nickName")){
						fullUserModel.setNickname(jsonObj.getString("nickName"));
					}
					// optString gives an empty string for a missing key, so login type and token
					// are overwritten rather than kept.
					fullUserModel.setLoginType(jsonObj.optString("loginType"));
					fullUserModel.setLoginToken(jsonObj.optString("loginToken"));
					if(!jsonObj.isNull("headphotoURL")){
						fullUserModel.setImageUrl(jsonObj.getString("headphotoURL"));
					}
					if(!jsonObj.isNull("UC00OOIIll11")){
						fullUserModel.setUserCode(jsonObj.getString("UC00OOIIll11"));
					}
				} catch (Exception e) {
					// Fields set before the failing step stay set, and that partly filled model is
					// still returned.
					e.printStackTrace();
				}
			}
		return fullUserModel;
	}
	
	public void setAbout(String about) {
		this.about = about;
	}

	public void setBaseInfoLastUpdateTime(String baseInfoLastUpdateTime) {
		this.baseInfoLastUpdateTime = baseInfoLastUpdateTime;
	}

	public void setCity(String city) {
		this.city = city;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	
	public void setExist(int exist) {
		this.exist = exist;
	}
	public void setIs_friend(boolean is_friend) {
		this.is_friend = is_friend;
	}
	public void setJob(String job) {
		this.job = job;
	}

	
	public void setLoginChannel(String loginChannel) {
		this.loginChannel = loginChannel;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public void setPwdLastUpdateTime(String pwdLastUpdateTime) {
		this.pwdLastUpdateTime = pwdLastUpdateTime;
	}

	public void setUpdateFlag(int updateFlag) {
		this.updateFlag = updateFlag;
	}
	
	public MCFullUserModel getFullUserModel() {
		return fullUserModel;
	}
	
	public void setFullUserModel(MCFullUserModel fullUserModel) {
		this.fullUserModel = fullUserModel;
	}
	
	public String getUserCode() {
		return userCode;
	}
	
	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}
}

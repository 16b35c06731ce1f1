/*
 * A comment under a reply, created by MCThemeForumreply for each element of its "list" array and
 * editable through setters afterwards.
 */
package com.zaldevo.imooc.logic.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 对一条回复的评论（或对评论的回复）
 */
public class MCforumreplyMode implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String detail;
	private String parentId;
	private String nickName;
	private String postTime;
	private String picFileUrl;
	/** 只是回复帖子（不是回复某个人） */
	private boolean onlyReply;
	private String replyNickname;
	/** 没发出的草稿 */
	private String temp_draft;

	/**
	 * Each field reads the key of the same name, and missing keys give "" or false; data must be a
	 * non-null JSONObject.
	 */
	public MCforumreplyMode modelWithData(Object data) {
		JSONObject json = (JSONObject) data;
		id = json.optString("id");
		detail = json.optString("detail");
		parentId = json.optString("parentId");
		nickName = json.optString("nickName");
		postTime = json.optString("postTime");
		picFileUrl = json.optString("picFileUrl");
		replyNickname = json.optString("replyNickname");
		// onlyReply is false when the key is missing.
		onlyReply = json.optBoolean("onlyReply");
		return this;
	}

	public String getId() {
		return id;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public String getPicFileUrl() {
		return picFileUrl;
	}

	public void setPicFileUrl(String picFileUrl) {
		this.picFileUrl = picFileUrl;
	}

	public boolean isOnlyReply() {
		return onlyReply;
	}

	public void setOnlyReply(boolean onlyReply) {
		this.onlyReply = onlyReply;
	}

	public String getReplyNickname() {
		return replyNickname;
	}

	public void setReplyNickname(String replyNickname) {
		this.replyNickname = replyNickname;
	}

	public String getTemp_draft() {
		return temp_draft;
	}

	/**
	 * temp_draft is never read from JSON; it only holds text set locally.
	 */
	public void setTemp_draft(String temp_draft) {
		this.temp_draft = temp_draft;
	}
}

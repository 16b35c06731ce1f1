/*
 * A reply parsed from one response object, together with its nested comments, each of which
 * MCforumreplyMode.modelWithData parses. Two flags are derived during parsing, and tempDraft is
 * only ever set locally.
 */
package com.zaldevo.imooc.logic.model;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 主题帖的一条回复，带点赞的人和评论
 */
public class MCThemeForumreply implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String body;
	private String nickName;
	private String time;
	private String handIamgeUrl;
	/** 精华 */
	private boolean digest;
	/** 当前用户是否赞过 */
	private boolean zambia;
	/** 是否有人赞过 */
	private boolean otherUserZambia;
	/** 赞过的人，逗号分隔 */
	private String otherZambiaNames;
	/** 是否有评论 */
	private boolean comment;
	private List<MCforumreplyMode> list = new ArrayList<MCforumreplyMode>();
	/** 楼层 */
	private String curNum;
	private String parentId;
	private String tempDraft;

	public MCThemeForumreply modelWithData(Object data) {
		JSONObject json = (JSONObject) data;
		id = json.optString("id");
		body = json.optString("body");
		nickName = json.optString("nickName");
		time = json.optString("time");
		// The JSON key is "handImageUrl", spelled differently from the field name.
		handIamgeUrl = json.optString("handImageUrl");
		digest = json.optBoolean("digest");
		zambia = json.optBoolean("zambia");
		// The names come from "zanNames", and the next line sets otherUserZambia true only when
		// that string is non-empty, so "" or a missing key gives false.
		otherZambiaNames = json.optString("zanNames");
		otherUserZambia = !TextUtils.isEmpty(otherZambiaNames);
		curNum = json.optString("curNum");
		parentId = json.optString("parentId");
		JSONArray array = json.optJSONArray("list");
		// Each element of "list" becomes one comment, appended in order; a missing array leaves
		// the list empty.
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(new MCforumreplyMode().modelWithData(array.optJSONObject(i)));
		}
		// Derived once, from the parsed list; a later setComment call or a change to the list does
		// not update the other.
		comment = !list.isEmpty();
		return this;
	}

	public String getId() {
		return id;
	}

	public String getBody() {
		return body;
	}

	public String getNickName() {
		return nickName;
	}

	public String getTime() {
		return time;
	}

	public String getHandIamgeUrl() {
		return handIamgeUrl;
	}

	public boolean isDigest() {
		return digest;
	}

	public boolean getZambia() {
		return zambia;
	}

	public void setZambia(boolean zambia) {
		this.zambia = zambia;
	}

	public boolean isOtherUserZambia() {
		return otherUserZambia;
	}

	public void setOtherUserZambia(boolean otherUserZambia) {
		this.otherUserZambia = otherUserZambia;
	}

	public String getOtherZambiaNames() {
		return otherZambiaNames;
	}

	/**
	 * Changing the names does not recompute otherUserZambia, so callers keep the two in step
	 * themselves.
	 */
	public void setOtherZambiaNames(String otherZambiaNames) {
		this.otherZambiaNames = otherZambiaNames;
	}

	public boolean isComment() {
		return comment;
	}

	public void setComment(boolean comment) {
		this.comment = comment;
	}

	/**
	 * Returns the internal list itself, so anything added through it changes this reply.
	 */
	public List<MCforumreplyMode> getList() {
		return list;
	}

	public String getCurNum() {
		return curNum;
	}

	public String getParentId() {
		return parentId;
	}

	public String getTempDraft() {
		return tempDraft;
	}

	public void setTempDraft(String tempDraft) {
		this.tempDraft = tempDraft;
	}
}

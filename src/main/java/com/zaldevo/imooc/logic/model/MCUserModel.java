/*
 * Serializable user profile whose fields are set only through setters.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;

/**
 * 用户基本信息
 */
public class MCUserModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String nickname;
	private String loginType;
	private String loginToken;
	private String imageUrl;

	/**
	 * 由服务端返回的数据填充，子类按自己的字段解析
	 */
	public MCUserModel modelWithData(Object data) {
		// Reads nothing from data and returns this unchanged, so every field stays null unless a
		// setter fills it.
		return this;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public String getLoginToken() {
		return loginToken;
	}

	public void setLoginToken(String loginToken) {
		this.loginToken = loginToken;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}

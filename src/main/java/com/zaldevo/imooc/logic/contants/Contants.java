/*
 * Names the preferences file and keys for saved user data, plus the update flags. MCNetwork's
 * configuration reads LOGINTYPE and LOGINTOKEN, and MCBaseService uses USERID as the loginId
 * request parameter.
 */
package com.zaldevo.imooc.logic.contants;

/**
 * 保存用户信息用到的文件名和键
 */
public class Contants {
	/** 用户信息文件 */
	public static final String USERINFO_FILE = "userinfo";
	public static final String LOGINTYPE = "loginType";
	public static final String ADDRESS = "address";
	public static final String COOKIES = "cookies";
	public static final String USERID = "userId";
	public static final String LOGINTOKEN = "loginToken";
	/** 升级：有新版本 / 没有新版本 */
	public static final int DEFAULT_UPDATE = 1;
	public static final int NO_UPDATE = 0;
}

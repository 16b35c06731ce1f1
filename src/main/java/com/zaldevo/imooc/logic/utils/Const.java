/*
 * Holds app-wide settings as public static fields that any code in the process can read and, apart
 * from the final PAGESIZE and DO_VC, overwrite at runtime, so a change made in one place is seen
 * everywhere.
 */
package com.zaldevo.imooc.logic.utils;

public class Const {
	public static final int PAGESIZE = 10;
	/**
	 * Starts as null, as do BASE_PATH, SITECODE and COOKIE_VALUE, so readers must handle null
	 * until some code assigns them.
	 */
	public static String DOWNURL = null;
	/**
	 * 是否后台播放
	 */
	public static Boolean WHATYPALYBACKGROUP = false;
	public static String[] SENDMAIL = {};
	/**
	 * 是否显示用户名和密码
	 */
	public static boolean SHOW_USERNAME = false;
	public static String USERNAME = "";
	public static String PASSWORD ="";
	public static String COOKIE_KEY="";
	public static String JSESSIONID_KEY = "";
	public static String COOKIE_VALUE  = null;
	public static boolean CAN_REGESIT = true;
	public static String SITE_LOCAL_URL = "http://training.example";
	/**
	 * 日志上传地址
	 */
	public static String LOG_URL = "http://log.example/2.was";
	public static String BASE_PATH = null;
	public static String SITECODE = null;
	public static final boolean DO_VC = false;
	public static boolean COLLECTION_CRASH_COMPANY = false;
}

/*
 * Holds the platform's endpoint addresses, all built once in the constructor from a site prefix.
 * getInstance rebuilds the singleton whenever Const.SITE_LOCAL_URL no longer equals the prefix it
 * was built from. Callers should therefore fetch it on each use rather than keep the instance or
 * its fields.
 */
package com.zaldevo.imooc.logic.utils;

/**
 * 平台接口地址，都以 Const.SITE_LOCAL_URL 开头（改了站点地址后 getInstance() 给出新地址）
 */
public class RequestUrl {

	private static RequestUrl instance;

	private final String site;

	/** 学习记录：点击 */
	public final String SAVE_LEARNING_RECORD;
	/** 学习记录：三分屏/课件学习时间 */
	public final String SAVE_SFP_LEARNING_RECODE;
	/** 学习记录：视频学习时间 */
	public final String SAVE_LEARNING_FOR_TIMER;
	/** 学习记录：查询课程的学习记录 */
	public final String GET_LEARNING_RECORD;
	/** 自测：试题 */
	public final String GET_TEST_QUESTIONS;
	/** 自测：交卷并得到结果 */
	public final String SAVE_TEST_AND_GET_RESULT;
	/** 论坛：帖子的回复列表 */
	public final String GET_REPLY_LIST;
	/** 论坛：点赞/取消 */
	public final String SAVE_OR_DELETE_ZAN;
	/** 论坛：回复 */
	public final String SEND_COMMENT;

	private RequestUrl(String site) {
		this.site = site;
		SAVE_LEARNING_RECORD = site + "/learning/saveRecord";
		SAVE_SFP_LEARNING_RECODE = site + "/learning/saveSfpRecord";
		SAVE_LEARNING_FOR_TIMER = site + "/learning/saveTimeRecord";
		GET_LEARNING_RECORD = site + "/learning/getRecord";
		GET_TEST_QUESTIONS = site + "/selftest/getQuestions";
		SAVE_TEST_AND_GET_RESULT = site + "/selftest/saveAndGetResult";
		GET_REPLY_LIST = site + "/forum/getReplyList";
		SAVE_OR_DELETE_ZAN = site + "/forum/saveOrDeleteZan";
		SEND_COMMENT = site + "/forum/sendComment";
	}

	public static synchronized RequestUrl getInstance() {
		// Checked with equals on every call. After the site changes, the next call returns a new
		// instance, while older references still hold the old addresses.
		if (instance == null || !instance.site.equals(Const.SITE_LOCAL_URL)) {
			instance = new RequestUrl(Const.SITE_LOCAL_URL);
		}
		return instance;
	}
}

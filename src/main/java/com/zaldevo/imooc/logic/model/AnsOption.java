/*
 * Serializable so that MCTestQuesModel can put its option list into a Parcel; parsing fills only
 * id and content, so isCheck starts false.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;

/**
 * 试题的一个选项
 */
public class AnsOption implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 选项标识，如 "A" */
	public String id;
	public String content;
	/** 是否被选中 */
	public boolean isCheck;
}

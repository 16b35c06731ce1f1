/*
 * Serializable because it is stored as a map value inside MCTestInfo.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;

/**
 * 一种题型的题数和每题分数
 */
public class MCTestStatisticInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int count;
	public String score;
}

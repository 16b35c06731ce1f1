/*
 * Serializable so that MCTestModel can write it into a Parcel with writeSerializable.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 自测的题型统计：键 "DANXUAN" "PANDUAN" "DUOXUAN"，值 MCTestStatisticInfo
 */
public class MCTestInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty HashMap, which is itself Serializable.
	 */
	public Map<String, MCTestStatisticInfo> statisticInfo = new HashMap<String, MCTestStatisticInfo>();
}

/*
 * Result for one question of a submitted test, built by reflection in MCBaseService through
 * modelWithData.
 */
package com.zaldevo.imooc.logic.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 交卷后一道题的结果
 */
public class MCTestResultModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private int questionIndex;
	private int correctness;
	private String correctOption;
	private String solution;

	public MCTestResultModel modelWithData(Object data) {
		JSONObject json = (JSONObject) data;
		// optInt gives 0 for a missing questionIndex or correctness, and optString gives "" for
		// the two text fields.
		questionIndex = json.optInt("questionIndex");
		correctness = json.optInt("correctness");
		correctOption = json.optString("correctOption");
		solution = json.optString("solution");
		return this;
	}

	public int getQuestionIndex() {
		return questionIndex;
	}

	public int getCorrectness() {
		return correctness;
	}

	public String getCorrectOption() {
		return correctOption;
	}

	public String getSolution() {
		return solution;
	}
}

/*
 * Parsed by reflection, like the other models, from one object of the response to a submitted
 * test.
 */
package com.zaldevo.imooc.logic.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 交卷结果的汇总：得分、总分、答对题数、题数
 */
public class MCTestAdditionalData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String score;
	private String totalScore;
	private int correctCount;
	private int questionCount;

	public MCTestAdditionalData modelWithData(Object data) {
		JSONObject json = (JSONObject) data;
		// The scores stay strings and default to "0"; the two counts come from optInt, which gives
		// 0 when a value is missing or cannot be read as a number.
		score = json.optString("score", "0");
		totalScore = json.optString("totalScore", "0");
		correctCount = json.optInt("correctCount");
		questionCount = json.optInt("questionCount");
		return this;
	}

	public String getScore() {
		return score;
	}

	public String getTotalScore() {
		return totalScore;
	}

	public int getCorrectCount() {
		return correctCount;
	}

	public int getQuestionCount() {
		return questionCount;
	}
}

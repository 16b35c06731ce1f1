/*
 * One test question, filled either from a response object by modelWithData or from a Parcel, and
 * written back out with writeToParcel.
 */
package com.zaldevo.imooc.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 一道自测试题（做过的试题还带着答题结果）
 */
public class MCTestQuesModel implements Parcelable {

	/** "danxuan" 单选 "panduan" 判断 "duoxuan" 多选 */
	public String type;
	public String title;
	public ArrayList<AnsOption> options = new ArrayList<AnsOption>();
	/** 1 答对 */
	public int correctness;
	public String correctOption;
	public String solution;
	/** 题号，从 1 开始 */
	public int index;
	public String questionId;
	/** 做过的试题用户选的选项，如 "AC" */
	private String userAnswer;

	public MCTestQuesModel() {
	}

	/**
	 * The scalar fields use optString and optInt, so a missing key gives "" or 0.
	 */
	public MCTestQuesModel modelWithData(Object data) {
		JSONObject json = (JSONObject) data;
		type = json.optString("type");
		title = json.optString("title");
		index = json.optInt("index");
		questionId = json.optString("questionId");
		correctness = json.optInt("correctness");
		correctOption = json.optString("correctOption");
		solution = json.optString("solution");
		userAnswer = json.optString("userAnswer");
		// Options are appended to the current list without clearing it, so filling the same
		// instance twice duplicates them; a missing "options" array leaves the list empty.
		JSONArray array = json.optJSONArray("options");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			AnsOption option = new AnsOption();
			option.id = o.optString("id");
			option.content = o.optString("content");
			options.add(option);
		}
		return this;
	}

	/**
	 * The field order here must match writeToParcel exactly, including options between title and
	 * correctness.
	 */
	@SuppressWarnings("unchecked")
	protected MCTestQuesModel(Parcel in) {
		type = in.readString();
		title = in.readString();
		// The list comes back through Java serialization, which is why AnsOption is Serializable;
		// the cast is unchecked.
		options = (ArrayList<AnsOption>) in.readSerializable();
		correctness = in.readInt();
		correctOption = in.readString();
		solution = in.readString();
		index = in.readInt();
		questionId = in.readString();
		userAnswer = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type);
		dest.writeString(title);
		dest.writeSerializable(options);
		dest.writeInt(correctness);
		dest.writeString(correctOption);
		dest.writeString(solution);
		dest.writeInt(index);
		dest.writeString(questionId);
		dest.writeString(userAnswer);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Required by Parcelable to recreate questions from a Parcel.
	 */
	public static final Creator<MCTestQuesModel> CREATOR = new Creator<MCTestQuesModel>() {
		@Override
		public MCTestQuesModel createFromParcel(Parcel in) {
			return new MCTestQuesModel(in);
		}

		@Override
		public MCTestQuesModel[] newArray(int size) {
			return new MCTestQuesModel[size];
		}
	};

	public String getUserAnswer() {
		return userAnswer;
	}

	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}
}

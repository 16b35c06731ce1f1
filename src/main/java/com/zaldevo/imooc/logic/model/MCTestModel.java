/*
 * Parcelable description of a test, passed between components. Its fields are set through setters
 * and carried across a Parcel in a fixed order.
 */
package com.zaldevo.imooc.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一次小节自测
 */
public class MCTestModel implements Parcelable {

	private String id;
	private String title;
	private String openCourseID;
	private int questionCount;
	/** 答题时限（毫秒），0 表示不限时 */
	private long txtLimitTime;
	private MCTestInfo testInfo;
	/** 提交的答案 "序号:试题id:选项|..." */
	private String answer;

	public MCTestModel() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes: id, title, openCourseID, questionCount,
	 * txtLimitTime, testInfo, answer. Adding or reordering a field in one method but not the other
	 * shifts every later value.
	 */
	protected MCTestModel(Parcel in) {
		id = in.readString();
		title = in.readString();
		openCourseID = in.readString();
		questionCount = in.readInt();
		txtLimitTime = in.readLong();
		// testInfo travels as a Serializable, so MCTestInfo and its map values must stay
		// Serializable.
		testInfo = (MCTestInfo) in.readSerializable();
		answer = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(openCourseID);
		dest.writeInt(questionCount);
		dest.writeLong(txtLimitTime);
		dest.writeSerializable(testInfo);
		dest.writeString(answer);
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	/**
	 * Android looks up this static field by name to recreate the object from a Parcel.
	 */
	public static final Creator<MCTestModel> CREATOR = new Creator<MCTestModel>() {
		@Override
		public MCTestModel createFromParcel(Parcel in) {
			return new MCTestModel(in);
		}

		@Override
		public MCTestModel[] newArray(int size) {
			return new MCTestModel[size];
		}
	};

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOpenCourseID() {
		return openCourseID;
	}

	public void setOpenCourseID(String openCourseID) {
		this.openCourseID = openCourseID;
	}

	public int getQuestionCount() {
		return questionCount;
	}

	public void setQuestionCount(int questionCount) {
		this.questionCount = questionCount;
	}

	public long getTxtLimitTime() {
		return txtLimitTime;
	}

	public void setTxtLimitTime(long txtLimitTime) {
		this.txtLimitTime = txtLimitTime;
	}

	public MCTestInfo getTestInfo() {
		return testInfo;
	}

	public void setTestInfo(MCTestInfo testInfo) {
		this.testInfo = testInfo;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}

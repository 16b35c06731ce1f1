/*
 * Shows a finished self-test's score and counts, read from the "MCTestModel" and
 * "MCAdditionalData" extras. Any button sets a result code for the caller and finishes the
 * activity. Finish and back both give 200 with the score. Look gives 202 with the score, and redo
 * gives 205 with no data.
 */
package com.zaldevo.imooc.ui.selftesting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.imooc.logic.model.MCTestAdditionalData;
import com.zaldevo.imooc.logic.model.MCTestModel;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.view.BaseTitleView;

/**
 * 微课-自测结果：得分和答对题数。返回给答题页：200 完成，202 查看解析（带 scoreFromResult），205 重做
 */
public class MCTestResultActivity extends MCBaseActivity implements View.OnClickListener {

	public static final int RESULT_FINISH = 200;
	public static final int RESULT_LOOK = 202;
	public static final int RESULT_REDO = 205;

	private String score;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selftest_reuslt);
		MCTestModel model = getIntent().getParcelableExtra("MCTestModel");
		MCTestAdditionalData data = (MCTestAdditionalData) getIntent().getSerializableExtra("MCAdditionalData");
		BaseTitleView titleView = (BaseTitleView) findViewById(R.id.rl_titile);
		titleView.setTitle(model == null ? "" : model.getTitle() + "");
		titleView.findViewById(R.id.left_img).setOnClickListener(this);
		// Without the summary extra, the score defaults to "0" and the count line keeps its layout
		// text.
		score = data == null ? "0" : data.getScore();
		((TextView) findViewById(R.id.tv_cj)).setText(score + "分");
		if (data != null) {
			((TextView) findViewById(R.id.tv_count)).setText("共" + data.getQuestionCount() + "题，答对"
					+ data.getCorrectCount() + "题，总分" + data.getTotalScore() + "分");
		}
		findViewById(R.id.bt_look).setOnClickListener(this);
		findViewById(R.id.bt_agin).setOnClickListener(this);
		findViewById(R.id.finish).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bt_look) {
			Intent data = new Intent();
			data.putExtra("scoreFromResult", score);
			setResult(RESULT_LOOK, data);
		} else if (id == R.id.bt_agin) {
			setResult(RESULT_REDO);
		} else {
			Intent data = new Intent();
			data.putExtra("scoreFromResult", score);
			setResult(RESULT_FINISH, data);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is routed through the finish button's click, so it returns the same 200 result
			// instead of the default cancel.
			findViewById(R.id.finish).performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

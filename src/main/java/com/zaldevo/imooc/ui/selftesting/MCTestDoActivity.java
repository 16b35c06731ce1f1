/*
 * Runs a quiz screen for the one test model passed in the launching Intent. When the test is not
 * yet complete it fetches the questions through MCStudyService; otherwise it shows cached
 * questions with the user's earlier answers and explanations. Each question becomes one View built
 * in code and kept in the pages list, which ViewPagerAdapter hands to the ViewPager, while the
 * adapter's list holds the MCTestQuesModel objects whose AnsOption.isCheck flags record the
 * choices. Submitting, by button or when the countdown ends, joins those flags into one answer
 * string, sends it through the same service and, on success, opens MCTestResultActivity. The
 * result code that screen returns decides whether this screen closes, reveals the answers or
 * clears the choices for a retry.
 */
package com.zaldevo.imooc.ui.selftesting;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.dialog.MCCreateDialog;
import com.zaldevo.base.log.MCLog;
import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.base.utils.DensityUtil;
import com.zaldevo.imooc.logic.model.AnsOption;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.model.MCTestAdditionalData;
import com.zaldevo.imooc.logic.model.MCTestInfo;
import com.zaldevo.imooc.logic.model.MCTestModel;
import com.zaldevo.imooc.logic.model.MCTestQuesModel;
import com.zaldevo.imooc.logic.model.MCTestResultModel;
import com.zaldevo.imooc.logic.model.MCTestStatisticInfo;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.service_.MCStudyService;
import com.zaldevo.imooc.logic.utils.DisplayUtil;
import com.zaldevo.imooc.logic.utils.MyCountDownTimer;
import com.zaldevo.imooc.logic.utils.TimeFormatUtils;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.view.BaseTitleView;
import com.zaldevo.imooc.ui.view.base.MyOnClickListener;
import com.zaldevo.uikit.dialog.MCCommonDialog;
import com.zaldevo.uikit.toast.MCToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 微课-考试界面
 */
public class MCTestDoActivity extends MCBaseActivity implements OnClickListener, MCAnalyzeBackBlock {

	/**
	 * Read in onCreate and applied to unselected option markers, the submit button and
	 * correct-answer text on every page.
	 */
	private int themeColor;
	private static final String TAG="MCTestDoActivity";
	private ViewPager vp;
	private TextView tv_progress;
	private View bottom_layout;
	private BaseTitleView titleView;
	private TextView tv_time;
	private MCCreateDialog createDialog = new MCCreateDialog();
	private MCCommonDialog exitDialog;// 退出对话框
	private MCCommonDialog loadingDialog; // 加载中对话框
	private MCCommonDialog warningDialog; // 警告对话框
	/**
	 * Created once by setAdapter; its list is the question model list read by checkBlank,
	 * checkMyPapers, setReset and lookAnswer, so those need setAdapter to have run first.
	 */
	private ViewPagerAdapter adapter;
	private ImageView iv_test_know;
	private RelativeLayout rl_guide;
	/**
	 * One root view per question, where index i matches question i of the adapter list; the
	 * adapter's page count is this list's size, and lookAnswer and setReset find views through
	 * this index.
	 */
	private ArrayList<View> pages = new ArrayList<View>();
	/**
	 * Set true when the result screen returns 202; after that, option taps are ignored and the
	 * back button returns 202 with scoreFromResult.
	 */
	private boolean isLookAns;
	private MCTestModel mcTestModel;// 小节考试model对象
	/**
	 * Created in requestData and reused by saveTestAndGetResult, so submitting relies on the
	 * question request having been made; in the completed flow it stays null, and that flow adds
	 * no submit button and starts no timer.
	 */
	private MCStudyService service;// 微课service
	/**
	 * Result models from a successful submit, searched by getResultModel when the answers are
	 * revealed.
	 */
	private List resultList;// 试题结果解析list
	private ArrayList<MCTestQuesModel> quesList;// 小节考试缓存试题集合对象
	private boolean isComplete;// 小节考试是否完成
	private ProgressBar pb;// 加载中转动状态图
	private MyCountDownTimer countTimer;// 倒计时控制(全局)
	/**
	 * Remaining time; each tick subtracts 1000 from it, so it is handled as milliseconds. A value
	 * of zero or less means the test has no time limit.
	 */
	private long countdownTime = -1;// 倒计时控制
	/**
	 * Written by checkBlank with the position of the first question that has no checked option.
	 */
	private int index = 0;// 未做题目行数
	/**
	 * Main-thread handler used to post the listener wiring of the exit and warning dialogs.
	 */
	private Handler mHandler = new Handler();
	private String scoreFromResult;
	
	/**
	 * 1,接收上一页传递过来的考试数据<br>
	 * 2,初始化view
	 */
	protected void onCreate(Bundle savedInstanceState) {
		// Cached before any page is built, since every generated page uses it.
		themeColor = getResources().getColor(R.color.theme_color);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selftest_do);
		// The Intent must carry an MCTestModel, because its time limit is read at once; isComplete
		// decides whether the questions come from the Intent or from a network request in
		// initData.
		if(this.getIntent()!=null){
			isComplete=this.getIntent().getBooleanExtra("isComplete",false);
			if(isComplete){
				quesList=this.getIntent().getParcelableArrayListExtra("MCTestQuesModelList");
			}
			mcTestModel=(MCTestModel)this.getIntent().getParcelableExtra("MCTestModel");
			countdownTime=mcTestModel.getTxtLimitTime();
		}
		// Views are bound first, then listeners are attached, and only then does initData fill
		// them, because each later step uses the fields bound here.
		initView();
		initEvent();
		initData();
	}

	/**
	 * 1,初始化View控件
	 */
	private void initView() {
		
		iv_test_know=(ImageView)findViewById(R.id.iv_test_know);
		titleView=(BaseTitleView)findViewById(R.id.rl_titile);
		rl_guide = (RelativeLayout) findViewById(R.id.rl_guide);
		tv_progress=(TextView)findViewById(R.id.tv_progress);
		bottom_layout=findViewById(R.id.bottom_layout);
		tv_time=(TextView)findViewById(R.id.tv_time);
		pb = (ProgressBar) findViewById(R.id.pb);
		vp = (ViewPager) findViewById(R.id.test_vp);

	}

	/**
	 * 1,设置相关监听
	 */
	private void initEvent() {
		iv_test_know.setOnClickListener(this);
		// While the guide overlay is visible, the pager consumes every touch, so the user cannot
		// swipe between questions until iv_test_know hides the overlay.
		vp.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (rl_guide.getVisibility() == View.VISIBLE) {
					return true;
				}
				return false;
			}
		});
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int seleIndex) {
				// Page numbers below 10 get a leading space from the space flag in the format:
				// position 2 of twelve pages shows " 3/12", which matches the " 1/" text set when
				// questions first load. From the tenth page on the number is plain, e.g. "10/12".
				if (seleIndex + 1 >= 10) {
					tv_progress.setText((seleIndex + 1) + "/" + vp.getAdapter().getCount());
				} else {
					tv_progress.setText(String.format("% d", seleIndex + 1) + "/" + vp.getAdapter().getCount());
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		// The title bar's back arrow shares onClick with the guide button and is also what the
		// hardware back key triggers.
		titleView.findViewById(R.id.left_img).setOnClickListener(this);
	}

	private void initData() {
		// The guide is shown for a fresh attempt and hidden again just below for a completed test.
		rl_guide.setVisibility(View.VISIBLE);
		// 显示标题
		titleView.setTitle(mcTestModel.getTitle()+"");
		// 点进来时是否已经做过,如果没做过,从网络获取，否则本地数据
		if (!isComplete) {
			requestData();
		} else {
			rl_guide.setVisibility(View.GONE);
			// The completed flow needs quesList from the Intent to be non-null here.
			tv_progress.setText(" 1/"+quesList.size());
			setAdapter(quesList);
		}
	}

	/**
	 * 1,控制定时器销毁
	 */
	protected void onDestroy() {
		super.onDestroy();
		// Stops ticks once the activity is gone; countTimer is null when there is no time limit or
		// the questions never loaded.
		if (countTimer != null) {
			countTimer.cancel();
		}
	}

	/**
	 * 1,考试倒计时总时间不为0,定时器开始倒计时<br>
	 */
	private void startCountDown() {
		// Called only after the questions load successfully, so loading time is not counted; with
		// no limit, tv_time is not made visible and countTimer stays null.
		if (countdownTime > 0) {
			tv_time.setVisibility(View.VISIBLE);
			countTimer = new MyCountDownTimer(countdownTime, 1000);
			countTimer.setListener(new MyCountDownTimer.onDownTimerEventListener() {
				// 每次结束后做出相应更改
				@Override
				public void onTick() {
					// The shown time comes from this field rather than the timer, e.g. a limit of
					// 90000 shows the formatted value of 89000 after the first tick.
					countdownTime = countdownTime - 1000;
					tv_time.setText("倒计时: " + TimeFormatUtils.formatTime(countdownTime));
				}
				// 定时器结束
				@Override
				public void onFinish() {
					tv_time.setText("倒计时: 00:00:00");
					// Submits whatever is selected at timeout, without the blank-question warning
					// the submit button gives.
					TimeOutSubmit();
				}
			});
			countTimer.start();
		}
	}

	/**
	 * 1,点击监听时间<br>
	 * 2,R.id.iv_test_know 考试过程中点击了解,移除提示界面<br>
	 * 3,R.id.left_img 返回键点击<br>
	 * 3.1,试题没有做过,离开时,判断是否操作过,换页过,没有,直接退出,反之,弹出对话框<br>
	 * 3.2,试题做过,finish<br>
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.iv_test_know) {
			rl_guide.setVisibility(View.GONE);
		} else if (viewId == R.id.left_img) {
			// For a completed test, or when no questions have loaded, back closes the screen at
			// once with no result set; with questions loaded it either returns 202 after the
			// answers were revealed or asks for confirmation.
			if (!isComplete) {// 小节考试页面离开，判断是否是做完或没做完
				// 是否做题判断 ： 是否有换页,是否选答案
				if (adapter != null && adapter.getList() != null
						&& adapter.getList().size() > 0) {
					if (isLookAns) {
						Intent exitDoIntent = new Intent();
						exitDoIntent.putExtra("id", mcTestModel.getId());
						exitDoIntent.putExtra("scoreFromResult",scoreFromResult);
						// Returns 202 with the test id and the score that the result screen passed
						// back through onActivityResult.
						setResult(202, exitDoIntent);
						finish();
					}else {
						// The dialog text depends on whether any question still has no selected
						// option.
						if (checkBlank())
							showDialog(true);
						else
							showDialog(false);
					}
				}else{
					finish();
				}
			}else{
				finish();
			}
		}
	}

	/**
	 * 监听点击物理按键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b=true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Routing the back key through the title bar button gives both the same path in
			// onClick; returning true consumes the key.
			titleView.findViewById(R.id.left_img).performClick();
		}else{
			b=super.onKeyDown(keyCode, event);
		}
		return b;
	}

	private void requestData() {//从网络请求数据
		pb.setVisibility(View.VISIBLE);
		service = new MCStudyService();
		// This activity is passed as the listener, so the result arrives in OnAnalyzeBackBlock
		// below.
		service.getTestQuestions(String.valueOf(mcTestModel.getId()), mcTestModel.getOpenCourseID(), mcTestModel.getQuestionCount(), this, this);
	}

	/**
	 * 1,考试界面试题数据回调<br>
	 * 2,请求成功,测试开始计时<br>
	 * 3,显示ViewPage界面数据集合<br>
	 * 4,请求失败,联网失败<br>
	 * 5,请求失败,数据为空<br>
	 */
	@Override
	public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
		// The progress bar is hidden for every result code; codes other than the three handled
		// leave the screen empty without a message.
		pb.setVisibility(View.GONE);
		if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_SUCCESS) {
			// The page counter is set here because no page change fires for the first page.
			startCountDown();
			tv_progress.setText(" 1/"+resultList.size());
			setAdapter(resultList);
		} else if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
			// 网络连接失败
			MCToast.show(this, "网络连接失败了,请您稍后重试!", 200);
		} else if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_EMPTY) {
			// 数据为空
			MCToast.show(this, "获取数据失败了,请您稍后重试!", 200);
		}
	}

	/**
	 * 1,试题集合 2,填充对应view到page中 3,若viewpage为空,新建adapter,反之,刷新
	 * 
	 * @param resultList
	 */
	private void setAdapter(List resultList) {
		// Each question gets a prebuilt page appended to pages; the adapter is created on the
		// first call, and later calls only notify it.
		for (int i = 0; i < resultList.size(); i++) {
			pages.add(inflaterView(i, resultList));
		}
		if (adapter == null) {
			adapter = new ViewPagerAdapter(resultList);
			vp.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 初始化试题view
	 * 
	 * @param position
	 * @param resultList
	 * @return
	 */
	private View inflaterView(final int position, List resultList) {

		// Every element of the list must be an MCTestQuesModel.
		final MCTestQuesModel mcQuesModel = (MCTestQuesModel) resultList.get(position);
		// 显示题目
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		// The root holds, in order, the type header, the scrolling question, the submit button on
		// the last page and the explanation panel.
		final LinearLayout level_root_View = new LinearLayout(this);
		level_root_View.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DisplayUtil.dip2px(this, 40));

		// 为题目类型
		final TextView tv_title = new TextView(this);
		tv_title.setLayoutParams(params);
		tv_title.setTextSize(15);
		tv_title.setCompoundDrawablesWithIntrinsicBounds((Drawable) getResources().getDrawable(R.drawable.homework_left_green), null, null, null);
		tv_title.setCompoundDrawablePadding(DensityUtil.dip2px(this, 9));
		// The header reads the statisticInfo entry whose upper-case key matches the question type
		// case-insensitively: type "danxuan" with count 10 and score 2 shows "单选题 ( 共10题,每题2分 ) ".
		// Without an entry, or with a count of 0 or less, the header keeps only its icon and no
		// text.
		MCTestInfo testInfo = mcTestModel.getTestInfo();
		if(testInfo!=null&&testInfo.statisticInfo!=null){
			if (mcQuesModel.type.equalsIgnoreCase("danxuan")) {
				if (testInfo.statisticInfo.containsKey("DANXUAN")) {
					MCTestStatisticInfo info = (MCTestStatisticInfo) testInfo.statisticInfo.get("DANXUAN");
					if (info.count > 0) {
						tv_title.setText("单选题 ( 共" + info.count + "题,每题" + info.score + "分 ) ");
					}
				}
			} else if (mcQuesModel.type.equalsIgnoreCase("panduan")) {
				if (testInfo.statisticInfo.containsKey("PANDUAN")) {
					MCTestStatisticInfo info = (MCTestStatisticInfo) testInfo.statisticInfo.get("PANDUAN");
					if (info.count > 0) {
						tv_title.setText("判断题 ( 共" + info.count + "题,每题" + info.score + "分 ) ");
					}
				}
			} else if (mcQuesModel.type.equalsIgnoreCase("duoxuan")) {
				if (testInfo.statisticInfo.containsKey("DUOXUAN")) {
					MCTestStatisticInfo info = (MCTestStatisticInfo) testInfo.statisticInfo.get("DUOXUAN");
					if (info.count > 0) {
						tv_title.setText("多选题 ( 共" + info.count + "题,每题" + info.score + "分 ) ");
					}
				}
			}
		}
		tv_title.setTextColor(Color.parseColor("#616161"));
		tv_title.setBackgroundColor(Color.parseColor("#E5E5E5"));
		tv_title.setPadding(0, 8, 0, 8);
		tv_title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		level_root_View.addView(tv_title);

		// 滚动的父布局
		ScrollView level_1_sview = new ScrollView(this);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// As the only weighted child of the vertical root, the scroll view takes the remaining
		// height, leaving the button and panel below it.
		params.weight = 110;
		level_1_sview.setLayoutParams(params);

		LinearLayout level_1_View = new LinearLayout(this);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params2.setMargins(25, 35, 30, 12);
		TextView tv_q = new TextView(this);
		tv_q.setTextSize(18);
		tv_q.setTextColor(Color.parseColor("#000000"));
		tv_q.setText((position + 1) + ". " + mcQuesModel.title);
		tv_q.setLayoutParams(params2);
		level_1_View.addView(tv_q);
		level_1_sview.addView(level_1_View);
		level_root_View.addView(level_1_sview);

		level_1_View.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// FrameLayout parameters are used because the parent here is a ScrollView.
		level_1_View.setLayoutParams(flp);
		Log.d("positionP:", "count:" + resultList.size() + ",position:" + position);
		// 未完成状态 最后一题后面加交卷按钮
		if ((resultList.size() - 1) == position&&!isComplete) {
			Button bt_save = new Button(this);
			params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this, 45));
			params2.leftMargin = 20;
			params2.rightMargin = 20;
			params2.bottomMargin = 50;
			bt_save.setText("交卷");
			bt_save.setTextSize(18);
			bt_save.setId(R.id.bt_save);
			bt_save.setTextColor(Color.parseColor("#FFFFFF"));
			bt_save.setBackgroundColor(themeColor);
			bt_save.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With blank questions the user must confirm in a warning dialog; otherwise
					// the loading dialog opens and the answers are submitted at once.
					if (checkBlank()) {
						showSaveWarningDialog();
					} else {
						showSaveProgressDialog();
						checkMyPapers();
					}
				}
			});
			bt_save.setLayoutParams(params2);
			level_root_View.addView(bt_save);
		}

		boolean isAdd=true;
		if (isAdd) {
			// 解析部分 答案 ,解析
			LinearLayout ll_parser_laout = new LinearLayout(this);
			ll_parser_laout.setBackgroundColor(Color.WHITE);
			ll_parser_laout.setVisibility(View.GONE);
			ll_parser_laout.setMinimumHeight(280);
			ll_parser_laout.setOrientation(LinearLayout.VERTICAL);
			ll_parser_laout.setLayoutParams(params2);
			ll_parser_laout.setBackgroundColor(Color.parseColor("#F6F6F6"));
			// Ids come from the root view's hashCode plus the position, so lookAnswer can rebuild
			// them from pages.get(i) without holding references. For root hash H on page 2: panel
			// H+2, verdict text H+2+"tv_ans".hashCode(), explanation H+2+"tv_par".hashCode().
			ll_parser_laout.setId(level_root_View.hashCode() + position);
			LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params3.bottomMargin = 40;
			ll_parser_laout.setLayoutParams(params3);

			LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params4.setMargins(30, 25, 30, 15);
			// 是否正确
			final TextView tv_ans = new TextView(this);
			tv_ans.setTextSize(15);
			Drawable drawable_top = getResources().getDrawable(R.drawable.test_key_r);
			drawable_top.setBounds(10, 10, 10, 10);
			tv_ans.setCompoundDrawables(drawable_top, null, null, null);
			tv_ans.setCompoundDrawablePadding(DensityUtil.dip2px(this, 9));

			tv_ans.setLayoutParams(params4);
			tv_ans.setId(level_root_View.hashCode() + position + "tv_ans".hashCode());
			ll_parser_laout.addView(tv_ans);

			LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			View level_3_line = new View(this);
			params5.setMargins(85, 15, 30, 15);
			level_3_line.setBackgroundColor(Color.parseColor("#ffd0d6d9"));
			level_3_line.setLayoutParams(params5);
			ll_parser_laout.addView(level_3_line);

			// 解析
			LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params6.setMargins(30, 15, 30, 5);
			TextView tv_par = new TextView(this);
			tv_par.setTextColor(themeColor);
			Drawable drawable_down = getResources().getDrawable(R.drawable.test_key_l);
			drawable_down.setBounds(0, 0, 32, 32);
			tv_par.setCompoundDrawables(drawable_down, null, null, null);
			tv_par.setCompoundDrawablePadding(DensityUtil.dip2px(this, 9));
			tv_par.setText("答案解析:");
			tv_par.setTextSize(15);
			tv_par.setLayoutParams(params6);
			ll_parser_laout.addView(tv_par);

			// 解析内容
			LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params7.setMargins(80, 5, 10, 5);
			TextView tv_par_content = new TextView(this);
			tv_par_content.setTextSize(15);
			tv_par_content.setTextColor(Color.parseColor("#666666"));
			tv_par_content.setLayoutParams(params7);
			tv_par_content.setId(level_root_View.hashCode() + position + "tv_par".hashCode());
			ll_parser_laout.addView(tv_par_content);
			level_root_View.addView(ll_parser_laout);

			// A completed test fills the panel from the question model itself, not from a result
			// list.
			if (isComplete) {
				ll_parser_laout.setVisibility(View.VISIBLE);
				// Only correctness 1 counts as correct; any other value shows the standard answer
				// in red.
				if (mcQuesModel.correctness==1) {
					tv_ans.setTextColor(themeColor);
					tv_ans.setText("恭喜你,答对了!");
					tv_ans.setCompoundDrawablesWithIntrinsicBounds((Drawable) getResources().getDrawable(R.drawable.test_key_g), null, null, null);
				} else {
					tv_ans.setText("很遗憾,答错了!标准答案 : " + mcQuesModel.correctOption);
					tv_ans.setTextColor(Color.parseColor("#D94D4D"));
					tv_ans.setCompoundDrawablesWithIntrinsicBounds((Drawable) getResources().getDrawable(R.drawable.test_key_r), null, null, null);
				}
				// A null or empty solution shows a placeholder instead.
				if (mcQuesModel.solution == null || mcQuesModel.solution.equals("")) {
					tv_par_content.setText("暂无答案解析");
				} else {
					tv_par_content.setText(mcQuesModel.solution);
				}

			}
		}
		// 加入选项卡片
		for (int iopt = 0; iopt < mcQuesModel.options.size(); iopt++) {
			// Each option is a vertical container holding a horizontal row, with the marker and
			// content, and a divider line under it.
			final AnsOption ansOption = mcQuesModel.options.get(iopt);
			LinearLayout level_2_View = new LinearLayout(this);
			LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			level_2_View.setOrientation(LinearLayout.VERTICAL);
			level_1_View.addView(level_2_View);

			params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout level_3_View = new LinearLayout(this);
			level_3_View.setLayoutParams(params3);
			level_3_View.setMinimumHeight(115);
			level_3_View.setOrientation(LinearLayout.HORIZONTAL);
			level_3_View.setGravity(Gravity.CENTER_VERTICAL);
			level_2_View.addView(level_3_View);
			final TextView tv_num = new TextView(this);
			tv_num.setText(ansOption.id);
			tv_num.setBackgroundResource(R.drawable.test_choice_w);
			tv_num.setTextColor(themeColor);
			tv_num.setGravity(Gravity.CENTER);
			// The marker is tagged with its option's hashCode so the click handler and setReset
			// can find it within the page through findViewWithTag.
			tv_num.setTag(mcQuesModel.options.get(iopt).hashCode());
			// Single-choice and true/false questions get a radio marker and multiple-choice
			// questions a checkbox; any other type keeps the checkbox set just above.
			if (mcQuesModel.type.equalsIgnoreCase("danxuan")||mcQuesModel.type.equalsIgnoreCase("panduan")){
				tv_num.setBackgroundResource(R.drawable.test_radio_w);
			}else if(mcQuesModel.type.equalsIgnoreCase("duoxuan")){
				tv_num.setBackgroundResource(R.drawable.test_choice_w);
			}
			LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(DisplayUtil.dip2px(this, 20),DisplayUtil.dip2px(this, 20));
			params4.setMargins(25, 12, 12, 12);
			tv_num.setLayoutParams(params4);
			level_3_View.addView(tv_num);
			TextView tv_content = new TextView(this);
			tv_content.setPadding(0, 30, 0, 30);
			tv_content.setText(mcQuesModel.options.get(iopt).content);
			tv_content.setTextSize(15);
			tv_content.setTextColor(Color.parseColor("#717171"));
			level_3_View.addView(tv_content);

			LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params5.leftMargin = 7;
			// tv_num has not been measured yet, so getMeasuredWidth() returns 0 and the margin
			// here and on the divider below works out to 39.
			params5.rightMargin = tv_num.getMeasuredWidth() + 39;
			tv_content.setLayoutParams(params5);

			LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			params6.setMargins(tv_num.getMeasuredWidth() + 39, 0, tv_num.getMeasuredWidth() + 39, 0);
			View level_3_line = new View(this);
			level_3_line.setBackgroundColor(Color.parseColor("#ffd0d6d9"));
			level_2_View.addView(level_3_line);
			level_3_line.setLayoutParams(params6);
			// 根据完成状态增加相关事件
			if (!isComplete) {
				// Taps are handled only in a fresh attempt; a completed test just paints the
				// stored answer.
				level_2_View.setOnClickListener(new MyOnClickListener(iopt) {
					@Override
					public void onClick(View v) {
						if (isLookAns)
							return;
						// The loop toggles the option whose index equals getPosition() and clears
						// every other option with its marker, so at most one stays checked and
						// tapping a checked option unchecks it. With A checked, tapping C clears A
						// at i=0 and checks C at i=2.
						if (mcQuesModel.type.equalsIgnoreCase("danxuan")||mcQuesModel.type.equalsIgnoreCase("panduan")){
							for (int i = 0; i < mcQuesModel.options.size(); i++) {
								getPosition();
								if (getPosition() == i) {
									if (ansOption.isCheck) {
										ansOption.isCheck = false;
										tv_num.setTextColor(themeColor);
										tv_num.setBackgroundResource(R.drawable.test_radio_w);
									} else {
										ansOption.isCheck = true;
										tv_num.setTextColor(Color.parseColor("#ffffff"));
										tv_num.setBackgroundResource(R.drawable.test_radio_g);
									}
								} else {
									TextView findViewWithTag = (TextView) level_root_View.findViewWithTag(mcQuesModel.options.get(i).hashCode());
									findViewWithTag.setTextColor(themeColor);
									findViewWithTag.setBackgroundResource(R.drawable.test_radio_w);
									mcQuesModel.options.get(i).isCheck = false;
								}
							}
						}else if(mcQuesModel.type.equalsIgnoreCase("duoxuan")){
							// Multiple choice toggles only the tapped option and leaves the others
							// unchanged.
							if (ansOption.isCheck) {
								ansOption.isCheck = false;
								tv_num.setTextColor(themeColor);
								tv_num.setBackgroundResource(R.drawable.test_choice_w);
							} else {
								ansOption.isCheck = true;
								tv_num.setTextColor(Color.parseColor("#ffffff"));
								tv_num.setBackgroundResource(R.drawable.test_choice_g);
							}
						}
					}
				});
			} else {// 如果已经是完成状态,显示原有的选项
				// The match is a substring test, so a stored answer "AC" highlights options A and
				// C; a null or empty answer highlights none.
				String userAnswer = mcQuesModel.getUserAnswer();
				if(!TextUtils.isEmpty(userAnswer) && userAnswer.contains(ansOption.id)){
					tv_num.setTextColor(Color.parseColor("#FFFFFF"));
					if (mcQuesModel.type.equalsIgnoreCase("danxuan")||mcQuesModel.type.equalsIgnoreCase("panduan")){
						tv_num.setBackgroundResource(R.drawable.test_radio_g);
					}else if(mcQuesModel.type.equalsIgnoreCase("duoxuan")){
						tv_num.setBackgroundResource(R.drawable.test_choice_g);
					}
				}
			}
		}
		// This root is what pages stores, and the hashCode-based ids above depend on it.
		return level_root_View;
	}

	/**
	 * 是否答完了的对话框
	 * 
	 * @param isExit
	 *            是否还有未做的题
	 */
	private void showDialog(boolean isExit) {
		// isExit is true when at least one question has no selected option.
		String str;
		if (isExit) {
			str = "你还有题目未做,是否退出?";
		} else {
			str = "当前自测还未提交，是否退出?";
		}
		exitDialog = createDialog.createOkCancelDialog(this, str);
		// The confirm listener is attached right after the dialog is created (before any tap can
		// arrive).
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				exitDialog.setCancelable(false);
				exitDialog.setCommitListener(new OnClickListener() {
					@Override
					public void onClick(View v) {	// 退出
						// Confirming closes the screen without setting a result.
						MCTestDoActivity.this.finish();
					}
				});
			}
		});
	}

	/**
	 * 保存试卷的警告对话框
	 */
	private void showSaveWarningDialog() {
		warningDialog = createDialog.createOkCancelDialog(this, "还有题未做,是否提交?");
		warningDialog.setCancelable(false);
		// The submit confirmation is wired the same way. Confirming shows the loading dialog and
		// submits.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				warningDialog.setCommitListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirming opens the loading dialog, submits and then closes the
						// warning.
						showSaveProgressDialog();
						checkMyPapers();
						warningDialog.dismiss();
					}
				});
			}
		});
	}

	/**
	 * 倒计时超时交卷.
	 */
	private void TimeOutSubmit() {
		// The timeout path skips checkBlank and submits straight away.
		showSaveProgressDialog();
		checkMyPapers();
	}

	private void showSaveProgressDialog() {
		loadingDialog = createDialog.createLoadingDialog(this, "亲,你的试卷正在提交中,\n请耐心等待一下下~");
	}

	private void dismissLoadingDialog() {
		// The loading dialog is dismissed only if it exists and is showing.
		if (loadingDialog != null && loadingDialog.isVisible())
			loadingDialog.dismiss();
	}

	/**
	 * 检测是否有未做的题目
	 * 
	 * @return 有未做的题目返回true
	 */
	private boolean checkBlank() {
		// Needs the adapter to exist. It returns true at the first question with no checked
		// option: if question 0 has B checked and question 1 has nothing, index becomes 1 and the
		// outer loop stops.
		ArrayList<MCTestQuesModel> list = (ArrayList<MCTestQuesModel>)adapter.getList();
		boolean select = false;
		for (int i=0;i<list.size()&&!select;i++) {
			MCTestQuesModel mcTestQuesModel;
			mcTestQuesModel = list.get(i);
			ArrayList<AnsOption> opts =  mcTestQuesModel.options;
			boolean b=false;
			for(int j=0;j<opts.size();j++){
				if(opts.get(j).isCheck){
					b=true;
				}
				// The test runs at the last option, so a question with no options is never counted
				// as blank.
				if(j==opts.size()-1&&b==false){
					index=i;
					select=true;
				}
			}
		}
		return select;
	}

	/**
	 * 拼接答题结果并交卷
	 */
	private void checkMyPapers() {
		// Builds "index:questionId:selectedIds" per question, joined by "|". Question 1 (id 11)
		// with A and C checked and question 2 (id 12) with none give "1:11:AC|2:12:".
		ArrayList<MCTestQuesModel> list = (ArrayList<MCTestQuesModel>)adapter.getList();
		StringBuilder b = new StringBuilder();
		for (MCTestQuesModel mcTestQuesModel : list) {
			ArrayList<AnsOption> opts =  mcTestQuesModel.options;
			String str="";
			for(int j=0;j<opts.size();j++){
				if(opts.get(j).isCheck){
					str += opts.get(j).id;
				}
			}
			b.append(mcTestQuesModel.index+":");
			b.append(mcTestQuesModel.questionId+":");
			b.append(str+"|");
		}
		if (b.length() > 0) {
			// Removes the trailing separator; an empty list yields an empty string.
			b.deleteCharAt(b.length() - 1);
		}
		//提交试题结果
		saveTestAndGetResult(b.toString());
	}
	/**
	 * 提交试题结果
	 * @param answer    提交试题结果
	 */
	private void saveTestAndGetResult(final String answer) {
		MCLog.i(TAG, answer);
		service.saveTestAndGetResult(mcTestModel.getId(),answer,0,new MCAnalyzeBackBlock() {
			@Override
			public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
				dismissLoadingDialog();
				// A network failure, an empty list, or a non-success code with a null list stops
				// here. Any other result opens the result screen.
				if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
					MCToast.show(MCTestDoActivity.this, "网络连接失败！");
				} else if((resultList!=null&&resultList.size()==0)
						|| (resultList==null&&result.getResultCode()!=MCResultCode.MC_RESULT_CODE_SUCCESS)) {
					MCToast.show(MCTestDoActivity.this, "获取数据失败！");
				} else{// 保存成功 带试题解析返回数据
					// The timer exists only when a limit was set, so it is cancelled only then;
					// after a failed submit it keeps running.
					if(mcTestModel.getTxtLimitTime()>0){
						countTimer.cancel();
					}
					// The answer string is stored on the model that goes to the result screen.
					mcTestModel.setAnswer(answer);
					// Kept for lookAnswer; a success with a null list leaves it null, so the
					// revealed panels get no text.
					MCTestDoActivity.this.resultList=resultList;
					Intent intent = new Intent(MCTestDoActivity.this, MCTestResultActivity.class);
					intent.putExtra("MCTestModel", mcTestModel);
					intent.putExtra("MCAdditionalData",(MCTestAdditionalData) result.getAddtionalData());
					startActivityForResult(intent, 0);
				}
			}
		},this);
	}

	/**  结果页面返回到此，返回结果为200,销毁本页面;
	 *  202查看解析,205重做
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 200 adds the test id to the returned data, passes the same code on and closes this
		// screen.
		if (resultCode == 200) {
			if(data!=null){
				data.putExtra("id", mcTestModel.getId());
			}
			setResult(200, data);
			finish();
		}else if(resultCode==202){
			// 202 reveals the answers, locks the options and keeps the score for the back button,
			// defaulting to "0".
			isLookAns=true;
			lookAnswer();
			if(data!=null)
			scoreFromResult = data.getExtras().getString("scoreFromResult","0");
		}else if(resultCode==205){// 重做本次检验
			// 205 restores the full time limit, restarts the timer when there is a limit and
			// clears every choice for a new attempt.
			countdownTime=mcTestModel.getTxtLimitTime();
			if(countdownTime>0){
				tv_time.setText("倒计时: " + TimeFormatUtils.formatTime(countdownTime));
				countTimer.start();
			}
			setReset();
		}
	};

	/**
	 * 试题重置
	 */
	private void setReset() {
		// Clears every isCheck flag and returns each marker, found by its option hashCode tag on
		// page i, to its unselected look; the pages are not rebuilt.
		ArrayList<MCTestQuesModel> list = (ArrayList<MCTestQuesModel>)adapter.getList();
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.get(i).options.size(); j++) {
				list.get(i).options.get(j).isCheck = false;
				View view = pages.get(i);
				TextView tv_num = (TextView) view.findViewWithTag(list.get(i).options.get(j).hashCode());
				if (list.get(i).type.equalsIgnoreCase("danxuan")||list.get(i).type.equalsIgnoreCase("panduan")){
					tv_num.setBackgroundResource(R.drawable.test_radio_w);
				}else if(list.get(i).type.equalsIgnoreCase("duoxuan")){
					tv_num.setBackgroundResource(R.drawable.test_choice_w);
				}
				tv_num.setTextColor(themeColor);
			}
		}
		// 默认显示第一页
		vp.setCurrentItem(0, false);
	}

	/**
	 * 试题解析
	 */
	private void lookAnswer() {
		// Hides bottom_layout and, on each page, shows the panel and fills it from the result
		// model whose questionIndex is the 1-based page number.
		bottom_layout.setVisibility(View.GONE);
		ArrayList<MCTestQuesModel> list = (ArrayList<MCTestQuesModel>)adapter.getList();
		for (int i = 0; i < list.size(); i++) {
			View view = pages.get(i);
			// 隐藏交卷按钮
			if ((i + 1) == list.size()) {
				view.findViewById(R.id.bt_save).setVisibility(View.GONE);
			}
			// Looks up the verdict and explanation views with the same hashCode-plus-position
			// formula used when the page was built.
			TextView tv_ans = (TextView) view.findViewById(view.hashCode() + i + "tv_ans".hashCode());
			Log.d("get-id", "code:" + view.hashCode() + i + "tv_ans".hashCode());
			view.findViewById(view.hashCode() + i).setVisibility(View.VISIBLE);
			TextView tv_par_content = (TextView) view.findViewById(view.hashCode() + i+ "tv_par".hashCode());
			// Page 0 looks up questionIndex 1; if nothing matches, the panel is shown but its
			// texts stay empty.
			MCTestResultModel resultModel = getResultModel(i+1);
			if(resultModel!=null){
				if (resultModel.getCorrectness() == 1) {
					tv_ans.setTextColor(themeColor);
					tv_ans.setText("恭喜你,答对了!");
					tv_ans.setCompoundDrawablesWithIntrinsicBounds((Drawable) getResources().getDrawable(R.drawable.test_key_g), null, null, null);
				} else {
					tv_ans.setText("很遗憾,答错了!标准答案 : " + resultModel.getCorrectOption());
					tv_ans.setTextColor(Color.parseColor("#D94D4D"));
					tv_ans.setCompoundDrawablesWithIntrinsicBounds((Drawable) getResources().getDrawable(R.drawable.test_key_r), null, null, null);
				}
				if (resultModel.getSolution()== null || resultModel.getSolution().equals("")) {
					tv_par_content.setText("暂无答案解析");
				} else {
					tv_par_content.setText(resultModel.getSolution());
				}
			}
		}
		vp.setCurrentItem(0, false);
	}
	
	/**
	 * Linear search; returns null when resultList is null or holds no model with that index.
	 */
	private MCTestResultModel getResultModel(int questionIndex){
		if(resultList!=null){
			MCTestResultModel model;
			for(int i=0;i<resultList.size();i++){
				model=(MCTestResultModel)resultList.get(i);
				if(model.getQuestionIndex()==questionIndex){
					return model;
				}
			}
		}
		return null;
	}

	/**
	 * Serves the prebuilt views in pages rather than building any, and keeps the question models
	 * that the answer checks and submission read.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		List list;

		public ViewPagerAdapter(List list) {
			this.list=list;
		}

		public List getList(){
			return list;
		}
		
		@Override
		public int getCount() {
			// The count comes from pages, not from the list.
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same view instance is returned on each visit, so selections survive swiping away
			// and back; destroyItem only detaches it.
			container.addView(pages.get(position));
			return pages.get(position);
		}
	}
}

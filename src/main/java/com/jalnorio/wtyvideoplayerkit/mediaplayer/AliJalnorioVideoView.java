/*
 * Wraps an Aliyun player fragment in a custom view and turns its events into learning records.
 * initWithActivity finds the fragment, wires its completion, prepare, play and pause events to the
 * state and ali_complete callbacks, and takes over its player; it must run before any call that
 * reaches ali_fragment or aliyunVodPlayer. setMediaUrlAndTime then stores the URL and start time
 * and loads the fragment, and checkUrlType, derived from currentUrl, picks the branch every
 * control method takes. The current section model is shared state: seek-bar callbacks, completion
 * and commitLearnRecords write its start, end and total times and hand it to LearnRecordManager.
 */
package com.jalnorio.wtyvideoplayerkit.mediaplayer;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.jalnorio.JalnorioIsHeader;
import com.jalnorio.mediaplayer.JalnorioSegDownloadTaskRunner;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.wtyvideoplayerkit.R;
import com.jalnorio.wtyvideoplayerkit.download.model.MCSectionModel;
import com.jalnorio.wtyvideoplayerkit.learnrecord.LearnRecordManager;
import com.jalnorio.wtyvideoplayerkit.learnrecord.LearnRecordUtils;
import com.jalnorio.wtyvideoplayerkit.learnrecord.model.QueryLearnRecordModel;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.model.MediaLineModel;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.wtyvideoplayerkit.service.SaveRecordInterface;
import com.jalnorio.wtyvideoplayerkit.utils.LogUtil;
import com.jalnorio.wtyvideoplayerkit.utils.StringUtils;
import com.jalnorio.wtyvideoplayerkit.utils.Tools;

import java.util.List;

/**
 * Plays through an Aliyun player hosted in the fragment R.id.jalnorio_ali_fragment, which must be
 * found with initWithActivity before any playback call.
 */
public class AliJalnorioVideoView extends RelativeLayout implements AliFragment.FullScreenHandler {
	private static final String TAG = "VideoPlayFragment";
	/**
	 * Type codes returned by checkUrlType; the control methods below switch on them.
	 */
	protected static final int MP4_TYPE = 1;
	protected static final int JSON_TYPE = 2;
	protected static final int OTHER_TYPE = 3;
	protected static final int ALI_TYPE = 4;

	protected Activity parentActivity;
	protected View surfaceView;
	protected View surfaceView_ali;
	protected AliFragmentChild ali_fragment;
	protected AliPlayer aliyunVodPlayer = null;
	protected Context mContext;
	JalnorioSegDownloadTaskRunner jalnorioSegDownloadTaskRunner;

	/**
	 * 根布局对象
	 */
	protected RelativeLayout mRootView;
	/**
	 * 播放地址
	 */
	protected String currentUrl;
	/**
	 * 当前播放的课件
	 */
	private MCSectionModel mCurrentPlaySection;

	protected RelativeLayout mRlNotWifiStatu;

	private String time;

	private FullScreenCallBack fullScreenCallBack;
	public MCTimeInterface timeInterface;
	public SaveRecordInterface recordInterface;
	public CallBackTime callBackTime;

	public CallBackState callBackState;

	protected String courseName;

	private List<QueryLearnRecordModel.DataBean> queryLearnRecord;

	public AliJalnorioVideoView(Context context) {
		super(context);
		initView(context);
	}

	public AliJalnorioVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AliJalnorioVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public AliJalnorioVideoView(Context _context, boolean _isHideBackButton) {
		super(_context);
		// Must be set before initView, which reads it when choosing the back button's visibility.
		isHideBack  = _isHideBackButton;
		initView(_context);
	}

	public void initView(Context context) {
		mContext = context;
		// Inflates the layout only once; inflating with this view as root returns this view, so
		// mRootView is the view itself.
		if (mRootView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mRootView = (RelativeLayout) inflater.inflate(
					R.layout.ali_video_control_layout, this);
		}

		mRlNotWifiStatu = (RelativeLayout) mRootView
				.findViewById(R.id.rl_notWifiStatu);
		fixed_back_to = (ImageView) mRootView
				.findViewById(R.id.fixed_back_to);
		// The back button shows only in portrait, and only when hiding was not requested.
		if (isHideBack){
			fixed_back_to.setVisibility(GONE);
		}else {
			if (isFullScreen()) {
				fixed_back_to.setVisibility(GONE);

			}else{
				fixed_back_to.setVisibility(VISIBLE);
			}
		}

		fixed_back_to.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(fixBtnCallBack!=null){
					fixBtnCallBack.clickBack();
				}


			}
		});
	}
	private ImageView fixed_back_to;
	boolean isHideBack;

	public interface FixBtnCallBack {
		void clickBack();
	}

	public void initWithActivity(Activity activity) {
		parentActivity = activity;
		ali_fragment = (AliFragmentChild) parentActivity
				.getFragmentManager().findFragmentById(R.id.jalnorio_ali_fragment);
		// Each fragment event first reports a fixed state code through callBackState, if set, and
		// then forwards to ali_complete, if set.
		ali_fragment.setCompleteListener(new AliFragment.AliPlayComplete() {

			@Override
			public void complete(long currentPosition,long durition) {
				if(callBackState!=null){
					callBackState.call_back_state("","7");
				}
				// On completion the player is rewound to 0 and paused rather than left at the end,
				// and the played span is saved; all of this happens only when ali_complete is set.
				if (ali_complete != null) {
					ali_complete.ali_backStateComplete(currentPosition,durition);
					ali_fragment.seekTo_(0);
					ali_fragment.pause_();

					addPreviousRecord();
				}
			}

			@Override
			public void prepared(boolean _isSeek) {
				if(callBackState!=null){
					callBackState.call_back_state("","3");
				}
				if (ali_complete!=null){
					// A prepare caused by a seek does not notify ali_complete again.
					if (!_isSeek) {
						ali_complete.ali_backStatePrepare();
					}
					if(mCurrentPlaySection != null) {
						// Caching the duration here lets getTimeTotal fall back to it when
						// getDuration reports 0.
						ali_durition =  (int)aliyunVodPlayer.getDuration();
						mCurrentPlaySection.setTotalTime( getTimeTotal() / 1000);
						//查询学习记录
						RecordCallBack recordCallBack = new RecordCallBack() {
							@Override
							public void getRecord(List<QueryLearnRecordModel.DataBean> queryLearnRecord) {
								//绘制进度条
								showRecordLine(getDurition(), queryLearnRecord);
							}
						};
						// The returned list is kept in queryLearnRecord, while the callback draws
						// the record lines from the records it is handed.
						queryLearnRecord = LearnRecordManager.queryLearnRecordAli(mContext, mCurrentPlaySection, recordCallBack);
					}
				}

			}

			@Override
			public void play() {
				if(callBackState!=null){
					callBackState.call_back_state("","5");
				}
				if (ali_complete!=null){
					ali_complete.ali_backStatePlay();
				}
			}

			@Override
			public void pause() {
				if(callBackState!=null){
					callBackState.call_back_state("","6");
				}
				if (ali_complete!=null){
					ali_complete.ali_backStatePause();
				}
			}
		});
		aliyunVodPlayer = ali_fragment.getMediaPlayer();

		// When header values are present, the first one becomes the player's referrer, and the
		// config is written back so the change applies.
		PlayerConfig config = aliyunVodPlayer.getConfig();
		if (JalnorioIsHeader.header_value_list != null && JalnorioIsHeader.header_value_list.size() > 0) {
			config.mReferrer = JalnorioIsHeader.header_value_list.get(0);
		}
		aliyunVodPlayer.setConfig(config);


		surfaceView_ali = ali_fragment.getView().findViewById(R.id.ali_sur);

		ali_fragment.setFullScreenHandler_(AliJalnorioVideoView.this);

		// An empty start time counts as 0. mCurrentPlaySection must already be set before this
		// fires.
		ali_fragment.setSetStartTimeListener(new AliFragment.SetStartTime() {
			@Override
			public void setStartTime(String startTimeString) {
				if (TextUtils.isEmpty(startTimeString)) {
					startTimeString = "0";
				}
				int startTime = Integer.parseInt(startTimeString);
				mCurrentPlaySection.setStartTime(startTime);
			}
		});
	}



	public void setBackGroup(Bitmap bm) {
	}

	public void setAutoPlay(boolean _autoPlay){
		ali_fragment.setAutoStart_(_autoPlay);
	}

	/**
	 * 方法描述：给当前播放器添加记录
	 */
	public void addPreviousRecord() {
		if (mCurrentPlaySection != null) {
			// Positions are divided by 1000, so 75500 becomes 75. Sections whose name contains
			// "宣传" are not recorded.
			mCurrentPlaySection.setEndTime(getCurrentPosition() / 1000);
			mCurrentPlaySection
					.setTotalTime( getTimeTotal()/ 1000);
			if (!mCurrentPlaySection.getName().contains("宣传")) {
				LearnRecordManager.addLearnRecord(mContext,
						mCurrentPlaySection);
			}
		}
	}

	/**
	 * 方法描述：提交当前播放器中的最后一条学习记录
	 */
	public void commitLearnRecords() {
		// Saves the current span first so it is part of the commit, then moves the start time to
		// the current position so the next span begins there.
		addPreviousRecord();
		if (mCurrentPlaySection != null) {
			LearnRecordUtils
					.getInstance(mContext).commitLearnRecords(VideoConfig.loginId,
									mCurrentPlaySection.getCourseId());
			mCurrentPlaySection.setStartTime(getCurrentPosition() / 1000);
		}
	}

	public int ali_durition;
	/**
	 * 描述：设置当前播放的课件
	 */
	public void setCurrentPlayingSection(MCSectionModel video) {
		mCurrentPlaySection = video;
	}

	/**
	 * 方法描述：在视频定位下方的progressBar处加下划线，区别已学完的地方
	 *
	 *
	 * queryLearnRecord 学习记录列表
	 */
	public void showRecordLine(int durition, List<QueryLearnRecordModel.DataBean> queryLearnRecord) {
		// Draws nothing without a main activity, a record list or a progress view. Old lines are
		// cleared before the new ones are added.
		if (VideoConfig.mainActivity == null || queryLearnRecord == null)
			return;
		AnnProgress progress = getAnnProgressObject();
		if (progress == null)
			return;
		progress.showInfoList.clear();
		for (QueryLearnRecordModel.DataBean learnRecord : queryLearnRecord) {
			// Records of type "undo", and records whose start lies after their end, are skipped. A
			// parse failure is only logged, and the model keeps whatever start and end it was
			// constructed with.
			if (learnRecord.getType().equals("undo")) {
				continue;
			}
			MediaLineModel minfoModel = new MediaLineModel();
			try {
				minfoModel.startIndex = StringUtils.timeForString(learnRecord
                        .getStartTime());
				minfoModel.endIndex = StringUtils.timeForString(learnRecord
                        .getEndTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (minfoModel.startIndex > minfoModel.endIndex) {
				continue;
			}
			// Each line's duration is the player duration divided by 1000, so 90000 gives 90.
			minfoModel.duration = durition / 1000;

			progress.showInfoList.add(minfoModel);
		}
		if (progress.showInfoList.size() == 0) {
			// When no record is usable, one line from 0 to 0 is added, carrying the undivided
			// duration.
			progress.showInfoList.add(new MediaLineModel(0L, 0L, durition));
		}
		progress.update();
	}

	private void setRecordListener() {
		setRecordListener(new SaveRecordInterface() {
			@Override
			public void trackSeekBar(SeekBar seekBar, long duration) {
				LogUtil.i("==========trackSeekBar=======", String.valueOf(duration));

				if (mCurrentPlaySection != null) {
					mCurrentPlaySection.setEndTime(seekBar.getProgress()
							* duration / 1000 / 1000);
					mCurrentPlaySection.setCourseId(mCurrentPlaySection
							.getCourseId());
					mCurrentPlaySection
							.setTotalTime( getTimeTotal()
                                    / 1000L);
					if (!mCurrentPlaySection.getName().contains("宣传")) {
						LearnRecordManager.addLearnRecord(mContext,
								mCurrentPlaySection);
					}
				}
			}

			@Override
			public void progressChanged(SeekBar seekBar, long duration,
										boolean fromuser) {
				LogUtil.i("==========progressChanged=======", String.valueOf(duration));

				// Only progress not made by the user moves the end time here, so a user drag
				// leaves it unchanged in this callback.
				if (fromuser == false) {
					if (mCurrentPlaySection != null) {
						mCurrentPlaySection.setEndTime(seekBar.getProgress()
								* duration / 1000 / 1000);
					}
				}
			}

			@Override
			public void afterTrackSeekbar(SeekBar seekBar, long duration) {
				LogUtil.i("==========afterTrackSeekbar=======", String.valueOf(duration));

				// After a drag, the new position becomes the start of the next span, using the
				// same arithmetic as the end time.
				if (mCurrentPlaySection != null) {
					mCurrentPlaySection.setStartTime(seekBar.getProgress()
							* duration / 1000 / 1000);
				}

			}
		});
	}


	public void setMediaUrlAndTime(String url, String _seekTime) {
		// An empty URL is ignored. A seek time such as "12.7" is cut to "12" before parsing, and
		// an empty one becomes "0" without touching the section's start time.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		if (TextUtils.isEmpty(_seekTime)) {
			_seekTime = "0";
		} else {
			if (_seekTime.contains(".")) {
				_seekTime = _seekTime.substring(0, _seekTime.indexOf("."));
			}
			if (mCurrentPlaySection != null) {
				mCurrentPlaySection.setStartTime(Integer.parseInt(_seekTime));
			}
		}
		currentUrl = url;
		int type = checkUrlType();

		switch (type) {
			case MP4_TYPE: {
			}
			break;
			case JSON_TYPE: {
			}
			break;
			case ALI_TYPE: {

				// The model and seek time are handed over before setVideoPath, so the fragment
				// already holds them when loading starts.
				ali_fragment.setCurrentModel(mCurrentPlaySection);
				ali_fragment.setSeekTime_(_seekTime);
				if (ali_fragment != null) {
					ali_fragment.getView().setVisibility(VISIBLE);

					surfaceView_ali.setVisibility(VISIBLE);
					String s = url;
					ali_fragment.setVideoPath(s);
				}
			}
			break;
			default: {
				Log.e(TAG, "播放路径不符合条件：" + url);
			}
			break;
		}
		// Runs for every type, replacing the fragment's record listener with a new one bound to
		// this view's current section.
		setRecordListener();

	}


	public void startPlay() {
		int type = checkUrlType();

		switch (type) {
			case MP4_TYPE: {
			}
			break;
			case JSON_TYPE: {
			}
			break;
			case ALI_TYPE: {
				aliyunVodPlayer.start();
			}
			break;
			default: {
			}
			break;
		}

	}

	public void setMediaUrl(JalnorioSegDownloadTaskRunner downloadTaskRunner) {
		setRecordListener();
	}
	public void setMediaUrl(String url) {

		setRecordListener();
	}


	/**
	 * @return 3，其他; 2, json格式，走whaty自己的视频播放方案; 4，阿里云播放
	 */
	public int checkUrlType() {
		// A non-empty currentUrl always gives the Aliyun type. With no URL, the result is the JSON
		// type only when a segment task runner is present, and the other type otherwise.
		int urlType = OTHER_TYPE;
		if (TextUtils.isEmpty(currentUrl)) {
			if (jalnorioSegDownloadTaskRunner != null) {
				urlType = JSON_TYPE;
			}
		} else {
			urlType = ALI_TYPE;
		}
		return urlType;
	}

	public void release() {
		if (aliyunVodPlayer != null) {
			aliyunVodPlayer.release();
		}
	}

	public boolean isPlaying() {
		boolean isPlaying = false;

		final int mp4Type = checkUrlType();

		if (mp4Type == ALI_TYPE) {
			// Only the Aliyun type asks the fragment; every other type reports not playing.
			isPlaying = ali_fragment.isPlaying_();
		}

		return isPlaying;

	}

	public int getCurrentPosition() {
		int currentPosition = 0;

		Object player = getPlayer();
		// getPlayer returns the Aliyun player only for the Aliyun type, so this getter and the two
		// below return 0 while no URL is set.
		if (player != null && player.equals(aliyunVodPlayer)) {
			currentPosition = (int) ali_fragment.getCurrentPosition();
		}

		return currentPosition;
	}

	public int getTimeTotal(){
		int timeTotal = 0;
		Object player = getPlayer();
		if (player != null && player.equals(aliyunVodPlayer)) {
			// When the player reports a duration of 0, the value cached at prepare time is used
			// instead.
			timeTotal = (int)aliyunVodPlayer.getDuration()==0?(int)ali_durition:(int)aliyunVodPlayer.getDuration();
		}
		return timeTotal;
	}

	public void pause() {
		int type = checkUrlType();
		switch (type) {
			case MP4_TYPE: {
			}
			break;
			case JSON_TYPE: {
			}
			break;
			case ALI_TYPE: {
				aliyunVodPlayer.pause();
			}
			default: {
			}
			break;
		}
	}

	public void resume() {
		int type = checkUrlType();
		switch (type) {
			case MP4_TYPE: {
			}
			break;

			case JSON_TYPE: {
			}
			break;
			case ALI_TYPE: {
			}
			default: {
			}
			break;
		}
	}

	public void start(int CurrentPosition) {
		int type = checkUrlType();
		switch (type) {
			case MP4_TYPE: {
			}
			break;

			case JSON_TYPE: {
			}
			break;
			case ALI_TYPE: {
				// Starts playback first, then seeks to the given position.
				aliyunVodPlayer.start();
				aliyunVodPlayer.seekTo(CurrentPosition);
			}
			default: {
			}
			break;
		}

	}

	public void stop() {
		int type = checkUrlType();
		switch (type) {
			case MP4_TYPE: {
			}
			break;

			case JSON_TYPE: {
			}
			break;
			case ALI_TYPE: {
				aliyunVodPlayer.stop();
			}
			default: {
			}
			break;
		}
	}


	/**
	 * Returns null for every type except the Aliyun type.
	 */
	public Object getPlayer() {
		Object object = null;
		int type = checkUrlType();
		switch (type) {
			case MP4_TYPE: {
				return object;
			}
			case JSON_TYPE: {
				return object;
			}
			case ALI_TYPE: {
				object = aliyunVodPlayer;
			}
			default: {
			}
			break;
		}
		return object;
	}

	/**
	 * Each type has its own progress view id; the other type matches none and returns null.
	 */
	public AnnProgress getAnnProgressObject() {
		AnnProgress progress = null;
		int type = checkUrlType();

		switch (type) {
			case MP4_TYPE: {
				progress = (AnnProgress) findViewById(R.id.progress);
			}
			break;

			case JSON_TYPE: {
				progress = (AnnProgress) findViewById(R.id.progress1);
			}
			break;
			case ALI_TYPE: {
				progress = (AnnProgress) findViewById(R.id.progress2);
			}
			break;
			default: {
			}
			break;
		}
		return progress;
	}




	public int getDurition() {
		int durition = 0;
		Object player = getPlayer();
		if (player != null && player.equals(aliyunVodPlayer)) {
			durition = (int)aliyunVodPlayer.getDuration();
		}
		return durition;
	}



	public boolean isFullScreen() {
		// Reads the orientation of BaseConstants.mainActivity, not of parentActivity.
		return BaseConstants.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		this.onConfigurationChanged();
	}

	/**
	 * 方法描述：切换全屏
	 */
	public void toggleFullScreen() {
		// Requests the opposite orientation. adjustVideoView runs at once, while the visual update
		// follows from the configuration change that results.
		if (isFullScreen()) {
			this.parentActivity
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			this.parentActivity
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		if (fullScreenCallBack != null) {
			fullScreenCallBack.adjustVideoView();
		}
	}

	/**
	 * 描述：设置全屏监听回调
	 */
	public void setFullScreenCallBack(FullScreenCallBack listener) {
		this.fullScreenCallBack = listener;
	}

	public void setMCTimeListener(MCTimeInterface mcInterface) {
		this.timeInterface = mcInterface;
	}

	public void setRecordListener(SaveRecordInterface recordInterface) {
		this.recordInterface = recordInterface;
		ali_fragment.setSaveRecordInterface(recordInterface);
	}
	public void onConfigurationChanged() {
		if (VideoConfig.videoShow) {//判断是否是视频界面透出
			// In landscape the controller gets code 20023 with an empty bundle, and this view is
			// brought to the front. The button and layout updates below apply only while the
			// fragment's view is visible.
			if (isFullScreen()) {
				//全屏界面
				Bundle bundle = new Bundle();
				Tools.getInstance().listener.onController(20023, bundle);
				bringToFront();
			}
			if (ali_fragment.getView()!=null&&ali_fragment.getView().getVisibility() == VISIBLE) {
				if (isFullScreen()) {
					//全屏界面
					fixed_back_to.setVisibility(GONE);

				}else {
					//非全屏界面
					if(isHideBack){
						fixed_back_to.setVisibility(GONE);
					}else {
						fixed_back_to.setVisibility(VISIBLE);
					}

				}
				if (fullScreenCallBack != null) {
					fullScreenCallBack.adjustVideoView();
				}
				ali_fragment.updateFullScreen_();
			}
		}
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
		if(ali_fragment!=null){
			ali_fragment.setTitle(courseName);
		}
	}

	public void removeFragment(){
		if (ali_fragment != null) {
			FragmentManager fragmentManager = parentActivity.getFragmentManager();
			// isDestroyed needs API 17, so older devices skip removal. executePendingTransactions
			// makes the removal take effect before this method returns.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && fragmentManager != null && !fragmentManager.isDestroyed()) {
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				if (fragmentTransaction != null) {
					fragmentTransaction.remove(ali_fragment).commit();
					fragmentManager.executePendingTransactions();
				}
			}
		}
	}




	@Override
	public boolean isFullScreen_() {
		// Same landscape check as isFullScreen. This method and toggleFullScreen_ are what the
		// fragment reaches through its FullScreenHandler.
		return BaseConstants.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	public void toggleFullScreen_() {
		if (isFullScreen_()) {
			this.parentActivity
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			this.parentActivity
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		if (fullScreenCallBack != null) {
			fullScreenCallBack.adjustVideoView();
		}
	}

	public interface FullScreenCallBack {
		public void adjustVideoView();
	}

	public interface CallBackTime {
		void call_back_time(String _mId,String _time);
	}


	public interface CallBackState {
		void call_back_state(String _mId,String _mState);
	}


	public AliJalnorioVideoView.AliBackStateComplete ali_complete;
	public void setAliLisener(AliJalnorioVideoView.AliBackStateComplete _ali_complete) {
		this.ali_complete = _ali_complete;
	}

	public interface AliBackStateComplete {
		void ali_backStateComplete(long currentPositon,long durition);
		void ali_backStatePrepare();
		void ali_backStatePause();
		void ali_backStatePlay();
	}


	public void setQueryLearnRecord(AliJalnorioVideoView.RecordCallBack _recordCallBack) {
		this.recordCallBack = _recordCallBack;
	}

	public AliJalnorioVideoView.RecordCallBack recordCallBack;


	public interface RecordCallBack {
		void getRecord(List<QueryLearnRecordModel.DataBean> queryLearnRecord);
	}



	public void setFixBtnCallBack(AliJalnorioVideoView.FixBtnCallBack fixBtnCallBack) {
		this.fixBtnCallBack = fixBtnCallBack;
	}

	public AliJalnorioVideoView.FixBtnCallBack fixBtnCallBack;

	public void setCallBackState( AliJalnorioVideoView.CallBackState _callBackState ){
		this.callBackState = _callBackState;
	}

	public void setCallBackTime( AliJalnorioVideoView.CallBackTime _callBackTime ){
		this.callBackTime = _callBackTime;
	}

	public String getItemID(){
		// Returns an empty string when there is no section or its id is empty.
		return (mCurrentPlaySection!=null&&!TextUtils.isEmpty(mCurrentPlaySection.getId()))?
				mCurrentPlaySection.getId():"";
	}

}

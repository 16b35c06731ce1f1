/*
 * Abstract layout that drives two linked players, the large fragment fm_video_screen and the small
 * fragment fm_video_ppt, and keeps learning records for what is watched. A Handler routes three
 * message kinds to node lookup, section jumps or starting from the item model, and getVideoPaths
 * resolves the video URL and then the screen URL before calling startNewVideo. Both start methods
 * prepare the two fragments, restart a one-second position timer and then call the subclass's
 * startedVideo. Seek-bar callbacks, section jumps and addPreviousRecord update the start, end and
 * total seconds of mCurrentPlaySection and store it, and commitLearnRecords uploads it, optionally
 * every five minutes. Both timers keep running until removeTask is called.
 */
package com.jalnorio.webkit.wtythreevideokit.play.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.jalnorio.webkit.baselib.manager.ThreadManager;
import com.jalnorio.webkit.baselib.utils.BaseTools;
import com.jalnorio.wtyvideoplayerkit.utils.DataFactory;
import com.jalnorio.wtyvideoplayerkit.utils.LogUtil;
import com.jalnorio.webkit.baselib.utils.ToastUtils;
import com.jalnorio.webkit.wtythreevideokit.R;
import com.jalnorio.webkit.wtythreevideokit.contants.ThreeVideoConfig;
import com.jalnorio.webkit.wtythreevideokit.model.SFPItemModel;
import com.jalnorio.webkit.wtythreevideokit.model.SFPScreenUrlModel;
import com.jalnorio.webkit.wtythreevideokit.model.SFPVideoUrlModel;
import com.jalnorio.webkit.wtythreevideokit.util.ObtainVideoAndScreenUrlUtil;
import com.jalnorio.wtyvideoplayerkit.download.model.MCSectionModel;
import com.jalnorio.wtyvideoplayerkit.learnrecord.LearnRecordManager;
import com.jalnorio.wtyvideoplayerkit.learnrecord.LearnRecordUtils;
import com.jalnorio.wtyvideoplayerkit.learnrecord.model.QueryLearnRecordModel;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.AnnProgress;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.MCTimeInterface;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.JalnorioMediaPlayerAliCommonFragment;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.JalnorioVideoView;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.model.BreakPiontModel;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.model.SFPMediaLineModel;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.wtyvideoplayerkit.utils.StringUtils;
import com.zaldevo.base.model.MCXmlSectionModel;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.service_.MCCourseServiceInterface;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * 用于添加通用的属性和开启关闭音视频线程
 */
public abstract class ThreeAliVideoBaseView extends RelativeLayout implements MCAnalyzeBackBlock {
    public Context mContext;
    protected SFPItemModel sfpItemModel;//当前播放的视频
    protected MCCourseServiceInterface service;//三分屏访问网络的接口
    protected String url;//sfp网络请求的时候的url参数值
    protected List<MCXmlSectionModel> modelList;
    /**
     * These models are static, so every instance of this view shares them. currentModel is what
     * playSectionModel compares against to choose between seeking and reloading.
     */
    protected static MCXmlSectionModel currentSectionModel;//保存当前要播放的视频内容
    protected static MCXmlSectionModel currentModel;//保存当前播放视频的信息
    protected static MCXmlSectionModel currentThumbModel;//保存视频内容的模型
    protected MCSectionModel mCurrentPlaySection;//通用的入实体类

    /**
     * Static player fragments shared by all instances; most methods here dereference them without
     * a null check, so they must be set before playback starts.
     */
    public static JalnorioMediaPlayerAliCommonFragment fm_video_screen;//大视频
    public static JalnorioMediaPlayerAliCommonFragment fm_video_ppt;//小视频

    /**
     * Static, so each new view replaces it and later messages reach the most recently built
     * instance.
     */
    public static Handler mHandler;

    /**
     * Aspect ratios keyed by fragment container id: 9/16 = 0.5625 for the large video and 3/4 =
     * 0.75 for the small one.
     */
    protected Map<Integer, Double> videoSizeMap = new HashMap<>();

    public CallBackState mBackState;//回调状态信息

    public CallBackTime mBackTime;//回调时间信息

    public interface CallBackState {//回调状态信息
        void call_state(String id, String state);
    }

    public interface CallBackTime {//回调时间信息
        void call_Time(String id, String time);
    }

    /**
     * Every constructor runs initCustomView before the subclass's initView, so mContext, the
     * handler and the ratio map already exist when initView runs.
     */
    public ThreeAliVideoBaseView(Context context) {
        super(context);
        initCustomView(context);
        initView(context);
    }

    public ThreeAliVideoBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCustomView(context);
        initView(context);

    }

    public ThreeAliVideoBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCustomView(context);
        initView(context);
    }

    public abstract void initView(Context context);

    @SuppressLint("HandlerLeak")
    private void initCustomView(final Context context) {
        videoSizeMap.put(R.id.fm_video_screen, (double) 9 / 16);
        videoSizeMap.put(R.id.fm_video_ppt, (double) 3 / 4);
        mContext = context;
        // The no-argument Handler binds to the constructing thread's Looper. Message 0 needs
        // service, sfpItemModel and url to be set, and its result comes back through the
        // MCAnalyzeBackBlock callbacks on this view. Message 1 expects a Serializable section
        // under the key "info". Message 2 starts playback from sfpItemModel.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    service.getSFPNodesFromPresentation(sfpItemModel.getCloudUserName(), url,
                            ThreeAliVideoBaseView.this, context);
                } else if (msg.what == 1) {
                    MCXmlSectionModel sectionModel = (MCXmlSectionModel) msg.getData().getSerializable("info");
                    playSectionModel(sectionModel);
                } else if (msg.what == 2) {
                    startNewVideo_Ali(sfpItemModel);
                }
                super.handleMessage(msg);
            }
        };
    }

    //获取视频地址
    public void getVideoPaths() {
        // Only the first entry of modelList is used, so the list must be non-empty. Each path is
        // the cloud path plus "/" plus the stored relative URL.
        String videoPath = sfpItemModel.getCloudPath() + "/" + modelList.get(0).getVideoUrl();
        final String scrennPaht = sfpItemModel.getCloudPath() + "/" + modelList.get(0).getScreenUrl();
        // Both requests use the same token, built as the cloud user name plus "/" plus the site
        // code.
        final String videoToken = sfpItemModel.getCloudUserName() + "/" + sfpItemModel.getCloudSiteCode();
        final String ScrennToken = sfpItemModel.getCloudUserName() + "/" + sfpItemModel.getCloudSiteCode();

        // Requests run one after the other: the screen URL is requested only after the video
        // request finishes, whether it succeeded or failed.
        ObtainVideoAndScreenUrlUtil.getInstance().obtainVideoUrl(videoToken, videoPath, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed video lookup still goes on to the screen URL, so playback can start
                // with the stored relative video URL.
                obtainScreenUrl(ScrennToken, scrennPaht);
            }

            @Override
            public void onResponse(String response, int id) {
                // An empty response keeps the relative video URL that was there before.
                if (!TextUtils.isEmpty(response)) {
                    SFPVideoUrlModel videoUrlModel = (SFPVideoUrlModel) DataFactory.getInstanceByJson(SFPVideoUrlModel.class, response);
                    modelList.get(0).setVideoUrl(videoUrlModel.getVideoUrl());

                }
                obtainScreenUrl(ScrennToken, scrennPaht);
            }
        });


    }

    private void obtainScreenUrl(final String tokenId, String screenPath) {
        ObtainVideoAndScreenUrlUtil.getInstance().obtainScreenUrl(tokenId, screenPath, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On a failed screen lookup only a toast is shown, and neither player is started.
                ToastUtils.setGravity(Gravity.CENTER, 0, 0);
                ToastUtils.showShort("获取视频信息失败");
            }

            @Override
            public void onResponse(String response, int id) {
                // Playback starts only here; an empty screen response ends the chain silently with
                // nothing started.
                if (!TextUtils.isEmpty(response)) {
                    SFPScreenUrlModel screenUrlModel = (SFPScreenUrlModel) DataFactory.getInstanceByJson(SFPScreenUrlModel.class, response);
                    modelList.get(0).setScreenUrl(screenUrlModel.getScreenUrl());

                    startNewVideo(modelList.get(0));
                }
            }
        });
    }

    /*播放切换到指定视频*/
    public void playSectionModel(MCXmlSectionModel sectionModel) {
        // When no section has played yet, id is "" and only a section whose parent id is also
        // empty counts as the same video.
        String id;
        if (currentModel == null) {
            id = "";
        } else {
            id = currentModel.getParentModel().getId();
        }
        // Same parent means both files are already loaded. The running segment is closed at the
        // current position (ms divided by 1000) and stored, and a new segment opens at the section
        // time. Both fragments then seek and resume. Example: section time 125000 ms gives start
        // time 125 and seekTo(125000). mCurrentPlaySection must be non-null on this path.
        if (id.equals(sectionModel.getParentModel().getId())) {
            mCurrentPlaySection.setEndTime(fm_video_screen.getVideoView().getCurrentPosition() / 1000);
            mCurrentPlaySection.setCourseId(mCurrentPlaySection.getCourseId());
            mCurrentPlaySection.setTotalTime(fm_video_screen.getVideoView().getDuration() / 1000);
            // Sections whose name contains "宣传" are never written as learning records.
            if (!mCurrentPlaySection.getName().contains("宣传")) {// 表示不为课程介绍
                LearnRecordManager.addLearnRecord(mContext, mCurrentPlaySection);
            }
            mCurrentPlaySection.setStartTime((long) (sectionModel.getTime() / 1000));
            mCurrentPlaySection.setSeekTime(String.valueOf(sectionModel.getTime() / 1000));
            if (mCurrentPlaySection != null) {
                fm_video_screen.setSeekTime(String.valueOf(sectionModel.getTime() / 1000));
                fm_video_ppt.setSeekTime(String.valueOf(sectionModel.getTime() / 1000));
            }
            fm_video_screen.seekTo(sectionModel.getTime());
            fm_video_ppt.seekTo(sectionModel.getTime());
            fm_video_screen.start();
            fm_video_ppt.start();
            currentSectionModel = sectionModel;
        } else {
            // A different parent needs both streams reloaded.
            startNewVideo(sectionModel);
        }
    }

    /*开始播放下一块视频*/
    public void startNewVideo(MCXmlSectionModel model) {
        // Recorded first so a later playSectionModel can tell whether a section belongs to the
        // video now loaded.
        currentModel = model;
        if (mCurrentPlaySection != null) {
            // Registers a duration listener so record lines and seek listeners are set once the
            // new video reports its length.
            getSFPPlayRecord(mCurrentPlaySection);
        }

        fm_video_screen.setmTopTitle(sfpItemModel.getTitle());
        fm_video_ppt.setmTopTitle(sfpItemModel.getTitle());

        // URLs are URL-decoded before preparing, and an empty URL leaves that fragment untouched.
        // Only the large fragment is passed true.
        if (!TextUtils.isEmpty(model.getVideoUrl())) {
            fm_video_screen.preparePlay(DataFactory.toURLDecoded(model.getVideoUrl()), true);
        }
        if (!TextUtils.isEmpty(model.getScreenUrl())) {
            fm_video_ppt.preparePlay(DataFactory.toURLDecoded(model.getScreenUrl()), false);
        }

        // Restarts the position timer before the subclass starts playback.
        updateSeekbar();
        startedVideo();
    }

    //开始播放切换下一块视频
    public void startNewVideo_Ali(SFPItemModel model) {

        // Unlike startNewVideo, this neither updates currentModel nor URL-decodes the item's URLs.
        // Titles come from sfpItemModel, not from the argument.
        if (mCurrentPlaySection != null) {
            getSFPPlayRecord(mCurrentPlaySection);
        }

        fm_video_screen.setmTopTitle(sfpItemModel.getTitle());
        fm_video_ppt.setmTopTitle(sfpItemModel.getTitle());

        if (!TextUtils.isEmpty(model.getVideoURL())) {
            fm_video_screen.preparePlay(model.getVideoURL(), true);
        }

        if (!TextUtils.isEmpty(model.getScreenURL())) {
            fm_video_ppt.preparePlay(model.getScreenURL(), false);
        }

        updateSeekbar();
        startedVideo();
    }

    //获取SFP播放记录视频
    private void getSFPPlayRecord(final MCSectionModel model) {

        // Only the large fragment's timing drives records. Of the three callbacks only
        // getSFPTimeTotal acts, and only for a positive total.
        fm_video_screen.setMCTimeListener(new MCTimeInterface() {

            @Override
            public void getTimeTotal(long timeTotal) {

            }

            @Override
            public void getJsonTimeTotal(long timeTotal) {

            }

            @Override
            public void getSFPTimeTotal(final long timeTotal) {
                if (timeTotal > 0) {

                    model.setTotalTime(timeTotal);
                    // The same total is given to both fragments' seek listeners; the stored
                    // records are then queried and drawn on both progress bars.
                    setSFPRecordListener(fm_video_screen, timeTotal);
                    setSFPRecordListener(fm_video_ppt, timeTotal);
                    LearnRecordManager.queryLearnRecord(mContext, model, new JalnorioVideoView.RecordCallBack() {

                        @Override
                        public void getRecord(List<QueryLearnRecordModel.DataBean> queryLearnRecord) {
                            showRecordLine(timeTotal, queryLearnRecord);
                        }
                    });
                }
            }
        });

    }

    private void setSFPRecordListener(JalnorioMediaPlayerAliCommonFragment mediaplayer_view, final long timeTotal) {

        mediaplayer_view.setSaveSFPRecordListener(new JalnorioMediaPlayerAliCommonFragment.SFPSaveRecordInterface() {
            @Override
            public void trackSeekBar(SeekBar bar, long durition) {
                LogUtil.i("==========trackSeekBar=======", String.valueOf(durition));
                if (mCurrentPlaySection != null) {
                    // The formula treats progress as thousandths of the duration in ms. Example:
                    // progress 500 and duration 600000 give 500*600000/1000 = 300000 ms, which is
                    // 300 s. When tracking starts, the segment is closed at the bar's position and
                    // stored.
                    mCurrentPlaySection.setEndTime((bar.getProgress() * durition / 1000) / 1000);
                    mCurrentPlaySection.setTotalTime(timeTotal / 1000);
                    if (!mCurrentPlaySection.getName().contains("宣传")) {
                        LearnRecordManager.addLearnRecord(mContext, mCurrentPlaySection);
                    }
                }
            }

            @Override
            public void afterTrackSeekbar(SeekBar bar, long durition) {
                LogUtil.i("==========afterTrackSeekbar=======", String.valueOf(durition));

                if (mCurrentPlaySection != null) {
                    // After the drag, the next segment starts where the bar was released.
                    mCurrentPlaySection.setStartTime((bar.getProgress() * durition / 1000) / 1000);
                }
            }

            @Override
            public void progressChanged(SeekBar bar, long durition, boolean fromuser) {
                LogUtil.i("==========progressChanged=======", String.valueOf(durition));
                // Only playback-driven changes move the end time, so dragging does not extend the
                // current segment.
                if (!fromuser) {
                    if (mCurrentPlaySection != null) {
                        mCurrentPlaySection.setEndTime((bar.getProgress() * durition / 1000) / 1000);

                    }
                }
            }
        });
    }

    /*保存上一次的学习记录*/
    public void addPreviousRecord() {
        // Converts the large player's position and duration from ms to seconds. Unlike the other
        // save paths, this one also skips a null name.
        if (mCurrentPlaySection != null) {
            mCurrentPlaySection.setEndTime(fm_video_screen.getVideoView().getCurrentPosition()
                    / 1000);
            mCurrentPlaySection.setTotalTime(fm_video_screen.getVideoView().getDuration()
                    / 1000);
            if (mCurrentPlaySection.getName() != null && !mCurrentPlaySection.getName().contains("宣传")) {
                LearnRecordManager.addLearnRecord(mContext, mCurrentPlaySection);
            }
        }
    }

    /**
     * 上传学习记录
     *
     * @param commitStatus
     */
    public void commitLearnRecords(String commitStatus) {


        //切换上一个视频的学习记录的加入
        addPreviousRecord();

        if (mCurrentPlaySection != null) {
            // "complete" resets the next segment to 0. Any other status starts it at the current
            // position, so records after the upload continue from now.
            if (commitStatus.equals("complete")) {
                mCurrentPlaySection.setStartTime(0);
            } else {
                mCurrentPlaySection.setStartTime(fm_video_screen.getVideoView().getCurrentPosition()
                        / 1000);
            }

            LearnRecordUtils.getInstance(mContext).commitLearnRecords(VideoConfig.loginId, mCurrentPlaySection.getCourseId());

            // The status is kept in a global config field, not on this view.
            ThreeVideoConfig.CommitStatus = commitStatus;//记录本次的提交状态
        }


    }


    private Timer timerRecord;
    private TimerTask taskRecord;

    /**
     * 定时上传学习记录    五分钟
     */

    public void startTaskRecord() {
        // Does nothing until sfpItemModel is set. Any earlier timer and task are cancelled first,
        // so repeated calls never stack uploads.
        if (sfpItemModel != null) {
            if (taskRecord != null) {
                taskRecord.cancel();
                taskRecord = null;
            }
            if (timerRecord != null) {
                timerRecord.cancel();
                timerRecord = null;
            }

            taskRecord = new TimerTask() {
                @Override
                public void run() {
                    //录播的学习记录的上传
                    commitLearnRecords("default");
                }
            };
            if (timerRecord == null) {
                timerRecord = new Timer();
            }
            // The first upload fires after 300 s, then one every 300 s, on the Timer's background
            // thread.
            timerRecord.schedule(taskRecord, 300 * 1000, 300 * 1000);
        }
    }

    /*分别在两个视频底部添加学习记录*/
    public void showRecordLine(long timeTotal, List<QueryLearnRecordModel.DataBean> queryLearnRecord) {
        // Draws only when mainActivity is set and records exist. Both fragments get the same
        // segment list, built by separate loops.
        if (VideoConfig.mainActivity != null && queryLearnRecord != null) {
            AnnProgress progress_sfp = (AnnProgress) fm_video_screen.mRootView.findViewById(R.id.progress_sfp);
            AnnProgress progress_sfp_sub = (AnnProgress) fm_video_ppt.mRootView.findViewById(R.id.progress_sfp);

            if (progress_sfp != null) {
                progress_sfp.sfpShowInfoList.clear();
                for (QueryLearnRecordModel.DataBean dataBean : queryLearnRecord) {
                    // Records of type "undo" are skipped. Start and end strings are converted with
                    // timeForString, and only segments with start <= end are kept.
                    if (!dataBean.getType().equals("undo")) {
                        SFPMediaLineModel info = new SFPMediaLineModel();
                        info.startIndex = StringUtils.timeForString(dataBean.getStartTime());
                        info.endIndex = StringUtils.timeForString(dataBean.getEndTime());
                        if (info.startIndex <= info.endIndex) {
                            info.duration = timeTotal / 1000;
                            progress_sfp.sfpShowInfoList.add(info);
                        }
                    }
                }
                // With no valid segment, one zero-length placeholder (0, 0, timeTotal) is added
                // before update.
                if (progress_sfp.sfpShowInfoList.size() == 0) {
                    progress_sfp.sfpShowInfoList.add(new SFPMediaLineModel(0, 0, timeTotal));
                }
                progress_sfp.update();
            }
            if (progress_sfp_sub != null) {
                progress_sfp_sub.sfpShowInfoList.clear();
                for (QueryLearnRecordModel.DataBean dataBean : queryLearnRecord) {
                    if (!dataBean.getType().equals("undo")) {
                        SFPMediaLineModel info = new SFPMediaLineModel();
                        info.startIndex = StringUtils.timeForString(dataBean.getStartTime());
                        info.endIndex = StringUtils.timeForString(dataBean.getEndTime());
                        if (info.startIndex <= info.endIndex) {
                            info.duration = timeTotal / 1000;
                            progress_sfp_sub.sfpShowInfoList.add(info);
                        }
                    }
                }
                if (progress_sfp_sub.sfpShowInfoList.size() == 0) {
                    progress_sfp_sub.sfpShowInfoList.add(new SFPMediaLineModel(0, 0, timeTotal));
                }
                progress_sfp_sub.update();
            }
        }
    }

    //执行第一次播放视频
    public abstract void startedVideo();

    public abstract void seekTo(int timSecond);

    public abstract void start();

    public abstract void pause();

    public abstract void stop();

    private TimerTask task;
    private Timer timer;


    /**
     * Cancels the previous task but keeps the existing Timer. The new task runs after 1 s and then
     * every second.
     */
    private void updateSeekbar() {
        if (task != null) {
            task.cancel();
        }
        task = new TimerTask() {
            @Override
            public void run() {

                if (mBackTime != null) {
                    // The callback runs on the Timer thread with whole seconds; for example, 65432
                    // ms is reported as "65".
                    mBackTime.call_Time(getItemID(), String.valueOf(fm_video_screen.getVideoView().getCurrentPosition() / 1000));
                }

                if (BaseTools.getInstance().mWebView != null) {
                    // The web view call is posted to the UI handler and calls
                    // playerCurrentTimeBlock with the current second.
                    ThreadManager.postTaskToUIHandler(new Runnable() {
                        @Override
                        public void run() {

                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerCurrentTimeBlock(" + fm_video_screen.getVideoView().getCurrentPosition() / 1000 + ")");
                        }
                    });

                }
            }
        };
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(task, 1 * 1000, 1000);
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so each timer field is nulled and
     * updateSeekbar or startTaskRecord will create a new one.
     */
    public void removeTask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timerRecord != null) {
            timerRecord.cancel();
            timerRecord = null;
        }
        if (taskRecord != null) {
            taskRecord.cancel();
            taskRecord = null;
        }
    }

    public void saveVideoBreakPoint() {
        if (BaseTools.getInstance().mWebView != null) {
            // The section JSON is placed inside single quotes in a JavaScript call to
            // saveBreakPointKit.
            BaseTools.getInstance().mWebView.loadUrl("javascript:saveBreakPointKit('" + breakModel_VideoToJson(mCurrentPlaySection) + "')");
        }
    }

    /*保存当前播放视频的断点信息*/
    private String breakModel_VideoToJson(MCSectionModel mShouldPlaySection) {
        // Stays null when no section is playing. Null course and item ids become "", and the time
        // is the large player's position in whole seconds.
        String json = null;
        if (mShouldPlaySection != null) {
            BreakPiontModel breakPiontModel = new BreakPiontModel();
            breakPiontModel.setCourseId(mShouldPlaySection.getCourseId() == null ? "" : mShouldPlaySection.getCourseId());
            breakPiontModel.setItemId(mShouldPlaySection.getId() == null ? "" : mShouldPlaySection.getId());
            breakPiontModel.setLoginId(VideoConfig.loginId);
            breakPiontModel.setTime(String.valueOf(fm_video_screen.getVideoView().getCurrentPosition() / 1000));
            json = com.jalnorio.wtyvideoplayerkit.utils.DataFactory.objToJson(breakPiontModel);
        }
        return json;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void removeChildFragment() {
        // mContext must be an Activity; a ClassCastException is a RuntimeException and is caught
        // here like any transaction failure.
        try {
            FragmentManager fragmentManager = ((Activity) mContext).getFragmentManager();
            if (fragmentManager != null) {
                Fragment fragment = fragmentManager.findFragmentById(R.id.fm_video_screen);
                Fragment fragment1 = fragmentManager.findFragmentById(R.id.fm_video_ppt);
                // Fragments are removed only while mainActivity is set; executePendingTransactions
                // applies each removal at once.
                if (fragment != null && VideoConfig.mainActivity != null) {// 移除已经添加的视频
                    fragmentManager.beginTransaction().remove(fragment)
                            .commit();
                    fragmentManager.executePendingTransactions();
                }
                if (fragment1 != null && VideoConfig.mainActivity != null) {// 移除已经添加的视频
                    fragmentManager.beginTransaction().remove(fragment1)
                            .commit();
                    fragmentManager.executePendingTransactions();
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void setCallBackState(CallBackState callBackState) {
        mBackState = callBackState;
    }

    public void setCallBackTime(CallBackTime callBackTime) {
        mBackTime = callBackTime;
    }

    /**
     * Returns "" until an item model has been set.
     */
    public String getItemID() {
        return sfpItemModel != null ? sfpItemModel.getId() : "";
    }

    /**
     * Reflects only the large player.
     */
    public boolean isPlaying() {
        return fm_video_screen.getVideoView().isPlaying();
    }
}

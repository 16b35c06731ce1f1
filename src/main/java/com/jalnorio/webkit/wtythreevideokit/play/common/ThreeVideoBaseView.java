/*
 * Plays a course item as two synchronized players, a main screen video and a slide video, hosted
 * in two fragments that live in static fields. The per-item URLs are resolved in a chain: the
 * video lookup always continues to the screen lookup, and only a usable screen response calls
 * startNewVideo. While playback runs, the current section is turned into saved learning records,
 * so the item model, the section list, the service and both fragments must be assigned before any
 * lookup or handler message. Two java.util.Timer threads also run: one reports the position every
 * second, and one commits records every five minutes.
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
import android.util.Base64;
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
import com.jalnorio.webkit.wtythreevideokit.model.SFPAliScreenUrlModel;
import com.jalnorio.webkit.wtythreevideokit.model.SFPAliVideoUrlModel;
import com.jalnorio.webkit.wtythreevideokit.model.SFPItemModel;
import com.jalnorio.webkit.wtythreevideokit.model.SFPScreenUrlModel;
import com.jalnorio.webkit.wtythreevideokit.model.SFPVideoUrlModel;
import com.jalnorio.webkit.wtythreevideokit.util.ObtainVideoAndScreenUrlUtil;
import com.jalnorio.wtyvideoplayerkit.download.model.MCSectionModel;
import com.jalnorio.wtyvideoplayerkit.download.model.MCXmlSectionModel;
import com.jalnorio.wtyvideoplayerkit.learnrecord.LearnRecordManager;
import com.jalnorio.wtyvideoplayerkit.learnrecord.LearnRecordUtils;
import com.jalnorio.wtyvideoplayerkit.learnrecord.model.QueryLearnRecordModel;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.AnnProgress;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.MCTimeInterface;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.JalnorioMediaPlayerCommonFragment;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.JalnorioVideoView;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.model.BreakPiontModel;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.model.SFPMediaLineModel;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.model.VideoItemModel;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.wtyvideoplayerkit.utils.StringUtils;
import com.jalnorio.wtyvideoplayerkit.widget.StrokeTextView;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.service_.MCCourseServiceInterface;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * Subclasses supply the playback controls and initView. The class itself answers the
 * presentation-node request that the handler sends with `this` as the callback.
 */
public abstract class ThreeVideoBaseView extends RelativeLayout implements MCAnalyzeBackBlock {
    public  Context mContext;
    public  CallBackState mBackState;
    protected SFPItemModel sfpItemModel;
    protected MCCourseServiceInterface service;
    /**
     * Sections of the loaded presentation; getVideoPaths and getVideoPaths_Ali read and overwrite
     * only entry 0, so the list must be non-empty.
     */
    protected List<com.zaldevo.base.model.MCXmlSectionModel> modelList;
    /**
     * Static and reassigned by every constructor, so it always belongs to the most recently built
     * instance.
     */
    public static Handler mHandler;
    /**
     * Timer and task behind updateSeekbar's once-a-second position reports.
     */
    private Timer timer;
    private TimerTask task;
    /**
     * Timer and task behind startTaskRecord's periodic record commits.
     */
    private Timer timerRecord;
    private TimerTask taskRecord;

    protected String url;
    /**
     * The section whose URLs were last loaded. playSectionModel compares parent ids against it to
     * choose between seeking within the loaded videos and loading new ones.
     */
    protected static com.zaldevo.base.model.MCXmlSectionModel currentModel;
    protected static com.zaldevo.base.model.MCXmlSectionModel currentSectionModel;
    protected static com.zaldevo.base.model.MCXmlSectionModel currentThumbModel;

    /**
     * Static players: the screen fragment plays the video URL, and the ppt fragment plays the
     * screen URL.
     */
    public static JalnorioMediaPlayerCommonFragment fm_video_screen;
    public static JalnorioMediaPlayerCommonFragment fm_video_ppt;
    /**
     * Collects the decoded M3U8 info from both lookups of the _Ali chain before it is handed to
     * the screen fragment.
     */
    private MCXmlSectionModel mcXmlSectionModel=new MCXmlSectionModel();

    /**
     * The section whose start and end times become learning records; while it is null, every
     * record-keeping path does nothing.
     */
    protected MCSectionModel mCurrentPlaySection;
    public String subtitle;
    public StrokeTextView tv_subtitle;

    public ThreeVideoBaseView(Context context) {
        super(context);
        // initCustomView runs first so the handler exists before initView. Subclass field
        // initializers have not yet run when initView is called.
        initCustomView(context);
        initView(context);
    }

    public ThreeVideoBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCustomView(context);
        initView(context);
    }

    public ThreeVideoBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCustomView(context);
        initView(context);
    }

    /**
     * A Handler built with no Looper binds to the constructing thread's looper. Code 0 requests
     * presentation nodes for url, code 1 plays the Serializable "info" section, and code 2 starts
     * the _Ali playback from the item model.
     */
    @SuppressLint("HandlerLeak")
    private void initCustomView(final Context context) {
        mContext = context;
        mHandler = new Handler()  {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    service.getSFPNodesFromPresentation(sfpItemModel.getCloudUserName(), url, ThreeVideoBaseView.this, context);
                } else if (msg.what == 1) {
                    com.zaldevo.base.model.MCXmlSectionModel model = (com.zaldevo.base.model.MCXmlSectionModel) msg.getData().getSerializable("info");
                    playSectionModel(model);
                } else if (msg.what == 2) {
                    startNewVideo_Ali(sfpItemModel);
                }
                super.handleMessage(msg);
            }
        };
    }
    //api的方法获取取视频地址
    public void getVideoPaths() {
        // Path is cloud path plus the first section's relative URL; for example, "c" and "v.mp4"
        // give "c/v.mp4". Token is user name and site code joined by "/".
        String videoPath = sfpItemModel.getCloudPath() + "/" + modelList.get(0).getVideoUrl();
        final String screenPath = sfpItemModel.getCloudPath() + "/" + modelList.get(0).getScreenUrl();
        String videoToken = sfpItemModel.getCloudUserName() + "/" + sfpItemModel.getCloudSiteCode();
        final String screenToken = sfpItemModel.getCloudUserName() + "/" + sfpItemModel.getCloudSiteCode();
        ObtainVideoAndScreenUrlUtil.getInstance().obtainVideoUrl(videoToken, videoPath, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed video lookup keeps the existing video URL and still moves on to the
                // screen lookup.
                obtainScreenUrl(screenToken,screenPath);
            }

            @Override
            public void onResponse(String response, int id) {
                // An empty response leaves the relative video URL unchanged.
                if(!TextUtils.isEmpty(response)){
                    SFPVideoUrlModel sfpVideoUrlModel= (SFPVideoUrlModel)DataFactory.getInstanceByJson(SFPVideoUrlModel.class,response);
                    modelList.get(0).setVideoUrl(sfpVideoUrlModel.getVideoUrl());
                }
                obtainScreenUrl(screenToken,screenPath);
            }
        });
    }
//阿里api方法获取取视频地址
    public void getVideoPaths_Ali(){
        // Meta and dir ids are the same for both lookups; the screen copies are final so the
        // callback can capture them.
        String video_meta=sfpItemModel.getMetaId();
        String video_dir=sfpItemModel.getDirId();
        final String screen_meta=sfpItemModel.getMetaId();
        final String screen_dir=sfpItemModel.getDirId();
        String videoPath = sfpItemModel.getCloudPath() + "/" + modelList.get(0).getVideoUrl();
        final String screenPath = sfpItemModel.getCloudPath() + "/" + modelList.get(0).getScreenUrl();
        String videoToken = sfpItemModel.getCloudUserName() + "/" + sfpItemModel.getCloudSiteCode();
        final String screenToken = sfpItemModel.getCloudUserName() + "/" + sfpItemModel.getCloudSiteCode();
        ObtainVideoAndScreenUrlUtil.getInstance().obtainVideoUrl_Ali(videoToken, video_meta, video_dir, videoPath, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                obtainScreenUrl_Ali(screenToken,screen_meta,screen_dir,screenPath);
            }

            @Override
            public void onResponse(String response, int id) {
                if(!TextUtils.isEmpty(response)) {
                    // Transcode type must be non-null here. Type "1" means the response carries a
                    // Base64 play URI, and flag 0 is Base64.DEFAULT. Its decoded JSON is parsed
                    // twice: once for the LD stream URL, and once to keep the full M3U8 info.
                    if (sfpItemModel.getTranscodeType().equals("1")) {
                        SFPAliVideoUrlModel sfpAliVideoUrlModel = (SFPAliVideoUrlModel) DataFactory.getInstanceByJson(SFPAliVideoUrlModel.class, response);
                        String aliPlayInfoJson = new String(Base64.decode(sfpAliVideoUrlModel.getAliyunPlayURI(), 0));
                        VideoItemModel videoItemModel = new VideoItemModel();
                        videoItemModel.setM3U8Info((VideoItemModel.M3U8Info) DataFactory.getInstanceByJson(VideoItemModel.M3U8Info.class, aliPlayInfoJson));
                        modelList.get(0).setVideoUrl(videoItemModel.getM3U8Info().getLD());
                        mcXmlSectionModel.setVideoM3U8Info((MCXmlSectionModel.VideoM3U8Info) DataFactory.getInstanceByJson(MCXmlSectionModel.VideoM3U8Info.class, aliPlayInfoJson));
                    } else {
                        SFPVideoUrlModel sfpVideoUrlModel = (SFPVideoUrlModel) DataFactory.getInstanceByJson(SFPVideoUrlModel.class, response);
                        modelList.get(0).setVideoUrl(sfpVideoUrlModel.getVideoUrl());
                    }
                }
                obtainScreenUrl_Ali(screenToken,screen_meta,screen_dir,screenPath);
            }
        });
    }

    /**
     * The second step of the plain chain; an error only shows a short centered toast, and nothing
     * plays.
     */
    private void obtainScreenUrl(String screenToken,String ScreenPath){
        ObtainVideoAndScreenUrlUtil.getInstance().obtainScreenUrl(screenToken, ScreenPath, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.setGravity(Gravity.CENTER,0,0);
                ToastUtils.showShort("获取视频信息失败");
            }

            @Override
            public void onResponse(String response, int id) {
                // An empty response ends the chain silently without starting playback.
                if(!TextUtils.isEmpty(response))
                {
                    SFPScreenUrlModel sfpScreenUrlModel= (SFPScreenUrlModel)DataFactory.getInstanceByJson(SFPScreenUrlModel.class,response);
                    modelList.get(0).setScreenUrl(sfpScreenUrlModel.getScreenUrl());
                    startNewVideo(modelList.get(0));
                }
            }
        });
    }

    private void obtainScreenUrl_Ali(String screenToken,String Screen_meta,String Screen_dir,String ScreenPath){
        ObtainVideoAndScreenUrlUtil.getInstance().obtainScreenUrl_Ali(screenToken, Screen_meta, Screen_dir, ScreenPath, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.setGravity(Gravity.CENTER,0,0);
                ToastUtils.showShort("获取视频信息失败");
            }

            @Override
            public void onResponse(String response, int id) {
                if(!TextUtils.isEmpty(response))
                {
                    // For type "1" the screen M3U8 info joins the video info already stored. Only
                    // the screen fragment receives the combined model before playback starts.
                    if(sfpItemModel.getTranscodeType().equals("1")){
                        SFPAliScreenUrlModel sfpAliScreenUrlModel= (SFPAliScreenUrlModel)DataFactory.getInstanceByJson(SFPAliScreenUrlModel.class, response);
                        String aliPlayInfoJson = new String(Base64.decode(sfpAliScreenUrlModel.getAliyunPlayURI(), 0));
                        VideoItemModel videoItemModel = new VideoItemModel();
                        videoItemModel.setM3U8Info((VideoItemModel.M3U8Info)DataFactory.getInstanceByJson(VideoItemModel.M3U8Info.class, aliPlayInfoJson));
                        modelList.get(0).setScreenUrl(videoItemModel.getM3U8Info().getLD());
                        mcXmlSectionModel.setScreenM3U8Info((MCXmlSectionModel.ScreenM3U8Info) DataFactory.getInstanceByJson(MCXmlSectionModel.ScreenM3U8Info.class, aliPlayInfoJson));
                        fm_video_screen.setXmlSectionModel(mcXmlSectionModel);
                        startNewVideo(modelList.get(0));
                    }
                    else{
                    SFPScreenUrlModel sfpScreenUrlModel= (SFPScreenUrlModel)DataFactory.getInstanceByJson(SFPScreenUrlModel.class, response);
                    modelList.get(0).setScreenUrl(sfpScreenUrlModel.getScreenUrl());
                    startNewVideo(modelList.get(0));
                    }
                }
            }
        });
    }

    /**
     * Model time is in milliseconds and record times are in seconds. With no current model the
     * parent id is "", so the first call normally falls through to startNewVideo.
     */
    public  void playSectionModel(com.zaldevo.base.model.MCXmlSectionModel model) {
        String currentParentId = (null == currentModel ? "" : currentModel.getParentModel().getId());
        if (currentParentId.equals(model.getParentModel().getId())) {
            // Closes the running record at the current position before the jump. Sections whose
            // names contain the fixed marker text are not saved.
            if (mCurrentPlaySection != null) {
            mCurrentPlaySection.setEndTime(fm_video_screen.getVideoView().getCurrentPosition() / 1000);
            mCurrentPlaySection.setCourseId(mCurrentPlaySection.getCourseId());
            mCurrentPlaySection.setTotalTime(fm_video_screen.getVideoView().getDuration() / 1000);
            if (!mCurrentPlaySection.getName().contains("宣传")) {
                LearnRecordManager.addLearnRecord(mContext, mCurrentPlaySection); //将未提交时候的学习记录保存起来
            }

            // Opens the next span at the target, e.g. a time of 90500 ms gives a start and seek
            // time of 90 s.
            mCurrentPlaySection.setStartTime(model.getTime()/1000);
            mCurrentPlaySection.setSeekTime(String.valueOf(model.getTime()/1000));
            }
            if(mCurrentPlaySection != null){
                fm_video_screen.setSeekTime(String.valueOf(model.getTime()/1000));
                fm_video_ppt.setSeekTime(String.valueOf(model.getTime()/1000));
            }
            // Both players seek and start together so slides stay aligned with the video.
            fm_video_screen.seekTo(model.getTime());
            fm_video_ppt.seekTo(model.getTime());
            fm_video_screen.start();
            fm_video_ppt.start();
            // Only this same-parent branch updates currentSectionModel; startNewVideo leaves it
            // unchanged.
            currentSectionModel = model;
        } else {
            startNewVideo(model);
        }

    }

    public  void startNewVideo(final com.zaldevo.base.model.MCXmlSectionModel model) {
        // Set before loading, so later sections with the same parent seek instead of reloading.
        currentModel = model;
        if(mCurrentPlaySection != null){
            // Registers the duration listener before preparing, so record lines are drawn once the
            // new duration is known.
            getSFPPlayRecord(mCurrentPlaySection);
        }
        fm_video_screen.setmTopTitle(sfpItemModel.getTitle());
        fm_video_ppt.setmTopTitle(sfpItemModel.getTitle());

        // Only the screen player gets the subtitle text and view, and its prepare flag is true.
        // URLs are URL-decoded first, and an empty URL skips that player.
        if (!TextUtils.isEmpty(model.getVideoUrl())) {
            fm_video_screen.setSubTitle(subtitle);
            fm_video_screen.setTV_SubTitle(tv_subtitle);
            fm_video_screen.preparePlay(DataFactory.toURLDecoded(model.getVideoUrl()),true);
        }

        if (!TextUtils.isEmpty(model.getScreenUrl())) {
            fm_video_ppt.preparePlay(DataFactory.toURLDecoded(model.getScreenUrl()),false);
        }
        // Restarts the once-a-second position reporter, then hands off to the subclass hook.
        updateSeekbar();
        startedVideo();
    }

    /**
     * An empty URL on the model skips that player.
     */
    public  void startNewVideo_Ali(final  SFPItemModel model) {
        // Takes its URLs directly from the item model and neither sets currentModel nor passes
        // subtitles. Titles come from the sfpItemModel field rather than the parameter.
        if(mCurrentPlaySection != null){
            getSFPPlayRecord(mCurrentPlaySection);
        }
        fm_video_screen.setmTopTitle(sfpItemModel.getTitle());
        fm_video_ppt.setmTopTitle(sfpItemModel.getTitle());
        if (!TextUtils.isEmpty(model.getVideoURL())) {
            fm_video_screen.preparePlay(DataFactory.toURLDecoded(model.getVideoURL()),true);
        }

        if (!TextUtils.isEmpty(model.getScreenURL())) {
            fm_video_ppt.preparePlay(DataFactory.toURLDecoded(model.getScreenURL()),false);
        }
        updateSeekbar();
        startedVideo();
    }

    /**
     * Listens on the screen fragment only, and only the SFP duration callback acts. A total of
     * zero or less is ignored, which avoids drawing lines against an unknown length.
     */
    private void getSFPPlayRecord(final MCSectionModel model) {
        fm_video_screen.setMCTimeListener(new MCTimeInterface(){
            @Override
            public void getTimeTotal(long timeTotal) {

            }

            @Override
            public void getJsonTimeTotal(long timeTotal) {

            }

            @Override
            public void getSFPTimeTotal(final long timeTotal) {
                if(timeTotal > 0){
                    // Both fragments get seek listeners bound to this total before the stored
                    // records are queried and drawn.
                    model.setTotalTime(timeTotal);
                    setSFPRecordListener(fm_video_screen,timeTotal);
                    setSFPRecordListener(fm_video_ppt,timeTotal);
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

    /**
     * Position in seconds is progress times duration divided by 1000 twice, which treats progress
     * as thousandths of the duration. For example, progress 250 with 600000 ms gives 150 s.
     */
    private void setSFPRecordListener(JalnorioMediaPlayerCommonFragment commonFragment, final long totalTime) {
        commonFragment.setSaveSFPRecordListener(new JalnorioMediaPlayerCommonFragment.SFPSaveRecordInterface() {
            @Override
            public void trackSeekBar(SeekBar seekBar, long duration) {
                LogUtil.i("==========trackSeekBar=======", String.valueOf(duration));
                // Drag start closes the running span at the thumb position and saves it, except
                // for marker-named sections.
                if(mCurrentPlaySection != null){
                    mCurrentPlaySection.setEndTime((seekBar.getProgress() * duration/1000)/1000);
                    mCurrentPlaySection.setTotalTime(totalTime / 1000);
                    if (!mCurrentPlaySection.getName().contains("宣传")) {
                        LearnRecordManager.addLearnRecord(mContext, mCurrentPlaySection); //将未提交时候的学习记录保存起来
                    }
                }
            }

            @Override
            public void afterTrackSeekbar(SeekBar seekBar, long duration) {
                LogUtil.i("==========afterTrackSeekbar=======", String.valueOf(duration));
                // Drag end opens a new span at the released position.
                if(mCurrentPlaySection != null){
                    mCurrentPlaySection.setStartTime((seekBar.getProgress() * duration/1000)/1000);
                }
            }

            @Override
            public void progressChanged(SeekBar seekBar, long duration, boolean b) {
                LogUtil.i("==========progressChanged=======", String.valueOf(duration));
                // Only changes not made by the user extend the end time, so normal playback grows
                // the span while drags are handled above.
                if(!b){
                    if(mCurrentPlaySection != null) {
                        mCurrentPlaySection.setEndTime((seekBar.getProgress() * duration/1000)/1000);
                    }
                }
            }
        });
    }

    /**
     * Closes the current span at the screen player's position and stores it locally. A null or
     * marker-containing name is skipped.
     */
    public void addPreviousRecord(){
        if(mCurrentPlaySection != null){
            mCurrentPlaySection.setEndTime(fm_video_screen.getVideoView().getCurrentPosition()/1000);
            mCurrentPlaySection.setTotalTime(fm_video_screen.getVideoView().getDuration() / 1000);
            if (mCurrentPlaySection.getName()!= null &&  !mCurrentPlaySection.getName().contains("宣传")) {
                LearnRecordManager.addLearnRecord(mContext, mCurrentPlaySection); //将未提交时候的学习记录保存起来
            }
        }
    }

    /**
     * Saving comes first so the stored record keeps its old start. Then "complete" resets the next
     * start to 0, and any other non-null status uses the current position.
     */
    public void commitLearnRecords(String CommitStatus){
        addPreviousRecord();
        if(mCurrentPlaySection != null){
            if(CommitStatus.equals("complete")){
                mCurrentPlaySection.setStartTime(0);
            }
            else{
                mCurrentPlaySection.setStartTime(fm_video_screen.getVideoView().getCurrentPosition() / 1000);
            }
            // Sends all locally stored records for the login and course; the status is then
            // published through the shared config.
            LearnRecordUtils.getInstance(mContext).commitLearnRecords(VideoConfig.loginId, mCurrentPlaySection.getCourseId());
            ThreeVideoConfig.CommitStatus = CommitStatus;
        }
    }

    /**
     * Does nothing until an item is loaded. Any previous timer is cancelled, so repeated calls
     * keep a single schedule.
     */
    public void startTaskRecord(){
        if(sfpItemModel != null)
        {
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
                    commitLearnRecords("default");
                }
            };

            if (timerRecord == null) {
                timerRecord = new Timer();
            }
            // Runs immediately and then every 300000 ms (five minutes) on the timer's own thread,
            // not the UI thread.
            timerRecord.schedule(taskRecord, 0, 300000);
        }
    }

    /**
     * Requires the main activity to be set and a non-null record list, and each fragment's
     * progress view is handled only if it is found. Both views get identical segment lists.
     */
    public  void showRecordLine(final long timeTotal, final List<QueryLearnRecordModel.DataBean> queryLearnRecord) {
        if(VideoConfig.mainActivity != null) {
            if (queryLearnRecord != null) {
                final AnnProgress progress = fm_video_screen.mRootView.findViewById(R.id.progress_sfp);
                final AnnProgress progress1 = fm_video_ppt.mRootView.findViewById(R.id.progress_sfp);
                if (progress != null) {
                    progress.sfpShowInfoList.clear();
                    for (QueryLearnRecordModel.DataBean dataBean : queryLearnRecord) {
                        // Records of type "undo" are excluded, and spans whose start comes after
                        // their end are dropped. Each segment's duration is the total divided by
                        // 1000.
                        if (!dataBean.getType().equals("undo")) {
                            SFPMediaLineModel mediaLineModel = new SFPMediaLineModel();
                            mediaLineModel.startIndex = StringUtils.timeForString(dataBean.getStartTime());
                            mediaLineModel.endIndex = StringUtils.timeForString(dataBean.getEndTime());
                            if (mediaLineModel.startIndex <= mediaLineModel.endIndex) {
                                mediaLineModel.duration = timeTotal / 1000;
                                progress.sfpShowInfoList.add(mediaLineModel);
                            }
                        }
                    }
                    // When nothing survives, a single zero-length segment is added with the total
                    // passed unscaled, so the view still has an entry to draw.
                    if (progress.sfpShowInfoList.size() == 0) {
                        progress.sfpShowInfoList.add(new SFPMediaLineModel(0, 0, timeTotal));
                    }
                    progress.update();
                }
                if (progress1 != null) {
                    progress1.sfpShowInfoList.clear();
                    for (QueryLearnRecordModel.DataBean dataBean : queryLearnRecord) {
                        if (!dataBean.getType().equals("undo")) {
                            SFPMediaLineModel mediaLineModel = new SFPMediaLineModel();
                            mediaLineModel.startIndex = StringUtils.timeForString(dataBean.getStartTime());
                            mediaLineModel.endIndex = StringUtils.timeForString(dataBean.getEndTime());
                            if (mediaLineModel.startIndex <= mediaLineModel.endIndex) {
                                mediaLineModel.duration = timeTotal / 1000;
                                progress1.sfpShowInfoList.add(mediaLineModel);
                            }
                        }
                    }
                    if (progress1.sfpShowInfoList.size() == 0) {
                        progress1.sfpShowInfoList.add(new SFPMediaLineModel(0, 0, timeTotal));
                    }
                    progress1.update();
                }
            }
        }
    }

    /**
     * Passes the breakpoint JSON to the page's saveBreakPointKit function, quoted in single
     * quotes. With no current section the JSON is null, and string concatenation sends 'null'.
     */
    public void saveVideoBreakPoint() {
        if(BaseTools.getInstance().mWebView != null) {
            BaseTools.getInstance().mWebView.loadUrl("javascript:saveBreakPointKit" + "('" + breakModel_VideoToJson(mCurrentPlaySection) + "')");
        }
    }

    /**
     * Null course or item ids become "". Time is the screen player's position in whole seconds.
     */
    private String breakModel_VideoToJson(MCSectionModel mShouldPlaySection) {
        String json = null;
        if (mShouldPlaySection != null) {
            BreakPiontModel breakPiontModel = new BreakPiontModel();
            breakPiontModel.setCourseId(mShouldPlaySection.getCourseId()==null?"":mShouldPlaySection.getCourseId());
            breakPiontModel.setItemId(mShouldPlaySection.getId()==null?"":mShouldPlaySection.getId());
            breakPiontModel.setLoginId(VideoConfig.loginId);
            breakPiontModel.setTime(String.valueOf(fm_video_screen.getVideoView().getCurrentPosition()/1000));
            json = com.jalnorio.wtyvideoplayerkit.utils.DataFactory.objToJson(breakPiontModel);
        }
        return json;
    }

    /**
     * mContext must be an Activity; a failed cast is a RuntimeException, which the catch prints
     * and swallows. Each fragment is removed only while the main activity is set, and pending
     * transactions are run so the removal applies at once.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void removeChildFragment() {
        try {
            FragmentManager fragmentManager = ((Activity) mContext).getFragmentManager();
            if(fragmentManager != null){
                Fragment fm_video_screen1 = fragmentManager.findFragmentById(R.id.fm_video_screen);
                Fragment fm_video_ppt1 = fragmentManager.findFragmentById(R.id.fm_video_ppt);
                if (fm_video_screen1 != null && VideoConfig.mainActivity != null) {
                    fragmentManager.beginTransaction().remove(fm_video_screen1).commit();
                    fragmentManager.executePendingTransactions();
                }
                if (fm_video_ppt1 != null && VideoConfig.mainActivity != null) {
                    fragmentManager.beginTransaction().remove(fm_video_ppt1).commit();
                    fragmentManager.executePendingTransactions();
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling the old task before scheduling keeps one reporter per view. The Timer is reused
     * unless removeTask has nulled it.
     */
    private void updateSeekbar() {

        if (null != this.task) {
            this.task.cancel();
        }

        this.task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread. The callback gets the item id and the position in
                // seconds, while the web view call is posted to the UI thread.
                if (mBackTime != null) {
                    mBackTime.call_Time(getItemID(), String.valueOf(fm_video_screen.getVideoView().getCurrentPosition() / 1000));
                }
                if(BaseTools.getInstance().mWebView != null) {
                    ThreadManager.postTaskToUIHandler(new Runnable() {
                        @Override
                        public void run() {
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerCurrentTimeBlock" + "(" + fm_video_screen.getVideoView().getCurrentPosition() / 1000 + ")");
                        }
                    });
                }
            }
        };

        if (null == this.timer) {
            this.timer = new Timer();
        }

        // The first report comes after 1 s, then one every 1 s.
        this.timer.schedule(this.task, 1000, 1000);
    }

    /**
     * Stops both schedules. A cancelled Timer cannot schedule again, so nulling it lets
     * updateSeekbar and startTaskRecord create fresh ones.
     */
    public void removeTask() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

        if (this.task != null) {
            this.task.cancel();
            this.task = null;
        }

        if (this.taskRecord != null) {
            this.taskRecord.cancel();
            this.taskRecord = null;
        }

        if (this.timerRecord != null) {
            this.timerRecord.cancel();
            this.timerRecord = null;
        }
    }

    public void setCallBackState(CallBackState callBackState) {
        mBackState = callBackState;
    }

    /**
     * Set through setCallBackTime; the position reporter skips it while null.
     */
    public CallBackTime mBackTime;

    public void setCallBackTime(CallBackTime callBackTime) {
        mBackTime = callBackTime;
    }

    /**
     * Receives the item id and the position in seconds as a string, once a second from the timer
     * thread.
     */
    public interface CallBackTime {
        void call_Time(String itemId, String time);
    }

    public interface CallBackState {
        void call_state(String itemId, String state);
    }

    /**
     * Returns "" until an item model is assigned.
     */
    public String getItemID() {
        return sfpItemModel != null ? sfpItemModel.getId() : "";
    }

    /**
     * Reflects the screen player only; the slide player is not checked.
     */
    public boolean isPlaying(){
        return fm_video_screen.getVideoView().isPlaying();
    }

    public abstract void start();//重头开始播放

    public abstract void startedVideo();//开始播放后回调

    public abstract void seekTo(int time);//播放到指定位置

    public abstract void pause();//暂停视频

    public abstract void stop();//停止播放

    /**
     * Called from every constructor after the handler exists and before subclass field
     * initializers run.
     */
    public abstract void initView(Context context);

}

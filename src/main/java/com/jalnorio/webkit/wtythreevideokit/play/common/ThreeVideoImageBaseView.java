/*
 * Turns a course item into play addresses through ObtainVideoAndScreenUrlUtil and hands them to
 * the two player fragments. The plain path asks for the video URL and then the screen URL. The
 * _Ali paths decode a Base64 play-URI into M3U8 JSON, and the image paths pair the video with the
 * first entry of imageModelList. Every start routine sets a total-time listener, which later wires
 * the seek-bar record listeners and draws the learned ranges. It also restarts a one-second
 * reporter that passes the position to mBackTime and the page, while a separate five-minute timer
 * commits learn records.
 */
package com.jalnorio.webkit.wtythreevideokit.play.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.jalnorio.webkit.wtythreevideokit.model.MCImageSectionModel;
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
import com.jalnorio.wtyvideoplayerkit.mediaplayer.JalnorioImageMediaPlayerCommonFragment;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.JalnorioVideoView;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.model.BreakPiontModel;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.model.SFPMediaLineModel;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.model.VideoItemModel;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.wtyvideoplayerkit.utils.StringUtils;
import com.jalnorio.wtyvideoplayerkit.widget.StrokeTextView;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.service_.MCCourseServiceInterface;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * Base view for a player that drives two JalnorioImageMediaPlayerCommonFragment instances together,
 * one for the main video and one for the second stream or images. It fetches play URLs, keeps both
 * fragments' positions aligned, and writes learn records and progress back to the web page. The
 * fragment and handler fields are static, so every instance shares them and the latest instance's
 * setup wins.
 */
public abstract class ThreeVideoImageBaseView extends RelativeLayout
        implements MCAnalyzeBackBlock {

    /**
     * Receives the screen stream in startNewVideo, or the first image in startNewVideo_Image, and
     * is always prepared with false as the second argument. It seeks and starts together with
     * fm_video_screen when playSectionModel stays inside the same parent.
     */
    public static JalnorioImageMediaPlayerCommonFragment fm_video_ppt;
    /**
     * Receives the main video URL with true as the second argument. Its VideoView position and
     * duration feed the record end times, the break-point JSON, the per-second reports and
     * isPlaying.
     */
    public static JalnorioImageMediaPlayerCommonFragment fm_video_screen;
    /**
     * Reassigned by every constructor call. Messages with what 0 request the SFP nodes, 1 plays
     * the serialized "info" section, and 2 starts the Ali item.
     */
    public static Handler mHandler;
    public MCImageSectionModel imageModel;
    public CallBackState mBackState;
    public CallBackTime mBackTime;
    public Context mContext;
    /**
     * Set only when playSectionModel seeks inside the same parent, so it can differ from
     * currentModel.
     */
    protected static com.zaldevo.base.model.MCXmlSectionModel currentSectionModel;
    /**
     * Section last passed to startNewVideo or startNewVideo_Image. playSectionModel compares its
     * parent id with the requested one to choose between a seek and a full restart.
     */
    protected static com.zaldevo.base.model.MCXmlSectionModel currentModel;
    protected static com.zaldevo.base.model.MCXmlSectionModel currentThumbModel;
    /**
     * Position-report task, replaced by each updateSeekbar call. Its timer below is created once
     * and reused until removeTask cancels it.
     */
    private TimerTask task;
    private Timer timer;
    /**
     * Learn-record commit task and its timer. Both are rebuilt by startTaskRecord and cancelled by
     * removeTask.
     */
    private TimerTask taskRecord;
    private Timer timerRecord;
    /**
     * Image-mode list. startNewVideo_Image reads only element 0, so the list must be non-empty
     * before it runs.
     */
    public List<MCImageSectionModel> imageModelList = new ArrayList<MCImageSectionModel>();
    /**
     * Resolved sections. Every URL routine here reads and rewrites element 0 only, replacing its
     * relative video or screen path with the address the server returns.
     */
    protected List<com.zaldevo.base.model.MCXmlSectionModel> modelList;
    protected MCCourseServiceInterface service;
    /**
     * Supplies the cloud path, user name, site code, meta and dir ids, title and transcode type
     * for the requests, and the item id for callbacks.
     */
    protected SFPItemModel sfpItemModel;
    public String subtitle;
    public StrokeTextView tv_subtitle;
    /**
     * Section whose learn record is tracked. Its start, end and total times are written in
     * seconds, taken from player values in milliseconds divided by 1000.
     */
    protected MCSectionModel mCurrentPlaySection;
    public List<com.zaldevo.base.model.MCXmlSectionModel> tempList = new ArrayList<com.zaldevo.base.model.MCXmlSectionModel>();
    public List<com.zaldevo.base.model.MCXmlSectionModel> imageList = new ArrayList<com.zaldevo.base.model.MCXmlSectionModel>();
    /**
     * Presentation address sent to getSFPNodesFromPresentation when a what-0 message arrives; this
     * view is passed as the result callback.
     */
    protected String url;
    /**
     * Gathers the M3U8 info decoded from the Ali responses. It is handed to fm_video_screen
     * through setXmlSectionModel.
     */
    private MCXmlSectionModel mcXmlSectionModel = new MCXmlSectionModel();

    /**
     * Each constructor runs initCustomView before the abstract initView, so mContext and mHandler
     * are already set when a subclass builds its layout.
     */
    public ThreeVideoImageBaseView(Context context) {
        super(context);
        initCustomView(context);
        initView(context);
    }

    public ThreeVideoImageBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCustomView(context);
        initView(context);
    }

    public ThreeVideoImageBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCustomView(context);
        initView(context);
    }

    @SuppressLint("HandlerLeak")
    private void initCustomView(final Context context) {
        mContext = context;
        // Created without a Looper argument, so it binds to the looper of the thread running the
        // constructor, normally the UI thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // What 0: the node request's results come back through this view's
                // MCAnalyzeBackBlock methods.
                if (msg.what == 0) {
                    service.getSFPNodesFromPresentation(
                            sfpItemModel.getCloudUserName(),
                            url,
                            ThreeVideoImageBaseView.this,
                            context
                    );
                } else if (msg.what == 1) {
                    // What 1: the message bundle must carry a serializable section under the key
                    // "info".
                    com.zaldevo.base.model.MCXmlSectionModel model = (com.zaldevo.base.model.MCXmlSectionModel) msg.getData()
                            .getSerializable("info");
                    playSectionModel(model);
                } else if (msg.what == 2) {
                    startNewVideo_Ali(sfpItemModel);
                }
                super.handleMessage(msg);
            }
        };
    }

    public abstract void initView(Context context);

    /**
     * 分离视频URL
     */
    public void getVideoPaths() {
        // The path is the cloud path, a slash and the relative video URL; cloud path a/b with
        // video x.mp4 gives a/b/x.mp4.
        final String videoPath = sfpItemModel.getCloudPath() + "/" + modelList.get(0).getVideoUrl();
        final String screenPath = sfpItemModel.getCloudPath() + "/" + modelList.get(0).getScreenUrl();
        // The video and screen tokens are the same user-name/site-code pair.
        final String videoToken = sfpItemModel.getCloudUserName() + "/" + sfpItemModel.getCloudSiteCode();
        final String screenToken = sfpItemModel.getCloudUserName() + "/" + sfpItemModel.getCloudSiteCode();
        // The screen request runs after the video request finishes, on both failure and success.
        // Playback then starts from obtainScreenUrl with whatever video URL element 0 holds at
        // that point.
        ObtainVideoAndScreenUrlUtil.getInstance().obtainVideoUrl(videoToken, videoPath, new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // A failed video lookup leaves the relative video path in element 0 and still
                // tries the screen URL.
                obtainScreenUrl(screenToken, screenPath);
            }

            @Override
            public void onResponse(String response, int i) {

                if (!TextUtils.isEmpty(response)) {
                    SFPVideoUrlModel sfpVideoUrlModel = (SFPVideoUrlModel) DataFactory.getInstanceByJson(SFPVideoUrlModel.class, response);
                    modelList.get(0).setVideoUrl(sfpVideoUrlModel.getVideoUrl());
                }
                obtainScreenUrl(screenToken, screenPath);
            }
        });
    }

    /**
     * Unlike getVideoPaths, playback starts only on a non-empty video response; an error or an
     * empty body starts nothing.
     */
    public void getVideo_ImagePaths() {
        final String videoPath = sfpItemModel.getCloudPath() + "/" + modelList.get(0).getVideoUrl();
        final String videoToken = sfpItemModel.getCloudUserName() + "/" + sfpItemModel.getCloudSiteCode();
        ObtainVideoAndScreenUrlUtil.getInstance().obtainVideoUrl(videoToken, videoPath, new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
            }

            @Override
            public void onResponse(String response, int i) {

                if (!TextUtils.isEmpty(response)) {
                    SFPVideoUrlModel sfpVideoUrlModel = (SFPVideoUrlModel) DataFactory.getInstanceByJson(SFPVideoUrlModel.class, response);
                    modelList.get(0).setVideoUrl(sfpVideoUrlModel.getVideoUrl());
                    startNewVideo_Image(modelList.get(0), imageModelList);
                }
            }
        });
    }
    /**
     * The video and screen requests use the same meta and dir ids from sfpItemModel. They differ
     * in path and in the util method called.
     */
    public void getVideoPaths_Ali() {

        final String video_meta = sfpItemModel.getMetaId();
        final String video_dir = sfpItemModel.getDirId();
        final String screen_meta = sfpItemModel.getMetaId();
        final String screen_dir = sfpItemModel.getDirId();
        final String videoPath = sfpItemModel.getCloudPath() + "/" + modelList.get(0).getVideoUrl();
        final String screenPath = sfpItemModel.getCloudPath() + "/" + modelList.get(0).getScreenUrl();
        final String videoToken = sfpItemModel.getCloudUserName() + "/" + sfpItemModel.getCloudSiteCode();
        final String screenToken = sfpItemModel.getCloudUserName() + "/" + sfpItemModel.getCloudSiteCode();
        ObtainVideoAndScreenUrlUtil.getInstance().obtainVideoUrl_Ali(videoToken, video_meta, video_dir, videoPath, new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                obtainScreenUrl_Ali(screenToken, screen_meta, screen_dir, screenPath);
            }

            @Override
            public void onResponse(String response, int i) {

                if (!TextUtils.isEmpty(response)) {

                        SFPAliVideoUrlModel sfpAliVideoUrlModel = (SFPAliVideoUrlModel) DataFactory.getInstanceByJson(SFPAliVideoUrlModel.class, response);
                        // aliyunPlayURI holds Base64 text whose decoded form is JSON. That JSON is
                        // parsed twice: as M3U8Info for the LD address, and as VideoM3U8Info kept
                        // in mcXmlSectionModel.
                        String playUrlJson = new String(Base64.decode(sfpAliVideoUrlModel.getAliyunPlayURI(), Base64.DEFAULT));
                        VideoItemModel model = new VideoItemModel();
                        model.setM3U8Info((VideoItemModel.M3U8Info) DataFactory.getInstanceByJson(VideoItemModel.M3U8Info.class, playUrlJson));
                        // The LD entry becomes the video address that startNewVideo later decodes
                        // and passes to fm_video_screen.
                        modelList.get(0).setVideoUrl(model.getM3U8Info().getLD());
                        mcXmlSectionModel.setVideoM3U8Info((MCXmlSectionModel.VideoM3U8Info) DataFactory.getInstanceByJson(MCXmlSectionModel.VideoM3U8Info.class, playUrlJson));


                }
                // Also reached on an empty body; element 0 then keeps its relative video path.
                obtainScreenUrl_Ali(screenToken, screen_meta, screen_dir, screenPath);

            }
        });
    }
    /**
     * The parser is chosen by transcodeType. "1" selects the Ali Base64 format, and any other
     * value selects the plain SFPVideoUrlModel format.
     */
    public void getVideo_ImagePaths_Ali() {

        final String video_meta = sfpItemModel.getMetaId();
        final String video_dir = sfpItemModel.getDirId();
        final String videoPath = sfpItemModel.getCloudPath() + "/" + modelList.get(0).getVideoUrl();
        final String videoToken = sfpItemModel.getCloudUserName() + "/" + sfpItemModel.getCloudSiteCode();
        ObtainVideoAndScreenUrlUtil.getInstance().obtainVideoUrl_Ali(videoToken, video_meta, video_dir, videoPath, new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
            }

            @Override
            public void onResponse(String response, int i) {

                if (!TextUtils.isEmpty(response)) {
                    // getTranscodeType must be non-null here, because equals is called on it.
                    if(sfpItemModel.getTranscodeType().equals("1")){
                        SFPAliVideoUrlModel sfpAliVideoUrlModel = (SFPAliVideoUrlModel) DataFactory.getInstanceByJson(SFPAliVideoUrlModel.class, response);
                        String playUrlJson = new String(Base64.decode(sfpAliVideoUrlModel.getAliyunPlayURI(), Base64.DEFAULT));
                        VideoItemModel model = new VideoItemModel();
                        model.setM3U8Info((VideoItemModel.M3U8Info) DataFactory.getInstanceByJson(VideoItemModel.M3U8Info.class, playUrlJson));
                        modelList.get(0).setVideoUrl(model.getM3U8Info().getLD());
                        mcXmlSectionModel.setVideoM3U8Info((MCXmlSectionModel.VideoM3U8Info) DataFactory.getInstanceByJson(MCXmlSectionModel.VideoM3U8Info.class, playUrlJson));
                        // The same decoded JSON fills both video and screen M3U8 info, since this
                        // mode makes no separate screen request.
                        mcXmlSectionModel.setScreenM3U8Info((MCXmlSectionModel.ScreenM3U8Info) DataFactory.getInstanceByJson(MCXmlSectionModel.ScreenM3U8Info.class, playUrlJson));
                        fm_video_screen.setXmlSectionModel(mcXmlSectionModel);
                        startNewVideo_Image(modelList.get(0), imageModelList);
                    }else{
                        SFPVideoUrlModel sfpVideoUrlModel = (SFPVideoUrlModel) DataFactory.getInstanceByJson(SFPVideoUrlModel.class, response);
                        modelList.get(0).setVideoUrl(sfpVideoUrlModel.getVideoUrl());
                        startNewVideo_Image(modelList.get(0), imageModelList);
                    }

                }
            }
        });
    }

    /**
     * Last step of the plain chain. On success it overwrites element 0's screen URL and calls
     * startNewVideo; on error it shows a centered toast and nothing plays; an empty body does
     * neither.
     */
    private void obtainScreenUrl(String screenToken, String screenPath) {
        ObtainVideoAndScreenUrlUtil.getInstance().obtainScreenUrl(screenToken, screenPath, new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                ToastUtils.setGravity(Gravity.CENTER, 0, 0);
                ToastUtils.showShort("获取视频信息失败");
            }

            @Override
            public void onResponse(String response, int i) {

                if (!TextUtils.isEmpty(response)) {

                    SFPScreenUrlModel sfpScreenUrlModel = (SFPScreenUrlModel) DataFactory.getInstanceByJson(SFPScreenUrlModel.class, response);
                    modelList.get(0).setScreenUrl(sfpScreenUrlModel.getScreenUrl());
                    startNewVideo(modelList.get(0));

                }

            }
        });
    }
    /**
     * Last step of the Ali chain. It decodes the screen play-URI the same way as the video one,
     * then starts playback with element 0.
     */
    private void obtainScreenUrl_Ali(String screenToken,final String screen_meta,final String screen_dir, String screenPath) {
        ObtainVideoAndScreenUrlUtil.getInstance().obtainScreenUrl_Ali(screenToken, screen_meta, screen_dir, screenPath, new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                ToastUtils.setGravity(Gravity.CENTER, 0, 0);
                ToastUtils.showShort("获取视频信息失败");
            }

            @Override
            public void onResponse(String response, int i) {

                if (!TextUtils.isEmpty(response)) {

                        SFPAliScreenUrlModel sfpAliScreenUrlModel = (SFPAliScreenUrlModel) DataFactory.getInstanceByJson(SFPAliScreenUrlModel.class, response);
                        String playUrlJson = new String(Base64.decode(sfpAliScreenUrlModel.getAliyunPlayURI(), Base64.DEFAULT));
                        VideoItemModel model = new VideoItemModel();
                        model.setM3U8Info((VideoItemModel.M3U8Info) DataFactory.getInstanceByJson(VideoItemModel.M3U8Info.class, playUrlJson));
                        modelList.get(0).setScreenUrl(model.getM3U8Info().getLD());
                        mcXmlSectionModel.setScreenM3U8Info((MCXmlSectionModel.ScreenM3U8Info) DataFactory.getInstanceByJson(MCXmlSectionModel.ScreenM3U8Info.class, playUrlJson));
                        // The model handed over holds this screen info, plus the video info if
                        // getVideoPaths_Ali succeeded earlier.
                        fm_video_screen.setXmlSectionModel(mcXmlSectionModel);
                        startNewVideo(modelList.get(0));


                }

            }
        });
    }

    /**
     * 播放节点：同一父节点内跳转，否则重新开始播放
     */
    public void playSectionModel(final com.zaldevo.base.model.MCXmlSectionModel model) {
        //判断是否是同节点modell
        String currentParentId = "";
        // Before anything has started the parent id is empty, so the first call restarts unless
        // the requested model's parent id is also empty.
        if (currentModel == null) {
            currentParentId = "";
        } else {
            currentParentId = currentModel.getParentModel().getId();
        }
        // Same parent: the current record is closed at the present position and logged, then both
        // players jump to model.getTime() in milliseconds. For example, 90000 gives a record start
        // of 90 and a seek string of "90".
        if (currentParentId.equals(model.getParentModel().getId())) {
            mCurrentPlaySection.setEndTime(fm_video_screen.getVideoView()
                    .getCurrentPosition() / 1000);
            mCurrentPlaySection.setCourseId(mCurrentPlaySection.getCourseId());
            mCurrentPlaySection.setTotalTime(fm_video_screen.getVideoView()
                    .getDuration() / 1000);
            // Sections whose name contains 宣传 are not logged.
            if (!mCurrentPlaySection.getName().contains("宣传")) {
                LearnRecordManager.addLearnRecord(mContext, mCurrentPlaySection);
            }
            // The next record begins at the jump target, so the following addLearnRecord covers
            // time from there.
            mCurrentPlaySection.setStartTime(model.getTime() / 1000);
            mCurrentPlaySection.setSeekTime(String.valueOf(model.getTime() / 1000));
            if (mCurrentPlaySection != null) {
                fm_video_screen.setSeekTime(String.valueOf(model.getTime() / 1000));
                fm_video_ppt.setSeekTime(String.valueOf(model.getTime() / 1000));
            }
            // seekTo takes milliseconds, while setSeekTime above gets seconds as text.
            fm_video_screen.seekTo(model.getTime());
            fm_video_ppt.seekTo(model.getTime());
            fm_video_screen.start();
            fm_video_ppt.start();
            currentSectionModel = model;

        } else {
            // Different parent: a full restart with the model's own video and screen URLs.
            startNewVideo(model);
        }
    }


    /**
     * Each player is prepared only when its URL is non-empty, after URL-decoding it. A missing
     * screen URL leaves fm_video_ppt unprepared.
     */
    public void startNewVideo(com.zaldevo.base.model.MCXmlSectionModel model) {

        currentModel = model;
        if (mCurrentPlaySection != null) {
            // Sets the total-time listener for the tracked section. Without a section, no record
            // listeners or record lines are set up.
            getSFPPlayRecord(mCurrentPlaySection);
        }
        fm_video_screen.setmTopTitle(sfpItemModel.getTitle());
        fm_video_ppt.setmTopTitle(sfpItemModel.getTitle());
        if (!TextUtils.isEmpty(model.getVideoUrl())) {
            fm_video_screen.preparePlay(DataFactory.toURLDecoded(model.getVideoUrl()), true);
        }
        if (!TextUtils.isEmpty(model.getScreenUrl())) {
            fm_video_ppt.preparePlay(DataFactory.toURLDecoded(model.getScreenUrl()), false);
        }

        updateSeekbar();//定时回调播放进度

        // Subclass hook, called after both players have been asked to prepare.
        startedVideo();
    }
    /**
     * Uses the item's own VideoURL and ScreenURL rather than a section, and leaves currentModel as
     * it was. A later playSectionModel therefore compares against the earlier section.
     */
    public void startNewVideo_Ali(SFPItemModel model) {
        if (mCurrentPlaySection != null) {
            getSFPPlayRecord(mCurrentPlaySection);
        }
        fm_video_screen.setmTopTitle(sfpItemModel.getTitle());
        fm_video_ppt.setmTopTitle(sfpItemModel.getTitle());
        if (!TextUtils.isEmpty(model.getVideoURL())) {
            fm_video_screen.preparePlay(DataFactory.toURLDecoded(model.getVideoURL()), true);
        }
        if (!TextUtils.isEmpty(model.getScreenURL())) {
            fm_video_ppt.preparePlay(DataFactory.toURLDecoded(model.getScreenURL()), false);
        }

        updateSeekbar();//定时回调播放进度

        startedVideo();
    }

    /**
     * Image mode: the video player also gets the subtitle text and view before it prepares.
     */
    public void startNewVideo_Image(com.zaldevo.base.model.MCXmlSectionModel model, List<MCImageSectionModel> mcImageSectionModelList) {
        currentModel = model;
        if (mCurrentPlaySection != null) {
            getSFPPlayRecord(mCurrentPlaySection);
        }
        fm_video_screen.setmTopTitle(sfpItemModel.getTitle());
        fm_video_ppt.setmTopTitle(sfpItemModel.getTitle());
        if (!TextUtils.isEmpty(model.getVideoUrl())) {
            fm_video_screen.setSubTitle(subtitle);
            fm_video_screen.setTV_SubTitle(tv_subtitle);
            fm_video_screen.preparePlay(DataFactory.toURLDecoded(model.getVideoUrl()), true);
        }


        //网络图片直接播放
        if (isNetUrl(mcImageSectionModelList.get(0).filePath)) {
            // The image address is passed as is, without the URL decoding applied to video paths.
            fm_video_ppt.preparePlayImage(mcImageSectionModelList.get(0).filePath, false);
        }

        updateSeekbar();//定时回调播放进度

        startedVideo();
    }

    public static boolean isNetUrl(String httpPath) {
        if (TextUtils.isEmpty(httpPath) || (!httpPath.startsWith("http://")
                && !httpPath.startsWith("https://"))) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 加载本地图片
     */
    public static Bitmap getLocalBitmap(String url) {
        // Returns null when the file is missing, and decodeStream also yields null for data it
        // cannot decode.
        Bitmap bitmap = null;
        try {
            FileInputStream fis = new FileInputStream(url);
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public abstract void start();

   public abstract void startedVideo();

    /**
     * 获取总时长后注册进度记录监听并查询学习记录
     */
    private void getSFPPlayRecord(final MCSectionModel model) {
        // Replaces fm_video_screen's time listener. Only getSFPTimeTotal acts, and only for a
        // positive total in milliseconds.
        fm_video_screen.setMCTimeListener(new MCTimeInterface() {
            @Override
            public void getTimeTotal(long timeMills) {

            }

            @Override
            public void getJsonTimeTotal(long timeMills) {


            }

            @Override
            public void getSFPTimeTotal(final long timeMills) {

                if (timeMills > 0) {
                    model.setTotalTime(timeMills);
                    // Both fragments get record listeners bound to this total; the stored records
                    // are then queried and drawn as ranges on both bars.
                    setSFPRecordListener(fm_video_screen, timeMills);
                    setSFPRecordListener(fm_video_ppt, timeMills);
                    LearnRecordManager.queryLearnRecord(mContext, model, new JalnorioVideoView.RecordCallBack() {
                        @Override
                        public void getRecord(List<QueryLearnRecordModel.DataBean> queryLearnRecord) {
                            showRecordLine(timeMills, queryLearnRecord);
                        }
                    });
                }
            }
        });
    }

    /**
     * Bar progress is turned into seconds as progress * duration / 1000 / 1000, which reads
     * progress as thousandths of the duration. For example, progress 250 of a 120000 ms video
     * gives 250*120000/1000/1000 = 30.
     */
    private void setSFPRecordListener(JalnorioImageMediaPlayerCommonFragment mRecordfragment, final long totalTime) {
        mRecordfragment.setSaveSFPRecordListener(new JalnorioImageMediaPlayerCommonFragment.SFPSaveRecordInterface() {
            @Override
            public void trackSeekBar(SeekBar seekBar, long duration) {
                LogUtil.i("==========trackSeekBar=======", String.valueOf(duration));
                if (mCurrentPlaySection != null) {
                    mCurrentPlaySection.setEndTime(seekBar.getProgress() * duration / 1000 / 1000);
                    mCurrentPlaySection.setTotalTime(totalTime / 1000);
                    if (!mCurrentPlaySection.getName().contains("宣传")) {
                        LearnRecordManager.addLearnRecord(mContext, mCurrentPlaySection);
                    }

                }
            }

            @Override
            public void afterTrackSeekbar(SeekBar seekBar, long duration) {
                LogUtil.i("==========afterTrackSeekbar=======", String.valueOf(duration));
                if (mCurrentPlaySection != null) {
                    mCurrentPlaySection.setStartTime(seekBar.getProgress() * duration / 1000 / 1000);
                }
            }

            @Override
            public void progressChanged(SeekBar seekBar, long duration,
                                        boolean fromUser) {
                LogUtil.i("==========progressChanged=======", String.valueOf(duration));
                // Only progress not caused by the user extends the end time; user moves go through
                // the two tracking callbacks instead.
                if (!fromUser && mCurrentPlaySection != null) {
                    mCurrentPlaySection.setEndTime(seekBar.getProgress() * duration / 1000 / 1000);
                }
            }
        });
    }

    /**
     * Closes the current record at fm_video_screen's position and duration in seconds. The record
     * is not logged when its name is null.
     */
    public void addPreviousRecord() {
        if (mCurrentPlaySection != null) {
            mCurrentPlaySection.setEndTime(fm_video_screen.getVideoView()
                    .getCurrentPosition() / 1000);
            mCurrentPlaySection.setTotalTime(fm_video_screen.getVideoView()
                    .getDuration() / 1000);
            if (mCurrentPlaySection.getName() != null) {
                if (!mCurrentPlaySection.getName().contains("宣传")) {
                    //排除宣传片
                    LearnRecordManager.addLearnRecord(mContext, mCurrentPlaySection);
                }
            }
        }
    }

    public abstract void stop();

    public abstract void pause();

    public abstract void seekTo(int time);

    /**
     * Logs the current record, then resets its start. "complete" restarts it at 0 and any other
     * value at the current position, so the next interval begins where this one ended. complete
     * must be non-null; when startTaskRecord calls this, it runs on that Timer's thread.
     */
    public void commitLearnRecords(String complete) {
        addPreviousRecord();
        if (mCurrentPlaySection != null) {
            if (complete.equals("complete")) {
                mCurrentPlaySection.setStartTime(0);
            } else {
                mCurrentPlaySection.setStartTime(fm_video_screen.getVideoView()
                        .getCurrentPosition() / 1000);
            }
            // The commit covers VideoConfig.loginId and the section's course, and the argument is
            // kept in ThreeVideoConfig.CommitStatus.
            LearnRecordUtils.getInstance(mContext).commitLearnRecords(VideoConfig.loginId, mCurrentPlaySection.getCourseId());
            ThreeVideoConfig.CommitStatus = complete;
        }
    }

    /**
     * 开启Timer 定时上传
     */
    public void startTaskRecord() {
        // Does nothing until sfpItemModel is set. Any earlier task and timer are cancelled first,
        // so repeated calls keep a single schedule.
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
                    commitLearnRecords("default");
                }
            };
            if (timerRecord == null) {
                timerRecord = new Timer();
            }
            // The first commit runs at once, then every 60*1000*5 = 300000 ms (five minutes), each
            // passing "default".
            timerRecord.schedule(taskRecord, 0, 60 * 1000 * 5);
        }
    }

    /**
     * 设置进度条
     */
    public void showRecordLine(final long timeTotal, List<QueryLearnRecordModel.DataBean> queryLearnRecord) {
        // Nothing is drawn while VideoConfig.mainActivity is null or no record list came back.
        if (VideoConfig.mainActivity == null) {
            return ;
        }
        if(queryLearnRecord != null){
            // Each fragment's root view is searched for its own progress_sfp bar, and a fragment
            // without one is skipped.
            final AnnProgress progress_screen = (AnnProgress) fm_video_screen.mRootView
                    .findViewById(R.id.progress_sfp);
            final AnnProgress progress_ppt = (AnnProgress) fm_video_ppt.mRootView
                    .findViewById(R.id.progress_sfp);
            //设置进度条
            if (progress_screen != null) {
                progress_screen.sfpShowInfoList.clear();
                for (QueryLearnRecordModel.DataBean dataBean : queryLearnRecord) {
                    //不转化未知
                    if (!dataBean.getType().equals("undo")) {
                        SFPMediaLineModel lineModel = new SFPMediaLineModel();
                        // Start and end come from the record's time strings through
                        // StringUtils.timeForString. A range whose start is after its end is
                        // dropped.
                        lineModel.startIndex = StringUtils.timeForString(dataBean
                                .getStartTime());
                        lineModel.endIndex = StringUtils.timeForString(dataBean
                                .getEndTime());
                        if (lineModel.startIndex <= lineModel.endIndex) {
                            //除以1000
                            lineModel.duration = timeTotal / 1000;
                            progress_screen.sfpShowInfoList.add(lineModel);
                        }
                    }
                }
                // With no usable record, a single (0, 0, timeTotal) entry is added so the bar
                // still has a model to draw.
                if (progress_screen.sfpShowInfoList.size() == 0) {
                    progress_screen.sfpShowInfoList.add(new SFPMediaLineModel(0, 0, timeTotal));
                }
                progress_screen.update();
            }
            // The second player's bar is built from the same records by the same rules.
            if (progress_ppt != null) {
                progress_ppt.sfpShowInfoList.clear();
                for (QueryLearnRecordModel.DataBean dataBean : queryLearnRecord) {
                    if (!dataBean.getType().equals("undo")) {
                        SFPMediaLineModel lineModel = new SFPMediaLineModel();
                        lineModel.startIndex = StringUtils.timeForString(dataBean
                                .getStartTime());
                        lineModel.endIndex = StringUtils.timeForString(dataBean
                                .getEndTime());
                        if (lineModel.startIndex <= lineModel.endIndex) {
                            //除以1000
                            lineModel.duration = timeTotal / 1000;
                            progress_ppt.sfpShowInfoList.add(lineModel);
                        }
                    }
                }
                if (progress_ppt.sfpShowInfoList.size() == 0) {
                    progress_ppt.sfpShowInfoList.add(new SFPMediaLineModel(0, 0, timeTotal));
                }
                progress_ppt.update();
            }

        }


    }

    /**
     * 调用H5，保存视频断点
     */
    public void saveVideoBreakPoint() {
        // Calls the page's saveBreakPointKit with the JSON in single quotes. With no section the
        // JSON is null, and string concatenation sends the text null.
        if (BaseTools.getInstance().mWebView != null) {
            BaseTools.getInstance().mWebView.loadUrl("javascript:saveBreakPointKit('" + breakModel_VideoToJson(mCurrentPlaySection) + "')");
        }
    }

    /**
     * 转换成json
     */
    private String breakModel_VideoToJson(MCSectionModel mShouldPlaySection) {
        // Null course or item ids become empty strings. The time is fm_video_screen's position in
        // whole seconds, so 65400 ms gives "65".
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

    /**
     * 移除fragment
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void removeChildFragment() {
        try {
            // mContext is cast to Activity, so the view needs an Activity context; a failed cast
            // is a RuntimeException and is caught below.
            FragmentManager fragmentManager = ((Activity) mContext).getFragmentManager();
            if (fragmentManager != null) {
                Fragment screen_fm = fragmentManager.findFragmentById(R.id.fm_video_screen_);
                Fragment ppt_fm = fragmentManager.findFragmentById(R.id.fm_video_ppt_);
                // Each fragment is removed only while VideoConfig.mainActivity is set.
                // executePendingTransactions applies the removal at once instead of on a later
                // pass.
                if (screen_fm != null && VideoConfig.mainActivity != null) {
                    fragmentManager.beginTransaction().remove(screen_fm).commit();
                    fragmentManager.executePendingTransactions();
                }
                if (ppt_fm != null && VideoConfig.mainActivity != null) {
                    fragmentManager.beginTransaction().remove(ppt_fm).commit();
                    fragmentManager.executePendingTransactions();
                }
            }
        } catch (java.lang.IllegalStateException e) {
            e.printStackTrace();
        } catch (java.lang.RuntimeException e) {
            e.printStackTrace();
        }

    }

    /**
     * 定时回调当前播放进度
     */
    private void updateSeekbar() {

        // The previous task is cancelled so restarts do not stack reporters; the Timer itself is
        // kept and reused.
        if (task != null) {
            task.cancel();
        }
        task = new TimerTask() {

            @Override
            public void run() {
                // Runs on the timer thread. The callback gets the item id and the position in
                // seconds directly, while the page call is posted to the UI handler because
                // WebView.loadUrl must run on the UI thread.
                if (mBackTime != null) {
                    mBackTime.call_Time(getItemID(),
                            String.valueOf(fm_video_screen.getVideoView().getCurrentPosition() / 1000));
                }
                if (BaseTools.getInstance().mWebView != null) {
                    ThreadManager.postTaskToUIHandler(new Runnable() {
                        @Override
                        public void run() {
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerCurrentTimeBlock(" + fm_video_screen.getVideoView()
                                    .getCurrentPosition() / 1000 + ")");
                        }
                    });
                }
            }
        };

        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(task, 1000, 1000); // 1s后启动任务，每1s执行一次
    }

    /**
     * Cancels both timers and both tasks and clears the fields. A cancelled Timer cannot be
     * scheduled again, so the next updateSeekbar or startTaskRecord creates a fresh one.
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
        if (taskRecord != null) {
            taskRecord.cancel();
            taskRecord = null;
        }
        if (timerRecord != null) {
            timerRecord.cancel();
            timerRecord = null;
        }
    }

    public interface CallBackState {
        void call_state(String itemId, String state);
    }

    /**
     * Receives the item id and the position in seconds once per second from updateSeekbar's task,
     * on the timer thread.
     */
    public interface CallBackTime {
        void call_Time(String itemId, String time);
    }

    public void setCallBackState(CallBackState callBackState) {
        mBackState = callBackState;
    }

    public void setCallBackTime(CallBackTime callBackTime) {
        mBackTime = callBackTime;
    }

    /**
     * Reflects only the main video player, not fm_video_ppt.
     */
    public boolean isPlaying() {
        return fm_video_screen.getVideoView().isPlaying();
    }

    /**
     * Empty string until sfpItemModel is set.
     */
    public String getItemID() {
        return sfpItemModel != null ? sfpItemModel.getId() : "";
    }
}

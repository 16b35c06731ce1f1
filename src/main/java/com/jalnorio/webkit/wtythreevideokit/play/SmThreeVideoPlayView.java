/*
 * Drives a three-split-screen lesson player built from two bound media-player fragments,
 * fm_video_ppt and fm_video_screen, where one fills the main area and the other floats as a small
 * draggable overlay. initView inflates the layout, looks up both fragments, sizes them and
 * registers this view as their handler; setData must run after it, since it sets player height,
 * seek time and server list on both fragments and builds the presentation XML url.
 * OnAnalyzeBackBlock receives the parsed section nodes, picks the first node's video source and
 * fills the chapter and thumbnail lists used by the popups. Player events from fm_video_screen are
 * forwarded as numeric state codes to mBackState and to the page's JavaScript. playNext and
 * configuration changes swap or reapply the large and small roles through zoomOpera, with
 * isLessonFullScreen remembering which fragment is large, and onDestroy commits the learning
 * record and releases both players.
 */
package com.jalnorio.webkit.wtythreevideokit.play;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.manager.ThreadManager;
import com.jalnorio.webkit.baselib.utils.AndroidLiuHaiUtils;
import com.jalnorio.webkit.baselib.utils.BaseTools;
import com.jalnorio.webkit.baselib.utils.DisplayUtils;
import com.jalnorio.wtyvideoplayerkit.utils.LogUtil;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.jalnorio.webkit.wtymainframekit.widget.zxinglibrary.common.Constant;
import com.jalnorio.webkit.wtythreevideokit.R;
import com.jalnorio.webkit.wtythreevideokit.contants.ThreeVideoConfig;
import com.jalnorio.webkit.wtythreevideokit.model.SFPItemModel;
import com.jalnorio.webkit.wtythreevideokit.play.common.ChapterDirView;
import com.jalnorio.webkit.wtythreevideokit.play.common.ThreeVideoBaseView;
import com.jalnorio.webkit.wtythreevideokit.play.common.ThumbsView;
import com.jalnorio.webkit.wtythreevideokit.util.Tools;
import com.jalnorio.wtyvideoplayerkit.download.model.MCSectionModel;
import com.jalnorio.wtyvideoplayerkit.learnrecord.LearnRecordManager;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.AnnProgress;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.JalnorioMediaPlayerCommonFragment;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.webkit.baselib.utils.AppUtils;
import com.jalnorio.wtyvideoplayerkit.widget.StrokeTextView;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.model.MCXmlSectionModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service_.MCCourseService;
import com.zaldevo.uikit.toast.MCToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能:三分屏视频播放界面
 */

public class SmThreeVideoPlayView extends ThreeVideoBaseView implements
        View.OnClickListener, JalnorioMediaPlayerCommonFragment.FullScreenHandler, JalnorioMediaPlayerCommonFragment.SeekToHandler,
        JalnorioMediaPlayerCommonFragment.PlayNextHandler, JalnorioMediaPlayerCommonFragment.SFPbtnOnClickListener {

    private static final String TAG = "WTYThreeVideoKit." + SmThreeVideoPlayView.class.getSimpleName();
    private ChapterDirView chapterDirView;// 目录展示view
    private ThumbsView thumbsView;// 缩略图view
    /**
     * Created on demand by showThumbs and showChapter; dismissPopWindow closes and nulls both so a
     * rotation never leaves a popup laid out for the old orientation.
     */
    private PopupWindow thumbsPopWindow, chapterPopWindow;// 缩略图和目录popwindow
    /**
     * Back icon; zoomOpera brings it to the front after re-adding both fragments so it stays above
     * the two video surfaces.
     */
    private ImageView mIvback;
    /**
     * Player height handed to both fragments in setData: the item rect's H when a rect exists and
     * H is positive, otherwise 210.
     */
    private double height;
    @SuppressLint("StaticFieldLeak")
    protected Map<Integer, Double> videoSizeMap = new HashMap<Integer, Double>();
    /**
     * True while fm_video_screen is the large view and fm_video_ppt the overlay; false for the
     * opposite. playNext flips it and onConfigurationChanged reads it to reapply the same
     * arrangement.
     */
    private boolean isLessonFullScreen = false;
    private String themeColor;
    /**
     * Receives every non-parent node from OnAnalyzeBackBlock; it is appended to there and not
     * cleared in this class.
     */
    protected List<MCXmlSectionModel> childSections = new ArrayList<MCXmlSectionModel>();
    /**
     * Nodes flagged as chapters, cleared and refilled on each successful parse and shown by the
     * chapter popup.
     */
    protected List<MCXmlSectionModel> sections = new ArrayList<MCXmlSectionModel>();
    /**
     * Non-parent nodes that carry a thumbnail image, cleared and refilled on each parse and shown
     * by the thumbnail popup.
     */
    protected List<MCXmlSectionModel> thumbList = new ArrayList<MCXmlSectionModel>();
    /**
     * Set when the device turns to ROTATION_90; hideVideoViewController reads it on return to
     * ROTATION_0 to toggle both fragments out of full screen once, then clears it.
     */
    private boolean isFull = false;
    /**
     * Container inside the inflated layout, used only for notch margin adjustment.
     */
    private RelativeLayout mRl_root;

    /**
     * Because inflate is given this view as parent, it attaches the layout to this view and
     * returns this view, so mRootView is this view itself.
     */
    private RelativeLayout mRootView;

    public SmThreeVideoPlayView(Context context) {
        super(context);
    }

    /**
     * Inflates at most once, since mRootView stays set, so a repeated initView call does not
     * attach the layout a second time but still re-reads the theme colour and re-wires the
     * fragments.
     */
    @Override
    public void initView(Context context) {
        mContext = context;
        if (null == mRootView) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mRootView = (RelativeLayout) inflater.inflate(R.layout.small_three_video_play_fragment, this);
        }
        // Read with a null default, so themeColor is null when the key was never stored.
        themeColor = SharedPreferencesUtil.getStringData(mContext, "THEMECOLOR", null);
        initViewWithData();
    }

    /**
     * Both fragments are started together because the two streams play the same lesson side by
     * side; the null checks let this run before initViewWithData has found them.
     */
    @Override
    public void start() {
        if (fm_video_ppt != null) {
            fm_video_ppt.start();
        }
        if (fm_video_screen != null) {
            fm_video_screen.start();
        }
    }

    @Override
    public void pause() {
        if (fm_video_ppt != null) {
            fm_video_ppt.pause();
        }
        if (fm_video_screen != null) {
            fm_video_screen.pause();
        }
    }

    @Override
    public void stop() {
        if (fm_video_ppt != null) {
            fm_video_ppt.stop();
        }
        if (fm_video_screen != null) {
            fm_video_screen.stop();
        }
    }

    /**
     * time is in milliseconds; the section and both fragments store whole seconds, e.g. 65432 ms
     * gives "65". addPreviousRecord runs first, before the section's start time is overwritten.
     */
    @Override
    public void seekTo(int time) {
        addPreviousRecord();
        mCurrentPlaySection.setSeekTime(String.valueOf(time / 1000));
        mCurrentPlaySection.setStartTime(time / 1000);
        if(mCurrentPlaySection!=null) {
            fm_video_screen.setSeekTime(String.valueOf(time / 1000));
            fm_video_ppt.setSeekTime(String.valueOf(time / 1000));
        }
        // Both fragments seek to the same millisecond position so the slides and the recording
        // stay aligned.
        if (fm_video_ppt != null) {
            fm_video_ppt.seekTo(time);
        }
        if (fm_video_screen != null) {
            fm_video_screen.seekTo(time);
        }
    }

    /**
     * Needs initView to have run, because it writes to fm_video_ppt and fm_video_screen straight
     * away. Every call replaces mCurrentPlaySection with a fresh section built from the item's id,
     * course id and title.
     */
    public void setData(SFPItemModel model) {
        subtitle = model.getSubtitle();
        sfpItemModel = model;
        // Example: no rect, or rect H of 0 or less, gives 210; a rect H of 300 gives 300.
        height = sfpItemModel.getRect() != null && sfpItemModel.getRect().getH() > 0 ? sfpItemModel.getRect().getH() : 210;
        fm_video_ppt.setHeight(height);
        fm_video_screen.setHeight(height);
        startTaskRecord();
        if (sfpItemModel != null) {
            fm_video_screen.setAutoStart(sfpItemModel.isAutoplay());
            fm_video_ppt.setAutoStart(sfpItemModel.isAutoplay());
        }
        mCurrentPlaySection = new MCSectionModel();
        mCurrentPlaySection.setId(sfpItemModel.getId());
        mCurrentPlaySection.setCourseId(sfpItemModel.getCourseID());
        mCurrentPlaySection.setName(sfpItemModel.getTitle());
        // A transcode type of "1" or isContainType selects the ALI_PATH form, which adds metaId
        // and dirId; any other type uses YUNPAN_PATH without them. Both forms end with the cloud
        // path plus /Data/jalnorioPresentation.xml.
        if(model.getTranscodeType().equals("1") || model.isContainType()) {//使用阿里转码地址
            url = ThreeVideoConfig.ALI_PATH + sfpItemModel.getCloudUserName() + "/" + sfpItemModel.getCloudSiteCode()
                    + "&metaId=" + sfpItemModel.getMetaId()
                    + "&dirId=" + sfpItemModel.getDirId() + "&path=" +sfpItemModel.getCloudPath()+"/Data/jalnorioPresentation.xml";
        }else{//使用云盘转码地址
            url = ThreeVideoConfig.YUNPAN_PATH
                    + sfpItemModel.getCloudUserName() + "/" + sfpItemModel.getCloudSiteCode()
                    + "&path=" +sfpItemModel.getCloudPath()+"/Data/jalnorioPresentation.xml";
        }
        // The url and the new section are both assigned before message 0 is posted to mHandler
        // with a 100 ms delay.
        mHandler.sendEmptyMessageDelayed(0, 100);
        // The section was just created, so an empty seek time falls back to "0" and both fragments
        // start from the beginning.
        fm_video_screen.setSeekTime(TextUtils.isEmpty(mCurrentPlaySection.getSeekTime()) ? "0" : mCurrentPlaySection.getSeekTime());
        fm_video_ppt.setSeekTime(TextUtils.isEmpty(mCurrentPlaySection.getSeekTime()) ? "0" : mCurrentPlaySection.getSeekTime());
        fm_video_screen.setServices(model.getServers());
        fm_video_ppt.setServices(model.getServers());
        //清除老师笔迹
        AnnProgress progress_sfp = fm_video_screen.mRootView.findViewById(R.id.progress_sfp);
        progress_sfp.clearLines();
        AnnProgress progress_sfp1 = fm_video_ppt.mRootView.findViewById(R.id.progress_sfp);
        progress_sfp1.clearLines();
    }

    /**
     * Read from fm_video_screen only and truncated to whole seconds, e.g. 125999 ms gives "125".
     */
    public String getCurrentTime() {
        return String.valueOf(fm_video_screen.getVideoView().getCurrentPosition() / 1000);
    }

    /**
     * Duration in whole seconds from fm_video_screen, truncated the same way as getCurrentTime.
     */
    public String getTotalTime() {
        return String.valueOf(fm_video_screen.getVideoView().getDuration() / 1000);
    }

    /**
     * The fragments are looked up through the Activity's FragmentManager, so mContext must be an
     * Activity or the cast fails.
     */
    private void initViewWithData() {
        service = new MCCourseService();
        mRl_root = mRootView.findViewById(R.id.rl_root);
        fm_video_screen = (JalnorioMediaPlayerCommonFragment) ((Activity) mContext).getFragmentManager()
                .findFragmentById(R.id.fm_video_screen);
        fm_video_ppt = (JalnorioMediaPlayerCommonFragment) ((Activity) mContext).getFragmentManager()
                .findFragmentById(R.id.fm_video_ppt);
        mIvback = (ImageView) mRootView.findViewById(R.id.iv_three_back);
        tv_subtitle = (StrokeTextView) mRootView.findViewById(R.id.subtitle);
        tv_subtitle.bringToFront();
        // Sets the starting roles before adjustVideoView sizes the two views: fm_video_screen is
        // the hidden-controller, draggable overlay and fm_video_ppt keeps the controls.
        changeDoubleVideo();
        adjustVideoView();//调整大小窗口
        fm_video_screen.setFullScreenHandler(this);
        fm_video_ppt.setFullScreenHandler(this);
        mIvback.setOnClickListener(this);
        fm_video_screen.setParentViewId(R.id.fm_video_screen);
        fm_video_ppt.setParentViewId(R.id.fm_video_ppt);
        // Puts the screen fragment's surface in the media-overlay layer so it draws over the ppt
        // surface as the small window.
        fm_video_screen.getVideoView().setZOrderMediaOverlay(true);
        // Each fragment is bound to the other, which lets afterToggleFullScreen reach the partner
        // through getBindVideo.
        fm_video_screen.setBindVideo(fm_video_ppt);
        fm_video_ppt.setBindVideo(fm_video_screen);
        fm_video_screen.setSeekToHandler(this);
        fm_video_ppt.setSeekToHandler(this);
        fm_video_screen.setFullScreenHandler(this);
        fm_video_ppt.setFullScreenHandler(this);
        fm_video_screen.setPlayNextHandler(this);
        fm_video_ppt.setPlayNextHandler(this);
        fm_video_screen.setSFPbtnOnClickListener(this);
        fm_video_ppt.setSFPbtnOnClickListener(this);
        // Only fm_video_screen reports playback events, so the page sees one event stream for the
        // pair. Each callback posts to the UI thread and sends the same code to mBackState and to
        // playerStateChangeBlock, except onBufferComplete, which reports 5 to mBackState and 2 to
        // the page.
        fm_video_screen.setSFPMediaPlayerListener(new JalnorioMediaPlayerCommonFragment.SFPMediaPlayerListener() {
            @Override
            public void onError() {
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (mBackState != null) {
                            mBackState.call_state(getItemID(), "2");
                        }
                        // Error and completion also require currentModel to be non-null before
                        // calling into the page; the other callbacks only check the WebView.
                        if(BaseTools.getInstance().mWebView != null&& currentModel!=null) {
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(2)");
                        }
                    }
                });
            }

            @Override
            public void onCompletion() {
                // 插入一条视频播放完成的学习记录
                commitLearnRecords("complete");
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (mBackState != null) {
                            mBackState.call_state(getItemID(), "7");
                        }
                        LogUtil.e("commitLearnRecords========", "三分屏视频提交学习记录--播放完成" + mCurrentPlaySection.getId());
                        if(BaseTools.getInstance().mWebView != null&& currentModel!=null) {
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(7)");
                        }
                    }
                });
            }

            @Override
            public void onPrepared() {
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (mBackState != null) {
                            mBackState.call_state(getItemID(), "3");
                        }
                        if(BaseTools.getInstance().mWebView != null) {
                            // start() resumes both fragments; it only happens when a WebView is
                            // present, and then the page is told the total duration in whole
                            // seconds.
                            start();
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(3)");
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerTotalTimeBlock("
                                    + fm_video_screen.getVideoView().getDuration() / 1000 + ")");
                        }
                    }
                });
            }

            @Override
            public void onSeekComplete() {
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (mBackState != null) {
                            mBackState.call_state(getItemID(), "2");
                        }
                        if(BaseTools.getInstance().mWebView != null) {
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(2)");
                        }
                    }
                });
            }

            @Override
            public void onBufferComplete() {
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (mBackState != null) {
                            mBackState.call_state(getItemID(), "5");
                        }
                        if(BaseTools.getInstance().mWebView != null) {
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(2)");
                        }
                    }
                });
            }

            @Override
            public void onBuffering() {
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (mBackState != null) {
                            mBackState.call_state(getItemID(), "4");
                        }
                        if(BaseTools.getInstance().mWebView != null) {
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(4)");
                        }
                    }
                });
            }

            @Override
            public void onPlaying() {
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (mBackState != null) {
                            mBackState.call_state(getItemID(), "5");
                        }
                        if(BaseTools.getInstance().mWebView != null) {
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(5)");
                        }
                    }
                });
            }

            @Override
            public void onPause() {
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (mBackState != null) {
                            mBackState.call_state(getItemID(), "6");
                        }
                        if(BaseTools.getInstance().mWebView != null) {
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(6)");
                        }
                    }
                });
            }
        });
        // Called with the fragment's start position as a string: an empty value becomes "0", the
        // total time is taken from fm_video_screen in seconds, and a learning record is added
        // unless the section name contains "宣传". Integer.parseInt throws NumberFormatException for
        // a value such as "12.5".
        fm_video_screen.setSetStartTimeListener(new JalnorioMediaPlayerCommonFragment.SetStartTime() {
            @Override
            public void setStartTime(String seekTime) {
                if (TextUtils.isEmpty(seekTime)) {
                    seekTime = "0";
                }
                mCurrentPlaySection.setTotalTime(fm_video_screen.getVideoView().getDuration() / 1000);
                if (!mCurrentPlaySection.getName().contains("宣传")) {
                    LearnRecordManager.addLearnRecord(mContext, mCurrentPlaySection);
                }
                if(mCurrentPlaySection!=null) {
                    mCurrentPlaySection.setStartTime(Integer.parseInt(seekTime));
                }
            }
        });
        // Uses fm_video_screen's duration too, so both listeners record the same total time for
        // the section.
        fm_video_ppt.setSetStartTimeListener(new JalnorioMediaPlayerCommonFragment.SetStartTime() {
            @Override
            public void setStartTime(String seekTime) {
                if (TextUtils.isEmpty(seekTime)) {
                    seekTime = "0";
                }
                mCurrentPlaySection.setCourseId(mCurrentPlaySection.getCourseId());
                mCurrentPlaySection.setTotalTime(fm_video_screen.getVideoView().getDuration() / 1000);
                if (!mCurrentPlaySection.getName().contains("宣传")) {
                    LearnRecordManager.addLearnRecord(mContext, mCurrentPlaySection);
                }
                if(mCurrentPlaySection!=null) {
                    mCurrentPlaySection.setStartTime(Integer.parseInt(seekTime));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The back icon exits full screen when fm_video_screen is in it; otherwise it asks the
        // controller to close the player with code 30033.
        if (i == R.id.iv_three_back) {
            fragmentOnKeyDown(true);
        }
    }

    /**
     * Source selection on success: when the item gives both a video and a screen URL, they
     * overwrite the first node's URLs and that node plays; otherwise a first node whose video URL
     * ends with "json" plays as is; otherwise the paths are fetched by transcode type.
     */
    @Override
    public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
        if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
            if (resultList != null && resultList.size() > 0) {
                // modelList holds the result list itself, so setting URLs on its first element
                // changes the node that startNewVideo then receives.
                modelList = resultList;
                if (!TextUtils.isEmpty(sfpItemModel.getVideoURL()) && !TextUtils.isEmpty(sfpItemModel.getScreenURL())) {
                    modelList.get(0).setVideoUrl(sfpItemModel.getVideoURL());
                    modelList.get(0).setScreenUrl(sfpItemModel.getScreenURL());
                    startNewVideo(modelList.get(0));
                } else {
                    if (!TextUtils.isEmpty(modelList.get(0).getVideoUrl()) &&
                            modelList.get(0).getVideoUrl().endsWith("json")) {
                        startNewVideo(modelList.get(0));
                    } else {
                        if(sfpItemModel.getTranscodeType().equals("1") || sfpItemModel.isContainType()) {//使用阿里转码地址
                            getVideoPaths_Ali();
                        }else{//使用云盘转码地址
                            getVideoPaths();
                        }
                    }
                }
                // Only the thumbnail and chapter lists are cleared here; a node can land in both
                // when it has a thumbnail and is a chapter, while parent nodes land in neither.
                thumbList.clear();
                sections.clear();
                for (MCXmlSectionModel model : modelList) {
                    if (!model.isParent()) {
                        childSections.add(model);
                        if (!TextUtils.isEmpty(model.getThumbImage())) {
                            thumbList.add(model);
                        }
                        if (model.isChapter) {
                            sections.add(model);
                        }
                    }
                }
                // The flags are (any chapters, any thumbnails), so a lesson without thumbnails
                // passes false for the second.
                fm_video_screen.setVisibility(sections.size() > 0, thumbList.size() > 0);
                fm_video_ppt.setVisibility(sections.size() > 0, thumbList.size() > 0);
            } else {
                // A success result with a null or empty list reaches this toast.
                MCToast.show(mContext, "没有节点信息");
            }
        } else if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY) {
            MCToast.show(mContext, "节点信息不存在！");
        } else {
            MCToast.show(mContext, "未知错误！");
        }
    }

    @Override
    public void afterToggleFullScreen(JalnorioMediaPlayerCommonFragment videoFragment) {
        // Full screen toggles both fragments together, so both controllers are hidden, the toggled
        // one and its bound partner.
        videoFragment.hideMediaController();
        videoFragment.getBindVideo().hideMediaController();
    }

    @Override
    public void afterSeekTo(int position) {
        // Whichever fragment seeked, both are resumed so the two streams continue together.
        fm_video_screen.start();
        fm_video_ppt.start();
    }

    /**
     * Swaps the large and small views. With isLessonFullScreen false, fm_video_screen becomes
     * large and the flag turns true; the next call makes fm_video_ppt large again and turns it
     * false.
     */
    @Override
    public void playNext() {
        if (isLessonFullScreen) {
            zoomOpera(fm_video_ppt, fm_video_ppt.getVideoView().getCurrentView(),
                    fm_video_screen, fm_video_screen.getVideoView().getCurrentView());
            isLessonFullScreen = false;
        } else {
            zoomOpera(fm_video_screen, fm_video_screen.getVideoView().getCurrentView(),
                    fm_video_ppt, fm_video_ppt.getVideoView().getCurrentView());
            isLessonFullScreen = true;
        }
    }

    /****
     * 调整布局,改成双SurfaceView 模式
     ****/
    private void changeDoubleVideo() {
        fm_video_screen.hideMediaController();
        fm_video_screen.setControlShow(false);
        fm_video_screen.setCanDrag(true);
        fm_video_screen.getView().bringToFront();
        fm_video_ppt.showMediaController();
        fm_video_ppt.setControlShow(true);
        fm_video_ppt.setCanDrag(false);
    }

    /**
     * A seek time in seconds, possibly fractional, is converted to milliseconds, e.g. "12.5" gives
     * seekTo(12500). fm_video_ppt is then made the large view; isLessonFullScreen is left as it
     * is.
     */
    @Override
    public void startedVideo() {
        if (sfpItemModel != null && !TextUtils.isEmpty(sfpItemModel.getSeekTime())) {
            seekTo((int) (Double.parseDouble(sfpItemModel.getSeekTime()) * 1000));
        }
        zoomOpera(fm_video_ppt, fm_video_ppt.getVideoView().getCurrentView(),
                fm_video_screen, fm_video_screen.getVideoView().getCurrentView());
        if (BaseTools.getInstance().keyBackEventHandler != null) {
            BaseTools.getInstance().keyBackEventHandler.setOnKeyDown();
        }
    }

    /**
     * Makes sourcView the large view and detView the small overlay. The source is detached,
     * resized and re-added, then the destination is detached and re-added after it so it sits
     * later in the child order, above the source.
     */
    private void zoomOpera(JalnorioMediaPlayerCommonFragment sourcView, SurfaceView beforeview,
                           JalnorioMediaPlayerCommonFragment detView, SurfaceView afterview) {
        if (null != sourcView) {
            // Both fragment views must share this RelativeLayout parent, because detView is
            // removed from and re-added to the same container.
            RelativeLayout paretview = (RelativeLayout) sourcView.getView().getParent();
            paretview.removeView(sourcView.getView());
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) sourcView.getView().getLayoutParams();
            // Landscape: the large view fills the parent, centred. Portrait: it is full device
            // width with a 16:9 height, e.g. width 1080 gives (9*1080)/16 = 607.5, truncated to
            // 607.
            if(BaseConstants.mainActivity.getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE) {
                params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            }else{
                params1.height = (int)((double)(9*DisplayUtils.getDpiW(mContext))/16);
                params1.width = DisplayUtils.getDpiW(mContext);
                params1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            }
            params1.leftMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
            params1.topMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
            params1.rightMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
            params1.bottomMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
            // The large surface leaves the top layer and keeps a transparent format so the overlay
            // surface can draw above it.
            beforeview.setZOrderOnTop(false);
            beforeview.getHolder().setFormat(PixelFormat.TRANSPARENT);
            sourcView.getVideoView().setSurfaceViewSize(false, 0, 0);
            sourcView.getView().setLayoutParams(params1);
            sourcView.setControlShow(true);
            sourcView.bringMediaControlToFront();
            sourcView.setCanDrag(false);
            paretview.addView(sourcView.getView());
            paretview.removeView(detView.getView());
            // Overlay size depends on orientation: 180 by 110 dp in landscape, 135 by 76 dp in
            // portrait, applied to both the layout params and the surface size.
            if(BaseConstants.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params1 = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.mooc_180_dp),
                        (int) getResources().getDimension(R.dimen.mooc_110_dp));
                detView.getVideoView().setSurfaceViewSize(true,
                        (int) getResources().getDimension(R.dimen.mooc_180_dp),
                        (int) getResources().getDimension(R.dimen.mooc_110_dp));
            }else{
                params1 = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.mooc_135_dp),
                        (int) getResources().getDimension(R.dimen.mooc_76_dp));
                detView.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R.dimen.mooc_135_dp),
                        (int) getResources().getDimension(R.dimen.mooc_76_dp));
            }
            int defaultLocalMargin;
            // The overlay's left margin places it near the right edge. Screens 1920 px or wider
            // use width minus 700, e.g. 2340 gives 1640. Narrower portrait screens use width minus
            // 380 plus a 30 dp top margin, e.g. 1080 gives 700. Other cases use width minus 500.
            if(DisplayUtils.getScreenWidth(mContext) >= 1920){
                defaultLocalMargin = DisplayUtils.getScreenWidth(mContext) - 700;
                params1.setMargins(defaultLocalMargin, 0, 0, 0);
            }else if(BaseConstants.mainActivity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
                defaultLocalMargin = DisplayUtils.getScreenWidth(mContext) - 380;
                params1.setMargins(defaultLocalMargin, (int) getResources().getDimension(R.dimen.mooc_30_dp), 0, 0);
            }else{
                defaultLocalMargin = DisplayUtils.getScreenWidth(mContext) - 500;
                params1.setMargins(defaultLocalMargin, 0, 0, 0);
            }
            // On top and in the media-overlay layer so the small surface is drawn above the large
            // one.
            afterview.setZOrderOnTop(true);
            afterview.setZOrderMediaOverlay(true);
            afterview.getHolder().setFormat(PixelFormat.TRANSPARENT);
            detView.getView().setLayoutParams(params1);
            detView.bringMediaControlToFront();
            detView.hideMediaController();
            detView.setControlShow(false);
            detView.setCanDrag(true);
            paretview.addView(detView.getView());
            // Raised last because both fragment views were just re-added above it.
            mIvback.bringToFront();
        }
    }

    /**
     * Same resizing as zoomOpera, except the source calls showMediaController instead of
     * bringMediaControlToFront, and the destination skips bringMediaControlToFront before its
     * controller is hidden.
     */
    private void zoomOpera_(JalnorioMediaPlayerCommonFragment sourcView, SurfaceView beforeview,
                           JalnorioMediaPlayerCommonFragment detView, SurfaceView afterview) {
        if (null != sourcView) {
            RelativeLayout paretview = (RelativeLayout) sourcView.getView().getParent();
            paretview.removeView(sourcView.getView());
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) sourcView.getView().getLayoutParams();
            if(BaseConstants.mainActivity.getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE) {
                params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            }else{
                params1.height = (int)((double)(9*DisplayUtils.getDpiW(mContext))/16);
                params1.width = DisplayUtils.getDpiW(mContext);
                params1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            }
            params1.leftMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
            params1.topMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
            params1.rightMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
            params1.bottomMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
            beforeview.setZOrderOnTop(false);
            beforeview.getHolder().setFormat(PixelFormat.TRANSPARENT);
            sourcView.getVideoView().setSurfaceViewSize(false, 0, 0);
            sourcView.getView().setLayoutParams(params1);
            sourcView.showMediaController();
            sourcView.setControlShow(true);
            sourcView.setCanDrag(false);
            paretview.addView(sourcView.getView());
            paretview.removeView(detView.getView());
            if(BaseConstants.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params1 = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.mooc_180_dp),
                        (int) getResources().getDimension(R.dimen.mooc_110_dp));
                detView.getVideoView().setSurfaceViewSize(true,
                        (int) getResources().getDimension(R.dimen.mooc_180_dp),
                        (int) getResources().getDimension(R.dimen.mooc_110_dp));
            }else{
                params1 = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.mooc_135_dp),
                        (int) getResources().getDimension(R.dimen.mooc_76_dp));
                detView.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R.dimen.mooc_135_dp),
                        (int) getResources().getDimension(R.dimen.mooc_76_dp));
            }
            int defaultLocalMargin;
            if(DisplayUtils.getScreenWidth(mContext) >= 1920){
                defaultLocalMargin = DisplayUtils.getScreenWidth(mContext) - 700;
                params1.setMargins(defaultLocalMargin, 0, 0, 0);
            }else if(BaseConstants.mainActivity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
                defaultLocalMargin = DisplayUtils.getScreenWidth(mContext) - 380;
                params1.setMargins(defaultLocalMargin, (int) getResources().getDimension(R.dimen.mooc_30_dp), 0, 0);
            }else{
                defaultLocalMargin = DisplayUtils.getScreenWidth(mContext) - 500;
                params1.setMargins(defaultLocalMargin, 0, 0, 0);
            }
            afterview.setZOrderOnTop(true);
            afterview.setZOrderMediaOverlay(true);
            afterview.getHolder().setFormat(PixelFormat.TRANSPARENT);
            detView.getView().setLayoutParams(params1);
            detView.hideMediaController();
            detView.setControlShow(false);
            detView.setCanDrag(true);
            paretview.addView(detView.getView());
            mIvback.bringToFront();
        }
    }

    //按屏幕方向调整大小窗口
    public void adjustVideoView() {
        RelativeLayout.LayoutParams layoutParamesBig;
        RelativeLayout.LayoutParams layoutParamesSmall;
        int devHeight = DisplayUtils.getDpiH(mContext);
        int devWidth = DisplayUtils.getDpiW(mContext);
        // Landscape: the large view takes the device width and height from DisplayUtils, and the
        // overlay is 180 by 110 dp with no top margin.
        if(BaseConstants.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParamesBig = (RelativeLayout.LayoutParams) fm_video_ppt.getView().getLayoutParams();
            layoutParamesSmall = (RelativeLayout.LayoutParams) fm_video_screen.getView().getLayoutParams();
            layoutParamesBig.width = devWidth;
            layoutParamesBig.height = devHeight;
            layoutParamesSmall.height = (int) getResources().getDimension(R.dimen.mooc_110_dp);
            layoutParamesSmall.width = (int) getResources().getDimension(R.dimen.mooc_180_dp);
            layoutParamesSmall.topMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
            fm_video_ppt.getVideoView().setSurfaceViewSize(false, 0, 0);
            fm_video_screen.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R.dimen.mooc_180_dp),
                    (int) getResources().getDimension(R.dimen.mooc_110_dp));
        }else{
            // Portrait: the large view is full width with a 16:9 height aligned to the top, and
            // the overlay is 135 by 76 dp, 30 dp down.
            layoutParamesBig = (RelativeLayout.LayoutParams) fm_video_ppt.getView().getLayoutParams();
            layoutParamesSmall = (RelativeLayout.LayoutParams) fm_video_screen.getView().getLayoutParams();
            layoutParamesBig.width = devWidth;
            layoutParamesBig.height = (int)((double)(9*DisplayUtils.getDpiW(mContext))/16);
            layoutParamesBig.leftMargin = 0;
            layoutParamesBig.topMargin = 0;
            layoutParamesBig.rightMargin = 0;
            layoutParamesBig.bottomMargin = 0;
            layoutParamesSmall.height = (int) getResources().getDimension(R.dimen.mooc_76_dp);
            layoutParamesSmall.width = (int) getResources().getDimension(R.dimen.mooc_135_dp);
            layoutParamesSmall.topMargin = (int) getResources().getDimension(R.dimen.mooc_30_dp);
            layoutParamesBig.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            fm_video_ppt.getVideoView().setSurfaceViewSize(false, 0, 0);
            fm_video_screen.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R.dimen.mooc_135_dp),
                    (int) getResources().getDimension(R.dimen.mooc_76_dp));
        }
        // Uses the same left-margin rule as zoomOpera, so the first layout matches what later
        // swaps produce.
        if(DisplayUtils.getScreenWidth(mContext) >= 1920){
            layoutParamesSmall.leftMargin = DisplayUtils.getScreenWidth(mContext) - 700;
        }else if(BaseConstants.mainActivity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
            layoutParamesSmall.leftMargin = DisplayUtils.getScreenWidth(mContext) - 380;
        }else{
            layoutParamesSmall.leftMargin = DisplayUtils.getScreenWidth(mContext) - 500;
        }

        layoutParamesBig.leftMargin = 0;
        layoutParamesBig.topMargin = 0;
        layoutParamesBig.rightMargin = 0;
        layoutParamesBig.bottomMargin = 0;
        fm_video_ppt.getView().setLayoutParams(layoutParamesBig);
        fm_video_screen.getView().setLayoutParams(layoutParamesSmall);
    }

    /**
     * Popups are dismissed first because they were placed for the old orientation. While
     * VideoConfig.videoShow is set, the current large and small arrangement is rebuilt for the new
     * orientation, then the root layout is resized by rotation; ROTATION_180 and ROTATION_270
     * leave the root as it is.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        dismissPopWindow();
        mIvback.bringToFront();
        if (VideoConfig.videoShow) {
            if (isLessonFullScreen) {
                zoomOpera(fm_video_screen, fm_video_screen.getVideoView().getCurrentView(),
                        fm_video_ppt, fm_video_ppt.getVideoView().getCurrentView());
            } else {
                zoomOpera(fm_video_ppt, fm_video_ppt.getVideoView().getCurrentView(),
                        fm_video_screen, fm_video_screen.getVideoView().getCurrentView());
            }
            int mobileRotation = ((Activity) mContext).getWindowManager().getDefaultDisplay().getRotation();
            switch (mobileRotation) {
                case Surface.ROTATION_0:
                    // 竖屏，按配置的位置和高度显示
                    ((Activity) mContext).getWindow().getDecorView()
                            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    // The portrait height converts the item rect's H to pixels, with 210 dp when
                    // there is no rect or H is not positive.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            AppUtils.dp2px(mContext,sfpItemModel.getRect() != null && sfpItemModel.getRect().getH() > 0 ? (float) (sfpItemModel.getRect().getH()) : 210));
                    MarginLayoutParams marginParams;
                    // RelativeLayout.LayoutParams extends MarginLayoutParams, so the first branch
                    // applies and the margins land on the same object passed to setLayoutParams.
                    if (params instanceof MarginLayoutParams) {
                        marginParams = (MarginLayoutParams) params;
                    } else {
                        marginParams = new MarginLayoutParams(params);
                    }
                    // The rect's X and Y in dp become the left and top margins, or 0 when there is
                    // no rect.
                    marginParams.setMargins(
                            AppUtils.dp2px(mContext,(sfpItemModel.getRect() != null) ? (float) (sfpItemModel.getRect().getX()) : 0),
                            AppUtils.dp2px(mContext,(sfpItemModel.getRect() != null) ? (float) (sfpItemModel.getRect().getY()) : 0),
                            0,
                            0);
                    mRootView.setLayoutParams(params);
                    // Returning to portrait undoes the full-screen toggle made while in
                    // ROTATION_90.
                    hideVideoViewController();
                    break;
                case Surface.ROTATION_90:
                    ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    MarginLayoutParams marginParamsFull;
                    if (layoutParams instanceof MarginLayoutParams) {
                        marginParamsFull = (MarginLayoutParams) layoutParams;
                    } else {
                        marginParamsFull = new MarginLayoutParams(layoutParams);
                    }
                    marginParamsFull.setMargins(0, 0, 0, 0);
                    mRootView.setLayoutParams(layoutParams);
                    // Recorded so the next portrait rotation knows both fragments must be toggled
                    // back.
                    isFull = true;
                    Bundle bundle = new Bundle();
                    // Notifies the controller of the landscape full-screen switch with code 30034
                    // and an empty bundle.
                    Tools.getInstance().listener.onController(30034, bundle);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Toggles both fragments together and only once per full-screen entry, because isFull is
     * cleared right after.
     */
    private void hideVideoViewController() {
        if (isFull) {
            fm_video_screen.toggleFullScreen();
            fm_video_ppt.toggleFullScreen();
            isFull = !isFull;
        }
    }

    /**
     * Passing false does nothing; popups are closed by their own views or by dismissPopWindow.
     */
    @Override
    public void showThumbs(boolean isShow) {
        if (isShow) {
            thumbsPopWindow = ThumbsListPop();
        }
    }

    /**
     * Always opens the right-side full-height variant of the chapter popup.
     */
    @Override
    public void showChapter(boolean isShow) {
        if (isShow) {
            chapterPopWindow = chapterDownloadPop(true);
        }
    }

    @Override
    public void replay() {
        // Resetting to "default" means onDestroy will commit a "default" record again after a
        // replay.
        ThreeVideoConfig.CommitStatus = "default";
    }

    /**
     * Each reference is nulled even when already null, so a second call is a no-op.
     */
    private void dismissPopWindow() {
        if (thumbsPopWindow != null) {
            thumbsPopWindow.dismiss();
        }
        thumbsPopWindow = null;
        if (chapterPopWindow != null) {
            chapterPopWindow.dismiss();
        }
        chapterPopWindow = null;
    }

    /**
     * With isFullScreen true: a 300 dp wide, full-height panel at the top-right that slides in
     * from the right and hides the system bars. With false: a full-width, 450 dp tall panel at the
     * bottom, offset 90 px, that slides up. The list shown is the current chapter sections.
     */
    private PopupWindow chapterDownloadPop(boolean isFullScreen) {
        chapterDirView = new ChapterDirView(mContext, sections);
        int width;
        int height;
        PopupWindow popWindow;
        if (isFullScreen) {
            width = mContext.getResources().getDimensionPixelSize(R.dimen.mooc_300_dp);
            popWindow = new PopupWindow(chapterDirView, width, ViewGroup.LayoutParams.MATCH_PARENT);
            popWindow.setClippingEnabled(false);
            chapterDirView.setPop(popWindow, false);
            popWindow.setOutsideTouchable(true);
            popWindow.setAnimationStyle(R.style.gbanker_dialog_anim_from_right_to_left);
            popWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
            popWindow.showAtLocation(LayoutInflater.from(mContext).inflate(R.layout.mo_wtythreevideokit_chapter_dir_layout, null), Gravity.RIGHT | Gravity.TOP, 0, 0);
            popWindow.setFocusable(true);
            ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            height = mContext.getResources().getDimensionPixelSize(R.dimen.mooc_450_dp);
            popWindow = new PopupWindow(chapterDirView, ViewGroup.LayoutParams.MATCH_PARENT, height);
            popWindow.setClippingEnabled(false);
            chapterDirView.setPop(popWindow, true);
            popWindow.setOutsideTouchable(true);
            popWindow.setAnimationStyle(R.style.gbanker_dialog_anim_from_bottom_to_top);
            popWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
            popWindow.showAtLocation(LayoutInflater.from(mContext).inflate(R.layout.mo_wtythreevideokit_chapter_dir_layout, null), Gravity.BOTTOM, 0, 90);
            popWindow.setFocusable(true);
        }
        return popWindow;
    }

    /**
     * Thumbnail panel 164 dp wide and full height at the top end edge, built from thumbList,
     * sliding in from the right and hiding the system bars.
     */
    private PopupWindow ThumbsListPop() {
        thumbsView = new ThumbsView(mContext, thumbList);
        int width = mContext.getResources().getDimensionPixelSize(R.dimen.mooc_164_dp);
        PopupWindow popWindow = new PopupWindow(thumbsView, width, ViewGroup.LayoutParams.MATCH_PARENT);
        popWindow.setClippingEnabled(false);
        thumbsView.setPop(popWindow);
        popWindow.setOutsideTouchable(true);
        popWindow.setAnimationStyle(R.style.gbanker_dialog_anim_from_right_to_left);
        popWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
        popWindow.showAtLocation(LayoutInflater.from(mContext).inflate(R.layout.mo_wtythreevideokit_thumb_dir_layout, null), Gravity.END | Gravity.TOP, 0, 0);
        popWindow.setFocusable(true);
        ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        return popWindow;
    }

    /**
     * Only on notched screens: landscape clears the root's top margin, portrait pushes the root
     * down by the notch height and clears its left margin; the back icon gets a 25 px top margin
     * in both.
     */
    private void initLiuHaiAdapter(){
        if(AndroidLiuHaiUtils.hasNotchScreen((Activity) mContext)){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRl_root.getLayoutParams();
            RelativeLayout.LayoutParams mIvbackLayoutParams = (RelativeLayout.LayoutParams) mIvback.getLayoutParams();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.topMargin = 0;
                mIvbackLayoutParams.topMargin = 25;
            } else {
                layoutParams.leftMargin = 0;
                layoutParams.topMargin = AndroidLiuHaiUtils.getNotchScreenHeight((Activity) mContext);
                mIvbackLayoutParams.topMargin = 25;
            }
            mRl_root.setLayoutParams(layoutParams);
            mIvback.setLayoutParams(mIvbackLayoutParams);
        }
    }

    /**
     * When the main activity exists and fm_video_screen is full screen, the orientation is forced
     * to portrait and both fragments leave full screen. Otherwise, with destroy true, the
     * controller is asked to close with code 30033; with destroy false nothing happens.
     */
    public void fragmentOnKeyDown(boolean destroy){
        if (BaseConstants.mainActivity != null && null != fm_video_screen && fm_video_screen.isFullScreen()) {
            BaseConstants.mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            fm_video_screen.toggleFullScreen();
            fm_video_ppt.toggleFullScreen();
        } else if (destroy) {
            Bundle bundle = new Bundle();
            Tools.getInstance().listener.onController(30033, bundle);
        }
    }

    /**
     * Order matters: the breakpoint and task are saved and removed, a "default" learning record is
     * committed unless CommitStatus is "complete", and the status is reset before the child
     * fragments and both players are released.
     */
    public void onDestroy() {
        saveVideoBreakPoint();
        removeTask();
        if (!ThreeVideoConfig.CommitStatus.equals("complete"))
            commitLearnRecords("default");
        ThreeVideoConfig.CommitStatus = "default";
        removeChildFragment();
        fm_video_screen.release();
        fm_video_ppt.release();
        // Clearing all pending messages and nulling mHandler stops a delayed message such as the
        // one posted in setData from running after release.
        if(mHandler!=null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        Constant.ZoomOp = false;
    }
}

/*
 * Plays a three-pane lesson: a video fragment (fm_video_screen) runs beside an image fragment
 * (fm_video_ppt) whose slide follows the playback position. initView must run first, because it
 * finds both fragments, binds them to each other and registers this view for their callbacks;
 * setData then builds the section and the presentation XML url. OnAnalyzeBackBlock turns the
 * parsed nodes into slide, chapter and thumbnail lists and starts playback, after which
 * afterSeekTo picks each slide and flings step through slides. The zoomOpera methods swap which
 * fragment is large, and player events go to mBackState and to page script.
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
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.jalnorio.webkit.wtythreevideokit.model.MCImageSectionModel;
import com.jalnorio.webkit.wtythreevideokit.model.SFPItemModel;
import com.jalnorio.webkit.wtythreevideokit.play.common.ChapterImageDirView;
import com.jalnorio.webkit.wtythreevideokit.play.common.ThreeVideoImageBaseView;
import com.jalnorio.webkit.wtythreevideokit.play.common.ThumbsImageView;
import com.jalnorio.webkit.wtythreevideokit.util.Tools;
import com.jalnorio.wtyvideoplayerkit.download.model.MCSectionModel;
import com.jalnorio.wtyvideoplayerkit.learnrecord.LearnRecordManager;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.AnnProgress;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.JalnorioImageMediaPlayerCommonFragment;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.JalnorioMediaPlayerCommonFragment;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.webkit.baselib.utils.AppUtils;
import com.jalnorio.webkit.baselib.utils.ImageLoaderUtil;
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

public class SmThreeImagePlayerView extends ThreeVideoImageBaseView implements View.OnClickListener, JalnorioImageMediaPlayerCommonFragment.FullScreenHandler,
        JalnorioImageMediaPlayerCommonFragment.SeekToHandler, JalnorioImageMediaPlayerCommonFragment.PlayNextHandler, JalnorioImageMediaPlayerCommonFragment.SFPbtnOnClickListener, View.OnTouchListener, JalnorioImageMediaPlayerCommonFragment.BufferingUpdateHandler {
    private static final String TAG = "WTYThreeVideoKit.SmThreeVideoPlayView";

    /**
     * Holds the value returned by inflate with this as root, which is this view itself, so the
     * cast only succeeds while the base class is a RelativeLayout; onConfigurationChanged replaces
     * its layout params on rotation.
     */
    private RelativeLayout mRootView;
    /**
     * Only initLiuHaiAdapter changes this container's margins.
     */
    private RelativeLayout mRl_root;
    /**
     * Every layout swap ends by bringing this icon to the front so it stays above both fragments
     * after they are removed and re-added.
     */
    private ImageView mIvback;
    //右上角的按钮 缩略图的弹提系统
    private ThumbsImageView thumbsView;
    //右上角的按钮 章节的弹提系统。
    private ChapterImageDirView chapterDirView;
    /**
     * Kept so that dismissPopWindow can close them when the screen rotates, since their size and
     * anchor suit only the orientation they were opened in.
     */
    private PopupWindow thumbsPopWindow, chapterPopWindow;
    /**
     * Fed from onTouchEvent; its listener handles only flings, which step the slide through
     * doResult.
     */
    private GestureDetector gestureDetector;
    /**
     * Height passed to the video fragment, taken from the item's rect H or 210 when there is no
     * usable rect.
     */
    private double height;
    /**
     * Index into imageModelList of the slide on show; afterSeekTo writes it whenever there are two
     * or more slides, and doResult reads it to find the slide before or after. It starts at 0.
     */
    public int loaction;
    /**
     * Read from shared preferences under the key THEMECOLOR; stays null when no value is stored.
     */
    private String themeColor;

    public SmThreeImagePlayerView(Context context) {
        super(context);
    }

    @SuppressLint("StaticFieldLeak")
    protected Map<Integer, Double> videoSizeMap = new HashMap<>();
    /**
     * True while the video fragment is the large view and the image fragment the small overlay;
     * playNext flips it and onConfigurationChanged reads it to rebuild the same arrangement after
     * rotation.
     */
    private boolean isLessonFullScreen = false;
    //是否全屏的标志
    private boolean isFull = false;//小屏幕是正常屏幕

    /**
     * Every non-parent node of the last parsed result, in XML order; it is split into tempList for
     * chapter nodes and imageList for the rest.
     */
    protected List<MCXmlSectionModel> childSections = new ArrayList<>();
    /**
     * Non-parent nodes flagged isChapter; the chapter popup lists these and the chapter button
     * shows only when the list is not empty.
     */
    protected List<MCXmlSectionModel> sections = new ArrayList<>();
    /**
     * Non-parent nodes that carry a thumb image; the thumbnail popup lists these and its button
     * shows only when the list is not empty.
     */
    protected List<MCXmlSectionModel> thumbList = new ArrayList<>();

    /**
     * The context must be an Activity, because initViewWithData casts it to reach the
     * FragmentManager and find both fragments.
     */
    @Override
    public void initView(Context context) {
        mContext = context;
        // Inflating only when mRootView is still null keeps a second initView call from adding a
        // second copy of the layout to this view.
        if (mRootView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mRootView = (RelativeLayout) inflater.inflate(com.jalnorio.webkit.wtythreevideokit.R.layout.small_three_image_play_fragment, this);
        }
        themeColor = SharedPreferencesUtil.getStringData(mContext, "THEMECOLOR", null);
        // Runs after inflation because it looks up the fragments and views that the layout
        // provides.
        initViewWithData();
    }

    /**
     * Only the video fragment is driven here; the image fragment changes slides through the
     * afterSeekTo and afterBufferingUpdate callbacks.
     */
    @Override
    public void start() {
        if (fm_video_screen != null) {
            fm_video_screen.start();
        }
    }

    @Override
    public void pause() {
        if (fm_video_screen != null) {
            fm_video_screen.pause();
        }
    }

    @Override
    public void stop() {
        if (fm_video_screen != null) {
            fm_video_screen.stop();
        }
    }

    /**
     * time is in milliseconds and the section stores whole seconds by integer division, so 75500
     * is stored as "75" and 75. addPreviousRecord runs before the section's start time is
     * overwritten. setData must have run first, since mCurrentPlaySection is used straight away.
     */
    @Override
    public void seekTo(int time) {
        addPreviousRecord();
        mCurrentPlaySection.setSeekTime(String.valueOf(time / 1000));
        mCurrentPlaySection.setStartTime(time / 1000);
        if (mCurrentPlaySection != null) {
            fm_video_screen.setSeekTime(String.valueOf(time / 1000));
        }
        if (fm_video_screen != null) {
            fm_video_screen.seekTo(time);
        }
    }

    /**
     * Needs initView to have run, because fm_video_screen and fm_video_ppt are only assigned
     * there. Each call builds a new section from the item and a new presentation url.
     */
    public void setData(SFPItemModel model) {
        sfpItemModel = model;
        subtitle = model.getSubtitle();
        startTaskRecord();
        // A rect whose H is 0 or negative also falls back to 210, not only a null rect.
        height = sfpItemModel.getRect() != null && sfpItemModel.getRect().getH() > 0 ? sfpItemModel.getRect().getH() : 210;
        // A missing rect takes the default height of 210, as onConfigurationChanged does.
        fm_video_screen.setHeight(height);
        if (sfpItemModel != null) {
            fm_video_screen.setAutoStart(sfpItemModel.isAutoplay());
        }
        // A fresh section per call means no seek, start or total time from a previous item carries
        // over.
        mCurrentPlaySection = new MCSectionModel();
        mCurrentPlaySection.setId(sfpItemModel.getId());
        mCurrentPlaySection.setCourseId(sfpItemModel.getCourseID());
        mCurrentPlaySection.setName(sfpItemModel.getTitle());
        mCurrentPlaySection.setSeekTime(sfpItemModel.getSeekTime());

        // Transcode type "1", or an item flagged by isContainType, uses the ALI path with metaId
        // and dirId. All other items use the cloud-disk (YUNPAN) path. Both point at
        // Data/jalnorioPresentation.xml under the cloud path.
        if (!model.getTranscodeType().equals("1")&&!model.isContainType()){//云盘
            // With user "u", site "s" and cloud path "p" this gives YUNPAN_PATH +
            // "u/s&path=p/Data/jalnorioPresentation.xml".
            url = ThreeVideoConfig.YUNPAN_PATH + sfpItemModel.getCloudUserName() + "/" + sfpItemModel.getCloudSiteCode() + "&path=" + sfpItemModel.getCloudPath() + "/Data/jalnorioPresentation.xml";
        }else {
            // Same shape as the cloud-disk url, with metaId and dirId inserted before the path
            // parameter.
            url = ThreeVideoConfig.ALI_PATH + sfpItemModel.getCloudUserName() + "/" + sfpItemModel.getCloudSiteCode() + "&metaId=" + sfpItemModel.getMetaId()+ "&dirId=" + sfpItemModel.getDirId() + "&path=" + sfpItemModel.getCloudPath() + "/Data/jalnorioPresentation.xml";
        }
        // Queues an empty message with what 0 on the inherited handler 100 ms later; url is
        // assigned before this, so whatever the message starts sees the new value.
        mHandler.sendEmptyMessageDelayed(0, 100);
        // A null or empty seek time becomes "0", and both fragments get the same value so video
        // and slides start at one point.
        fm_video_screen.setSeekTime(TextUtils.isEmpty(mCurrentPlaySection.getSeekTime()) ? "0" : mCurrentPlaySection.getSeekTime());
        fm_video_ppt.setSeekTime(TextUtils.isEmpty(mCurrentPlaySection.getSeekTime()) ? "0" : mCurrentPlaySection.getSeekTime());
        fm_video_screen.setServices(model.getServers());
        ((AnnProgress) fm_video_screen.mRootView.findViewById(R.id.progress_sfp)).clearLines();
    }

    /**
     * Whole seconds by integer division, so a position of 61999 ms reads "61".
     */
    public String getCurrentTime() {
        return String.valueOf(fm_video_screen.getVideoView().getCurrentPosition() / 1000);
    }

    /**
     * Whole seconds of the duration, truncated the same way as getCurrentTime.
     */
    public String getTotalTime() {
        return String.valueOf(fm_video_screen.getVideoView().getDuration() / 1000);
    }

    /**
     * Looks up both fragments, sets up the fling detector and the first layout, binds the
     * fragments to each other, and registers this view and the listeners for their callbacks; the
     * lookups must come first because every later step uses the two fragments.
     */
    private void initViewWithData() {
        service = new MCCourseService();
        mRl_root = (RelativeLayout) mRootView.findViewById(com.jalnorio.webkit.wtythreevideokit.R.id.rl_root_);
        // Both fragments must already be in the hosting Activity's FragmentManager under these ids
        // once the layout is inflated.
        fm_video_ppt = (JalnorioImageMediaPlayerCommonFragment) (JalnorioImageMediaPlayerCommonFragment) ((Activity) mContext).getFragmentManager()
                .findFragmentById(R.id.fm_video_ppt_);
        fm_video_screen = (JalnorioImageMediaPlayerCommonFragment) (JalnorioImageMediaPlayerCommonFragment) ((Activity) mContext).getFragmentManager()
                .findFragmentById(R.id.fm_video_screen_);
        // Only onFling is overridden; taps, scrolls and other gestures keep the
        // SimpleOnGestureListener defaults.
        gestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                // A positive distance (finger moved right) goes to RIGHT, which steps back one
                // slide; a negative one goes to LEFT, which steps forward.
                float x = e2.getX() - e1.getX();

                if (x > 0) {

                    doResult(RIGHT);

                } else if (x < 0) {

                    doResult(LEFT);
                }
                // The fling counts as handled even when the horizontal distance is exactly 0 and
                // no step is taken.
                return true;
            }
        });
        mIvback = (ImageView) mRootView.findViewById(com.jalnorio.webkit.wtythreevideokit.R.id.iv_three_back);
        tv_subtitle = (StrokeTextView) mRootView.findViewById(com.jalnorio.webkit.wtythreevideokit.R.id.subtitle);
        //移动放大的视频到下主控件顶层
        changeDoubleVideo();
        //调整放大缩小的比例
        adjustVideoView();
        // Both fragments report to this one view, so the controls on either fragment drive the
        // same full-screen, seek, next and button logic.
        fm_video_screen.setFullScreenHandler(this);
        fm_video_ppt.setFullScreenHandler(this);
        mIvback.setOnClickListener(this);
        fm_video_screen.setParentViewId(R.id.fm_video_screen);
        fm_video_ppt.setParentViewId(R.id.fm_video_ppt);
        // Marks the video surface as a media overlay so it is drawn above the window surface of
        // the image fragment rather than hidden behind it.
        fm_video_screen.getVideoView().setZOrderMediaOverlay(true);
        // Binding each fragment to the other lets calls such as getBindVideo in
        // afterToggleFullScreen reach the partner fragment.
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
        // Each callback posts its work to the UI thread, then reports a state code to mBackState
        // and to page script through playerStateChangeBlock; the codes are passed through as they
        // stand.
        fm_video_screen.setSFPMediaPlayerListener(new JalnorioImageMediaPlayerCommonFragment.SFPMediaPlayerListener() {
            @Override
            public void onError() {
                // Posting keeps both mBackState and WebView.loadUrl on the UI thread, which
                // WebView calls require.
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (mBackState != null) {
                            mBackState.call_state(getItemID(), "2");
                        }
                        // onError and onCompletion also require currentModel before calling the
                        // page; the other callbacks only check the WebView.
                        if (BaseTools.getInstance().mWebView != null && currentModel != null) {
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(2)");
                        }
                    }
                });
            }

            @Override
            public void onCompletion() {
                // The record is committed on the calling thread with status "complete" before the
                // UI-thread work is posted.
                commitLearnRecords("complete");
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (mBackState != null) {
                            mBackState.call_state(getItemID(), "7");
                        }
                        LogUtil.e("commitLearnRecords========", "三分屏视频提交学习记录--播放完成" + mCurrentPlaySection.getId());

                        if (BaseTools.getInstance().mWebView != null && currentModel != null) {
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
                        if (BaseTools.getInstance().mWebView != null) {
                            // Playback is started here whenever a WebView exists, whatever value
                            // setAutoStart was given.
                            SmThreeImagePlayerView.this.start();
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(3)");
                            // Sends the duration in whole seconds, so 125400 ms becomes
                            // playerTotalTimeBlock(125).
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerTotalTimeBlock(" + fm_video_screen.getVideoView().getDuration() / 1000 + ")");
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
                        if (BaseTools.getInstance().mWebView != null) {
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(2)");
                        }
                    }
                });
            }

            @Override
            public void onBufferComplete() {
                // mBackState gets "5" while the page gets playerStateChangeBlock(2) from this
                // callback.
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (mBackState != null) {
                            mBackState.call_state(getItemID(), "5");
                        }
                        if (BaseTools.getInstance().mWebView != null) {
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
                        if (BaseTools.getInstance().mWebView != null) {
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
                        if (BaseTools.getInstance().mWebView != null) {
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
                        if (BaseTools.getInstance().mWebView != null) {
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(6)");
                        }
                    }
                });
            }
        });
        // seekTime arrives as a string of seconds and is treated as "0" when empty; the total time
        // is taken from the video fragment, the learning record is added, and only then is the
        // start time stored, so the record is added while the section still holds its previous
        // start time.
        fm_video_screen.setSetStartTimeListener(new JalnorioImageMediaPlayerCommonFragment.SetStartTime() {
            @Override
            public void setStartTime(String seekTime) {
                if (TextUtils.isEmpty(seekTime)) {
                    seekTime = "0";
                }
                mCurrentPlaySection.setTotalTime((fm_video_screen.getVideoView().getDuration()) / 1000);
                //宣传片不记录学习记录
                if (!mCurrentPlaySection.getName().contains("宣传")) {
                    LearnRecordManager.addLearnRecord(mContext, mCurrentPlaySection);
                }
                if (mCurrentPlaySection != null) {
                    // Integer.parseInt accepts only whole numbers, so a value such as "12.5"
                    // throws NumberFormatException here.
                    mCurrentPlaySection.setStartTime(Integer.parseInt(seekTime));
                }
            }
        });
        // The image fragment's listener also reads the duration from the video fragment, so both
        // listeners store the same total time.
        fm_video_ppt.setSetStartTimeListener(new JalnorioImageMediaPlayerCommonFragment.SetStartTime() {
            @Override
            public void setStartTime(String seekTime) {
                if (TextUtils.isEmpty(seekTime)) {
                    seekTime = "0";
                }
                mCurrentPlaySection.setCourseId(mCurrentPlaySection.getCourseId());
                mCurrentPlaySection.setTotalTime((fm_video_screen.getVideoView().getDuration()) / 1000);
                //宣传片不记录学习记录
                if (!mCurrentPlaySection.getName().contains("宣传")) {
                    LearnRecordManager.addLearnRecord(mContext, mCurrentPlaySection);
                }
                if (mCurrentPlaySection != null) {
                    // As in the video listener, only a whole number of seconds parses here.
                    mCurrentPlaySection.setStartTime(Integer.parseInt(seekTime));
                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        // fragmentOnKeyDown(true) leaves full screen when the video is full screen; only otherwise
        // does it send controller event 30069.
        if (v.getId() == R.id.iv_three_back) {
            fragmentOnKeyDown(true);//只单纯的退出小视频
        }
    }

    /**
     * Handles the parsed presentation XML: on success with nodes it rebuilds all slide and node
     * lists, picks a video source and sets button visibility; an empty list or any other result
     * code only shows a toast.
     */
    @Override
    public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
        if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
            if (resultList != null && resultList.size() > 0) {
                // modelList must keep at least one node from here on, because the source choice
                // below reads element 0.
                modelList = resultList;
                // A reload starts the slide and node lists afresh.
                imageModelList.clear();
                childSections.clear();
                tempList.clear();
                imageList.clear();
                // Only nodes that have a file become slides, kept in XML order; afterSeekTo relies
                // on their times rising from one slide to the next.
                for (int i = 0; i < modelList.size(); i++) {
                    if (modelList.get(i).file != null) {
                        imageModel = new MCImageSectionModel();
                        imageModel.filePath = modelList.get(i).file;
                        imageModel.time = modelList.get(i).getTime();
                        imageModelList.add(imageModel);
                    }
                }

                //外部传视频地址
                if (!(TextUtils.isEmpty(sfpItemModel.getVideoURL())) && !(TextUtils.isEmpty(sfpItemModel.getScreenURL()))) {
                    // When the item supplies both a video and a screen URL, the first node's video
                    // URL is replaced by the item's video URL before playback starts.
                    modelList.get(0).setVideoUrl(sfpItemModel.getVideoURL());
                    startNewVideo_Image(modelList.get(0), imageModelList);
                } else if (!TextUtils.isEmpty(modelList.get(0).getVideoUrl()) && modelList.get(0).getVideoUrl().endsWith("json")) {
                    // A first-node URL ending in "json" is played directly without fetching paths.
                    startNewVideo_Image(modelList.get(0), imageModelList);
                } else if (!sfpItemModel.getTranscodeType().equals("1")&&!sfpItemModel.isContainType()) {
                    // Otherwise paths are fetched on the cloud-disk or ALI route, chosen by the
                    // same test setData uses to build the url.
                    getVideo_ImagePaths();
                } else {
                    getVideo_ImagePaths_Ali();
                }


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
                // Each child node goes to exactly one of tempList (chapters) or imageList (the
                // rest).
                for (int i = 0; i < childSections.size(); i++) {
                    if (childSections.get(i).isChapter) {
                        tempList.add(childSections.get(i));
                    } else {
                        imageList.add(childSections.get(i));
                    }
                }
                // The first flag shows the chapter button when any chapter exists, the second the
                // thumbnail button when any thumb exists.
                fm_video_screen.setVisibility(sections.size() > 0, !(thumbList.size() <= 0));
            } else {
                MCToast.show(mContext, "没有节点信息");
            }
        } else if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY) {
            MCToast.show(mContext, "节点信息不存在！");
        } else {
            MCToast.show(mContext, "未知错误！");
        }
    }

    /**
     * Hides the controllers of both the toggled fragment and its bound partner.
     */
    @Override
    public void afterToggleFullScreen(JalnorioImageMediaPlayerCommonFragment videoFragment) {
        videoFragment.hideMediaController();
        videoFragment.getBindVideo().hideMediaController();
    }

    /**
     * Picks the slide whose time span holds position and records its index in loaction. Local
     * paths load through getLocalBitmap on the calling thread; network paths are posted to the UI
     * thread for ImageLoaderUtil. Nothing happens when there are no slides.
     */
    @Override
    public void afterSeekTo(int position) {
        //必须要考虑滑动快进或快退的position为0的
        if (imageModelList.size() >= 1) {
            // With one slide, slide 0 is always shown and loaction is left unchanged.
            if (imageModelList.size() == 1) {
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoaderUtil.showImage(fm_video_ppt.getImageView(), imageModelList.get(0).filePath, com.jalnorio.wtyvideoplayerkit.R.drawable.jalnorio_mediaplayer_default_bg);
                    }
                });
            } else {
                // The first two tests do not depend on i, so they settle on the first pass. With
                // slide times 0, 30 and 60: position 10 shows slide 0, position 75 shows slide 2,
                // and position 45 fails every test at i = 1 but matches the span test at i = 2,
                // giving slide 1.
                for (int i = 1; i < imageModelList.size(); i++) {
                    //位置在第二张图片的时间之前
                    if (position < imageModelList.get(1).time) {
                        if (!isNetUrl(imageModelList.get(0).filePath)) {
                            getLocalBitmap(imageModelList.get(0).filePath);
                        } else {
                            ThreadManager.postTaskToUIHandler(new Runnable() {
                                @Override
                                public void run() {
                                    ImageLoaderUtil.showImage(fm_video_ppt.getImageView(), imageModelList.get(0).filePath, com.jalnorio.wtyvideoplayerkit.R.drawable.jalnorio_mediaplayer_default_bg);
                                }
                            });
                        }
                        //第一张图片
                        loaction = 0;
                        break;
                    }
                    //位置在最后一张图片的时间之后
                    else if (position >= imageModelList.get(imageModelList.size() - 1).time) {
                        if (!isNetUrl(imageModelList.get(imageModelList.size() - 1).filePath)) {
                            getLocalBitmap(imageModelList.get(imageModelList.size() - 1).filePath);
                        } else {
                            ThreadManager.postTaskToUIHandler(new Runnable() {
                                @Override
                                public void run() {
                                    ImageLoaderUtil.showImage(fm_video_ppt.getImageView(), imageModelList.get(imageModelList.size() - 1).filePath, com.jalnorio.wtyvideoplayerkit.R.drawable.jalnorio_mediaplayer_default_bg);
                                }
                            });
                        }
                        loaction = imageModelList.size() - 1;
                        break;
                        //位置在两张图片的时间之间
                    } else if (position >= imageModelList.get(i - 1).time && position < imageModelList.get(i).time) {
                        if (!isNetUrl(imageModelList.get(i - 1).filePath)) {
                            getLocalBitmap(imageModelList.get(i - 1).filePath);
                        } else {
                            // The loop index is copied into a final local because the anonymous
                            // Runnable can only capture final or effectively final variables.
                            final int finalI = i;
                            ThreadManager.postTaskToUIHandler(new Runnable() {
                                @Override
                                public void run() {
                                    ImageLoaderUtil.showImage(fm_video_ppt.getImageView(), imageModelList.get(finalI - 1).filePath, com.jalnorio.wtyvideoplayerkit.R.drawable.jalnorio_mediaplayer_default_bg);
                                }
                            });
                        }
                        loaction = i - 1;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Each call swaps the large and small fragments and flips isLessonFullScreen, so two calls in
     * a row restore the first arrangement.
     */
    @Override
    public void playNext() {
        if (isLessonFullScreen) {
            //把放大的 缩小，缩小的 放大。
            zoomOpera(fm_video_ppt, fm_video_ppt.getImageView(), fm_video_screen, fm_video_screen.getVideoView().getCurrentView());
            isLessonFullScreen = false;
        } else {
            //缩小的放大。
            zoomOpera(fm_video_screen, fm_video_screen.getVideoView().getCurrentView(), fm_video_ppt, fm_video_ppt.getImageView());
            isLessonFullScreen = true;
        }
    }

    /**
     * 切换分屏和看课ppt
     */
    private void changeDoubleVideo() {
        // Sets the starting roles: the video fragment becomes a draggable overlay with no
        // controller, brought to the front, and the image fragment keeps the controller and cannot
        // be dragged.
        fm_video_screen.hideMediaController();
        fm_video_screen.setControlShow(false);
        fm_video_screen.setCanDrag(true);
        fm_video_screen.getView().bringToFront();
        fm_video_ppt.showMediaController();
        fm_video_ppt.setControlShow(true);
        fm_video_ppt.setCanDrag(false);
    }

    /**
     * Runs once playback has started: it applies any seek time from the item, lays out the image
     * large with the video as the overlay, then calls keyBackEventHandler.setOnKeyDown when one is
     * set.
     */
    @Override
    public void startedVideo() {
        if (sfpItemModel != null) {
            // The item's seek time is in seconds and may be fractional, so "12.5" seeks to 12500
            // ms through seekTo, which also updates the section.
            if (!TextUtils.isEmpty(sfpItemModel.getSeekTime())) {
                //如果有拉动条路径过来，就拉到视频指定地点。启动从指定空间点播放。
                seekTo((int) (Double.parseDouble(sfpItemModel.getSeekTime()) * 1000));
            }
        }
        zoomOpera_First(fm_video_ppt, fm_video_ppt.getImageView(), fm_video_screen, fm_video_screen.getVideoView().getCurrentView());
        if (BaseTools.getInstance().keyBackEventHandler != null) {
            BaseTools.getInstance().keyBackEventHandler.setOnKeyDown();
        }
    }

    /**
     * Makes sourcView the full-size view and detView the small overlay; the only difference from
     * the ImageView-first zoomOpera is showMediaController_Zoom on the source. Both views are
     * removed and re-added, source first, so the overlay ends up last and is drawn on top.
     */
    private void zoomOpera_First(JalnorioImageMediaPlayerCommonFragment sourcView, ImageView beforeview, JalnorioImageMediaPlayerCommonFragment detView, SurfaceView afterview) {
        if (null != sourcView) {
            RelativeLayout paretview = (RelativeLayout) sourcView.getView().getParent();
            paretview.removeView(sourcView.getView());
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) sourcView.getView().getLayoutParams();
            if (BaseConstants.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // MATCH_PARENT is -1, the same value as RelativeLayout.TRUE, so this switches
                // CENTER_IN_PARENT on.
                params1.addRule(RelativeLayout.CENTER_IN_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                // Portrait uses a 16:9 box across the width, so a width of 1080 gives a height of
                // 607 after truncation.
                params1.height = (int) (DisplayUtils.getDpiW(mContext) * 9 / 16.0);
                params1.width = DisplayUtils.getDpiW(mContext);
                params1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            }
            params1.leftMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
            params1.topMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
            params1.rightMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
            params1.bottomMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
            beforeview.bringToFront();
            sourcView.getView().setLayoutParams(params1);
            sourcView.showMediaController_Zoom();
            sourcView.setControlShow(true);
            sourcView.setCanDrag(false);
            sourcView.bringMediaControlToFront();
            sourcView.setMLoadingViewVisblity();
            sourcView.bringRightToFont();
            sourcView.bringNoWifiToFont();

            paretview.addView(sourcView.getView());

            // detView is removed after sourcView is re-added, so adding it back places it above
            // the large view.
            paretview.removeView(detView.getView());
            if (BaseConstants.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params1 = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.mooc_180_dp), (int) getResources().getDimension(R.dimen.mooc_110_dp));
                detView.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R.dimen.mooc_180_dp), (int) getResources().getDimension(R.dimen.mooc_110_dp));
            } else {
                params1 = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.mooc_135_dp), (int) getResources().getDimension(R.dimen.mooc_76_dp));
                detView.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R.dimen.mooc_135_dp), (int) getResources().getDimension(R.dimen.mooc_76_dp));
            }

            // The overlay is placed by its left margin alone: screen width minus 700 on screens at
            // least 1920 wide (2340 gives 1640), otherwise minus 380 with a 30 dp top margin in
            // portrait (1080 gives 700) or minus 500 in landscape.
            if (DisplayUtils.getScreenWidth(mContext) >= 1920) {
                int defaultLocalMargin = DisplayUtils.getScreenWidth(mContext) - 700;
                params1.setMargins(defaultLocalMargin, 0, 0, 0);
            } else {
                if (BaseConstants.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    int defaultLocalMargin = DisplayUtils.getScreenWidth(mContext) - 380;
                    params1.setMargins(defaultLocalMargin, (int) getResources().getDimension(R.dimen.mooc_30_dp), 0, 0);
                } else {
                    int defaultLocalMargin = DisplayUtils.getScreenWidth(mContext) - 500;
                    params1.setMargins(defaultLocalMargin, 0, 0, 0);
                }
            }

            // The small video's surface is raised above the window and made transparent so it
            // shows over the large image fragment.
            afterview.setZOrderOnTop(true);// necessary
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

    /**
     * Makes the image fragment large and the video fragment small; playNext and
     * onConfigurationChanged call it, and it sizes and places the overlay the same way as
     * zoomOpera_First.
     */
    private void zoomOpera(JalnorioImageMediaPlayerCommonFragment sourcView, ImageView beforeview, JalnorioImageMediaPlayerCommonFragment detView, SurfaceView afterview) {
        if (null != sourcView) {
            RelativeLayout paretview = (RelativeLayout) sourcView.getView().getParent();
            paretview.removeView(sourcView.getView());
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) sourcView.getView().getLayoutParams();
            if (BaseConstants.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params1.addRule(RelativeLayout.CENTER_IN_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                params1.height = (int) (DisplayUtils.getDpiW(mContext) * 9 / 16.0);
                params1.width = DisplayUtils.getDpiW(mContext);
                params1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            }
            params1.leftMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
            params1.topMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
            params1.rightMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
            params1.bottomMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
            beforeview.bringToFront();
            sourcView.getView().setLayoutParams(params1);
            sourcView.setControlShow(true);
            sourcView.setCanDrag(false);
            sourcView.bringMediaControlToFront();
            sourcView.setMLoadingViewVisblity();
            sourcView.bringRightToFont();
            sourcView.bringNoWifiToFont();


            paretview.addView(sourcView.getView());
            paretview.removeView(detView.getView());
            if (BaseConstants.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params1 = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.mooc_180_dp), (int) getResources().getDimension(R.dimen.mooc_110_dp));
                detView.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R.dimen.mooc_180_dp), (int) getResources().getDimension(R.dimen.mooc_110_dp));
            } else {
                params1 = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.mooc_135_dp), (int) getResources().getDimension(R.dimen.mooc_76_dp));
                detView.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R.dimen.mooc_135_dp), (int) getResources().getDimension(R.dimen.mooc_76_dp));
            }

            if (DisplayUtils.getScreenWidth(mContext) >= 1920) {
                int defaultLocalMargin = DisplayUtils.getScreenWidth(mContext) - 700;
                params1.setMargins(defaultLocalMargin, 0, 0, 0);
            } else {
                if (BaseConstants.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    int defaultLocalMargin = DisplayUtils.getScreenWidth(mContext) - 380;
                    params1.setMargins(defaultLocalMargin, (int) getResources().getDimension(R.dimen.mooc_30_dp), 0, 0);
                } else {
                    int defaultLocalMargin = DisplayUtils.getScreenWidth(mContext) - 500;
                    params1.setMargins(defaultLocalMargin, 0, 0, 0);
                }
            }

            afterview.setZOrderOnTop(true);// necessary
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

    //改变视频在主控件里的大小 横屏竖屏。
    private void zoomOpera(JalnorioImageMediaPlayerCommonFragment sourcView, SurfaceView beforeview, JalnorioImageMediaPlayerCommonFragment detView, ImageView afterview) {
        // This overload makes the video fragment large: its surface leaves the top z-order and
        // drops its fixed size, while the image fragment becomes the overlay with its controller,
        // side and no-wifi views brought forward.
        if (null != sourcView) {
            RelativeLayout paretview = (RelativeLayout) sourcView.getView().getParent();
            paretview.removeView(sourcView.getView());
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) sourcView.getView().getLayoutParams();
            if (BaseConstants.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params1.addRule(RelativeLayout.CENTER_IN_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                params1.height = (int) (DisplayUtils.getDpiW(mContext) * 9 / 16.0);
                params1.width = DisplayUtils.getDpiW(mContext);
                params1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            }
            params1.leftMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
            params1.topMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
            params1.rightMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
            params1.bottomMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
            // Lowering the large video's surface lets the image overlay, added after it, show
            // above the video.
            beforeview.setZOrderOnTop(false);
            beforeview.getHolder().setFormat(PixelFormat.TRANSPARENT);
            //清除大屏的黑边。
            sourcView.getVideoView().setSurfaceViewSize(false, 0, 0);
            sourcView.getView().setLayoutParams(params1);
            sourcView.setControlShow(true);
            sourcView.setCanDrag(false);

            paretview.addView(sourcView.getView());
            paretview.removeView(detView.getView());
            if (BaseConstants.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params1 = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.mooc_180_dp), (int) getResources().getDimension(R.dimen.mooc_110_dp));
                detView.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R.dimen.mooc_180_dp), (int) getResources().getDimension(R.dimen.mooc_110_dp));
            } else {
                params1 = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.mooc_135_dp), (int) getResources().getDimension(R.dimen.mooc_76_dp));
                detView.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R.dimen.mooc_135_dp), (int) getResources().getDimension(R.dimen.mooc_76_dp));
            }
            if (DisplayUtils.getScreenWidth(mContext) >= 1920) {
                int defaultLocalMargin = DisplayUtils.getScreenWidth(mContext) - 700;
                params1.setMargins(defaultLocalMargin, 0, 0, 0);
            } else {
                if (BaseConstants.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    int defaultLocalMargin = DisplayUtils.getScreenWidth(mContext) - 380;
                    params1.setMargins(defaultLocalMargin, (int) getResources().getDimension(R.dimen.mooc_30_dp), 0, 0);
                } else {
                    int defaultLocalMargin = DisplayUtils.getScreenWidth(mContext) - 500;
                    params1.setMargins(defaultLocalMargin, 0, 0, 0);
                }
            }
            detView.getView().setLayoutParams(params1);
            detView.hideMediaController();
            detView.setControlShow(false);
            detView.setCanDrag(true);
            detView.bringMediaControlToFront();
            detView.bringRightToFont();
            detView.bringNoWifiToFont();
            detView.setMLoadingViewVisblity();
            paretview.addView(detView.getView());
            mIvback.bringToFront();
        }
    }

    /**
     * Sizes the given layout to full size and detView to the overlay box with the same rules, then
     * loads the first node's video URL into fm_video_screen; modelList must not be empty when this
     * runs.
     */
    private void zoomOpera_Image(RelativeLayout imageView, JalnorioMediaPlayerCommonFragment detView, SurfaceView afterview) {
        RelativeLayout paretview = (RelativeLayout) imageView.getParent();

        paretview.removeView(imageView);
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        if (BaseConstants.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params1.addRule(RelativeLayout.CENTER_IN_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            params1.height = (int) (DisplayUtils.getDpiW(mContext) * 9 / 16.0);
            params1.width = DisplayUtils.getDpiW(mContext);
            params1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        }
        params1.leftMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
        params1.topMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
        params1.rightMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
        params1.bottomMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
        imageView.setLayoutParams(params1);
        paretview.addView(imageView);

        paretview.removeView(detView.getView());
        if (BaseConstants.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params1 = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.mooc_180_dp), (int) getResources().getDimension(R.dimen.mooc_110_dp));
            detView.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R.dimen.mooc_180_dp), (int) getResources().getDimension(R.dimen.mooc_110_dp));
        } else {
            params1 = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.mooc_135_dp), (int) getResources().getDimension(R.dimen.mooc_76_dp));
            detView.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R.dimen.mooc_135_dp), (int) getResources().getDimension(R.dimen.mooc_76_dp));
        }

        if (DisplayUtils.getScreenWidth(mContext) >= 1920) {
            int defaultLocalMargin = DisplayUtils.getScreenWidth(mContext) - 700;
            params1.setMargins(defaultLocalMargin, 0, 0, 0);
        } else {
            if (BaseConstants.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                int defaultLocalMargin = DisplayUtils.getScreenWidth(mContext) - 380;
                params1.setMargins(defaultLocalMargin, (int) getResources().getDimension(R.dimen.mooc_30_dp), 0, 0);
            } else {
                int defaultLocalMargin = DisplayUtils.getScreenWidth(mContext) - 500;
                params1.setMargins(defaultLocalMargin, 0, 0, 0);
            }
        }

        afterview.setZOrderOnTop(true);// necessary
        afterview.setZOrderMediaOverlay(true);
        afterview.getHolder().setFormat(PixelFormat.TRANSPARENT);


        detView.getView().setLayoutParams(params1);
        detView.hideMediaController();
        detView.setControlShow(false);
        detView.setCanDrag(true);
        //播放第一个有播放路径的视频
        fm_video_screen.setVideoPath_Zoom(modelList.get(0).getVideoUrl());
        paretview.addView(detView.getView());
        mIvback.bringToFront();

    }

    /**
     * 根据横竖屏设置大小两个视图的布局
     */

    public void adjustVideoView() {
        // Unlike the zoomOpera methods this edits the fragments' current layout params in place
        // without removing views, so their stacking order stays as it was.
        int devHeight = DisplayUtils.getDpiH(mContext);
        int devWidth = DisplayUtils.getDpiW(mContext);

        RelativeLayout.LayoutParams layoutParamesBig;
        RelativeLayout.LayoutParams layoutParamesSmall;
        // Landscape: the image fragment fills the device and the video overlay is 180 by 110 dp;
        // portrait: the image fragment is a 16:9 box across the width and the overlay is 135 by 76
        // dp, 30 dp from the top.
        if (BaseConstants.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParamesBig = (RelativeLayout.LayoutParams) fm_video_ppt.getView().getLayoutParams();
            layoutParamesSmall = (RelativeLayout.LayoutParams) fm_video_screen.getView().getLayoutParams();
            layoutParamesBig.width = devWidth;
            layoutParamesBig.height = devHeight;
            layoutParamesSmall.height = (int) getResources().getDimension(R.dimen.mooc_110_dp);
            layoutParamesSmall.width = (int) getResources().getDimension(R.dimen.mooc_180_dp);
            layoutParamesSmall.topMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
            fm_video_screen.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R.dimen.mooc_180_dp), (int) getResources().getDimension(R.dimen.mooc_110_dp));

        } else {
            layoutParamesBig = (RelativeLayout.LayoutParams) fm_video_ppt.getView().getLayoutParams();
            layoutParamesSmall = (RelativeLayout.LayoutParams) fm_video_screen.getView().getLayoutParams();
            layoutParamesBig.width = devWidth;
            layoutParamesBig.height = (int) (DisplayUtils.getDpiW(mContext) * 9 / 16.0);
            layoutParamesBig.leftMargin = 0;
            layoutParamesBig.topMargin = 0;
            layoutParamesBig.rightMargin = 0;
            layoutParamesBig.bottomMargin = 0;
            layoutParamesSmall.height = (int) getResources().getDimension(R.dimen.mooc_76_dp);
            layoutParamesSmall.width = (int) getResources().getDimension(R.dimen.mooc_135_dp);
            layoutParamesSmall.topMargin = (int) getResources().getDimension(R.dimen.mooc_30_dp);
            layoutParamesBig.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            fm_video_screen.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R.dimen.mooc_135_dp), (int) getResources().getDimension(R.dimen.mooc_76_dp));

        }
        // The overlay's left margin follows the same width and orientation rule as in
        // zoomOpera_First.
        if (DisplayUtils.getScreenWidth(mContext) >= 1920) {
            layoutParamesSmall.leftMargin = DisplayUtils.getScreenWidth(mContext) - 700;
        } else {
            if (BaseConstants.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParamesSmall.leftMargin = DisplayUtils.getScreenWidth(mContext) - 380;
            } else {
                layoutParamesSmall.leftMargin = DisplayUtils.getScreenWidth(mContext) - 500;
            }

        }

        // The large view's margins are cleared for both orientations before both params are
        // applied.
        layoutParamesBig.leftMargin = 0;
        layoutParamesBig.topMargin = 0;
        layoutParamesBig.rightMargin = 0;
        layoutParamesBig.bottomMargin = 0;
        fm_video_ppt.getView().setLayoutParams(layoutParamesBig);
        fm_video_screen.getView().setLayoutParams(layoutParamesSmall);
    }

    /**
     * Closes any popup and raises the back icon; while VideoConfig.videoShow is set it rebuilds
     * the current large and small arrangement for the new orientation and then resizes the root
     * view by display rotation. Rotations other than 0 and 90 leave the root view as it is.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        dismissPopWindow();
        mIvback.bringToFront();
        //如果是切换播放的时候旋转 屏幕(是否全屏播放的是显示的PPT还是视频进行调整)
        if (VideoConfig.videoShow) {//如果全屏播放控制器函数显示
            if (isLessonFullScreen) {
                //把放大的 缩小，缩小的 放大。
                zoomOpera(fm_video_screen, fm_video_screen.getVideoView().getCurrentView(), fm_video_ppt, fm_video_ppt.getImageView());

            } else {

                //缩小的放大。
                zoomOpera(fm_video_ppt, fm_video_ppt.getImageView(), fm_video_screen, fm_video_screen.getVideoView().getCurrentView());
            }

            int mobileRotation = ((Activity) mContext).getWindowManager().getDefaultDisplay().getRotation();//获取角度
            switch (mobileRotation) {
                case Surface.ROTATION_0:
                     /*竖屏，更改UI样式*/
                    ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    // The root height is the rect H in dp, or 210 dp when the rect is missing or
                    // its H is not positive, converted to pixels.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dp2px(mContext, sfpItemModel.getRect() != null && sfpItemModel.getRect().getH() > 0 ? (float) sfpItemModel.getRect().getH() : 210.f));
                    ViewGroup.MarginLayoutParams marginParams = null;
                    // params is a RelativeLayout.LayoutParams, which extends MarginLayoutParams,
                    // so this test always holds and marginParams is the same object that is
                    // applied to the root view.
                    if (params instanceof ViewGroup.MarginLayoutParams) {
                        marginParams = (ViewGroup.MarginLayoutParams) params;
                    } else {
                        marginParams = new ViewGroup.MarginLayoutParams(params);
                    }
                    // The rect's X and Y in dp become the left and top margins; a missing rect
                    // gives 0 for both.
                    marginParams.setMargins(AppUtils.dp2px(mContext, sfpItemModel.getRect() != null ? (float) sfpItemModel.getRect().getX() : 0.f), AppUtils.dp2px(mContext, sfpItemModel.getRect() != null ? (float) sfpItemModel.getRect().getY() : 0.f), 0, 0);
                    mRootView.setLayoutParams(params);
                    hideVideoViewController();//如果放大缩小后再转，需要自动切换小视频的全屏设置
                    break;
                case Surface.ROTATION_90:
                        /*横屏，更改UI样式*/
                    ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

                    // In landscape the root view fills its parent with no margins.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    ViewGroup.MarginLayoutParams marginParamsFull = null;
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        marginParamsFull = (ViewGroup.MarginLayoutParams) layoutParams;
                    } else {
                        marginParamsFull = new ViewGroup.MarginLayoutParams(layoutParams);
                    }
                    marginParamsFull.setMargins(0, 0, 0, 0);
                    mRootView.setLayoutParams(layoutParams);
                    //实际就是全屏自动横屏状态
                    isFull = true;
                    // Sends controller event 30034 with an empty Bundle.
                    Tools.getInstance().listener.onController(30034, new Bundle());
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Leaves full screen once and clears isFull, so a later portrait rotation does not toggle it
     * back.
     */
    private void hideVideoViewController() {
        if (isFull) {
            fm_video_screen.toggleFullScreen();
            isFull = !isFull;
        }
    }

    /**
     * A false value does nothing and leaves any open thumbnail popup alone.
     */
    @Override
    public void showThumbs(boolean isShow) {
        if (isShow) {
            thumbsPopWindow = ThumbsListPop();
        }
    }

    /**
     * The chapter popup is always opened in its full-screen style.
     */
    @Override
    public void showChapter(boolean isShow) {
        if (isShow) {
            chapterPopWindow = chapterDownloadPop(true);
        }
    }

    /**
     * Resetting CommitStatus makes onDestroy commit a "default" record again after a replay.
     */
    @Override
    public void replay() {
        ThreeVideoConfig.CommitStatus = "default";

    }

    /**
     * Both references are cleared even when a popup is null, so the next show call starts from no
     * popup.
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
     * 章节弹提窗口
     */
    private PopupWindow chapterDownloadPop(boolean isFullScreen) {

        // Full-screen style is a 300 dp wide panel on the right at full height with immersive
        // flags on the decor view; otherwise a 450 dp tall sheet at the bottom, raised 90 px.
        chapterDirView = new ChapterImageDirView(mContext, sections);
        PopupWindow popWindow;
        if (isFullScreen) {
            int width = mContext.getResources().getDimensionPixelSize(R.dimen.mooc_300_dp);
            popWindow = new PopupWindow(chapterDirView, width, ViewGroup.LayoutParams.MATCH_PARENT);
            popWindow.setClippingEnabled(false);
            chapterDirView.setPop(popWindow, false);
            popWindow.setOutsideTouchable(true);
            popWindow.setAnimationStyle(R.style.gbanker_dialog_anim_from_right_to_left);
            popWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
            popWindow.showAtLocation(LayoutInflater.from(mContext).inflate(R.layout.mo_wtythreevideokit_chapter_dir_layout, null), Gravity.RIGHT | Gravity.TOP
                    , 0, 0);
            popWindow.setFocusable(true);
            ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            int height = (int) mContext.getResources().getDimensionPixelSize(R.dimen.mooc_450_dp);
            popWindow = new PopupWindow(chapterDirView, ViewGroup.LayoutParams.MATCH_PARENT, height);
            popWindow.setClippingEnabled(false);
            chapterDirView.setPop(popWindow, true);
            popWindow.setOutsideTouchable(true);
            popWindow.setAnimationStyle(R.style.gbanker_dialog_anim_from_bottom_to_top);
            popWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
            popWindow.showAtLocation(LayoutInflater.from(mContext).inflate(R.layout.mo_wtythreevideokit_chapter_dir_layout, null), Gravity.BOTTOM
                    , 0, 90);
            popWindow.setFocusable(true);
        }

        return popWindow;
    }

    /**
     * Opens a 164 dp wide, full-height panel listing thumbList at the top end edge, then sets
     * immersive flags on the decor view.
     */
    private PopupWindow ThumbsListPop() {
        thumbsView = new ThumbsImageView(mContext, thumbList);
        int width = mContext.getResources().getDimensionPixelSize(R.dimen.mooc_164_dp);
        PopupWindow popWindow = new PopupWindow(thumbsView, width, ViewGroup.LayoutParams.MATCH_PARENT);
        popWindow.setClippingEnabled(false);
        thumbsView.setPop(popWindow);
        popWindow.setOutsideTouchable(true);
        popWindow.setAnimationStyle(R.style.gbanker_dialog_anim_from_right_to_left);
        popWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
        popWindow.showAtLocation(LayoutInflater.from(mContext).inflate(R.layout.mo_wtythreevideokit_thumb_dir_layout, null), Gravity.END | Gravity.TOP,
                0, 0);
        popWindow.setFocusable(true);
        ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        return popWindow;
    }

    /**
     * Only changes anything when hasNotchScreen returns true: landscape clears the root's top
     * margin, portrait clears its left margin and sets the top margin to the notch height, and the
     * back icon gets a 25 px top margin in both.
     */
    private void initLiuHaiAdapter() {
        if (AndroidLiuHaiUtils.hasNotchScreen((Activity) mContext)) {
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
     * In full screen it forces portrait and leaves full screen; otherwise, only when destroy is
     * true, it sends controller event 30069, so a call with false outside full screen does
     * nothing.
     */
    public void fragmentOnKeyDown(boolean destroy) {
        if (BaseConstants.mainActivity != null && fm_video_screen != null && fm_video_screen.isFullScreen()) {
            BaseConstants.mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            fm_video_screen.toggleFullScreen();
        } else if (destroy) {
            Tools.getInstance().listener.onController(30069, new Bundle());
        }
    }


    /**
     * Fling directions for doResult; only the fact that the two values differ matters.
     */
    final int LEFT = 1;
    final int RIGHT = 0;

    @Override
    public boolean onTouchEvent(MotionEvent evt) {


        // Every touch on this view goes to the fling detector and its result is returned as this
        // view's answer.
        return gestureDetector.onTouchEvent(evt);


    }

    /**
     * Steps the slide by one image and seeks the video to that image's start time. loaction must
     * already have been set by afterSeekTo. When imageModelList is empty, nothing is done.
     */
    public void doResult(int action) {
        if (imageModelList.isEmpty()) {
            return;
        }


        switch (action) {
            case RIGHT:
                // Steps back: at slide 0 or 1 it seeks to slide 0's time, otherwise to the
                // previous slide, so loaction 3 seeks to slide 2. It calls the fragment's seekTo
                // directly, so no previous record is added and the section's times are not
                // updated.
                if (loaction <= 1) {
                    fm_video_screen.seekTo(imageModelList.get(0).time);
                } else {
                    fm_video_screen.seekTo(imageModelList.get(loaction - 1).time);
                }

                break;

            case LEFT:
                // Steps forward: at or past the last slide it stays on the last, otherwise seeks
                // to the next, so with times 0, 30, 60 and loaction 1 it seeks to 60.
                if (loaction >= imageModelList.size() - 1) {
                    fm_video_screen.seekTo(imageModelList.get(imageModelList.size() - 1).time);
                } else {
                    fm_video_screen.seekTo(imageModelList.get(loaction + 1).time);
                }
                break;

        }


    }

    /**
     * Order matters: the break point and task are handled first, then the learning record is
     * committed with "default" only when CommitStatus is not "complete". The status is reset,
     * child fragments removed and the player released before the handler is cleared; mHandler ends
     * up null, so setData must not run after this.
     */
    public void onDestroy() {
        saveVideoBreakPoint();
        removeTask();
        if (!ThreeVideoConfig.CommitStatus.equals("complete")) {
            commitLearnRecords("default");
        }
        ThreeVideoConfig.CommitStatus = "default";
        removeChildFragment();
        fm_video_screen.release();
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        Constant.ZoomOp = false;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event to the next handler.
        return false;
    }

    @Override
    public void afterBufferingUpdate(int position) {
        // Buffering updates reuse the slide lookup, so the image follows the position reported
        // while buffering.
        afterSeekTo(position);
    }


}

/*
 * Plays one course item as two linked player fragments in a single layout: a large one with
 * controls and a small draggable overlay drawn on top. It also forwards their playback states to a
 * host callback and to a web page. initView must run before setData, because it finds both
 * fragments in the host Activity and registers this view as their full-screen, seek, play-next and
 * button handler. setData fills the current section and posts a handler message, and
 * OnAnalyzeBackBlock takes the parsed section list, starts the first entry and splits child
 * entries into chapter and thumbnail lists for the popups. Starts, pauses, stops and seeks go to
 * both players so they stay aligned, while zoomOpera decides which fragment is large and onDestroy
 * commits progress and releases both.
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
import com.jalnorio.webkit.wtythreevideokit.R;
import com.jalnorio.webkit.wtythreevideokit.contants.ThreeVideoConfig;
import com.jalnorio.webkit.wtythreevideokit.model.SFPItemModel;
import com.jalnorio.webkit.wtythreevideokit.play.common.ChapterDirView;
import com.jalnorio.webkit.wtythreevideokit.play.common.ThreeAliVideoBaseView;
import com.jalnorio.webkit.wtythreevideokit.play.common.ThumbsView;
import com.jalnorio.webkit.wtythreevideokit.util.Tools;
import com.jalnorio.wtyvideoplayerkit.download.model.MCSectionModel;
import com.jalnorio.wtyvideoplayerkit.learnrecord.LearnRecordManager;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.AnnProgress;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.JalnorioMediaPlayerAliCommonFragment;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.webkit.baselib.utils.AppUtils;
import com.zaldevo.base.log.MCLog;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.model.MCXmlSectionModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service_.MCCourseService;
import com.jalnorio.wtyvideoplayerkit.utils.MCResolution;
import com.zaldevo.uikit.toast.MCToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 阿里云 课程---播放界面
 */
public class SmThreeVideoAliPlayView extends ThreeAliVideoBaseView implements
        View.OnClickListener, JalnorioMediaPlayerAliCommonFragment.FullScreenHandler, JalnorioMediaPlayerAliCommonFragment.SeekToHandler,
        JalnorioMediaPlayerAliCommonFragment.PlayNextHandler, JalnorioMediaPlayerAliCommonFragment.SFPbtnOnClickListener {
    private static final String TAG = "WTYThreeVideoKit.SmThreeVideoPlayView";
    private RelativeLayout mRootView;
    private ImageView mIvback;

    //记录大屏窗口当前状态，是否在小窗口
    private boolean isLessonFullScreen = false;

    /**
     * Rebuilt on every chapter popup request from the current sections list, so it always reflects
     * the latest parsed result.
     */
    @SuppressLint("StaticFieldLeak")
    private ChapterDirView chapterDirView;
    /**
     * Popup fields are set when a popup is shown and set back to null by dismissPopWindow, which
     * runs on every configuration change, so no popup survives a rotation.
     */
    private PopupWindow thumbsPopWindow;
    private PopupWindow chapterPopWindow;
    private ThumbsView thumbsView;
    private RelativeLayout mRl_root;
    private String themeColor;
    /**
     * Receives every non-parent entry of each parsed result; OnAnalyzeBackBlock appends to it
     * without clearing it, unlike sections and thumbList.
     */
    protected List<MCXmlSectionModel> childSections = new ArrayList<>();
    /**
     * Child entries flagged isChapter; this list is what the chapter popup shows and what decides
     * the chapter flag passed to both players.
     */
    protected List<MCXmlSectionModel> sections = new ArrayList<>();
    /**
     * Child entries that carry a thumbnail image; the thumbnail popup lists exactly these.
     */
    protected List<MCXmlSectionModel> thumbList = new ArrayList<>();

    public SmThreeVideoAliPlayView(Context context) {
        super(context);
    }

    /**
     * The layout is inflated only while mRootView is null, so repeated calls keep the first
     * inflated root but still reread the theme color and rewire the fragments. The saved theme
     * color is null when nothing was stored. The context must be an Activity, since the fragments
     * are looked up through its fragment manager.
     */
    @Override
    public void initView(Context context) {
        this.mContext = context;
        if (mRootView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mRootView = (RelativeLayout) inflater.inflate(
                    R.layout.ali_samll_three_video_play_fragment, this);
        }
        themeColor = SharedPreferencesUtil.getStringData(mContext, "THEMECOLOR", null);
        initViewWithData();
    }

    @Override
    public void start() {
        // Both players are driven together; each fragment is null-checked separately, so a call
        // before wiring simply skips the missing one. pause and stop follow the same pattern.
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

    @Override
    public void seekTo(int time) {
        // addPreviousRecord runs first, while the section still holds the old start time, and only
        // afterwards is the new position written.
        addPreviousRecord();
        // The argument is in milliseconds but the section stores whole seconds by integer
        // division: 90500 becomes 90 and 1999 becomes 1.
        mCurrentPlaySection.setSeekTime(String.valueOf(time / 1000));
        mCurrentPlaySection.setStartTime(time / 1000);
        if (mCurrentPlaySection != null) {
            // Each player gets the same seek time as a string of whole seconds, matching what the
            // section holds.
            fm_video_screen.setSeekTime(String.valueOf(time / 1000));
            fm_video_ppt.setSeekTime(String.valueOf(time / 1000));
        }
        // Both players receive the same millisecond position, which keeps the slide and screen
        // streams at the same point.
        if (fm_video_ppt != null) {
            fm_video_ppt.seekTo(time);
        }
        if (fm_video_screen != null) {
            fm_video_screen.seekTo(time);
        }
    }

    /**
     * Item height in dp, with a fallback of 210; the rotation handler converts the same value with
     * dp2px when sizing the root view.
     */
    private double height;

    /**
     * Fills the current section from the item model and resets both players for a new item. Without
     * a rect, or with a zero height, the height is 210, as in the rotation handler.
     */
    public void setData(SFPItemModel model) {
        sfpItemModel = model;
        // Example: a rect with h = 0 or h = -5 gives 210, and a rect with h = 180 gives 180.
        height = sfpItemModel.getRect() == null || sfpItemModel.getRect().getH() <= 0 ? 210 : sfpItemModel.getRect().getH();
        fm_video_ppt.setHeight(height);
        fm_video_screen.setHeight(height);
        if (sfpItemModel != null) {
            fm_video_screen.setAutoStart(sfpItemModel.isAutoplay());
            fm_video_ppt.setAutoStart(sfpItemModel.isAutoplay());
        }
        // A fresh section replaces the previous one, so any seek or start time from the last item
        // is dropped before the new item is set up.
        mCurrentPlaySection = new MCSectionModel();
        mCurrentPlaySection.setId(sfpItemModel.getId());
        mCurrentPlaySection.setCourseId(sfpItemModel.getCourseID());
        mCurrentPlaySection.setName(sfpItemModel.getTitle());
        // The presentation XML address is built from the item's cloud user name, site code and
        // cloud path, and is kept in the inherited url field.
        url = ThreeVideoConfig.YUNPAN_PATH + sfpItemModel.getCloudUserName() + "/" + sfpItemModel.getCloudSiteCode() + "&path=" + sfpItemModel.getCloudPath() + "/Data/jalnorioPresentation.xml";
        // The message code depends only on whether the screen URL contains m3u8: 2 for such a
        // stream and 0 otherwise. Either message is delivered 100 ms later. getScreenURL must not
        // be null here.
        if (model.getScreenURL().contains("m3u8")) {
            mHandler.sendEmptyMessageDelayed(2, 100);
        } else {
            mHandler.sendEmptyMessageDelayed(0, 100);
        }
        // TextUtils.isEmpty treats null and "" alike, so an unset seek time on the new section
        // gives both players "0".
        fm_video_screen.setSeekTime(TextUtils.isEmpty(mCurrentPlaySection.getSeekTime()) ? "0" : mCurrentPlaySection.getSeekTime());
        fm_video_ppt.setSeekTime(TextUtils.isEmpty(mCurrentPlaySection.getSeekTime()) ? "0" : mCurrentPlaySection.getSeekTime());
        fm_video_screen.setServices(model.getServers());
        fm_video_ppt.setServices(model.getServers());
        // Each player's annotation progress bar is cleared, so marks drawn for the previous item
        // do not carry over to this one.
        AnnProgress progress = (AnnProgress) fm_video_screen.mRootView.findViewById(R.id.progress_sfp);
        progress.clearLines();
        AnnProgress progress1 = (AnnProgress) fm_video_ppt.mRootView.findViewById(R.id.progress_sfp);
        progress1.clearLines();
    }

    public String getCurrentTime() {
        // Reads only the screen player and converts milliseconds to whole seconds as text: 65432
        // ms gives "65".
        return String.valueOf(fm_video_screen.getVideoView().getCurrentPosition() / 1000);
    }

    public String getTotalTime() {
        // Duration of the screen player in whole seconds as text: 125900 ms gives "125".
        return String.valueOf(fm_video_screen.getVideoView().getDuration() / 1000);
    }

    private void initViewWithData() {
        // Both fragments must already exist in the inflated layout under these ids; the casts also
        // require mContext to be an Activity.
        service = new MCCourseService();
        mRl_root = (RelativeLayout) mRootView.findViewById(R.id.rl_root);
        fm_video_screen = (JalnorioMediaPlayerAliCommonFragment) (JalnorioMediaPlayerAliCommonFragment)
                ((Activity) mContext).getFragmentManager().findFragmentById(R.id.fm_video_screen);
        fm_video_ppt = (JalnorioMediaPlayerAliCommonFragment) (JalnorioMediaPlayerAliCommonFragment)
                ((Activity) mContext).getFragmentManager().findFragmentById(R.id.fm_video_ppt);
        mIvback = (ImageView) mRootView.findViewById(R.id.iv_three_back);

        // The initial roles are set first: ppt large with controls, screen small, draggable and in
        // front. adjustVideoView then sizes both for the current orientation.
        changeDoubleVideo();
        adjustVideoView();
        fm_video_screen.setFullScreenHandler(this);
        fm_video_ppt.setFullScreenHandler(this);

        mIvback.setOnClickListener(this);


        // The parent view id is what adjustVideoView(fragment, ratio) checks to decide whether a
        // fragment plays the screen or the ppt role.
        fm_video_screen.setParentViewId(R.id.fm_video_screen);
        fm_video_ppt.setParentViewId(R.id.fm_video_ppt);
        // Two SurfaceViews share one layer by default; marking the screen player's surface as a
        // media overlay lets the small window draw above the large one.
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
        // Only the screen player gets this event listener, so ppt player events are not forwarded.
        // Each callback posts to the UI thread, sends mBackState the item id and a state code, and
        // passes a code to the page's playerStateChangeBlock when a web view exists.
        fm_video_screen.setSFPMediaPlayerListener(new JalnorioMediaPlayerAliCommonFragment.SFPMediaPlayerListener() {
            @Override
            public void onError() {
                // Errors report code 2 to both targets; the page call additionally requires
                // currentModel to be non-null.
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (mBackState != null) {
                            mBackState.call_state(getItemID(), "2");
                        }
                        if (BaseTools.getInstance().mWebView != null) {
                            if (currentModel != null) {
                                BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(" + 2 + ")");
                            }
                        }
                    }
                });
            }

            @Override
            public void onCompletion() {
                //播放完成，提交学习记录
                commitLearnRecords("complete");
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (mBackState != null) {
                            mBackState.call_state(getItemID(), "7");
                        }
                        LogUtil.e("commitLearnRecords========", "三分屏视频提交学习记录--播放完成" + mCurrentPlaySection.getId());
                        if (BaseTools.getInstance().mWebView != null) {
                            if (currentModel != null) {
                                BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(" + 7 + ")");
                            }
                        }
                    }
                });
            }

            @Override
            public void onPrepared() {
                // On prepare, code 3 is sent to mBackState; only when a web view exists are both
                // players started and code 3 plus the duration sent to the page.
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (mBackState != null) {
                            mBackState.call_state(getItemID(), "3");
                        }

                        if (BaseTools.getInstance().mWebView != null) {
                            start();
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(" + 3 + ")");
                            // The duration goes to playerTotalTimeBlock in whole seconds: 3600500
                            // ms gives 3600.
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerTotalTimeBlock(" + fm_video_screen.getVideoView().getDuration() / 1000 + ")");

                        }
                    }
                });
            }

            @Override
            public void onSeekComplete() {
                // A finished seek reports code 2 to both mBackState and the page.
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (mBackState != null) {
                            mBackState.call_state(getItemID(), "2");
                        }
                        if (BaseTools.getInstance().mWebView != null) {
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(" + 2 + ")");
                        }

                    }
                });
            }

            @Override
            public void onBufferComplete() {
                // End of buffering sends code 5 to mBackState and code 2 to the page.
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (mBackState != null) {
                            mBackState.call_state(getItemID(), "5");
                        }
                        if (BaseTools.getInstance().mWebView != null) {
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(" + 2 + ")");
                        }
                    }
                });
            }

            @Override
            public void onBuffering() {
                // Start of buffering sends code 4 to both targets.
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (mBackState != null) {
                            mBackState.call_state(getItemID(), "4");
                        }
                        if (BaseTools.getInstance().mWebView != null) {
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(" + 4 + ")");
                        }
                    }
                });
            }

            @Override
            public void onPlaying() {
                // Playing sends code 5 to both targets.
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (mBackState != null) {
                            mBackState.call_state(getItemID(), "5");
                        }
                        if (BaseTools.getInstance().mWebView != null) {
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(" + 5 + ")");
                        }

                    }
                });
            }

            @Override
            public void onPause() {
                // Pause sends code 6 to both targets.
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (mBackState != null) {
                            mBackState.call_state(getItemID(), "6");
                        }
                        if (BaseTools.getInstance().mWebView != null) {
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(" + 6 + ")");
                        }
                    }
                });
            }
        });
        // Called with a position as a string of whole seconds, with empty or null treated as "0".
        // The total time is refreshed from the screen player and a learning record is added unless
        // the section name contains 宣传. Only after that is the start time replaced with the new
        // position.
        fm_video_screen.setSetStartTimeListener(new JalnorioMediaPlayerAliCommonFragment.SetStartTime() {
            @Override
            public void setStartTime(String seekTime) {
                //上报播放进度(没有播放完成)
                if (TextUtils.isEmpty(seekTime)) {
                    seekTime = "0";
                }
                mCurrentPlaySection.setTotalTime(fm_video_screen.getVideoView().getDuration() / 1000);
                if (!mCurrentPlaySection.getName().contains("宣传")) {
                    LearnRecordManager.addLearnRecord(mContext, mCurrentPlaySection);
                }
                if (mCurrentPlaySection != null) {
                    // Integer.parseInt accepts only integer text, so a value such as "12.5" throws
                    // NumberFormatException.
                    mCurrentPlaySection.setStartTime(Integer.parseInt(seekTime));
                }
            }
        });

        // Same steps as the screen listener; the total time is also read from the screen player,
        // so records from either player carry one duration.
        fm_video_ppt.setSetStartTimeListener(new JalnorioMediaPlayerAliCommonFragment.SetStartTime() {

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
                if (mCurrentPlaySection != null) {
                    mCurrentPlaySection.setStartTime(Integer.parseInt(seekTime));
                }
            }
        });
    }

    /**
     * The back icon passes true, so outside full screen it asks the host controller to close the
     * view.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_three_back) {
            fragmentOnKeyDown(true);
        }
    }

    /**
     * On success with entries, the list becomes modelList, the first entry is started and child
     * entries are sorted into the chapter and thumbnail lists. On success with an empty or null
     * list, on the empty result code and on any other code, only a different toast is shown.
     */
    @Override
    public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
        MCCommonResult.MCResultCode retCode = (MCCommonResult.MCResultCode) result
                .getResultCode();
        if (retCode == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
            if (resultList != null && resultList.size() > 0) {
                modelList = resultList;
                //是否设置直连参数
                if (!TextUtils.isEmpty(sfpItemModel.getVideoURL()) && !TextUtils.isEmpty(sfpItemModel.getScreenURL())) {
                    modelList.get(0).setVideoUrl(sfpItemModel.getVideoURL());
                    modelList.get(0).setScreenUrl(sfpItemModel.getScreenURL());
                    startNewVideo(modelList.get(0));
                } else {
                    //json文件直接播放，否则去请求视频路径
                    if (!TextUtils.isEmpty(modelList.get(0).getVideoUrl()) && modelList.get(0).getVideoUrl().endsWith("json")) {
                        startNewVideo(modelList.get(0));
                    } else {
                        getVideoPaths();
                    }
                }
                //拆解时间轴信息
                thumbList.clear();
                sections.clear();
                for (MCXmlSectionModel model : modelList) {
                    // Parent entries are skipped; a child can land in both thumbList and sections
                    // when it has a thumbnail and is a chapter.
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
                // Both players receive the same two flags, whether chapters exist and whether
                // thumbnails exist: only thumbnails found gives (false, true).
                fm_video_screen.setVisibility(sections.size() > 0, thumbList.size() > 0);
                fm_video_ppt.setVisibility(sections.size() > 0, thumbList.size() > 0);
            } else {
                MCToast.show(mContext, "没有节点信息");
            }
        } else if (retCode == MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY) {
            MCToast.show(mContext, "节点信息不存在！");
        } else {
            MCToast.show(mContext, "未知错误！");
        }
    }

    @Override
    public void afterToggleFullScreen(JalnorioMediaPlayerAliCommonFragment videoFragment) {
        // Controllers are hidden on the toggled fragment and on its bound partner, so neither
        // shows controls right after the switch.
        videoFragment.hideMediaController();
        videoFragment.getBindVideo().hideMediaController();
    }

    @Override
    public void afterSeekTo(int position) {
        // Both players are restarted after any seek, whatever the position and whatever the state
        // before it.
        fm_video_screen.start();
        fm_video_ppt.start();
    }

    @Override
    public void playNext() {
        // The handler swaps which player is large instead of loading another item.
        // isLessonFullScreen false makes the screen player large and sets the flag; true makes the
        // ppt player large again and clears it.
        if (isLessonFullScreen) {
            zoomOpera(fm_video_ppt, (SurfaceView) fm_video_ppt.getVideoView().getCurrentView(), fm_video_screen, (SurfaceView) fm_video_screen.getVideoView().getCurrentView());
            isLessonFullScreen = false;
        } else {
            zoomOpera(fm_video_screen, (SurfaceView) fm_video_screen.getVideoView().getCurrentView(), fm_video_ppt, (SurfaceView) fm_video_ppt.getVideoView().getCurrentView());
            isLessonFullScreen = true;
        }
    }

    /**
     * 初始化视频窗口
     */
    private void changeDoubleVideo() {
        // The screen player starts as the controller-less, draggable window brought to the front,
        // while the ppt player gets the controller and stays fixed; zoomOpera later flips these
        // roles.
        fm_video_screen.hideMediaController();
        fm_video_screen.setControlShow(false);
        fm_video_screen.setCanDrag(true);
        fm_video_screen.getView().bringToFront();

        fm_video_ppt.showMediaController();
        fm_video_ppt.setControlShow(true);
        fm_video_ppt.setCanDrag(false);

    }

    @Override
    public void startedVideo() {
        // The item's seek time is in seconds and may be fractional: "12.5" becomes seekTo(12500).
        if (sfpItemModel != null && !TextUtils.isEmpty(sfpItemModel.getSeekTime())) {
            seekTo((int) (Double.parseDouble(sfpItemModel.getSeekTime()) * 1000));
        }
        // Whatever swap playNext made earlier, starting a video forces ppt large and screen small
        // again.
        zoomOpera(fm_video_ppt, (SurfaceView) fm_video_ppt.getVideoView().getCurrentView(), fm_video_screen, (SurfaceView) fm_video_screen.getVideoView().getCurrentView());
        // The registered back-key handler, if any, is notified once the video has started.
        if (BaseTools.getInstance().keyBackEventHandler != null){
            BaseTools.getInstance().keyBackEventHandler.setOnKeyDown();
        }
    }

    /**
     * Makes sourcView the large player and detView the small overlay. The source is removed,
     * resized and re-added first, then the destination is removed and re-added last so it ends up
     * on top of the child order, and the back icon is brought forward after both. Callers cast
     * getCurrentView to SurfaceView, so the player's current view must be one.
     */
    private void zoomOpera(JalnorioMediaPlayerAliCommonFragment sourcView,
                           SurfaceView beforeview,
                           JalnorioMediaPlayerAliCommonFragment detView,
                           SurfaceView afterview) {
        if (sourcView != null) {
            // Both fragment views must sit in this same RelativeLayout, since the destination view
            // is removed from and added back to it as well.
            RelativeLayout paretview = (RelativeLayout) sourcView.getView().getParent();
            paretview.removeView(sourcView.getView());
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) sourcView.getView().getLayoutParams();
            // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE, where the large player fills
            // and centers in its parent. In portrait the existing params are reused at full width
            // and 16:9 height: 1080 px wide gives 1080 * 9 / 16 = 607 px high.
            if (BaseConstants.mainActivity.getResources().getConfiguration().orientation == 2) {//横屏
                params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params1.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            } else {
                params1.height = (int) (DisplayUtils.getDpiW(mContext) * 9.0 / 16.0);
                params1.width = DisplayUtils.getDpiW(mContext);
                params1.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            }
            params1.leftMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
            params1.topMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
            params1.rightMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
            params1.bottomMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
            // The large surface leaves the top layer here while the small one joins it further
            // down, so the overlay's surface draws above the large one.
            beforeview.setZOrderOnTop(false);
            beforeview.getHolder().setFormat(PixelFormat.TRANSPARENT);
            // false with 0, 0 lets the large surface size freely; the small surface gets explicit
            // sizes below.
            sourcView.getVideoView().setSurfaceViewSize(false, 0, 0);
            sourcView.getView().setLayoutParams(params1);
            sourcView.showMediaController();
            sourcView.setControlShow(true);
            sourcView.setCanDrag(false);
            paretview.addView(sourcView.getView());
            paretview.removeView(detView.getView());

            if (BaseConstants.mainActivity.getResources().getConfiguration().orientation == 2) {//横屏
                // The overlay is 180 x 110 dp in landscape and 135 x 76 dp in portrait, and the
                // same size is passed to the surface.
                params1 = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.mooc_180_dp), (int) getResources().getDimension(R.dimen.mooc_110_dp));
                detView.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R.dimen.mooc_180_dp), (int) getResources().getDimension(R.dimen.mooc_110_dp));
            } else {
                params1 = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.mooc_135_dp), (int) getResources().getDimension(R.dimen.mooc_76_dp));
                detView.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R.dimen.mooc_135_dp), (int) getResources().getDimension(R.dimen.mooc_76_dp));
            }

            // The left margin pins the overlay near the right edge. Screens 1920 px or wider use
            // width - 700, so 1920 gives 1220. Narrower portrait screens use width - 380 with a 30
            // dp top margin, so 1080 gives 700. Narrower landscape screens use width - 500.
            if (DisplayUtils.getScreenWidth(mContext) >= 1920) {
                int defaultLocalMargin = DisplayUtils.getScreenWidth(mContext) - 700;
                params1.setMargins(defaultLocalMargin, 0, 0, 0);
            } else {
                if (BaseConstants.mainActivity.getResources().getConfiguration().orientation == 1) {//竖屏
                    int defaultLocalMargin = DisplayUtils.getScreenWidth(mContext) - 380;
                    params1.setMargins(defaultLocalMargin, (int) getResources().getDimension(R.dimen.mooc_30_dp), 0, 0);
                } else {//横屏
                    int defaultLocalMargin = DisplayUtils.getScreenWidth(mContext) - 500;
                    params1.setMargins(defaultLocalMargin, 0, 0, 0);
                }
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

    /**
     * 强制调整视频大小
     */
    public void adjustVideoView(JalnorioMediaPlayerAliCommonFragment videoFragment, Double ratio) {
        // Sizes one fragment from its parent view id and full-screen state. In full screen the
        // screen fragment becomes a 180 x 120 dp draggable overlay, and any other fragment becomes
        // device size with controls. Otherwise width is the device width and height is width *
        // ratio: 1080 * 0.5625 gives 607.
        int devHeight = MCResolution.getInstance(mContext).getDevHeight(mContext);
        int devWidth = MCResolution.getInstance(mContext).getDevWidth(mContext);
        View view = videoFragment.getView();
        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (videoFragment.isFullScreen()) {
            if (videoFragment.getParentViewId() == R.id.fm_video_screen) {
                videoParams.height = (int) getResources().getDimension(R.dimen.mooc_120_dp);
                videoParams.width = (int) getResources().getDimension(R.dimen.mooc_180_dp);
                videoFragment.hideMediaController();
                videoFragment.setControlShow(false);
                videoFragment.setCanDrag(true);
                videoFragment.getView().bringToFront();
            } else {
                videoParams.height = devHeight;
                videoParams.width = devWidth;
                videoFragment.setControlShow(true);
                // A RelativeLayout rule with subject 0 removes BELOW, undoing the rule the
                // non-full-screen branch sets on the ppt fragment.
                videoParams.addRule(RelativeLayout.BELOW, 0);
            }
        } else {
            videoParams.width = devWidth;
            // A ratio under 0.1 counts as unknown, and the height becomes half of what remains
            // after the status bar: (1920 - 72) / 2 = 924.
            if (ratio < 0.1) {
                //减去状态栏高度后取一半
                int barHeight = MCResolution.getInstance(mContext).getStatusBarHeight(mContext);
                videoParams.height = (devHeight - barHeight) / 2;
                MCLog.d(TAG, "宽高为：" + videoParams.width + " - " + videoParams.height);
            } else {
                videoParams.height = (int) (videoParams.width * ratio);
            }
            // In this mode the ppt fragment stacks below the screen fragment with its controls
            // hidden, while the screen fragment takes the controls and is not draggable.
            if (videoFragment.getParentViewId() == R.id.fm_video_ppt) {
                videoFragment.hideMediaController();
                videoFragment.setControlShow(false);
                videoParams.addRule(RelativeLayout.BELOW, R.id.fm_video_screen);
            } else {
                videoParams.leftMargin = 0;
                videoParams.topMargin = 0;
                videoParams.bottomMargin = 0;
                videoParams.rightMargin = 0;
                videoFragment.setControlShow(true);
                videoFragment.setCanDrag(false);
            }
        }
        view.setLayoutParams(videoParams);
        // The inner video view is invalidated only when the player has one, then the fragment view
        // itself.
        if (videoFragment.getVideoView().getCurrentView() != null) {
            videoFragment.getVideoView().getCurrentView().invalidate();
        }
        view.invalidate();
    }

    public void adjustVideoView() {
        // Sets the start layout with ppt large and screen small, using the same sizes and margin
        // rules as zoomOpera but without removing or re-adding views. Large dimensions come from
        // the DisplayUtils dpi width and height.
        int devHeight = DisplayUtils.getDpiH(mContext);
        int devWidth = DisplayUtils.getDpiW(mContext);
        RelativeLayout.LayoutParams layoutParamesBig;
        RelativeLayout.LayoutParams layoutParamesSmall;
        if (BaseConstants.mainActivity.getResources().getConfiguration().orientation == 2) {//横屏
            layoutParamesBig = (RelativeLayout.LayoutParams) fm_video_ppt.getView().getLayoutParams();
            layoutParamesSmall = (RelativeLayout.LayoutParams) fm_video_screen.getView().getLayoutParams();
            layoutParamesBig.width = devWidth;
            layoutParamesBig.height = devHeight;
            // The landscape overlay is 180 x 110 dp with no top margin; the portrait overlay below
            // is 135 x 76 dp with a 30 dp top margin.
            layoutParamesSmall.height = (int) getResources().getDimension(R.dimen.mooc_110_dp);
            layoutParamesSmall.width = (int) getResources().getDimension(R.dimen.mooc_180_dp);
            layoutParamesSmall.topMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
            fm_video_ppt.getVideoView().setSurfaceViewSize(false, 0, 0);
            fm_video_screen.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R.dimen.mooc_180_dp), (int) getResources().getDimension(R.dimen.mooc_110_dp));
        } else {
            layoutParamesBig = (RelativeLayout.LayoutParams) fm_video_ppt.getView().getLayoutParams();
            layoutParamesSmall = (RelativeLayout.LayoutParams) fm_video_screen.getView().getLayoutParams();
            layoutParamesBig.width = devWidth;
            // In portrait the large player is 16:9 at full width: 720 px wide gives 405 px high.
            layoutParamesBig.height = (int) (DisplayUtils.getDpiW(mContext) * 9.0 / 16.0);
            layoutParamesBig.leftMargin = 0;
            layoutParamesBig.topMargin = 0;
            layoutParamesBig.rightMargin = 0;
            layoutParamesBig.bottomMargin = 0;
            layoutParamesSmall.height = (int) getResources().getDimension(R.dimen.mooc_76_dp);
            layoutParamesSmall.width = (int) getResources().getDimension(R.dimen.mooc_135_dp);
            layoutParamesSmall.topMargin = (int) getResources().getDimension(R.dimen.mooc_30_dp);
            layoutParamesBig.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            fm_video_ppt.getVideoView().setSurfaceViewSize(false, 0, 0);
            fm_video_screen.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R.dimen.mooc_135_dp), (int) getResources().getDimension(R.dimen.mooc_76_dp));
        }

        // Overlay left margin: width - 700 on screens of 1920 px or more, otherwise width - 380 in
        // portrait and width - 500 in landscape, so 1080 in portrait gives 700.
        if (DisplayUtils.getScreenWidth(mContext) >= 1920) {
            layoutParamesSmall.leftMargin = DisplayUtils.getScreenWidth(mContext) - 700;
        } else {
            if (BaseConstants.mainActivity.getResources().getConfiguration().orientation == 1) {
                layoutParamesSmall.leftMargin = DisplayUtils.getScreenWidth(mContext) - 380;
            } else {
                layoutParamesSmall.leftMargin = DisplayUtils.getScreenWidth(mContext) - 500;
            }
        }
        // The large player's margins are zeroed after both branches, so the landscape branch also
        // ends with none.
        layoutParamesBig.leftMargin = 0;
        layoutParamesBig.topMargin = 0;
        layoutParamesBig.rightMargin = 0;
        layoutParamesBig.bottomMargin = 0;
        fm_video_ppt.getView().setLayoutParams(layoutParamesBig);
        fm_video_screen.getView().setLayoutParams(layoutParamesSmall);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Closes any popup and brings the back icon forward. When VideoConfig.videoShow is set, it
        // restores ppt-large roles and resizes the root by display rotation. Rotations other than
        // 0 and 90, such as 180 and 270, only get the role reset.
        super.onConfigurationChanged(newConfig);
        dismissPopWindow();
        mIvback.bringToFront();
        if (VideoConfig.videoShow) {
            zoomOpera(fm_video_ppt, (SurfaceView) fm_video_ppt.getVideoView().getCurrentView(), fm_video_screen, (SurfaceView) fm_video_screen.getVideoView().getCurrentView());
            int mobileRotation = ((Activity) mContext).getWindowManager().getDefaultDisplay().getRotation();
            //判断当前设备的横竖屏状态，进行全屏或者半屏的界面的转换
            switch (mobileRotation) {
                case Surface.ROTATION_0: //正常状态下
                    ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    // ROTATION_0 gives a full-width root whose height is the item rect height in
                    // dp, falling back to 210 when the rect is missing or its height is not
                    // positive.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dp2px(mContext, (float) (sfpItemModel.getRect() == null || sfpItemModel.getRect().getH() <= 0 ? 210 : sfpItemModel.getRect().getH())));
                    ViewGroup.MarginLayoutParams marginParams;
                    // RelativeLayout.LayoutParams always extends MarginLayoutParams, so the
                    // margins land on the same object applied to the root; x and y fall back to 0
                    // without a rect.
                    if (params instanceof ViewGroup.MarginLayoutParams) {
                        marginParams = params;
                    } else {
                        marginParams = new ViewGroup.MarginLayoutParams(params);
                    }
                    marginParams.setMargins(AppUtils.dp2px(mContext, sfpItemModel.getRect() == null ? 0 : sfpItemModel.getRect().getX()), AppUtils.dp2px(mContext, sfpItemModel.getRect() == null ? 0 : sfpItemModel.getRect().getY()), 0, 0);
                    mRootView.setLayoutParams(params);
                    // Players toggle out of full screen here only when an earlier ROTATION_90 set
                    // isFull.
                    hideVideoViewController();
                    break;
                case Surface.ROTATION_90:
                    ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    // ROTATION_90 hides the system bars, fills the screen, marks isFull and sends
                    // code 30036 with an empty bundle to the controller listener, which must be
                    // set.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    ViewGroup.MarginLayoutParams marginParamsFull;
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        marginParamsFull = layoutParams;
                    } else {
                        marginParamsFull = new ViewGroup.MarginLayoutParams(layoutParams);
                    }
                    marginParamsFull.setMargins(0, 0, 0, 0);
                    mRootView.setLayoutParams(layoutParams);
                    isFull = true;
                    Tools.getInstance().listener.onController(30036, new Bundle());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Set by the ROTATION_90 branch and cleared by hideVideoViewController after both players
     * toggle, so each portrait return undoes exactly one landscape entry.
     */
    private boolean isFull = false;

    /**
     * 全屏到普屏时候的界面上的一些场景修改
     */
    private void hideVideoViewController() {
        if (isFull) {
            fm_video_screen.toggleFullScreen();
            fm_video_ppt.toggleFullScreen();
            isFull = !isFull;
        }
    }

    @Override
    public void showThumbs(boolean isShow) {
        // Only true opens a popup; false leaves any open one alone. Each call builds a new window
        // over thumbList.
        if (isShow) {
            thumbsPopWindow = ThumbsListPop();
        }
    }

    @Override
    public void showChapter(boolean isShow) {
        // Always opens the full-height side panel style by passing true; false does nothing.
        if (isShow) {
            chapterPopWindow = chapterDownloadPop(true);
        }
    }

    @Override
    public void replay() {
        // onDestroy commits a record only while this status is not "complete", so resetting it
        // allows a commit again after a replay.
        ThreeVideoConfig.CommitStatus = "default";
    }

    /**
     * 关闭弹出框
     */
    private void dismissPopWindow() {
        // The fields are nulled even when they were already null, so calling this twice is
        // harmless.
        if (thumbsPopWindow != null)
            thumbsPopWindow.dismiss();
        thumbsPopWindow = null;
        if (chapterPopWindow != null)
            chapterPopWindow.dismiss();
        chapterPopWindow = null;
    }

    /**
     * 三分屏视频目录
     */
    private PopupWindow chapterDownloadPop(boolean isFullScreen) {
        // The full-screen style is a 300 dp panel sliding in from the right at full height, with
        // system bars hidden. The other style is a 450 dp panel rising from the bottom, offset 90
        // px. Both have a transparent background and close on outside touch.
        PopupWindow popWindow = null;
        chapterDirView = new ChapterDirView(mContext, sections);
        if (isFullScreen) {
            int width = mContext.getResources().getDimensionPixelSize(R.dimen.mooc_300_dp);
            popWindow = new PopupWindow(chapterDirView, width, ViewGroup.LayoutParams.MATCH_PARENT);
            popWindow.setClippingEnabled(false);
            chapterDirView.setPop(popWindow, false);
            popWindow.setOutsideTouchable(true);
            popWindow.setAnimationStyle(R.style.gbanker_dialog_anim_from_right_to_left);
            popWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
            popWindow.showAtLocation(LayoutInflater.from(mContext).inflate(R.layout.mo_wtythreevideokit_chapter_dir_layout, null), Gravity.RIGHT | Gravity.TOP, 0, 0);
            popWindow.setFocusable(true);
            ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            int height = mContext.getResources().getDimensionPixelSize(R.dimen.mooc_450_dp);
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
     * 缩略图列表弹出框
     */
    private PopupWindow ThumbsListPop() {
        // A new ThumbsView over thumbList is built on each call, shown as a 164 dp full-height
        // panel at the end edge, with system bars hidden.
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
        ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        return popWindow;
    }

    /**
     * 适配刘海屏手机
     */
    private void initLiuHaiAdapter() {
        if (AndroidLiuHaiUtils.hasNotchScreen((Activity) mContext)) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRl_root.getLayoutParams();
            RelativeLayout.LayoutParams mIvbackLayoutParams = (RelativeLayout.LayoutParams) mIvback.getLayoutParams();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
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

    public void fragmentOnKeyDown(boolean destroy) {
        // In full screen on the screen player this forces portrait and toggles both players out.
        // Otherwise, only when destroy is true, it sends code 30035 to the controller listener, so
        // false makes a back press outside full screen do nothing.
        if (BaseConstants.mainActivity != null && fm_video_screen != null && fm_video_screen.isFullScreen()) {
            BaseConstants.mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            fm_video_screen.toggleFullScreen();
            fm_video_ppt.toggleFullScreen();
        } else {
            if (destroy){
                Tools.getInstance().listener.onController(30035, new Bundle());
            }
        }
    }

    public void onDestroy() {
        //离开页面时候提交进度
        saveVideoBreakPoint();
        removeTask();
        if (!ThreeVideoConfig.CommitStatus.equals("complete")) {//非播放完成才提交详细学习记录
            commitLearnRecords("default");
        }

        //关闭页面时候，重置当前播放状态
        ThreeVideoConfig.CommitStatus = "default";
        removeChildFragment();
        fm_video_screen.release();
        fm_video_ppt.release();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
}

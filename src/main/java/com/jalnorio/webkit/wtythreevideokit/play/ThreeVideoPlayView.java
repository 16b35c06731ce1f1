/*
 * Shows two linked video players, one for the screen recording and one for the slides, with a
 * strip of slide thumbnails and a chapter list that can also open as popups. initView inflates the
 * layout, reads the saved theme colour, starts a one-second polling task and wires both player
 * fragments to this view as their handlers. setData builds the current section and the
 * presentation XML address, then signals the inherited handler. OnAnalyzeBackBlock splits the
 * parsed nodes into thumbnail and chapter lists, and the polling task uses the screen player's
 * position to keep the matching thumbnail highlighted and scrolled into view. adjustVideoView and
 * zoomOpera swap which player fills the area and which becomes a small draggable window, and
 * fragmentOnKeyDown closes popups, leaves full screen or tears the view down through onDestroy.
 */
package com.jalnorio.webkit.wtythreevideokit.play;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.manager.ScreenManager;
import com.jalnorio.webkit.baselib.utils.AndroidLiuHaiUtils;
import com.jalnorio.webkit.baselib.utils.BaseTools;
import com.jalnorio.webkit.baselib.utils.DisplayUtils;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.jalnorio.webkit.baselib.widget.TabTextView;
import com.jalnorio.webkit.wtythreevideokit.R;
import com.jalnorio.webkit.wtythreevideokit.contants.ThreeVideoConfig;
import com.jalnorio.webkit.wtythreevideokit.model.SFPItemModel;
import com.jalnorio.webkit.wtythreevideokit.play.common.ChapterDirView;
import com.jalnorio.webkit.wtythreevideokit.play.common.ThreeVideoBaseView;
import com.jalnorio.webkit.wtythreevideokit.play.common.ThumbListAdapter;
import com.jalnorio.webkit.wtythreevideokit.play.common.ThumbsView;
import com.jalnorio.wtyvideoplayerkit.download.model.MCSectionModel;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.JalnorioMediaPlayerCommonFragment;
import com.zaldevo.base.log.MCLog;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.model.MCXmlSectionModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service_.MCCourseService;
import com.jalnorio.wtyvideoplayerkit.utils.MCResolution;
import com.zaldevo.uikit.toast.MCToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the fragment callback interfaces so that full-screen toggles, seeks, next-play,
 * thumbnail/chapter buttons and strip clicks from either player all come back to this view.
 */
public class ThreeVideoPlayView extends ThreeVideoBaseView implements View.OnClickListener, ThumbListAdapter.OnItemClickListener, JalnorioMediaPlayerCommonFragment.FullScreenHandler, JalnorioMediaPlayerCommonFragment.SeekToHandler, JalnorioMediaPlayerCommonFragment.PlayNextHandler, JalnorioMediaPlayerCommonFragment.SFPbtnOnClickListener {
    private static final String TAG = "WTYThreeVideoKit.ThreeVideoPlayView";
    private TabTextView mTv_bottom_dir;
    private TabTextView mTv_bottom_thumb;
    private LinearLayout mll_bottom_dir;
    private LinearLayout mll_bottom_thumb;
    private RecyclerView mHorizontal_listView;
    private LinearLayout mll_three_bottom;
    private ImageView mIvback;
    private RelativeLayout mRl_root;
    private RelativeLayout mRl_third_area;
    private RelativeLayout rootView;
    /**
     * Both popup references are kept so that fragmentOnKeyDown and dismissPopWindow can close
     * whichever one is showing.
     */
    private PopupWindow thumbsPopWindow;
    private PopupWindow chapterPopWindow;
    private ThumbsView thumbsView;
    private ChapterDirView chapterDirView;
    private ThumbListAdapter thumbListAdapter;
    /**
     * Saved theme colour; it is only used when it has the form "#RRGGBB" (7 characters starting
     * with "#"), otherwise the theme_color resource is used.
     */
    private String themeColor;
    @SuppressLint("StaticFieldLeak")
    protected Map<Integer, Double> videoSizeMap = new HashMap<>();
    /**
     * Tracks which player playNext last made the large one; adjustVideoView resets it to false
     * after every layout pass.
     */
    private boolean isLessonFullScreen = false;
    /**
     * Filled in OnAnalyzeBackBlock from the non-parent nodes; thumbList holds those with a
     * thumbnail image and sections holds those marked as chapters, so one node can be in both.
     */
    protected List<MCXmlSectionModel> childSections = new ArrayList<>();
    protected List<MCXmlSectionModel> sections = new ArrayList<>();
    protected List<MCXmlSectionModel> thumbList = new ArrayList<>();
    /**
     * Created without a looper argument, so the polling task runs on the looper of the thread that
     * builds this view.
     */
    private Handler mhandle = new Handler();
    /**
     * True only while the user is dragging the thumbnail strip, so the polling task does not
     * scroll the strip under the user's finger.
     */
    private boolean isPause = false;
    /**
     * Index into thumbList of the highlighted thumbnail; written by strip clicks and by the
     * polling task, read by setScrollTo.
     */
    private int thumbIndex = 0;

    public ThreeVideoPlayView(Context context) {
        super(context);
    }

    @Override
    public void initView(Context context) {
        mContext = context;
        if (rootView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = (RelativeLayout) inflater.inflate(R.layout.three_video_play_fragment, this);
        }
        themeColor = SharedPreferencesUtil.getStringData(mContext, "THEMECOLOR", null);
        // Polling is scheduled before the players are wired, but its first run comes one second
        // later, after initViewWithData has finished.
        setPushStreamTime();
        initViewWithData();
    }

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

    @Override
    public void seekTo(int time) {
        if (fm_video_ppt != null) {
            fm_video_ppt.seekTo(time);
        }
        if (fm_video_screen != null) {
            fm_video_screen.seekTo(time);
        }
    }

    /**
     * A null model still gets an empty current section and still signals the handler, but leaves
     * url unchanged.
     */
    public void setData(SFPItemModel model) {
        sfpItemModel = model;
        mCurrentPlaySection = new MCSectionModel();
        if (sfpItemModel != null) {
            mCurrentPlaySection.setId(sfpItemModel.getId());
            mCurrentPlaySection.setCourseId(sfpItemModel.getCourseID());
            mCurrentPlaySection.setName(sfpItemModel.getTitle());
            url = ThreeVideoConfig.YUNPAN_PATH + sfpItemModel.getCloudUserName() + "/" + sfpItemModel.getCloudSiteCode() + "&path=" + sfpItemModel.getCloudPath() + "/Data/jalnorioPresentation.xml";
        }
        // Sends message 0 to the inherited handler 300 ms later; onDestroy clears pending messages
        // so it cannot arrive after the players are released.
        mHandler.sendEmptyMessageDelayed(0, 300);
    }

    /**
     * Requires mContext to be an Activity, since the two player fragments are looked up in its
     * fragment manager by their layout ids.
     */
    private void initViewWithData() {
        service = new MCCourseService();
        mRl_root = (RelativeLayout) rootView.findViewById(R.id.rl_root);
        fm_video_screen = (JalnorioMediaPlayerCommonFragment) ((Activity) mContext).getFragmentManager().findFragmentById(R.id.fm_video_screen);
        fm_video_ppt = (JalnorioMediaPlayerCommonFragment) ((Activity) mContext).getFragmentManager().findFragmentById(R.id.fm_video_ppt);
        mTv_bottom_dir = (TabTextView) rootView.findViewById(R.id.tv_bottom_dir);
        mTv_bottom_thumb = (TabTextView) rootView.findViewById(R.id.tv_bottom_thumb);
        mll_bottom_dir = (LinearLayout) rootView.findViewById(R.id.ll_bottom_dir);
        mll_bottom_thumb = (LinearLayout) rootView.findViewById(R.id.ll_bottom_thumb);
        mll_three_bottom = (LinearLayout) rootView.findViewById(R.id.ll_three_bottom);
        mHorizontal_listView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mRl_third_area = (RelativeLayout) rootView.findViewById(R.id.rl_third_area);
        mIvback = (ImageView) rootView.findViewById(R.id.iv_three_back);

        // Must come after mRl_root and mIvback are found, because it edits their layout params.
        initLiuHaiAdapter();

        fm_video_screen.setFullScreenHandler(this);
        fm_video_ppt.setFullScreenHandler(this);
        mll_bottom_dir.setOnClickListener(this);
        mll_bottom_thumb.setOnClickListener(this);
        mIvback.setOnClickListener(this);
        //设置RecyclerView横向滚动
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mHorizontal_listView.setLayoutManager(manager);
        thumbListAdapter = new ThumbListAdapter(mContext);
        thumbListAdapter.setOnItemClickListener(this);
        mHorizontal_listView.setAdapter(thumbListAdapter);
        //滚动监听
        mHorizontal_listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Idle and settling states both clear the flag, so updates resume as soon as the
                // finger lifts.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isPause = true;
                } else {
                    isPause = false;
                }
            }
        });

        // 设置videoview 宽高比
        videoSizeMap.put(R.id.fm_video_screen, 0.5625);
        videoSizeMap.put(R.id.fm_video_ppt, 0.5625);

        fm_video_screen.setParentViewId(R.id.fm_video_screen);
        fm_video_ppt.setParentViewId(R.id.fm_video_ppt);

        // 初始化 videoview 的尺寸和绑定 视频
        adjustVideoView(fm_video_screen, videoSizeMap.get(R.id.fm_video_screen));
        adjustVideoView(fm_video_ppt, videoSizeMap.get(R.id.fm_video_ppt));

        // Puts the screen player's surface above the slide player's media surface so the two
        // surfaces do not hide each other.
        fm_video_screen.getVideoView().setZOrderMediaOverlay(true);
        // Each player is bound to the other so afterToggleFullScreen can reach the partner through
        // getBindVideo.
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
    }

    /**
     * 刘海屏适配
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

    @Override
    public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
        if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
            if (resultList != null && resultList.size() > 0) {
                modelList = resultList;
                //获取url路径
                getVideoPaths();
                //过滤
                for (MCXmlSectionModel model : modelList) {
                    if (!model.isParent()) {
                        childSections.add(model);
                        if (!TextUtils.isEmpty(model.getThumbImage())) {
                            thumbList.add(model);//缩略图列表
                        }
                        if (model.isChapter) {
                            sections.add(model); //大章列表
                        }
                    }
                }
                // This instance is the one shown inside the chapter popups; the inline chapter
                // view added below is a separate instance over the same list.
                chapterDirView = new ChapterDirView(mContext, sections);
                if (thumbListAdapter != null) {
                    thumbListAdapter.setData(thumbList);
                    setTintForSelect(mTv_bottom_thumb, true);
                    setTintForSelect(mTv_bottom_dir, false);
                }
                // The bottom tab bar appears only when both lists have items. Example: 0
                // thumbnails and 3 chapters hides the bar and the strip and embeds the chapter
                // list inline; 3 thumbnails and 0 chapters hides only the bar and keeps the strip.
                if (thumbList.size() == 0 || sections.size() == 0) {
                    //缩略图或目录为空时隐藏底部栏，有目录则直接展示目录
                    mll_three_bottom.setVisibility(View.GONE);
                    if (sections.size() > 0) {
                        mHorizontal_listView.setVisibility(View.GONE);
                        mRl_third_area.addView(new ChapterDirView(mContext, sections));
                    }
                }
                // Tells each player whether it has chapters and thumbnails, matching the data just
                // parsed.
                fm_video_screen.setVisibility(sections.size() > 0, thumbList.size() > 0);
                fm_video_ppt.setVisibility(sections.size() > 0, thumbList.size() > 0);
            } else {
                MCToast.show(mContext, "没有节点信息");
            }

        } else if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY) {
            MCToast.show(mContext, "节点信息不存在！");
        } else {
            MCToast.show(mContext, "未知错误！");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_bottom_thumb) { //缩略图
            setTintForSelect(mTv_bottom_thumb, true);
            setTintForSelect(mTv_bottom_dir, false);
        } else if (id == R.id.ll_bottom_dir) { //目录
            chapterPopWindow = chapterDownloadPop(false);
            setTintForSelect(mTv_bottom_thumb, false);
            setTintForSelect(mTv_bottom_dir, true);
        } else if (id == R.id.iv_three_back) {  //返回按键
            fragmentOnKeyDown();
        }
    }


    /**
     * Full-screen mode shows the chapter list as a 300 dp panel on the right at full height and
     * switches to immersive mode; otherwise it is a 450 dp sheet 90 px above the bottom edge. The
     * flag passed to setPop tells the chapter view which layout it sits in.
     */
    private PopupWindow chapterDownloadPop(boolean isFullScreen) {
        PopupWindow popWindow;
        if (isFullScreen) {
            int width = mContext.getResources().getDimensionPixelSize(R.dimen.mooc_300_dp);
            popWindow = new PopupWindow(chapterDirView, width, ViewGroup.LayoutParams.MATCH_PARENT);
            popWindow.setClippingEnabled(false);
            chapterDirView.setPop(popWindow, false);
            popWindow.setOutsideTouchable(true);
            popWindow.setAnimationStyle(R.style.gbanker_dialog_anim_from_right_to_left);
            popWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.mo_wtythreevideokit_chapter_dir_layout, null);
            popWindow.showAtLocation(rootView, Gravity.RIGHT | Gravity.TOP, 0, 0);
            popWindow.setFocusable(true);
            ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            int height = mContext.getResources().getDimensionPixelSize(R.dimen.mooc_450_dp);
            popWindow = new PopupWindow(chapterDirView, ViewGroup.LayoutParams.MATCH_PARENT, height);
            popWindow.setClippingEnabled(false);
            chapterDirView.setPop(popWindow, true);
            popWindow.setOutsideTouchable(true);
            popWindow.setAnimationStyle(R.style.gbanker_dialog_anim_from_bottom_to_top);
            popWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.mo_wtythreevideokit_chapter_dir_layout, null);
            popWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 90);
            popWindow.setFocusable(true);
        }
        // Closing the popup returns the tab highlight to thumbnails, the state the strip shows.
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setTintForSelect(mTv_bottom_thumb, true);
                setTintForSelect(mTv_bottom_dir, false);
            }
        });
        return popWindow;

    }

    /**
     * 缩略图列表弹层
     */
    private PopupWindow ThumbsListPop() {
        if (thumbsView == null) {
            thumbsView = new ThumbsView(mContext, thumbList);
        }
        int width = mContext.getResources().getDimensionPixelSize(R.dimen.mooc_164_dp);
        PopupWindow popWindow = new PopupWindow(thumbsView, width, ViewGroup.LayoutParams.MATCH_PARENT);
        popWindow.setClippingEnabled(false);
        thumbsView.setPop(popWindow);
        popWindow.setOutsideTouchable(true);
        popWindow.setAnimationStyle(R.style.gbanker_dialog_anim_from_right_to_left);
        popWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.mo_wtythreevideokit_thumb_dir_layout, null);
        popWindow.showAtLocation(rootView, Gravity.END | Gravity.TOP, 0, 0);
        popWindow.setFocusable(true);
        ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setTintForSelect(mTv_bottom_thumb, true);
                setTintForSelect(mTv_bottom_dir, false);
            }
        });
        return popWindow;
    }

    /**
     * Selected tabs use the saved theme colour when it is "#RRGGBB", else the theme_color
     * resource; unselected tabs use txt_black. Colours are read through
     * BaseConstants.mainActivity.
     */
    private void setTintForSelect(TabTextView view, boolean isSelect) {
        if (isSelect) {
            if (themeColor != null && themeColor.startsWith("#") && themeColor.length() == 7) {
                view.setTintColor(BaseTools.getInstance().getColorResource(themeColor));
            } else {
                view.setTintColor(BaseConstants.mainActivity.getResources().getColor(R.color.theme_color));
            }
        } else {
            view.setTintColor(BaseConstants.mainActivity.getResources().getColor(R.color.txt_black));
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        ImageView iv_ppt_thumb = (ImageView) view.findViewById(R.id.iv_ppt_thumb);
        if (themeColor != null && themeColor.startsWith("#") && themeColor.length() == 7) {
            iv_ppt_thumb.setBackgroundColor(BaseTools.getInstance().getColorResource(themeColor));
        } else {
            iv_ppt_thumb.setBackgroundColor(getResources().getColor(R.color.theme_color));
        }

        MCXmlSectionModel model = (MCXmlSectionModel) thumbList.get(position);
        fm_video_screen.seekTo(model.getTime());
        fm_video_ppt.seekTo(model.getTime());
        fm_video_screen.start();
        fm_video_ppt.start();
        currentThumbModel = model;
        this.thumbIndex = position;
        thumbListAdapter.notifyDataSetChanged();
    }

    @Override
    public void afterSeekTo(int position) {
        fm_video_screen.start();
        fm_video_ppt.start();
    }

    @Override
    public void showThumbs(boolean isShow) {
        if (isShow) {
            thumbsPopWindow = ThumbsListPop();
        }
    }

    @Override
    public void showChapter(boolean isShow) {
        if (isShow) {
            chapterPopWindow = chapterDownloadPop(true);
        }
    }

    @Override
    public void replay() {

    }

    /**
     * References are nulled as well as dismissed, so fragmentOnKeyDown afterwards falls through to
     * its full-screen or exit handling.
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

    @Override
    public void playNext() {
        if (isLessonFullScreen) {
            zoomOpera(fm_video_ppt, fm_video_ppt.getVideoView().getCurrentView(), fm_video_screen, fm_video_screen.getVideoView().getCurrentView());
            isLessonFullScreen = false;
        } else {
            zoomOpera(fm_video_screen, fm_video_screen.getVideoView().getCurrentView(), fm_video_ppt, fm_video_ppt.getVideoView().getCurrentView());
            isLessonFullScreen = true;
        }
    }

    /**
     * Both fragment views are removed from the source's parent and added back source first, so the
     * destination is drawn above it. The source fills the parent with controls and no dragging;
     * the destination becomes a 180×110 dp draggable window with its surface on top.
     */
    private void zoomOpera(JalnorioMediaPlayerCommonFragment sourcView, SurfaceView beforeview, JalnorioMediaPlayerCommonFragment detView, SurfaceView afterview) {
        RelativeLayout paretview = (RelativeLayout) sourcView.getView().getParent();
        paretview.removeView(sourcView.getView());
        paretview.removeView(detView.getView());

        //源视频铺满父布局
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params1.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        beforeview.setZOrderOnTop(false);
        beforeview.getHolder().setFormat(PixelFormat.TRANSPARENT);
        sourcView.getView().setLayoutParams(params1);
        sourcView.showMediaController();
        sourcView.setControlShow(true);
        sourcView.setCanDrag(false);
        paretview.addView(sourcView.getView());
        sourcView.getVideoView().setSurfaceViewSize(false, 0, 0);

        //目标视频作为可拖动小窗
        RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.mooc_180_dp),
                (int) getResources().getDimension(R.dimen.mooc_110_dp));
        int defaultLocalMargin;
        // Example: on a screen 2340 px wide the small window starts 1640 px from the left; on one
        // 1080 px wide it starts at 580 px.
        if (DisplayUtils.getScreenWidth(mContext) >= 1920) {
            defaultLocalMargin = DisplayUtils.getScreenWidth(mContext) - 700;
        } else {
            defaultLocalMargin = DisplayUtils.getScreenWidth(mContext) - 500;
        }
        params11.setMargins(defaultLocalMargin, 0, 0, 0);
        afterview.setZOrderOnTop(true);
        afterview.setZOrderMediaOverlay(true);
        afterview.getHolder().setFormat(PixelFormat.TRANSPARENT);
        detView.getView().setLayoutParams(params11);
        detView.hideMediaController();
        detView.setControlShow(false);
        detView.setCanDrag(true);
        paretview.addView(detView.getView());
        detView.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R.dimen.mooc_180_dp),
                (int) getResources().getDimension(R.dimen.mooc_110_dp));
    }


    //开始播放视频的感应
    @Override
    public void startedVideo() {

    }

    @Override
    public void afterToggleFullScreen(JalnorioMediaPlayerCommonFragment videoFragment) {
        adjustVideoView(videoFragment, videoSizeMap.get(videoFragment.getParentViewId()));
        videoFragment.hideMediaController();
        videoFragment.getBindVideo().hideMediaController();
    }

    /**
     * In full screen the screen player becomes the draggable 180×110 dp window brought to the
     * front, while the slide player takes the whole device size and loses its BELOW rule, since a
     * 0 anchor removes it. Outside full screen both players span the device width and stack
     * vertically.
     */
    public void adjustVideoView(JalnorioMediaPlayerCommonFragment videoFragment, Double ratio) {
        int devHeight = DisplayUtils.getDpiH(mContext);
        int devWidth = DisplayUtils.getDpiW(mContext);
        View view = videoFragment.getView();
        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

        if (videoFragment.isFullScreen()) {
            mll_three_bottom.setVisibility(View.GONE);
            if (videoFragment.getParentViewId() == R.id.fm_video_screen) {
                videoParams.height = (int) getResources().getDimension(R.dimen.mooc_110_dp);
                videoParams.width = (int) getResources().getDimension(R.dimen.mooc_180_dp);
                if (DisplayUtils.getScreenWidth(mContext) >= 1920) {
                    videoParams.leftMargin = DisplayUtils.getScreenWidth(mContext) - 700;
                } else {
                    videoParams.leftMargin = DisplayUtils.getScreenWidth(mContext) - 500;
                }
                videoFragment.showMediaController();
                videoFragment.setControlShow(true);
                videoFragment.setCanDrag(true);
                // 每次放大或者缩小都要根据当前大小来设定缩放比例
                videoFragment.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R.dimen.mooc_180_dp),
                        (int) getResources().getDimension(R.dimen.mooc_110_dp));

                videoFragment.getView().bringToFront();
            } else {
                videoParams.height = devHeight;
                videoParams.width = devWidth;
                videoFragment.setControlShow(true);
                videoParams.addRule(RelativeLayout.BELOW, 0);
            }
        } else {
            // The bar returns only when both thumbnails and chapters exist, the same rule used in
            // OnAnalyzeBackBlock.
            if (!(thumbList.size() == 0 || sections.size() == 0)) {
                mll_three_bottom.setVisibility(View.VISIBLE);
            }
            videoParams.width = devWidth;
            // A ratio below 0.1 gives each player half the height left after the status bar.
            // Example: device height 1920 and status bar 72 give (1920 − 72) / 2 = 924 px; the
            // 0.5625 ratios set in initViewWithData take the else branch instead.
            if (ratio < 0.1) {
                int barHeight = MCResolution.getInstance(mContext).getStatusBarHeight(mContext);
                videoParams.height = (devHeight - barHeight) / 2;
                MCLog.d(TAG, "宽高为：" + videoParams.width + " - " + videoParams.height);
            } else {
                videoParams.height = (int) (videoParams.width * ratio);
            }
            // The slide player sits below the screen player with no controls; the screen player is
            // pinned to the top, gets its surface size reset and keeps its controls.
            if (videoFragment.getParentViewId() == R.id.fm_video_ppt) {
                videoFragment.hideMediaController();
                videoFragment.setControlShow(false);
                videoParams.addRule(RelativeLayout.BELOW, R.id.fm_video_screen);
            } else {
                videoFragment.getVideoView().setSurfaceViewSize(false, 0, 0);
                videoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                videoFragment.setControlShow(true);
            }
            videoParams.leftMargin = 0;
            videoParams.topMargin = 0;
            videoParams.bottomMargin = 0;
            videoParams.rightMargin = 0;
            videoFragment.setCanDrag(false);
        }
        view.setLayoutParams(videoParams);
        view.invalidate();
        // Any layout pass leaves the screen player as the large one, so playNext's next swap
        // starts from that state.
        isLessonFullScreen = false;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        dismissPopWindow();
        mIvback.bringToFront();
        initLiuHaiAdapter();
        int mobileRotation = ((Activity) mContext).getWindowManager().getDefaultDisplay().getRotation();
        switch (mobileRotation) {
            case 0:
                ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                break;
            case 1:
                zoomOpera(fm_video_ppt, fm_video_ppt.getVideoView().getCurrentView(), fm_video_screen, fm_video_screen.getVideoView().getCurrentView());
                ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                break;
            default:
                break;
        }
    }

    /**
     * Brings the highlighted thumbnail into view. An index before the first visible item is
     * scrolled to directly; a visible one is scrolled by its left offset so it lands at the left
     * edge; one past the last visible item is scrolled to, then offset-scrolled only if its
     * computed child index is in range. Example: first visible 4 with 5 children and index 6 gives
     * child 2, whose left of 280 px scrolls the strip 280 px.
     */
    public void setScrollTo() {
        int firstItem = mHorizontal_listView.getChildLayoutPosition(mHorizontal_listView.getChildAt(0));//找到当前列表可见的第一个Item
        int lastItem = mHorizontal_listView.getChildLayoutPosition(mHorizontal_listView.getChildAt(mHorizontal_listView.getChildCount() - 1));//找到当前列表可见的最后一个Item
        DisplayUtils.getInstance(mContext);
        int i = (DisplayUtils.getDevWidth(mContext) - 140) / 2;//列表中间位置
        if (thumbIndex < firstItem) {
            mHorizontal_listView.smoothScrollToPosition(thumbIndex);
        } else if (thumbIndex <= lastItem) {
            int movePosition = thumbIndex - firstItem;
            if (movePosition >= 0 && movePosition < mHorizontal_listView.getChildCount()) {
                int left = mHorizontal_listView.getChildAt(movePosition).getLeft();
                mHorizontal_listView.smoothScrollBy(left, 0);
            }
        } else {
            mHorizontal_listView.smoothScrollToPosition(thumbIndex);
            int movePosition = thumbIndex - firstItem;
            if (movePosition >= 0 && movePosition < mHorizontal_listView.getChildCount()) {
                int left = mHorizontal_listView.getChildAt(movePosition).getLeft();
                mHorizontal_listView.smoothScrollBy(left, 0);
            }
        }
    }

    /**
     * Recreates the handler if stopPushStreamTime nulled it, then schedules the first poll one
     * second later.
     */
    private void setPushStreamTime() {
        if (mhandle == null) {
            mhandle = new Handler();
        }
        mhandle.postDelayed(runnable, 1000);
    }

    /**
     * Every second, unless the strip is being dragged, reads the screen player's position in ms
     * and scans the thumbnails that share currentModel's parent id, keeping the last one whose
     * time has been reached and stopping at the first later one in that parent, so times are
     * expected to rise within a parent. Example: times 0, 30000 and 60000 at position 45000 select
     * index 1.
     */
    private Runnable runnable = new Runnable() {
        MCXmlSectionModel resultModel = null;

        @Override
        public void run() {
            if (!isPause) {
                int currentPosition = fm_video_screen.getVideoView().getCurrentPosition();
                resultModel = null;
                try {
                    for (int i = 0; i < thumbList.size(); i++) {
                        if (thumbList != null) {
                            if (thumbList.get(i).getParentModel().getId().equals(currentModel.getParentModel().getId())) {
                                if (thumbList.get(i).getTime() > currentPosition) {
                                    break;
                                } else {
                                    resultModel = thumbList.get(i);
                                    ThreeVideoPlayView.this.thumbIndex = i;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (resultModel != null) {
                    // The strip redraws and scrolls only when the matched thumbnail changes, not
                    // on every tick.
                    if (currentThumbModel != resultModel) {
                        currentThumbModel = resultModel;
                        //根据ThumbIndex滚动到指定位置
                        thumbListAdapter.notifyDataSetChanged();
                        setScrollTo();
                    }
                }
            }
            // Reschedules itself every time, so the loop ends only when stopPushStreamTime removes
            // the callback.
            mhandle.postDelayed(this, 1000);
        }
    };

    /**
     * Pending polls are removed before mhandle is dropped; setPushStreamTime recreates the handler
     * if polling restarts.
     */
    private void stopPushStreamTime() {
        mhandle.removeCallbacks(runnable);
        if (mHandler != null) {
            mhandle = null;
        }
    }

    /**
     * Converts milliseconds to zero-padded HH:MM:SS; hours are not wrapped, so 3,725,000 ms gives
     * 3725 s and "01:02:05", and 100 hours or more print with more digits.
     */
    public static String getFormatHMS(long time) {
        long totalSeconds = time / 1000;
        int seconds = (int) (totalSeconds % 60);
        int minutes = (int) ((totalSeconds / 60) % 60);
        int hours = (int) (totalSeconds / 3600);
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Each back press does one thing, in this order: close the chapter popup, close the thumbnail
     * popup, leave full screen by forcing portrait and toggling both players, or else record
     * history, pull the screen and destroy this view.
     */
    public void fragmentOnKeyDown() {
        if (chapterPopWindow != null) {
            chapterPopWindow.setFocusable(true);
            if (chapterPopWindow.isShowing()) {
                chapterPopWindow.dismiss();
                return;
            }
        }
        if (thumbsPopWindow != null) {
            thumbsPopWindow.setFocusable(true);
            if (thumbsPopWindow.isShowing()) {
                thumbsPopWindow.dismiss();
                return;
            }
        }
        if (BaseConstants.mainActivity != null && fm_video_screen != null && fm_video_screen.isFullScreen()) {
            BaseConstants.mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            fm_video_screen.toggleFullScreen();
            fm_video_ppt.toggleFullScreen();
        } else {
            addPreviousRecord();
            ScreenManager.pullScreen();
            onDestroy();
        }
    }

    /**
     * Fragments are removed and both players released first; then polling stops and pending
     * messages on the inherited handler are cleared, so the delayed message from setData cannot
     * arrive after release.
     */
    public void onDestroy() {
        removeChildFragment();
        fm_video_screen.release();
        fm_video_ppt.release();
        stopPushStreamTime();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
}

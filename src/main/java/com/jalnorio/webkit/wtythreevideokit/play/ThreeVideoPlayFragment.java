/*
 * Runs a lesson that plays two linked players together, a screen video and a slide (ppt) video,
 * with a chapter directory and a strip of slide thumbnails below them. The fragment arguments
 * supply the lesson model, which yields the section used for learning records and the presentation
 * XML url; a delayed message to mHandler starts the service load, whose result arrives in
 * OnAnalyzeBackBlock and fills the chapter and thumbnail lists. A one-second runnable on mhandle
 * keeps the selected thumbnail in step with playback, and thumbnail taps seek both players.
 * Full-screen toggles come back through afterToggleFullScreen into adjustVideoView, and playNext
 * swaps which player is large through zoomOpera. ThreeVideoConfig.SmThreeVideo is set false in
 * onViewCreated and back to true in onDestroy.
 */
package com.jalnorio.webkit.wtythreevideokit.play;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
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
import com.jalnorio.webkit.wtythreevideokit.play.common.ThreeVideoBaseFragment;
import com.jalnorio.webkit.wtythreevideokit.play.common.ThumbListAdapter;
import com.jalnorio.webkit.wtythreevideokit.play.common.ThumbsView;
import com.jalnorio.wtyvideoplayerkit.download.model.MCSectionModel;
import com.jalnorio.wtyvideoplayerkit.learnrecord.LearnRecordManager;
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
 * Registers itself as the full-screen, seek, play-next and SFP-button handler of both player
 * fragments, so every layout change and popup request from either player comes back here.
 */
public class ThreeVideoPlayFragment extends ThreeVideoBaseFragment implements View.OnClickListener,
        ThumbListAdapter.OnItemClickListener, JalnorioMediaPlayerCommonFragment.FullScreenHandler,
        JalnorioMediaPlayerCommonFragment.SeekToHandler ,JalnorioMediaPlayerCommonFragment.PlayNextHandler,
        JalnorioMediaPlayerCommonFragment.SFPbtnOnClickListener {

    private static final String TAG = "WTYThreeVideoKit.ThreeVideoPlayFragment";
    private TabTextView mTv_bottom_dir, mTv_bottom_thumb;
    private LinearLayout mll_bottom_dir, mll_bottom_thumb,mll_three_bottom;
    private ThumbListAdapter thumbListAdapter;
    private RecyclerView mHorizontal_listView;
    private RelativeLayout mRl_third_area,mRl_root;
    /**
     * Read once in onViewCreated; it is used only when it starts with "#" and is exactly 7
     * characters long, such as "#1A2B3C", and otherwise the theme_color resource is used.
     */
    private String themeColor;
    /**
     * Kept as fields so the back key and configuration changes can close whichever popup is open;
     * dismissPopWindow sets both to null.
     */
    private PopupWindow chapterPopWindow, thumbsPopWindow;
    private ChapterDirView chapterDirView;
    private ThumbsView thumbsView;
    private ImageView mIvback;

    @SuppressLint("StaticFieldLeak")
    protected Map<Integer, Double> videoSizeMap = new HashMap<>();
    /**
     * True only while fm_video_screen is the enlarged player in picture-in-picture; playNext flips
     * it, and adjustVideoView resets it to false because its full-screen layout leaves the ppt
     * player large.
     */
    private boolean isLessonFullScreen = false;

    @Override
    public int getContentLayout() {
        return R.layout.three_video_play_fragment;
    }

    /**
     * All three lists are only appended to, in OnAnalyzeBackBlock: every non-parent model goes
     * into childSections, those flagged isChapter into sections, and those with a thumbnail image
     * into thumbList, so one model can appear in several lists.
     */
    protected List<MCXmlSectionModel> childSections = new ArrayList<>();
    protected List<MCXmlSectionModel> sections = new ArrayList<>();
    protected List<MCXmlSectionModel> thumbList = new ArrayList<>();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // While this screen is shown, the chapter and thumbnail popups read this player's state.
        ThreeVideoConfig.SmThreeVideo = false;
        sfpItemModel = (SFPItemModel) getArguments().getSerializable("sfpModel");
        // The section is created even when the arguments hold no model, so addPreviousRecord can
        // still read and update it later.
        mCurrentPlaySection = new MCSectionModel();
        if (sfpItemModel != null) {
            mCurrentPlaySection.setId(sfpItemModel.getId());
            mCurrentPlaySection.setCourseId(sfpItemModel.getCourseID());
            mCurrentPlaySection.setName(sfpItemModel.getTitle());
            // The url is the cloud base path plus user name, "/", site code, then "&path=" with
            // the cloud path and the fixed presentation XML file name.
            url = ThreeVideoConfig.YUNPAN_PATH + sfpItemModel.getCloudUserName() + "/" + sfpItemModel.getCloudSiteCode()
                    + "&path=" + sfpItemModel.getCloudPath() + "/Data/jalnorioPresentation.xml";
        }
        // Must run before the timer below starts, since the runnable reads fm_video_screen and
        // thumbListAdapter.
        initView();
        // 延时加载service数据
        mHandler.sendEmptyMessageDelayed(0, 300);
        themeColor = SharedPreferencesUtil.getStringData(mContext, "THEMECOLOR", null);
        // Schedules the first thumbnail sync one second from now; it keeps rescheduling itself
        // until stopPushStreamTime.
        setPushStreamTime();
    }

    private void initView() {
        // Both players are looked up by id in the page layout, so that layout has to contain
        // fm_video_screen and fm_video_ppt.
        service = new MCCourseService();
        mRl_root = (RelativeLayout) rootView.findViewById(R.id.rl_root);
        fm_video_screen = (JalnorioMediaPlayerCommonFragment) getFragmentManager()
                .findFragmentById(R.id.fm_video_screen);
        fm_video_ppt = (JalnorioMediaPlayerCommonFragment) getFragmentManager()
                .findFragmentById(R.id.fm_video_ppt);
        mTv_bottom_dir = (TabTextView) rootView.findViewById(R.id.tv_bottom_dir);
        mTv_bottom_thumb = (TabTextView) rootView.findViewById(R.id.tv_bottom_thumb);
        mll_bottom_dir = (LinearLayout) rootView.findViewById(R.id.ll_bottom_dir);
        mll_bottom_thumb = (LinearLayout) rootView.findViewById(R.id.ll_bottom_thumb);
        mll_three_bottom = (LinearLayout) rootView.findViewById(R.id.ll_three_bottom);
        mHorizontal_listView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mRl_third_area = (RelativeLayout) rootView.findViewById(R.id.rl_third_area) ;
        mIvback = (ImageView) rootView.findViewById(R.id.iv_three_back) ;

        // Needs mRl_root and mIvback, so it has to run after the lookups above.
        initLiuHaiAdapter() ;

        fm_video_screen.setFullScreenHandler(this);
        fm_video_ppt.setFullScreenHandler(this);
        mll_bottom_dir.setOnClickListener(this);
        mll_bottom_thumb.setOnClickListener(this);
        mIvback.setOnClickListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mHorizontal_listView.setLayoutManager(manager);
        thumbListAdapter = new ThumbListAdapter(mContext);
        thumbListAdapter.setOnItemClickListener(this);
        mHorizontal_listView.setAdapter(thumbListAdapter);
        // While the user drags the strip, isPause stops the sync runnable from scrolling it back;
        // settling and idle both clear the flag.
        mHorizontal_listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    //触摸时滚动
                    isPause = true;
                } else {
                    //非触摸滚动
                    isPause = false;
                }
            }
        });

        // Both players start at 16:9; afterToggleFullScreen later looks the ratio up again by each
        // player's parent view id.
        videoSizeMap.put(R.id.fm_video_screen, 0.5625);
        videoSizeMap.put(R.id.fm_video_ppt, 0.5625);
        fm_video_screen.setParentViewId(R.id.fm_video_screen);
        fm_video_ppt.setParentViewId(R.id.fm_video_ppt);
        adjustVideoView(fm_video_screen,videoSizeMap.get(R.id.fm_video_screen));
        adjustVideoView(fm_video_ppt,videoSizeMap.get(R.id.fm_video_ppt));
        // The screen surface is drawn as a media overlay so it stays visible above the ppt surface
        // where the two overlap.
        fm_video_screen.getVideoView().setZOrderMediaOverlay(true);

        // Each player gets a reference to the other; afterToggleFullScreen uses it to hide the
        // partner's controller too.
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
     * Only on notch screens: in portrait the root view is pushed down by the notch height and the
     * back button gets a 25 px top margin; in landscape the root top margin is cleared and the
     * button keeps 25 px. Runs again after every configuration change.
     */
    private void initLiuHaiAdapter() {

        if(AndroidLiuHaiUtils.hasNotchScreen(getActivity())) {

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRl_root.getLayoutParams();
            RelativeLayout.LayoutParams mIvbackLayoutParams = (RelativeLayout.LayoutParams) mIvback.getLayoutParams();
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                layoutParams.topMargin = 0;
                mIvbackLayoutParams.topMargin = 25;
            }else {
                layoutParams.leftMargin = 0;
                layoutParams.topMargin = AndroidLiuHaiUtils.getNotchScreenHeight(getActivity());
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
                getVideoPaths();
                for (MCXmlSectionModel model : modelList) {
                    if (!model.isParent()) {
                        childSections.add(model);
                        if (!TextUtils.isEmpty(model.getThumbImage()))
                            thumbList.add(model);
                        if (model.isChapter) {
                            sections.add(model);
                        }
                    }
                }//生成目录和缩略图列表
                // Created before any popup can open, since chapterDownloadPop dereferences
                // chapterDirView.
                chapterDirView = new ChapterDirView(mContext, sections);
                if (thumbListAdapter != null) {
                    thumbListAdapter.setData(thumbList);
                    // The thumbnail tab starts selected because the strip is what shows inline.
                    setTintForSelect(mTv_bottom_thumb, true);
                    setTintForSelect(mTv_bottom_dir, false);
                }
                if(thumbList.size() == 0 || sections.size() == 0){
                    //隐藏目录缩略图
                    mll_three_bottom.setVisibility(View.GONE);
                    if(sections.size() > 0){//只有目录时直接显示目录
                        mHorizontal_listView.setVisibility(View.GONE);
                        mRl_third_area.addView(chapterDirView);
                    }
                }
                // Each player is told whether chapters and thumbnails exist.
                fm_video_screen.setVisibility(sections.size()>0, thumbList.size()>0);
                fm_video_ppt.setVisibility(sections.size()>0,thumbList.size()>0);
            } else {
                MCToast.show(getActivity(), "没有节点信息");
            }
        } else if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY) {
            MCToast.show(getActivity(), "节点信息不存在！");
        } else {
            MCToast.show(getActivity(), "未知错误！");
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_bottom_thumb) {
            setTintForSelect(mTv_bottom_thumb, true);
            setTintForSelect(mTv_bottom_dir, false);
        } else if (id == R.id.ll_bottom_dir) {
            chapterPopWindow = chapterDownloadPop(false);
            setTintForSelect(mTv_bottom_thumb, false);
            setTintForSelect(mTv_bottom_dir, true);
        } else if (id == R.id.iv_three_back) {
            fragmentOnKeyDown();
        }
    }

    /**
     * Full screen shows a 300 dp panel sliding in from the right at full height and re-applies
     * immersive flags; otherwise a 450 dp tall sheet rises from the bottom, 90 px up. Dismissing
     * either one gives the tab highlight back to thumbnails.
     */
    private PopupWindow chapterDownloadPop(final boolean isFullScreen) {
        PopupWindow popWindow;
        // The chapter view shown in the page layout cannot also be the popup content.
        ChapterDirView dirView = chapterDirView.getParent() == mRl_third_area
                ? new ChapterDirView(mContext, sections) : chapterDirView;
        if (isFullScreen) {
            int width = mContext.getResources().getDimensionPixelSize(R.dimen.mooc_300_dp);
            popWindow = new PopupWindow(dirView, width, WindowManager.LayoutParams.MATCH_PARENT);
            popWindow.setClippingEnabled(false);
            dirView.setPop(popWindow, false);
            popWindow.setOutsideTouchable(true);
            popWindow.setAnimationStyle(R.style.gbanker_dialog_anim_from_right_to_left);
            popWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
            popWindow.showAtLocation(LayoutInflater.from(mContext).inflate(R.layout.mo_wtythreevideokit_chapter_dir_layout, null), Gravity.RIGHT | Gravity.TOP, 0, 0);
            popWindow.setFocusable(true);
            getActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            int height = mContext.getResources().getDimensionPixelSize(R.dimen.mooc_450_dp);
            popWindow = new PopupWindow(dirView, WindowManager.LayoutParams.MATCH_PARENT, height);
            popWindow.setClippingEnabled(false);
            dirView.setPop(popWindow, true);
            popWindow.setOutsideTouchable(true);
            popWindow.setAnimationStyle(R.style.gbanker_dialog_anim_from_bottom_to_top);
            popWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
            popWindow.showAtLocation(LayoutInflater.from(mContext).inflate(R.layout.mo_wtythreevideokit_chapter_dir_layout, null), Gravity.BOTTOM, 0, 90);
            popWindow.setFocusable(true);
        }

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
     * The thumbnail view is built once, on first use, and reused by every later popup, so it keeps
     * the list it got then; each call creates a new 164 dp wide popup on the right edge and goes
     * immersive.
     */
    private PopupWindow ThumbsListPop() {
        if (thumbsView == null) {
            thumbsView = new ThumbsView(mContext, thumbList);
        }
        int width = mContext.getResources().getDimensionPixelSize(R.dimen.mooc_164_dp);
        PopupWindow popWindow = new PopupWindow(thumbsView, width, WindowManager.LayoutParams.MATCH_PARENT);
        popWindow.setClippingEnabled(false);
        thumbsView.setPop(popWindow);
        popWindow.setOutsideTouchable(true);
        popWindow.setAnimationStyle(R.style.gbanker_dialog_anim_from_right_to_left);
        popWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
        popWindow.showAtLocation(LayoutInflater.from(mContext).inflate(R.layout.mo_wtythreevideokit_thumb_dir_layout, null), Gravity.END | Gravity.TOP, 0, 0);
        popWindow.setFocusable(true);
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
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
     * Selected tabs take the theme color, falling back to theme_color; unselected ones are black.
     * The fallback and unselected colors are read through BaseConstants.mainActivity, so that must
     * be set.
     */
    private void setTintForSelect(TabTextView view, boolean isSelect) {
        if (isSelect) {
            if (themeColor != null && themeColor.startsWith("#") && themeColor.length() == 7)
                view.setTintColor(BaseTools.getInstance().getColorResource(themeColor));
            else
                view.setTintColor(BaseConstants.mainActivity.getResources().getColor(R.color.theme_color));
        } else {
            view.setTintColor(BaseConstants.mainActivity.getResources().getColor(R.color.txt_black));
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        ImageView iv_ppt_thumb = (ImageView) view.findViewById(R.id.iv_ppt_thumb);
        if (themeColor != null && themeColor.startsWith("#") && themeColor.length() == 7)
            iv_ppt_thumb.setBackgroundColor(BaseTools.getInstance().getColorResource(themeColor));//保持选中状态下的边框颜色
        else
            iv_ppt_thumb.setBackgroundColor(getResources().getColor(R.color.theme_color));//保持选中状态下的边框颜色
        MCXmlSectionModel model = thumbList.get(position);
        fm_video_screen.seekTo(model.getTime());
        fm_video_ppt.seekTo(model.getTime());
        fm_video_screen.start();
        fm_video_ppt.start();
        currentThumbModel = model;
        thumbIndex = position;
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
     * Popup sizes and anchors depend on orientation, so onConfigurationChanged closes both; the
     * fields are nulled so the back key no longer finds them.
     */
    private void dismissPopWindow() {
        if (thumbsPopWindow != null)
            thumbsPopWindow.dismiss();
        thumbsPopWindow = null;
        if (chapterPopWindow != null)
            chapterPopWindow.dismiss();
        chapterPopWindow = null;
    }

    @Override
    public void startedVideo() {

    }

    @Override
    public void afterToggleFullScreen(JalnorioMediaPlayerCommonFragment videoFragment) {
        //切换全屏之后立即重新调整播放器布局
        adjustVideoView(videoFragment,videoSizeMap.get(videoFragment.getParentViewId()));
        //隐藏两个播放器的控制条
        videoFragment.hideMediaController();
        videoFragment.getBindVideo().hideMediaController();
    }

    @Override
    public void playNext() {
        //如果是画中画模式状态点击可以切换
        if(isLessonFullScreen == true){
            zoomOpera(fm_video_ppt,fm_video_ppt.getVideoView().getCurrentView(),
                    fm_video_screen,fm_video_screen.getVideoView().getCurrentView());
            isLessonFullScreen = false;
        }else{
            zoomOpera(fm_video_screen,fm_video_screen.getVideoView().getCurrentView(),
                    fm_video_ppt,fm_video_ppt.getVideoView().getCurrentView());
            isLessonFullScreen = true;
        }
    }

    //切换画中画方法
    private void zoomOpera(JalnorioMediaPlayerCommonFragment sourcView,SurfaceView beforeview,JalnorioMediaPlayerCommonFragment detView,SurfaceView afterview){
        RelativeLayout paretview = (RelativeLayout) sourcView.getView().getParent();
        paretview.removeView(sourcView.getView());
        paretview.removeView(detView.getView());
        //放大视频
        //放大第一个Video
        RelativeLayout.LayoutParams sourceParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // -1 is RelativeLayout.TRUE, which turns the centering rule on.
        sourceParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        beforeview.setZOrderOnTop(false);
        beforeview.getHolder().setFormat(PixelFormat.TRANSPARENT);
        sourcView.getView().setLayoutParams(sourceParams);
        sourcView.showMediaController();//显示控制器
        sourcView.setControlShow(true);//设置可点击
        sourcView.setCanDrag(false);
        paretview.addView(sourcView.getView());
        sourcView.getVideoView().setSurfaceViewSize(false,0,0);
        //缩小第二个Video
        RelativeLayout.LayoutParams detParams=null;
        detParams = new RelativeLayout.LayoutParams(
                (int)getResources().getDimension(R.dimen.mooc_180_dp),
                (int)getResources().getDimension(R.dimen.mooc_110_dp));

        int defaultLocalMargin;
        if(DisplayUtils.getScreenWidth(mContext) >= 1920){
            defaultLocalMargin = DisplayUtils.getScreenWidth(mContext) - 700;
        }else{
            defaultLocalMargin = DisplayUtils.getScreenWidth(mContext) - 500;
        }
        detParams.setMargins(defaultLocalMargin, 0, 0, 0);
        afterview.setZOrderOnTop(true);
        afterview.setZOrderMediaOverlay(true);
        afterview.getHolder().setFormat(PixelFormat.TRANSPARENT);
        detView.getView().setLayoutParams(detParams);
        detView.hideMediaController();//隐藏控制器
        detView.setControlShow(false);
        detView.setCanDrag(true);
        paretview.addView(detView.getView());
        detView.getVideoView().setSurfaceViewSize(true,(int)getResources().getDimension(R.dimen.mooc_180_dp),
                (int)getResources().getDimension(R.dimen.mooc_110_dp));
    }

    /**
     * In full screen, the screen player becomes a draggable 180 × 110 dp overlay, using the same
     * margin rule as zoomOpera and brought to front, while the ppt player fills the display and
     * drops its BELOW rule (anchor 0 removes it). Otherwise each player spans the display width at
     * width × ratio; a ratio below 0.1 gives half of height minus status bar, e.g. (1920 − 60) / 2
     * = 930. The ppt player then sits below the screen player with its controls off, and all
     * overlay margins are cleared.
     */
    public void adjustVideoView(JalnorioMediaPlayerCommonFragment videoFragment, Double ratio){
        int barHeight;
        int devHeight = DisplayUtils.getDpiH(mContext);
        int devWidth = DisplayUtils.getDpiW(mContext);
        MCLog.d(getTag(), "三分屏切换视图 ： " + videoFragment.getParentViewId() + "->" + videoFragment.isFullScreen());
        View view = videoFragment.getView();
        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (videoFragment.isFullScreen()) {
            //隐藏目录缩略图
            mll_three_bottom.setVisibility(View.GONE);
            if(videoFragment.getParentViewId() == R.id.fm_video_screen){
                videoParams.height = (int)getResources().getDimension(R.dimen.mooc_110_dp);
                videoParams.width = (int)getResources().getDimension(R.dimen.mooc_180_dp);
                if(DisplayUtils.getScreenWidth(mContext) >= 1920){
                    videoParams.leftMargin = DisplayUtils.getScreenWidth(mContext) - 700;
                }else{
                    videoParams.leftMargin = DisplayUtils.getScreenWidth(mContext) - 500;
                }
                videoFragment.showMediaController();//显示控制器
                videoFragment.setControlShow(true);//设置可点击
                videoFragment.setCanDrag(true);
                videoFragment.getVideoView().setSurfaceViewSize(true,(int)getResources().getDimension(R.dimen.mooc_180_dp),
                        (int)getResources().getDimension(R.dimen.mooc_110_dp));
                videoFragment.getView().bringToFront();
            } else{
                videoParams.height = devHeight;
                videoParams.width = devWidth;
                videoFragment.setControlShow(true);//设置可点击
                videoParams.addRule(RelativeLayout.BELOW, 0);
            }
        } else {
            // The tab bar comes back only when both chapters and thumbnails exist, matching what
            // OnAnalyzeBackBlock decided.
            if(thumbList.size() != 0 && sections.size() != 0){
                mll_three_bottom.setVisibility(View.VISIBLE);
            }
            videoParams.width = devWidth;
            if (ratio < 0.1) {
                barHeight = MCResolution.getInstance(mContext).getStatusBarHeight(mContext);
                videoParams.height = (devHeight - barHeight) / 2;
                MCLog.d(TAG, "宽高为：" + videoParams.width + " - " + videoParams.height);
            } else {
                videoParams.height = (int) (videoParams.width * ratio);
            }
            if (videoFragment.getParentViewId() == R.id.fm_video_ppt) {
                videoFragment.hideMediaController();  //非全屏状态下隐藏控制条
                videoFragment.setControlShow(false);
                videoParams.addRule(RelativeLayout.BELOW, R.id.fm_video_screen);
            } else {
                videoFragment.getVideoView().setSurfaceViewSize(false,0,0);
                videoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                videoFragment.setControlShow(true);//设置可点击
            }
            videoParams.leftMargin = 0;
            videoParams.topMargin =0;
            videoParams.bottomMargin=0;
            videoParams.rightMargin=0;
            videoFragment.setCanDrag(false);
        }
        view.setLayoutParams(videoParams);
        view.invalidate();

        isLessonFullScreen = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        dismissPopWindow();

        mIvback.bringToFront();
        initLiuHaiAdapter();

        int mobileRotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        switch (mobileRotation) {
            case Surface.ROTATION_0:
                getActivity().getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                break;
            case Surface.ROTATION_90:
                zoomOpera(fm_video_ppt,fm_video_ppt.getVideoView().getCurrentView(),
                        fm_video_screen,fm_video_screen.getVideoView().getCurrentView());
                getActivity().getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
                break;
            default:
                break;
        }
    }

    /**
     * Drives only the thumbnail sync; mHandler is a separate handler used for the delayed service
     * load.
     */
    private Handler mhandle = new Handler();
    private boolean isPause = false;
    /**
     * Position in thumbList of the selected thumbnail, written by taps and by the sync runnable.
     */
    private int thumbIndex = 0;
    // 每秒根据播放进度同步选中的缩略图
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Reads the screen player's position and walks thumbList, looking only at entries
            // whose parent model id matches currentModel's parent. It keeps the last entry whose
            // time is not past the position and stops at the first later one, so times must rise
            // within a parent: with times 0, 30000 and 60000 at position 45000 it picks index 1.
            // An exception, such as no current model, is printed and the timer still reschedules.
            if (!isPause) {
                int currentPosition = fm_video_screen.getVideoView().getCurrentPosition();
                MCXmlSectionModel resultModel = null;
                try {
                    for (int i = 0; i < thumbList.size(); i++) {
                        if (thumbList != null && thumbList.get(i).getParentModel().getId()
                                .equals(currentModel.getParentModel().getId())) {
                            if (thumbList.get(i).getTime() > currentPosition)
                                break;
                            resultModel = thumbList.get(i);
                            thumbIndex = i;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (resultModel != null) {
                    // Compared by reference, so the list is refreshed and scrolled only when the
                    // selection actually changes.
                    if (currentThumbModel != resultModel) {
                        currentThumbModel = resultModel;
                        thumbListAdapter.notifyDataSetChanged();
                        setScrollTo();
                    }
                }
            }
            // Reschedules even while paused, so syncing resumes as soon as a drag ends.
            mhandle.postDelayed(this, 1000);
        }
    };

    public  void setScrollTo()
    {
        // Layout positions of the first and last children currently attached, used to decide how
        // to reach thumbIndex.
        int firstItem = mHorizontal_listView.getChildLayoutPosition(mHorizontal_listView.getChildAt(0));
        int lastItem = mHorizontal_listView.getChildLayoutPosition(mHorizontal_listView.getChildAt(mHorizontal_listView.getChildCount() - 1));

        DisplayUtils instance = DisplayUtils.getInstance(mContext);
        int i = (DisplayUtils.getDevWidth(mContext) - 140) / 2;

        //先判断选中item的位置与第一个和最后一个可见item的关系
        if (thumbIndex < firstItem)//item位置小于第一个可见item
        {
            //第一次滚动，直接滚动到对应的位置
            mHorizontal_listView.smoothScrollToPosition(thumbIndex);
        }
        else if(thumbIndex <= lastItem)
        {
            //第二次滚动，计算MarginLeft
            int movePosition = thumbIndex - firstItem;
            // A visible item is scrolled by its left offset so it lands at the strip's left edge;
            // with first item 4 and thumbIndex 6, child 2's left, say 300 px, is scrolled by.
            if (movePosition >= 0 && movePosition < mHorizontal_listView.getChildCount())
            {
                int left = mHorizontal_listView.getChildAt(movePosition).getLeft();
                mHorizontal_listView.smoothScrollBy(left, 0);
            }
        }else{
            //item位置大于最后一个可见item
            mHorizontal_listView.smoothScrollToPosition(thumbIndex);
            //第二次滚动，计算MarginLeft
            int movePosition = thumbIndex - firstItem;
            // An item past the last visible one usually gives movePosition of at least the child
            // count, so only the position scroll above takes effect.
            if (movePosition >= 0 && movePosition < mHorizontal_listView.getChildCount())
            {
                int left = mHorizontal_listView.getChildAt(movePosition).getLeft();
                mHorizontal_listView.smoothScrollBy(left,0);
            }
        }
    }

    private void setPushStreamTime() {
        // The handler is recreated if stopPushStreamTime cleared it.
        if (mhandle == null)
            mhandle = new Handler();
        mhandle.postDelayed(runnable, 1000); //添加定时器
    }

    private void stopPushStreamTime() {
        //停止发送定时器
        mhandle.removeCallbacks(runnable);
        if (mHandler != null)
            mhandle = null;

    }

    /**
     * Converts milliseconds to zero-padded hours, minutes and seconds; 3,725,000 ms gives 3725 s
     * and "01:02:05". Hours are not wrapped, so 100 hours gives "100:00:00".
     */
    public static String getFormatHMS(long time) {
        time = time / 1000;//总秒数
        int s = (int) (time % 60);//秒
        int m = (int) (time / 60 % 60);//分
        int h = (int) (time / 3600);//时
        return String.format("%02d:%02d:%02d", h, m, s);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A learning record is written on every pause, not only when leaving the lesson.
        addPreviousRecord();
    }

    public void addPreviousRecord() {
        if (mCurrentPlaySection != null) {
            // Position and duration are divided by 1000, so the record holds whole seconds.
            mCurrentPlaySection.setEndTime(fm_video_screen.getVideoView().getCurrentPosition() / 1000);
            mCurrentPlaySection.setTotalTime(fm_video_screen.getVideoView().getDuration() / 1000);
            // Sections with no name, or whose name contains 宣传, are not recorded.
            if (mCurrentPlaySection.getName() != null && !mCurrentPlaySection.getName().contains("宣传")) {
                LearnRecordManager.addLearnRecord(mContext, mCurrentPlaySection);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Players are released and the sync timer stopped before the shared flag is restored;
        // pending mHandler messages are dropped so a delayed load cannot run after destroy.
        removeChildFragment();
        fm_video_screen.release();
        fm_video_ppt.release();
        stopPushStreamTime();
        ThreeVideoConfig.SmThreeVideo = true;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        super.onDestroy();
    }

    @Override
    public void fragmentOnKeyDown() {

        if(chapterPopWindow!=null){
            chapterPopWindow.setFocusable(true);
            if (chapterPopWindow.isShowing()) {
                chapterPopWindow.dismiss();
                return;
            }
        }

        if(thumbsPopWindow !=null){
            thumbsPopWindow.setFocusable(true);
            if (thumbsPopWindow.isShowing()) {
                thumbsPopWindow.dismiss();
                return;
            }
        }

        //全屏时先退出全屏
        if (BaseConstants.mainActivity != null && fm_video_screen != null && fm_video_screen.isFullScreen()) {
            BaseConstants.mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            fm_video_screen.toggleFullScreen();//全屏状态切换
            fm_video_ppt.toggleFullScreen();
        } else {
            ScreenManager.pullScreen();
        }
    }

}

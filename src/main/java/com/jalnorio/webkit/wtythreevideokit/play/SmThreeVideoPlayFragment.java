/*
 * Plays two linked video panes, fm_video_screen and fm_video_ppt, and lays them out so that one
 * fills the top or the whole screen with its controller and the other is a small draggable box
 * with no controller. onViewCreated builds the current section and the XML address from the
 * fragment argument. initView then binds the panes to each other and registers this class for
 * their full-screen, seek, play-next and button callbacks. zoomOpera swaps the panes' sizes when
 * playback starts, on rotation and on playNext. OnAnalyzeBackBlock splits the parsed section list
 * into the lists that back the thumbnail and chapter popups.
 */
package com.jalnorio.webkit.wtythreevideokit.play;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.jalnorio.webkit.baselib.manager.ScreenManager;
import com.jalnorio.webkit.baselib.utils.AndroidLiuHaiUtils;
import com.jalnorio.webkit.baselib.utils.DisplayUtils;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.jalnorio.webkit.wtythreevideokit.R;
import com.jalnorio.webkit.wtythreevideokit.contants.ThreeVideoConfig;
import com.jalnorio.webkit.wtythreevideokit.model.SFPItemModel;
import com.jalnorio.webkit.wtythreevideokit.play.common.ChapterDirView;
import com.jalnorio.webkit.wtythreevideokit.play.common.ThreeVideoBaseFragment;
import com.jalnorio.webkit.wtythreevideokit.play.common.ThumbsView;
import com.jalnorio.wtyvideoplayerkit.download.model.MCSectionModel;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.JalnorioMediaPlayerCommonFragment;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.model.MCXmlSectionModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.service_.MCCourseService;
import com.zaldevo.uikit.toast.MCToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description： 三分屏播放最新版UI样式
 */
public class SmThreeVideoPlayFragment extends ThreeVideoBaseFragment implements
        MCAnalyzeBackBlock, View.OnClickListener,
        JalnorioMediaPlayerCommonFragment.FullScreenHandler,
        JalnorioMediaPlayerCommonFragment.SeekToHandler,
        JalnorioMediaPlayerCommonFragment.PlayNextHandler,
        JalnorioMediaPlayerCommonFragment.SFPbtnOnClickListener {
    private static final String TAG = "WTYThreeVideoKit.ThreeVideoPlayFragment";
    private ImageView mIvback;

    @SuppressLint("StaticFieldLeak")
    protected Map<Integer, Double> videoSizeMap = new HashMap<Integer, Double>();
    /**
     * Kept so that dismissPopWindow can close it when the orientation changes.
     */
    private PopupWindow thumbsPopWindow;//缩略图对象
    private PopupWindow chapterPopWindow;//章节对象
    /**
     * Built on first use with the sections list and then reused by every later chapter popup.
     */
    private ChapterDirView chapterDirView;
    /**
     * Built on first use with thumbList and then reused by every later thumbnail popup.
     */
    private ThumbsView thumbsView;
    private RelativeLayout mRl_root;
    /**
     * playNext sets this to true when it makes fm_video_screen the large pane, and clears it when
     * it makes fm_video_ppt large. startedVideo and onConfigurationChanged make fm_video_ppt large
     * without touching it.
     */
    private boolean isLessonFullScreen = false; //课件控制器是否是全屏，false 不是， true是
    /**
     * Filled by OnAnalyzeBackBlock with every non-parent entry. It is never cleared, so a second
     * callback appends to the first result.
     */
    protected List<MCXmlSectionModel> childSections = new ArrayList<>();
    /**
     * The subset of childSections whose isChapter flag is set. It feeds ChapterDirView.
     */
    protected List<MCXmlSectionModel> sections = new ArrayList<>();
    /**
     * The subset of childSections that have a non-empty thumbnail image. It feeds ThumbsView.
     */
    protected List<MCXmlSectionModel> thumbList = new ArrayList<>();
    private String themeColor;

    @Override
    public int getContentLayout() {
        // The layout must hold rl_root, iv_three_back and the two player fragments fm_video_screen
        // and fm_video_ppt, because initView looks up each of them.
        return R.layout.small_three_video_play_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() must be non-null. A bundle without "sfpModel" leaves sfpItemModel null,
        // which leaves url unset and gives an empty current section.
        sfpItemModel = (SFPItemModel) getArguments().getSerializable("sfpModel");
        // Always created, even when no model was passed, so later code can read
        // mCurrentPlaySection without a null check.
        mCurrentPlaySection = new MCSectionModel();
        if (sfpItemModel != null) {
            mCurrentPlaySection.setId(sfpItemModel.getId());
            mCurrentPlaySection.setCourseId(sfpItemModel.getCourseID());
            mCurrentPlaySection.setName(sfpItemModel.getTitle());
            // Points at Data/jalnorioPresentation.xml under the cloud path. Any null part is
            // concatenated as the text "null".
            url = ThreeVideoConfig.YUNPAN_PATH + sfpItemModel.getCloudUserName() + "/" + sfpItemModel.getCloudSiteCode() + "&path=" + sfpItemModel.getCloudPath() + "/Data/jalnorioPresentation.xml";
        }
        // The views must be wired before the delayed handler message fires 300 ms later.
        initView();
        mHandler.sendEmptyMessageDelayed(0, 300);
        // Stays null when no "THEMECOLOR" value has been saved.
        themeColor = SharedPreferencesUtil.getStringData(mContext, "THEMECOLOR", null);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        service = new MCCourseService();
        mRl_root = rootView.findViewById(R.id.rl_root);
        // Both panes are looked up by container id. The calls below dereference them, so a missing
        // fragment throws here.
        fm_video_screen = (JalnorioMediaPlayerCommonFragment) getFragmentManager().findFragmentById(R.id.fm_video_screen);
        fm_video_ppt = (JalnorioMediaPlayerCommonFragment) getFragmentManager().findFragmentById(R.id.fm_video_ppt);
        mIvback = rootView.findViewById(R.id.iv_three_back);
        // Must run after mRl_root and mIvback are found, because it edits their layout params.
        initLiuHaiAdapter();
        // Sets the starting roles: screen is the small draggable pane with its controller disabled
        // and raised to the front, ppt is the large pane with its controller enabled.
        changeDoubleVideo();
        adjustVideoView();
        fm_video_screen.setFullScreenHandler(this);
        fm_video_ppt.setFullScreenHandler(this);

        mIvback.setOnClickListener(this);
        fm_video_screen.setParentViewId(R.id.fm_video_screen);
        fm_video_ppt.setParentViewId(R.id.fm_video_ppt);
        // Draws the small pane's surface as a media overlay above the large pane's surface.
        fm_video_screen.getVideoView().setZOrderMediaOverlay(true);
        // Each pane holds the other, so afterToggleFullScreen can reach the partner through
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


    @Override
    public void onClick(View v) {
        // Only the back icon registers this listener, so other views never reach this check.
        if (v.getId() == R.id.iv_three_back) {
            fragmentOnKeyDown();
        }
    }


    @Override
    public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {

        // On success the list is kept in modelList, and every non-parent entry goes into
        // childSections. It also goes into thumbList if it has a thumbnail and into sections if it
        // is a chapter. Example: [parent P, child A with thumbnail and chapter flag, child B with
        // neither] gives childSections [A, B], thumbList [A] and sections [A].
        if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
            if (resultList != null && resultList.size() > 0) {
                modelList = resultList;
                getVideoPaths();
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
            } else {
                // Success with a null or empty list shows a toast, and all three lists stay as
                // they were.
                MCToast.show(getActivity(), "没有节点信息");
            }
        } else if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY) {
            MCToast.show(getActivity(), "节点信息不存在！");
        } else {
            MCToast.show(getActivity(), "未知错误！");
        }
    }


    /**
     * 全屏切换的接口后的操作
     */
    @Override
    public void afterToggleFullScreen(JalnorioMediaPlayerCommonFragment videoFragment) {
        //隐藏控制器
        videoFragment.hideMediaController();
        // Hides the partner pane's controller as well, so neither pane shows one right after the
        // toggle.
        videoFragment.getBindVideo().hideMediaController();
    }

    @Override
    public void afterSeekTo(int position) {
        // Starts both panes after a seek so the two streams resume together.
        fm_video_screen.start();
        fm_video_ppt.start();
    }

    @Override
    public void playNext() {
        // A true flag means fm_video_screen is currently large, so this branch makes fm_video_ppt
        // large again and clears the flag. The else branch does the reverse.
        if (isLessonFullScreen) {  //如果课件的控制器是全屏的，点击切换到物理屏全屏
            //ppt切换到物理屏
            zoomOpera(fm_video_ppt, fm_video_ppt.getVideoView().getCurrentView(), fm_video_screen, fm_video_screen.getVideoView().getCurrentView());
            isLessonFullScreen = false;
        } else {
            //物理屏切换到ppt
            zoomOpera(fm_video_screen, fm_video_screen.getVideoView().getCurrentView(), fm_video_ppt, fm_video_ppt.getVideoView().getCurrentView());
            isLessonFullScreen = true;

        }
    }


    private void changeDoubleVideo() {
        // The small pane loses its controller and can be dragged. bringToFront keeps it drawn
        // above the large pane in the shared parent.
        fm_video_screen.hideMediaController();
        fm_video_screen.setControlShow(false);  //设置控制器不可以使用
        fm_video_screen.setCanDrag(true);  //设置可以拖动
        fm_video_screen.getView().bringToFront();

        fm_video_ppt.showMediaController();
        fm_video_ppt.setControlShow(true);  //设置控制器可以使用
        fm_video_ppt.setCanDrag(false);
    }

    @Override
    public void startedVideo() {
        // Always puts fm_video_ppt large and fm_video_screen small, whatever isLessonFullScreen
        // says.
        zoomOpera(fm_video_ppt, fm_video_ppt.getVideoView().getCurrentView(), fm_video_screen, fm_video_screen.getVideoView().getCurrentView());
    }


    /**
     * 课件视频切换操作
     */
    private void zoomOpera(JalnorioMediaPlayerCommonFragment sourcView, SurfaceView beforeview, JalnorioMediaPlayerCommonFragment detView, SurfaceView afterview) {
        // Both fragment views must share this RelativeLayout parent. They are removed here and
        // re-added at the end with new params.
        RelativeLayout paretview = (RelativeLayout) sourcView.getView().getParent();
        //移除
        paretview.removeView(detView.getView());
        paretview.removeView(sourcView.getView());

        //添加，切换
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) sourcView.getView().getLayoutParams();
        //判断是什么布局
        if (BaseConstants.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        } else {
            params1.height = (int) (DisplayUtils.getDpiW(mContext) * 9.0 / 16.0);
            params1.width = DisplayUtils.getDpiW(mContext);
            params1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        }
        params1.leftMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
        params1.topMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
        params1.rightMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
        params1.bottomMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);

        // Moves the surface that becomes large out of the top window layer and makes its pixel
        // format transparent.
        beforeview.setZOrderOnTop(false);
        beforeview.getHolder().setFormat(PixelFormat.TRANSPARENT);

        // The false flag is what every large-pane call passes here. Every small-pane call passes
        // true along with its explicit width and height.
        sourcView.getVideoView().setSurfaceViewSize(false, 0, 0);
        sourcView.getView().setLayoutParams(params1);
        sourcView.showMediaController();
        sourcView.setControlShow(true);
        sourcView.setCanDrag(false);

        // The small pane is 180x110 dp in landscape and 135x76 dp in portrait. The same sizes go
        // to setSurfaceViewSize so the surface matches its box.
        if (BaseConstants.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            params1 = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.mooc_180_dp), (int) getResources().getDimension(R.dimen.mooc_110_dp));
            detView.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R.dimen.mooc_180_dp), (int) getResources().getDimension(R.dimen.mooc_110_dp));
        } else {
            params1 = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.mooc_135_dp), (int) getResources().getDimension(R.dimen.mooc_76_dp));
            detView.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R.dimen.mooc_135_dp), (int) getResources().getDimension(R.dimen.mooc_76_dp));
        }

        // The left margin is raw pixels that push the small pane toward the right edge. Widths of
        // 1920 or more use width-700, so 2340 gives 1640. Portrait below 1920 uses width-380 and
        // adds a 30 dp top margin, so 1080 gives 700. Landscape below 1920 uses width-500, so 1600
        // gives 1100.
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


        // Puts the small pane's surface on top of the window and marks it as a media overlay, so
        // it shows over the large surface.
        afterview.setZOrderOnTop(true);
        afterview.setZOrderMediaOverlay(true);
        afterview.getHolder().setFormat(PixelFormat.TRANSPARENT);


        detView.getView().setLayoutParams(params1);
        detView.hideMediaController();
        detView.setControlShow(false);
        detView.setCanDrag(true);
        // The source view is added first and the destination view last, so the small pane is the
        // last child and is drawn above.
        paretview.addView(sourcView.getView());
        paretview.addView(detView.getView());
        // Re-adding the panes covers the back icon, so it is raised again.
        mIvback.bringToFront();
    }


    /**
     * 调整视频的位置坐标
     */
    public void adjustVideoView() {
        // Sets the first layout by editing both panes' existing params in place: ppt is large and
        // screen is small, with the same sizes and right-edge margin rule that zoomOpera uses.
        int dpiH = DisplayUtils.getDpiH(mContext);
        int dpiW = DisplayUtils.getDpiW(mContext);
        RelativeLayout.LayoutParams layoutParamesBig;//ppt，大屏
        RelativeLayout.LayoutParams layoutParamesSmall;
        if (BaseConstants.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            layoutParamesBig = (RelativeLayout.LayoutParams) fm_video_ppt.getView().getLayoutParams();//ppt，大屏
            layoutParamesSmall = (RelativeLayout.LayoutParams) fm_video_screen.getView().getLayoutParams();
            layoutParamesBig.width = dpiW;
            // In landscape the large pane spans the whole display, dpiW by dpiH.
            layoutParamesBig.height = dpiH;
            layoutParamesSmall.height = (int) getResources().getDimension(R.dimen.mooc_110_dp);
            layoutParamesSmall.width = (int) getResources().getDimension(R.dimen.mooc_180_dp);
            layoutParamesSmall.topMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
            fm_video_ppt.getVideoView().setSurfaceViewSize(false, 0, 0);
            fm_video_screen.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R.dimen.mooc_180_dp), (int) getResources().getDimension(R.dimen.mooc_110_dp));
        } else {
            layoutParamesBig = (RelativeLayout.LayoutParams) fm_video_ppt.getView().getLayoutParams();//ppt，大屏
            layoutParamesSmall = (RelativeLayout.LayoutParams) fm_video_screen.getView().getLayoutParams();
            layoutParamesBig.width = dpiW;
            // In portrait the large pane is full width at 16:9, the same as in zoomOpera.
            layoutParamesBig.height = (int) (DisplayUtils.getDpiW(mContext) * 9.0 / 16.0);
            layoutParamesBig.leftMargin = 0;
            layoutParamesBig.topMargin = 0;
            layoutParamesBig.rightMargin = 0;
            layoutParamesBig.bottomMargin = 0;
            layoutParamesSmall.height = (int) getResources().getDimension(R.dimen.mooc_76_dp);
            layoutParamesSmall.width = (int) getResources().getDimension(R.dimen.mooc_135_dp);
            layoutParamesSmall.topMargin = (int) getResources().getDimension(R.dimen.mooc_30_dp);
            layoutParamesBig.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            fm_video_ppt.getVideoView().setSurfaceViewSize(false, 0, 0);
            fm_video_screen.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R.dimen.mooc_135_dp), (int) getResources().getDimension(R.dimen.mooc_76_dp));
        }

        // Same margin rule as in zoomOpera. For example, a 1080 px portrait screen gives 700 px.
        if (DisplayUtils.getScreenWidth(mContext) >= 1920) {
            layoutParamesSmall.leftMargin = DisplayUtils.getScreenWidth(mContext) - 700;
        } else {
            if (BaseConstants.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParamesSmall.leftMargin = DisplayUtils.getScreenWidth(mContext) - 380;
            } else {
                layoutParamesSmall.leftMargin = DisplayUtils.getScreenWidth(mContext) - 500;
            }
        }


        // Zeroes the large pane's margins in both orientations before the params are applied.
        layoutParamesBig.leftMargin = 0;
        layoutParamesBig.topMargin = 0;
        layoutParamesBig.rightMargin = 0;
        layoutParamesBig.bottomMargin = 0;
        fm_video_ppt.getView().setLayoutParams(layoutParamesBig);
        fm_video_screen.getView().setLayoutParams(layoutParamesSmall);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closes the popups, because they were sized and placed for the old orientation.
        dismissPopWindow();
        mIvback.bringToFront();
        initLiuHaiAdapter();
        // After every rotation fm_video_ppt becomes the large pane again.
        zoomOpera(fm_video_ppt, fm_video_ppt.getVideoView().getCurrentView(), fm_video_screen, fm_video_screen.getVideoView().getCurrentView());

        // Rotation 0 only extends the layout under the system bars. Rotation 90 also hides them
        // with sticky immersive mode. Rotations 180 and 270 leave the flags unchanged.
        int mobileRotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();

        switch (mobileRotation) {
            case Surface.ROTATION_0://旋转角度为0度
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                break;
            case Surface.ROTATION_90://旋转角度为90度
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                break;
        }


    }

    @Override
    public void showThumbs(boolean isShow) {
        // Only true opens the popup, and false does nothing. A new popup replaces the field
        // without closing any popup already showing.
        if (isShow) {
            thumbsPopWindow = ThumbsListPop();
        }
    }

    @Override
    public void showChapter(boolean isShow) {
        if (isShow) {
            // Always passes true, so the chapter list opens as the full-height panel on the right.
            chapterPopWindow = chapterDownloadPop(true);
        }
    }

    @Override
    public void replay() {

    }

    /**
     * Fields are cleared after dismissing, so a second call does nothing.
     */
    private void dismissPopWindow() {
        if (thumbsPopWindow != null)
            thumbsPopWindow.dismiss();
        thumbsPopWindow = null;
        if (chapterPopWindow != null)
            chapterPopWindow.dismiss();
        chapterPopWindow = null;
    }

    /**
     * 章节pop
     */
    private PopupWindow chapterDownloadPop(boolean isFullScreen) {
        if (chapterDirView == null) {
            chapterDirView = new ChapterDirView(mContext, sections);
        }
        PopupWindow popWindow = null;
        // With true the popup is 300 dp wide, full height, pinned top-right, slides in from the
        // right and hides the system bars. With false it is full width, 450 dp tall and shown at
        // the bottom with a 90 px offset.
        if (isFullScreen) {
            int width = mContext.getResources().getDimensionPixelSize(R.dimen.mooc_300_dp);
            popWindow = new PopupWindow(chapterDirView, width, ViewGroup.LayoutParams.MATCH_PARENT);
            popWindow.setClippingEnabled(false);
            chapterDirView.setPop(popWindow, false);
            popWindow.setOutsideTouchable(true); //点击外部popupwindow消失
            popWindow.setAnimationStyle(R.style.gbanker_dialog_anim_from_right_to_left);
            popWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
            popWindow.showAtLocation(LayoutInflater.from(mContext).inflate(R.layout.mo_wtythreevideokit_chapter_dir_layout, null), Gravity.RIGHT | Gravity.TOP, 0, 0);

            // Focus is turned on only after the popup is shown.
            popWindow.setFocusable(true);
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            int height = mContext.getResources().getDimensionPixelSize(R.dimen.mooc_450_dp);
            popWindow = new PopupWindow(chapterDirView, ViewGroup.LayoutParams.MATCH_PARENT, height);
            popWindow.setClippingEnabled(false);
            chapterDirView.setPop(popWindow, true);
            popWindow.setOutsideTouchable(true); //点击外部popupwindow消失
            popWindow.setAnimationStyle(R.style.gbanker_dialog_anim_from_bottom_to_top);
            popWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
            popWindow.showAtLocation(LayoutInflater.from(mContext).inflate(R.layout.mo_wtythreevideokit_chapter_dir_layout, null), Gravity.BOTTOM, 0, 90);
            popWindow.setFocusable(true);
        }
        return popWindow;
    }

    private PopupWindow ThumbsListPop() {
        if (thumbsView == null) {
            thumbsView = new ThumbsView(mContext, thumbList);
        }
        // The thumbnail panel is 164 dp wide and full height, pinned to the top end edge, and
        // hides the system bars like the chapter panel.
        int width = mContext.getResources().getDimensionPixelSize(R.dimen.mooc_164_dp);
        PopupWindow popWindow = new PopupWindow(thumbsView, width, ViewGroup.LayoutParams.MATCH_PARENT);
        popWindow.setClippingEnabled(false);
        thumbsView.setPop(popWindow);
        popWindow.setOutsideTouchable(true); //点击外部popupwindow消失
        popWindow.setAnimationStyle(R.style.gbanker_dialog_anim_from_right_to_left);
        popWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
        popWindow.showAtLocation(LayoutInflater.from(mContext).inflate(R.layout.mo_wtythreevideokit_thumb_dir_layout, null), Gravity.END | Gravity.TOP, 0, 0);
        popWindow.setFocusable(true);
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        return popWindow;
    }


    /**
     * 调节刘海的layout
     */
    private void initLiuHaiAdapter() {

        // Runs only on notch screens. In landscape the root's top margin is 0. In portrait the
        // root is pushed down by the notch height. The back icon gets a 25 px top margin in both
        // cases.
        if (AndroidLiuHaiUtils.hasNotchScreen(getActivity())) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRl_root.getLayoutParams();
            RelativeLayout.LayoutParams mIvbackLayoutParams = (RelativeLayout.LayoutParams) mIvback.getLayoutParams();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.topMargin = 0;
                mIvbackLayoutParams.topMargin = 25;
            } else {
                layoutParams.leftMargin = 0;
                layoutParams.topMargin = AndroidLiuHaiUtils.getNotchScreenHeight(getActivity());

                mIvbackLayoutParams.topMargin = 25;
            }
            mRl_root.setLayoutParams(layoutParams);
            mIvback.setLayoutParams(mIvbackLayoutParams);
        }
    }


    @Override
    public void fragmentOnKeyDown() {
        // If the screen pane is full screen, back forces portrait and toggles both panes out of
        // full screen. Otherwise it calls ScreenManager.pullScreen.
        if (BaseConstants.mainActivity != null && fm_video_screen != null && fm_video_screen.isFullScreen()) {
            BaseConstants.mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            fm_video_screen.toggleFullScreen();
            fm_video_ppt.toggleFullScreen();
        } else {
            ScreenManager.pullScreen();
        }

    }

    @Override
    public void onDestroy() {
        // Releases both players and clears every pending handler message before super.onDestroy.
        // mHandler is then set to null, so no queued message runs after destruction.
        removeChildFragment();
        fm_video_screen.release();
        fm_video_ppt.release();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.onDestroy();
    }
}

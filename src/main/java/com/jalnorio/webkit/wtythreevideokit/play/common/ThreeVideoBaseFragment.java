/*
 * Drives two players that run side by side: a screen-video player (fm_video_screen) and a slide
 * player (fm_video_ppt), both fed from section models. getVideoPaths resolves the first model's
 * video URL and then its screen URL through ObtainVideoAndScreenUrlUtil, and only the screen-URL
 * response calls startNewVideo, which prepares both players and then calls the subclass hook
 * startedVideo. Messages posted to mHandler either ask the course service for nodes (what 0) or
 * jump to a section (what 1) through playSectionModel, which seeks within the current video or
 * restarts it. When the screen player reports its total duration, learning records are fetched and
 * drawn as lines on both progress bars, and seek-bar callbacks from then on keep
 * mCurrentPlaySection's times updated and saved. The players, handler and current models are
 * static, so every instance shares them.
 */
package com.jalnorio.webkit.wtythreevideokit.play.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.SeekBar;

import com.jalnorio.webkit.baselib.fragment.BackBaseFragment;
import com.jalnorio.wtyvideoplayerkit.utils.DataFactory;
import com.jalnorio.wtyvideoplayerkit.utils.LogUtil;
import com.jalnorio.webkit.baselib.utils.ToastUtils;
import com.jalnorio.webkit.wtythreevideokit.R;
import com.jalnorio.webkit.wtythreevideokit.model.SFPItemModel;
import com.jalnorio.webkit.wtythreevideokit.model.SFPScreenUrlModel;
import com.jalnorio.webkit.wtythreevideokit.model.SFPVideoUrlModel;
import com.jalnorio.webkit.wtythreevideokit.util.ObtainVideoAndScreenUrlUtil;
import com.jalnorio.wtyvideoplayerkit.download.model.MCSectionModel;
import com.jalnorio.wtyvideoplayerkit.learnrecord.LearnRecordManager;
import com.jalnorio.wtyvideoplayerkit.learnrecord.model.QueryLearnRecordModel;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.AnnProgress;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.MCTimeInterface;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.JalnorioMediaPlayerCommonFragment;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.JalnorioVideoView;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.model.SFPMediaLineModel;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.wtyvideoplayerkit.utils.StringUtils;
import com.zaldevo.base.model.MCXmlSectionModel;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.service_.MCCourseServiceInterface;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

/**
 * Subclasses supply startedVideo and the MCAnalyzeBackBlock callbacks; this instance is passed as
 * the callback to getSFPNodesFromPresentation.
 */
public abstract class ThreeVideoBaseFragment extends BackBaseFragment implements MCAnalyzeBackBlock{
    //ppt
    public static JalnorioMediaPlayerCommonFragment fm_video_ppt;
    //演示
    public static JalnorioMediaPlayerCommonFragment fm_video_screen;

    /**
     * Each constructor call replaces this, so posted messages always reach the most recently
     * created instance.
     */
    public static Handler mHandler;
    /**
     * Written only when a jump stays inside the current video (the seek branch of
     * playSectionModel).
     */
    protected static MCXmlSectionModel currentSectionModel;
    /**
     * The model last passed to startNewVideo; playSectionModel compares against its parent id to
     * choose between seeking and restarting.
     */
    protected static MCXmlSectionModel currentModel;
    protected static MCXmlSectionModel currentThumbModel;
    /**
     * Only element 0 is used here; its relative video and screen URLs are overwritten in place
     * with the resolved ones.
     */
    protected List<MCXmlSectionModel> modelList;
    /**
     * getVideoPaths reads its seek time without a null check, so it has to be set before a
     * non-empty video response arrives; the seek-bar callbacks write record times into it.
     */
    protected MCSectionModel mCurrentPlaySection;
    protected MCCourseServiceInterface service;
    /**
     * Sent together with the cloud user name to the course service when message 0 arrives.
     */
    protected String url;

    /**
     * Supplies the cloud path, user name, site code, id and course id used to build URLs, tokens
     * and the record query.
     */
    protected SFPItemModel sfpItemModel;
    @SuppressLint("HandlerLeak")
    public ThreeVideoBaseFragment() {

        // The no-argument Handler binds to the Looper of the thread that constructs the fragment.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what==0){
                    // The service reports back through this instance as its MCAnalyzeBackBlock.
                    service.getSFPNodesFromPresentation(sfpItemModel.getCloudUserName(), url,ThreeVideoBaseFragment.this,getActivity());
                }
                else if(msg.what==1){
                    Bundle bundle = msg.getData();
                    // Senders of message 1 have to put a serializable MCXmlSectionModel in the
                    // Bundle under the key "info".
                    MCXmlSectionModel model = (MCXmlSectionModel) bundle.getSerializable("info");
                    playSectionModel(model);
                }
                super.handleMessage(msg);
            }
        };

    }

    /**
     * Runs at the end of every startNewVideo call, even when neither player was prepared.
     */
    public abstract void startedVideo();


    /**
     * Needs modelList to be non-empty. Both paths are the cloud path, a "/" and a relative URL;
     * for example, cloud path "c" and video URL "v.mp4" give "c/v.mp4". Both tokens are the same
     * user name and site code pair.
     */
    public void getVideoPaths() {
        String videoPath = sfpItemModel.getCloudPath() + "/" + modelList.get(0).getVideoUrl();
        String ScreenPath = sfpItemModel.getCloudPath() + "/" + modelList.get(0).getScreenUrl();
        String videoToken = sfpItemModel.getCloudUserName() + "/" + sfpItemModel.getCloudSiteCode();
        final String ScreenToken = sfpItemModel.getCloudUserName() + "/" + sfpItemModel.getCloudSiteCode();
            // The screen URL is requested only after this request finishes, on either outcome, so
            // the two lookups run one after the other.
            ObtainVideoAndScreenUrlUtil.getInstance().obtainVideoUrl(videoToken, videoPath, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // If the video lookup fails, the relative video URL stays in the model and the
                    // screen lookup still goes ahead.
                    obtainScreenUrl(ScreenToken, ScreenPath);
                }
    
                @Override
                public void onResponse(String response, int id) {
                    if (!TextUtils.isEmpty(response)) {
                        // The JSON response is parsed into SFPVideoUrlModel, and its URL replaces
                        // the relative one.
                        SFPVideoUrlModel sfpVideoUrlModel = (SFPVideoUrlModel) DataFactory.getInstanceByJson(SFPVideoUrlModel.class, response);
                        modelList.get(0).setVideoUrl(sfpVideoUrlModel.getVideoUrl());
    
                        // Only the id and course id are set, because this model serves only as the
                        // key for the learning-record query.
                        MCSectionModel mcSectionModel = new MCSectionModel();
                        mcSectionModel.setId(sfpItemModel.getId());
                        mcSectionModel.setCourseId(sfpItemModel.getCourseID());
    
                        // Registers the duration listener before playback starts, so the record
                        // query fires once the screen player knows its length.
                        getSFPPlayRecord(mcSectionModel);
    
                        // An empty seek time becomes "0". Both players get the same value so they
                        // start in step.
                        fm_video_screen.setSeekTime(TextUtils.isEmpty(mCurrentPlaySection.getSeekTime()) ? "0" : mCurrentPlaySection.getSeekTime());
                        fm_video_ppt.setSeekTime(TextUtils.isEmpty(mCurrentPlaySection.getSeekTime()) ? "0" : mCurrentPlaySection.getSeekTime());
                    }
                    obtainScreenUrl(ScreenToken, ScreenPath);
                }
            });
    }

    /**
     * Playback from getVideoPaths starts only here, on a non-empty screen response. An error shows
     * a centred toast, and an empty response does nothing at all.
     */
    private void obtainScreenUrl(String token, String ScreenPath) {
        ObtainVideoAndScreenUrlUtil.getInstance().obtainScreenUrl(token, ScreenPath, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                //获取视频信息失败
                ToastUtils.setGravity(Gravity.CENTER, 0, 0);
                ToastUtils.showShort("获取视频信息失败");
            }

            @Override
            public void onResponse(String response, int id) {
                if (!TextUtils.isEmpty(response)) {
                    SFPScreenUrlModel sfpScreenUrlModel = (SFPScreenUrlModel) DataFactory.getInstanceByJson(SFPScreenUrlModel.class, response);
                    modelList.get(0).setScreenUrl(sfpScreenUrlModel.getScreenUrl());
                    // The model now carries the resolved screen URL, plus either the resolved
                    // video URL or, if that lookup failed, the relative one.
                    startNewVideo(modelList.get(0));
                }
            }
        });
    }

    /**
     * When currentModel is null the parent id is "", so only a target whose parent id is also ""
     * is treated as the same video. For example, with current parent "p1", a target under "p1"
     * seeks both players to its time and resumes; a target under "p2" goes through startNewVideo.
     */
    public void playSectionModel(MCXmlSectionModel model){
        String parentId = "";
        if (currentModel == null) {
            parentId = "";
        } else {
            parentId = currentModel.getParentModel().getId();
        }
        if (parentId.equals(model.getParentModel().getId())) {
            // Both players seek to the same time so the slides stay aligned with the video.
            fm_video_screen.seekTo(model.getTime());
            fm_video_ppt.seekTo(model.getTime());
            fm_video_screen.start();
            fm_video_ppt.start();
            currentSectionModel=model;
        } else {
            startNewVideo(model);
        }
    }

    public void startNewVideo(MCXmlSectionModel model) {
        // Set first so that later jumps in playSectionModel compare against this model.
        currentModel = model;

        fm_video_screen.setmTopTitle(model.getTitle());
        fm_video_ppt.setmTopTitle(model.getTitle());
        if (model != null) {
            // A player whose URL is empty is not prepared, but the title is still set and
            // startedVideo still runs.
            if (!TextUtils.isEmpty(model.getVideoUrl())) {
                fm_video_screen.preparePlay(model.getVideoUrl(), true);
            }


            if (!TextUtils.isEmpty(model.getScreenUrl())) {
                fm_video_ppt.preparePlay(model.getScreenUrl(), false);
            }
        }
        startedVideo();
    }

    /**
     * Only the screen player gets the listener, and only getSFPTimeTotal acts. A total of zero or
     * less is ignored. When the records arrive, they are drawn first and then the save listener is
     * installed with the same total.
     */
    private void getSFPPlayRecord(final MCSectionModel model) {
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
                    LearnRecordManager.queryLearnRecord(getActivity(), model, new JalnorioVideoView.RecordCallBack() {

                        @Override
                        public void getRecord(List<QueryLearnRecordModel.DataBean> data) {
                            showRecordLine(timeMills, data);
                            setSFPRecordListener(fm_video_screen, timeMills);
                        }
                    });
                }
            }
        });
    }

    /**
     * The parameter hides the static field of the same name. Positions are computed as progress *
     * duration / 1000 / 1000; for example, progress 500 with duration 120000 gives 60000 and then
     * 60, so progress counts thousandths and the stored times are whole seconds.
     */
    private void setSFPRecordListener(JalnorioMediaPlayerCommonFragment fm_video_screen, final long totalTime) {
        fm_video_screen.setSaveSFPRecordListener(new JalnorioMediaPlayerCommonFragment.SFPSaveRecordInterface() {

            @Override
            public void trackSeekBar(SeekBar seekBar, long duration) {
                // When tracking the seek bar, the end time moves to the current position and the
                // total time is stored; the record is then saved unless the section name contains
                // "宣传".
                LogUtil.i("==========trackSeekBar=======", String.valueOf(duration));
                if (mCurrentPlaySection != null) {
                    mCurrentPlaySection.setEndTime(((seekBar.getProgress() * duration / 1000) / 1000));
                    mCurrentPlaySection.setCourseId(mCurrentPlaySection.getCourseId());
                    mCurrentPlaySection.setTotalTime((totalTime / 1000));
                    if (!mCurrentPlaySection.getName().contains("宣传")) {
                        LearnRecordManager.addLearnRecord(mContext, mCurrentPlaySection);
                    }
                }
            }

            @Override
            public void afterTrackSeekbar(SeekBar seekBar, long duration) {
                LogUtil.i("==========afterTrackSeekbar=======", String.valueOf(duration));
                if (mCurrentPlaySection != null) {
                    // After a drag, the start and end are both set to the new position, so the
                    // next recorded segment begins there.
                    mCurrentPlaySection.setStartTime(((seekBar.getProgress() * duration / 1000) / 1000));
                    mCurrentPlaySection.setEndTime(((seekBar.getProgress() * duration / 1000) / 1000));
                }
            }

            @Override
            public void progressChanged(SeekBar seekBar, long duration, boolean fromUser) {
                LogUtil.i("==========progressChanged=======", String.valueOf(duration));
                // Only playback-driven progress extends the end time; user drags are handled by
                // the two tracking callbacks above.
                if (!fromUser) {
                    if (mCurrentPlaySection != null) {
                        mCurrentPlaySection.setEndTime(((seekBar.getProgress() * duration / 1000) / 1000));
                    }
                }
            }
        });
    }


    /**
     * Does nothing unless VideoConfig.mainActivity and the record list are both non-null. Each
     * bar's list is cleared before it is refilled, so repeated calls don't stack lines.
     */
    public void showRecordLine(long timeTotal, List<QueryLearnRecordModel.DataBean> queryLearnRecord) {
        if (VideoConfig.mainActivity != null && queryLearnRecord != null) {
            AnnProgress progressLayout = (AnnProgress) fm_video_screen.mRootView.findViewById(R.id.progress_sfp);
            AnnProgress progressLayoutPpt = (AnnProgress) fm_video_ppt.mRootView.findViewById(R.id.progress_sfp);
            if (progressLayout != null) {
                AnnProgress annProgress = progressLayout;
                annProgress.sfpShowInfoList.clear();
                for (QueryLearnRecordModel.DataBean dataBean : queryLearnRecord) {
                    // Records of type "undo" are skipped. Start and end strings are converted with
                    // StringUtils.timeForString, and a segment whose start is after its end is
                    // dropped.
                    if (!dataBean.getType().equals("undo")) {
                        SFPMediaLineModel lineModel = new SFPMediaLineModel();
                        lineModel.startIndex = StringUtils.timeForString(dataBean.getStartTime());
                        lineModel.endIndex = StringUtils.timeForString(dataBean.getEndTime());
                        if (lineModel.startIndex <= lineModel.endIndex) {
                            lineModel.duration = timeTotal / 1000;
                            annProgress.sfpShowInfoList.add(lineModel);
                        }
                    }
                }
                // If no record survives, a single line built from 0, 0 and timeTotal is added, so
                // the bar always gets at least one entry before update.
                if (annProgress.sfpShowInfoList.size() == 0) {
                    SFPMediaLineModel mediaLineModel = new SFPMediaLineModel(0, 0, timeTotal);
                    annProgress.sfpShowInfoList.add(mediaLineModel);
                }
                annProgress.update();
            }

            // Builds the slide player's bar by exactly the same steps as the screen bar.
            if (progressLayoutPpt != null) {
                AnnProgress annProgress = progressLayoutPpt;
                annProgress.sfpShowInfoList.clear();
                for (QueryLearnRecordModel.DataBean dataBean : queryLearnRecord) {
                    if (!dataBean.getType().equals("undo")) {
                        SFPMediaLineModel lineModel = new SFPMediaLineModel();
                        lineModel.startIndex = StringUtils.timeForString(dataBean.getStartTime());
                        lineModel.endIndex = StringUtils.timeForString(dataBean.getEndTime());
                        if (lineModel.startIndex <= lineModel.endIndex) {
                            lineModel.duration = timeTotal / 1000;
                            annProgress.sfpShowInfoList.add(lineModel);
                        }
                    }
                }
                if (annProgress.sfpShowInfoList.size() == 0) {
                    SFPMediaLineModel mediaLineModel = new SFPMediaLineModel(0, 0, timeTotal);
                    annProgress.sfpShowInfoList.add(mediaLineModel);
                }
                annProgress.update();
            }

        }
    }


    /**
     * Removes each child player fragment found by its container id in a separate transaction, and
     * only while VideoConfig.mainActivity is set. commitAllowingStateLoss lets this run after the
     * state has been saved. Illegal-state and other runtime exceptions are printed and swallowed.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void removeChildFragment() {
        //防止崩溃
        try {
            FragmentManager manager = getFragmentManager();
            if (manager != null) {
                Fragment fm_screen = manager.findFragmentById(R.id.fm_video_screen);
                Fragment fm_ppt = manager.findFragmentById(R.id.fm_video_ppt);

                if (fm_screen != null && VideoConfig.mainActivity != null) {
                    manager.beginTransaction().remove(fm_screen).commitAllowingStateLoss();
                }
                if (fm_ppt != null && VideoConfig.mainActivity != null) {
                    manager.beginTransaction().remove(fm_ppt).commitAllowingStateLoss();
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}

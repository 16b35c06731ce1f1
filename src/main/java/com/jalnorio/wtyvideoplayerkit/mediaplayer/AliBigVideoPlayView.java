/*
 * Plays one course section at a time in a video view, reacts to network changes and records
 * learning time. setData copies a VideoItemModel into a section, starts the one-minute record
 * timer and calls preparePlay. preparePlay plays at once on WiFi or after the user taps the
 * not-WiFi panel, and otherwise shows that panel. A broadcast receiver registered in the
 * constructor pauses playback and shows the panel when WiFi is lost, and resumes at the saved
 * position when WiFi returns. currentPosition is shared between that receiver and the panel's
 * click handler. Player states reach callBackState as string codes, and a seekbar timer reports
 * seconds to callBackTime. onDestroy must be called to unregister the receiver and cancel both
 * timers.
 */
package com.jalnorio.wtyvideoplayerkit.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.manager.ThreadManager;
import com.jalnorio.webkit.baselib.utils.DisplayUtils;
import com.jalnorio.wtyvideoplayerkit.R;
import com.jalnorio.wtyvideoplayerkit.download.model.MCSectionModel;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.network.MCNetwork;
import com.jalnorio.wtyvideoplayerkit.learntime.DBManager;
import com.jalnorio.wtyvideoplayerkit.learntime.model.LearnTimeModel;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.model.VideoItemModel;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.webkit.baselib.utils.AppUtils;
import com.jalnorio.wtyvideoplayerkit.utils.DataFactory;
import com.jalnorio.wtyvideoplayerkit.utils.MCResolution;
import com.jalnorio.wtyvideoplayerkit.utils.Tools;

import java.util.Timer;
import java.util.TimerTask;

public class AliBigVideoPlayView extends AliJalnorioVideoView implements AliJalnorioVideoView.FullScreenCallBack, View.OnClickListener, AliJalnorioVideoView.FixBtnCallBack {

    /**
     * The raw resource URL from the model; it is URL-decoded only when it is handed to the player.
     */
    private String play_URL;
    private MCSectionModel mCurrentPlaySection;
    /**
     * Seekbar timer and its task. A cancelled Timer cannot schedule again, so removeTask nulls it
     * and updateSeekbar creates a new one.
     */
    private Timer timer;
    private TimerTask task;
    /**
     * Learning-record timer and its task, scheduled by startTaskRecord to run every 60 seconds.
     */
    private Timer timerRecord;
    private TimerTask taskRecord;
    private NetWorkBroadCastReceiver mReceiver;
    /**
     * Resume position in milliseconds; 0 means load the video from the start instead of seeking.
     */
    private int currentPosition;


    /**
     * 数据库管理类
     */
    public DBManager dbManager = new DBManager();

    public void seekTo(int time) {
        int mediaType = checkUrlType();
        // Acts only when checkUrlType returns 4, since that value alone satisfies the whole
        // condition; the player is started before the seek.
        if (mediaType != 1 && mediaType != 2 && mediaType == 4) {
            aliyunVodPlayer.start();
            aliyunVodPlayer.seekTo(time);
        }
    }

    public AliBigVideoPlayView(Context context, boolean isHideBack) {
        super(context, isHideBack);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("module_method_broadcast");
        mReceiver = new NetWorkBroadCastReceiver();
        // Stays registered until onDestroy unregisters it. onReceive handles only the connectivity
        // action, so the module_method_broadcast action arrives there and has no effect.
        context.registerReceiver(mReceiver, filter);
    }

    public void setData(VideoItemModel videoItemModel) {//启动页面
        //先加上前一条学习记录
        addPreviousRecord();
        // Cleared so a position saved for the previous video is not used to seek the new one.
        currentPosition = 0;
        mCurrentPlaySection = new MCSectionModel();
        initWithActivity(BaseConstants.mainActivity);
        setFullScreenCallBack(this);
        setFixBtnCallBack(this);
        setOnClickListener(this);
        // With a null model the callbacks are still wired, but nothing is loaded or played.
        if (videoItemModel != null) {
            setAutoPlay(videoItemModel.isAutoplay());
        }
        if (videoItemModel != null) {
            mCurrentPlaySection.setId(videoItemModel.getId());
            mCurrentPlaySection.setCourseId(videoItemModel.getCourseID());
            mCurrentPlaySection.setName(videoItemModel.getTitle());
            mCurrentPlaySection.setTitle(videoItemModel.getTitle());
            mCurrentPlaySection.setRect(videoItemModel.getRect());
            mCurrentPlaySection.setMediaUrl(videoItemModel.getResourceUrl());
            mCurrentPlaySection.setSeekTime(videoItemModel.getSeekTime());
            if (videoItemModel.getM3U8Info() != null) {
                mCurrentPlaySection.setM3U8Info(videoItemModel.getM3U8Info());
            }
            play_URL = videoItemModel.getResourceUrl();
            setCurrentPlayingSection(mCurrentPlaySection);
            // The record task reads the new section's title.
            startTaskRecord();
            preparePlay();
        }
    }

    private void preparePlay() {
        if (mRlNotWifiStatu != null) {
            mRlNotWifiStatu.setOnClickListener(this);
        }
        // Without any network nothing starts and the panel stays hidden; the receiver starts
        // playback once WiFi connects.
        if (MCNetwork.checkedNetwork(mContext)) {
            //有网络
            if (MCNetwork.isWifiContected(mContext) || !MCNetwork.isWifiContected(mContext) && userIsClick) {
                startNewVideo();
            } else if (!userIsClick) {
                //流量
                mRlNotWifiStatu.setVisibility(View.VISIBLE);
            }
        }
    }

    public void startNewVideo() {
        // An empty URL leaves the player untouched.
        if (!TextUtils.isEmpty(play_URL)) {
            // Maps player states to codes for callBackState: completion 7, prepared 3, playing 5,
            // paused 6. Every state except pause is posted to the UI thread; pause reports on the
            // calling thread.
            setAliLisener(new AliBackStateComplete() {
                @Override
                public void ali_backStateComplete(long currentPosition, long durition) {
                    ThreadManager.postTaskToUIHandler(new Runnable() {
                        @Override
                        public void run() {
                            if (callBackState != null) {
                                callBackState.call_back_state("", "7");
                            }
                        }
                    });
                }
                @Override
                public void ali_backStatePrepare() {
                    ThreadManager.postTaskToUIHandler(new Runnable() {
                        @Override
                        public void run() {
                            if (callBackState != null) {
                                callBackState.call_back_state("", "3");
                            }
                        }
                    });
                }

                @Override
                public void ali_backStatePlay() {
                    ThreadManager.postTaskToUIHandler(new Runnable() {
                        @Override
                        public void run() {
                            if (callBackState != null) {
                                callBackState.call_back_state("", "5");
                            }
                            // Each playing event restarts the one-second seekbar timer.
                            updateSeekbar();
                        }
                    });

                }

                @Override
                public void ali_backStatePause() {
                    if (callBackState != null) {
                        callBackState.call_back_state("", "6");
                    }
                }
            });
            if (mCurrentPlaySection == null) {
                setMediaUrlAndTime(DataFactory.toURLDecoded(play_URL), "");
            } else {
                // The section's seek time is passed when it is set, otherwise an empty string.
                setMediaUrlAndTime(DataFactory.toURLDecoded(play_URL), TextUtils.isEmpty(mCurrentPlaySection.getSeekTime()) ? "" : mCurrentPlaySection.getSeekTime());
            }

        }
    }

    private boolean userIsClick = false;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap on the not-WiFi panel is taken as consent to play over cellular.
        if (id == R.id.rl_notWifiStatu) {
            userIsClick = true;
            mRlNotWifiStatu.setVisibility(View.GONE);
            //恢复播放
            currentPosition = getCurrentPosition();
            ali_fragment.setNoWifiCallBack(new AliFragment.NoWifiCallBack() {
                @Override
                public void nowifi() {
                    mRlNotWifiStatu.setVisibility(View.GONE);
                }
            });
            if (currentPosition != 0) {
                start(currentPosition);
            } else {
                startNewVideo();
            }

        }
    }

    public class NetWorkBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // Saves the latest non-zero position, so resuming uses the position from before
                // the latest network change.
                int latestPosition = getCurrentPosition();
                if (latestPosition != 0) {
                    currentPosition = latestPosition;
                }
                // Both checks use BaseConstants.mainActivity as the Context. On WiFi the video
                // resumes from currentPosition or starts fresh. On cellular or with no network it
                // pauses, shows the panel and hides the controller. Example: at 42000 ms WiFi
                // drops, so 42000 is kept and playback pauses; when WiFi returns, start(42000)
                // resumes there.
                if (MCNetwork.checkedNetwork(BaseConstants.mainActivity)) {
                    if (MCNetwork.isWifiContected(BaseConstants.mainActivity)) {
                        if (currentPosition != 0) {
                            start(currentPosition);
                        } else {
                            startNewVideo();
                        }
                        mRlNotWifiStatu.setVisibility(View.GONE);
                    } else {
                        //流量
                        pause();
                        mRlNotWifiStatu.setVisibility(View.VISIBLE);
                        ali_fragment.hideMediaController_();
                    }
                } else {
                    //无网络
                    pause();
                    mRlNotWifiStatu.setVisibility(View.VISIBLE);
                    ali_fragment.hideMediaController_();
                }
            }
        }
    }


    @Override
    public void clickBack() {
        // Forwards the back action to the Tools listener as controller code 20022 with an empty
        // Bundle.
        Tools.getInstance().listener.onController(20022, new Bundle());
    }

    @Override
    public void adjustVideoView() {
        if (isFullScreen()) {
            setFullScreen();
        } else {
            setVerticalScreen();
        }
    }

    private void setVerticalScreen() {
        // Without a section rect there is no target layout, so the view keeps its current size.
        if (mCurrentPlaySection != null && mCurrentPlaySection.getRect() != null) {
            ThreadManager.postTaskToUIHandler(new Runnable() {
                @Override
                public void run() {
                    // Width is an int and height is cast, while y and x arrive as strings parsed
                    // here; a non-numeric string throws NumberFormatException inside this UI task.
                    int widthInfo = mCurrentPlaySection.getRect().getW();
                    int heightInfo = (int) mCurrentPlaySection.getRect().getH();
                    int topInfo = Integer.parseInt(mCurrentPlaySection.getRect().getY());
                    int leftInfo = Integer.parseInt(mCurrentPlaySection.getRect().getX());
                    ViewGroup.LayoutParams params = mRootView.getLayoutParams();
                    if (params != null) {
                        int devWidth = MCResolution.getInstance(mContext).getDevWidth(mContext);
                        // Rect values are in dp. Example: w 375 and h 211 at density 3 give 1125
                        // px. On a 1080 px device the view becomes 1080 wide and 1080*211/375 =
                        // 607 high (integer division), which keeps the aspect ratio. On a wider
                        // device the dp sizes are used directly.
                        if (devWidth <= AppUtils.dp2px(mContext, widthInfo)) {
                            //父容器的宽度小于或等于标准尺寸的宽度,当前容器的宽度为父容器宽度，高度根据之前的比例换算
                            params.width = MCResolution.getInstance(mContext).getDevWidth(mContext);
                            params.height = params.width * heightInfo / widthInfo;
                        } else {
                            //父容器宽度大于标准尺寸宽度,当前容器的显示比例可照搬之前的
                            params.width = AppUtils.dp2px(mContext, widthInfo);
                            params.height = AppUtils.dp2px(mContext, heightInfo);
                        }
                        mRootView.setLayoutParams(params);
                        ViewGroup.MarginLayoutParams marginParams = null;
                        if (params instanceof ViewGroup.MarginLayoutParams) {
                            marginParams = (ViewGroup.MarginLayoutParams) params;
                        } else {
                            marginParams = new ViewGroup.MarginLayoutParams(params);
                        }
                        // x and y become the left and top margins in px; when the params are not
                        // MarginLayoutParams, a new margin copy is built and applied.
                        marginParams.setMargins(AppUtils.dp2px(mContext, leftInfo), AppUtils.dp2px(mContext, topInfo), 0, 0);
                        mRootView.setLayoutParams(marginParams);

                    }
                }
            });
        }
    }

    private void setFullScreen() {
        //全屏
        ThreadManager.postTaskToUIHandler(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = mRootView.getLayoutParams();
                // Unlike the vertical layout, this assumes the view already has layout params.
                // Margins are zeroed so the full-screen view is not offset by the rect position.
                params.height = DisplayUtils.getInstance(mContext).getDpiH(mContext);
                params.width = DisplayUtils.getInstance(mContext).getDpiW(mContext);
                mRootView.setLayoutParams(params);
                ViewGroup.MarginLayoutParams marginParams = null;
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    marginParams = (ViewGroup.MarginLayoutParams) params;
                } else {
                    marginParams = new ViewGroup.MarginLayoutParams(params);
                }
                marginParams.setMargins(0, 0, 0, 0);
                mRootView.setLayoutParams(marginParams);
            }
        });
    }

    private void startTaskRecord() {
        //播放传送记录时间
        if (mCurrentPlaySection != null && mCurrentPlaySection.getTitle() != null) {
            setCourseName(mCurrentPlaySection.getTitle());
        } else {
            return;
        }
        if (mCurrentPlaySection != null) {
            if (mCurrentPlaySection.getTitle().equals("宣传视频")) {
                return;
            }
        }
        // The old task is cancelled so that switching videos never leaves two record tasks on the
        // shared timer.
        if (taskRecord != null) {
            taskRecord.cancel();
        }
        taskRecord = new TimerTask() {
            @Override
            public void run() {
                commitLearnRecords();
            }
        };
        if (timerRecord == null) {
            timerRecord = new Timer();
        }
        // Runs commitLearnRecords at once and then every 60000 ms on the Timer's background
        // thread, not on the UI thread.
        timerRecord.schedule(taskRecord, 0, 60000);

    }

    private void updateSeekbar() {
        // Cancelling first keeps only one tick task, since every playing event calls this again.
        if (task != null) {
            task.cancel();
        }

        task = new TimerTask() {
            @Override
            public void run() {
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (callBackTime != null) {
                            // The position is in ms and is sent as whole seconds, so 65432 becomes
                            // "65"; the tick runs on the timer thread and posts this to the UI.
                            callBackTime.call_back_time("", String.valueOf(getCurrentPosition() / 1000));
                        }
                    }
                });
            }
        };
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(task, 1000, 1000);
    }

    /**
     * 课程学习记录
     */
    public void setLearnTimeDataToModel() {
        LearnTimeModel model = new LearnTimeModel();
        //关键信息：课程ID、用户ID、学习时长
        if (mCurrentPlaySection == null) {
            model.setCourseId("");
        } else {
            model.setCourseId(mCurrentPlaySection.getCourseId());
        }
        model.setLoginId(VideoConfig.loginId);
        // Both ends are truncated to seconds before subtracting, so a start 90500 ms before now
        // gives 90 or 91. Without a section the course id falls back to an empty string.
        long endTime = System.currentTimeMillis() / 1000;
        long startTime = VideoConfig.startTime / 1000;
        long time = endTime - startTime;
        model.setLearnTime(String.valueOf(time));
        dbManager.insertTimeData(model);

    }

    /**
     * 提交学习时间
     */
    public void commitLearnTime() {
        if (mCurrentPlaySection != null) {
            // Hands the current login and course id to dbManager; nothing is passed before setData
            // has created a section.
            dbManager.commitLearnRecords(VideoConfig.loginId, mCurrentPlaySection.getCourseId());
        }
    }

    public void onDestroy() {
        mContext.unregisterReceiver(mReceiver);
        // The timers are cancelled before the final commitLearnRecords, so the periodic task
        // cannot run after it; callbacks are cleared last. Unregistering an already unregistered
        // receiver throws IllegalArgumentException, so this runs once per view.
        removeTask();
        commitLearnRecords();
        removeFragment();
        release();
        setCallBackState(null);
        setCallBackTime(null);
    }

    public void removeTask() {
        if (timer != null) {
            timer.cancel();
            // Nulling lets a later schedule call create a new Timer, since a cancelled one rejects
            // new tasks.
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


}

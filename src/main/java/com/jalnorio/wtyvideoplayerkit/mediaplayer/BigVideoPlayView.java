/*
 * Plays a single video item through the JalnorioVideoView base and relays player events and the
 * playback position to caller callbacks. setData copies a VideoItemModel into an MCSectionModel,
 * starts a five-second learn-record timer and hands off to preparePlay. preparePlay starts
 * playback on Wi-Fi or after the user taps the non-Wi-Fi prompt, and otherwise shows that prompt.
 * startNewVideo picks a listener from what the URL contains, and each play event starts a
 * one-second timer that reports the position in seconds. Both constructors register a receiver
 * that pauses or resumes on connectivity changes using currentPosition. onDestroy must be called
 * to unregister it and cancel both timers.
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

public class BigVideoPlayView extends JalnorioVideoView implements
        JalnorioVideoView.FullScreenCallBack, View.OnClickListener, JalnorioVideoView.FixBtnCallBack {
    public DBManager dbManager = new DBManager();
    // 是否是用户点击了播放按钮（即判断是否需要播放非Wi-Fi提示）
    private boolean userIsClick = false;

    /**
     * Zero means no saved spot. In that case onClick and the receiver restart through
     * startNewVideo instead of resuming.
     */
    private int currentPosition;// 记录当前视频的位置用于非wifi时恢复
    /**
     * Set only by setData. Its content picks the listener in startNewVideo: "json" is tested
     * before "m3u8", and everything else gets the mp4 listener. An empty value makes startNewVideo
     * return without doing anything.
     */
    private String play_URL;
    private String video_subtile;

    private MCSectionModel mCurrentPlaySection;
    /**
     * This pair reports the position every second. updateSeekbar swaps the task, and removeTask
     * cancels both fields and nulls them so a fresh Timer is built on next use, because a
     * cancelled Timer throws IllegalStateException on schedule.
     */
    private Timer timer = null;
    private TimerTask task = null;

    /**
     * This pair calls commitLearnRecords at once and then every 5000 ms. startTaskRecord swaps the
     * task but reuses the Timer while it is non-null.
     */
    private Timer timerRecord;
    private TimerTask taskRecord;

    private NetWorkBroadCastReceiver mReceiver;

    /**
     * Registers for the connectivity action and the custom "module_method_broadcast" action on the
     * given context. The receiver stays registered until onDestroy.
     */
    public BigVideoPlayView(Context context) {
        super(context);

        IntentFilter intenrFilter = new IntentFilter();
        intenrFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intenrFilter.addAction("module_method_broadcast");
        mReceiver = new NetWorkBroadCastReceiver();
        context.registerReceiver(mReceiver, intenrFilter);
    }

    /**
     * Same registration as the one-argument constructor; hideQX is only passed on to the base
     * class.
     */
    public BigVideoPlayView(Context context, boolean hideQX) {
        super(context, hideQX);

        IntentFilter intenrFilter = new IntentFilter();
        intenrFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intenrFilter.addAction("module_method_broadcast");
        mReceiver = new NetWorkBroadCastReceiver();
        context.registerReceiver(mReceiver, intenrFilter);
    }

    /**
     * Branches on checkUrlType. 1 restarts mp4_fragment and seeks to time. 4 restarts
     * aliyunVodPlayer and seeks. 2 only restarts player and does not use time. Any other value
     * does nothing.
     */
    public void seekTo(int time) {
        int checkUrlType = checkUrlType();
        if (checkUrlType == 1) {
            mp4_fragment.start();
            mp4_fragment.seekTo(time);
        } else if (checkUrlType == 2) {
            player.start();
        } else if (checkUrlType == 4) {
            aliyunVodPlayer.start();
            aliyunVodPlayer.seekTo(time);
        }
    }

    /**
     * 设置视频播放
     */
    public void setData(VideoItemModel videoItemModel) {
        // Runs while currentPosition and mCurrentPlaySection still hold the previous item; both
        // are reset right after.
        addPreviousRecord();
        currentPosition = 0;
        // A new section is built on every call, even for a null videoItemModel. In that case only
        // the callbacks are set: nothing is played and no record task is started.
        mCurrentPlaySection = new MCSectionModel();
        // 初始化一次
        initWithActivity(BaseConstants.mainActivity);
        if (videoItemModel != null) {
            // 自动播放
            setAutoPlay(videoItemModel.isAutoplay());
        }
        // This view itself handles full-screen layout, the fix-button back action and taps on the
        // non-Wi-Fi prompt.
        setFullScreenCallBack(this);
        setFixBtnCallBack(this);
        setOnClickListener(this);
        if (videoItemModel != null) {
            mCurrentPlaySection.setId(videoItemModel.getId());
            mCurrentPlaySection.setCourseId(videoItemModel.getCourseID());
            mCurrentPlaySection.setName(videoItemModel.getTitle());
            mCurrentPlaySection.setTitle(videoItemModel.getTitle());
            setCourseName(mCurrentPlaySection.getName());
            mCurrentPlaySection.setRect(videoItemModel.getRect());
            mCurrentPlaySection.setMediaUrl(videoItemModel.getResourceUrl());
            mCurrentPlaySection.setSeekTime(videoItemModel.getSeekTime());
            mCurrentPlaySection.setHideBack(videoItemModel.isHideBack());
            // A null M3U8 info leaves the new section's own value untouched.
            if (videoItemModel.getM3U8Info() != null) {
                mCurrentPlaySection.setM3U8Info(videoItemModel.getM3U8Info());
            }
            play_URL = videoItemModel.getResourceUrl();
            setCurrentPlayingSection(mCurrentPlaySection);
            // The record task reads the new section's title.
            startTaskRecord();
            // Servers and double speed are forwarded only when the URL contains "json" and the
            // JSON fragment exists.
            if (play_URL != null && play_URL.contains("json") && json_fragment != null) {
                json_fragment.setServers(videoItemModel.getServers());
                json_fragment.setDoubleSpeed(videoItemModel.getDoubleSpeed());
            }
            video_subtile = videoItemModel.getResourceSubtitle();
            preparePlay();
        }
    }

    /**
     * 准备播放
     */
    private void preparePlay() {
        if (mRlNotWifiStatu != null) {
            mRlNotWifiStatu.setOnClickListener(this);
        }
        // With no connectivity, playback is cancelled. A Wi-Fi link, or a cellular link after the
        // user tapped the prompt, starts the video. Otherwise the prompt is shown, and nothing
        // starts until the tap or a Wi-Fi broadcast.
        if (!MCNetwork.checkedNetwork(mContext)) {
            cancleWhenNoWifi();
        }
        // 如果是wifi连接， 则开始播放
        else if (MCNetwork.isWifiContected(mContext) || (!MCNetwork.isWifiContected(mContext) && userIsClick)) {
            startNewVideo();
        }
        // 如果是非wifi连接， 则显示网络提示
        else {
            if (!userIsClick) {
                mRlNotWifiStatu.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 开始一个新视频的播放
     */
    public void startNewVideo() {
        // 如果url为空则不播放
        if (TextUtils.isEmpty(play_URL)) {
            return;
        }
        // A URL containing both "json" and "m3u8" gets the JSON listener. Each listener reports
        // prepare as "3", play as "5", pause as "6" and complete as "7" to callBackState, and play
        // also reschedules the position timer.
        if (play_URL.contains("json")) {
            setJsonLisener(new JsonBackStateComplete() {

                @Override
                public void json_backStateComplete(long currentPosition, long duriton) {
                    // Each state report is posted to the UI handler, so callBackState runs on the
                    // UI thread, and the null check happens when the runnable runs.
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
                public void json_backStatePrepare() {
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
                public void json_backStatePlay() {
                    ThreadManager.postTaskToUIHandler(new Runnable() {

                        @Override
                        public void run() {
                            if (callBackState != null) {
                                callBackState.call_back_state("", "5");
                            }
                            // Every play event, including a resume after pause, cancels and
                            // reschedules the position task, so only one report task repeats.
                            updateSeekbar();
                        }
                    });
                }

                @Override
                public void json_backStatePause() {
                    ThreadManager.postTaskToUIHandler(new Runnable() {

                        @Override
                        public void run() {
                            if (callBackState != null) {
                                callBackState.call_back_state("", "6");
                            }
                        }
                    });
                }
            });
        } else if (play_URL.contains("m3u8")) {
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
                            updateSeekbar();
                        }
                    });
                }

                @Override
                public void ali_backStatePause() {
                    // Unlike the other events, the Aliyun pause report is not posted, so
                    // callBackState runs on whatever thread calls ali_backStatePause.
                    if (callBackState != null) {
                        callBackState.call_back_state("", "6");
                    }
                }
            });
        } else {
            setMp4Lisener(new Mp4BackStateComplete() {

                @Override
                public void mp4_backStateComplete(long currentPosition, long durition) {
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
                public void mp4_backStatePrepare() {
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
                public void mp4_backStatePlay() {
                    ThreadManager.postTaskToUIHandler(new Runnable() {

                        @Override
                        public void run() {
                            if (callBackState != null) {
                                callBackState.call_back_state("", "5");
                            }
                            updateSeekbar();
                        }
                    });
                }

                @Override
                public void mp4_backStatePause() {
                    ThreadManager.postTaskToUIHandler(new Runnable() {

                        @Override
                        public void run() {
                            if (callBackState != null) {
                                callBackState.call_back_state("", "6");
                            }
                        }
                    });
                }
            });
        }
        // 保证在第一次获取不到mCurrentPalySection对象时不会奔溃
        if (mCurrentPlaySection == null) {
            setMediaUrlAndTimeAndSubtitle(DataFactory.toURLDecoded(play_URL), "", video_subtile);
        } else {
            // An empty or null seek time becomes "", the same value used when there is no section.
            // The URL goes through DataFactory.toURLDecoded before playback.
            setMediaUrlAndTimeAndSubtitle(DataFactory.toURLDecoded(play_URL),
                    TextUtils.isEmpty(mCurrentPlaySection.getSeekTime()) ? "" : mCurrentPlaySection.getSeekTime(), video_subtile);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_notWifiStatu) {// 非wifi状态下点击图片播放
            // No code in this class sets userIsClick back to false. Later setData calls on a
            // cellular link therefore start playback without showing the prompt.
            userIsClick = true;
            mRlNotWifiStatu.setVisibility(View.GONE);
            // Saved before the callbacks are set. A nonzero value resumes there, and zero starts
            // over through startNewVideo.
            currentPosition = getCurrentPosition();
            // Both fragments get a callback that hides the prompt again whenever they call
            // nowifi().
            json_fragment.setNoWifiCallBack(new JalnorioJsonPlayPlayerFragment.NoWifiCallBack() {

                @Override
                public void nowifi() {
                    mRlNotWifiStatu.setVisibility(View.GONE);
                }
            });
            mp4_fragment.setNoWifiCallBack(new JalnorioMediaPlayerMP4Fragment.NoWifiCallBack() {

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

    @Override
    public void clickBack() {
        // Back is delegated to the shared Tools listener with controller code 20022 and an empty
        // Bundle.
        Tools.getInstance().listener.onController(20022, new Bundle());
    }

    /**
     * 网络发生变化的广播接收器
     */
    public class NetWorkBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the connectivity action is acted on. The custom action registered in the
            // constructors reaches onReceive but falls through.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // The position is refreshed whenever the player reports one, so a stopped player
                // keeps the last saved spot.
                int position = getCurrentPosition();
                if (position != 0) {
                    currentPosition = position;
                }
                // Network checks use BaseConstants.mainActivity rather than the receiving context.
                // Wi-Fi resumes at the saved position, or restarts, and hides the prompt. Cellular
                // or no network pauses, cancels, shows the prompt and hides both fragments' media
                // controllers.
                if (MCNetwork.checkedNetwork(BaseConstants.mainActivity)) {
                    if (MCNetwork.isWifiContected(BaseConstants.mainActivity)) {
                        if (currentPosition != 0) {
                            start(currentPosition);
                        } else {
                            startNewVideo();
                        }
                        mRlNotWifiStatu.setVisibility(View.GONE);
                    } else {
                        pause();
                        cancleWhenNoWifi();
                        mRlNotWifiStatu.setVisibility(View.VISIBLE);
                        mp4_fragment.hideMediaController();
                        json_fragment.hideMediaController();
                    }
                } else {
                    pause();
                    cancleWhenNoWifi();
                    mRlNotWifiStatu.setVisibility(View.VISIBLE);
                    mp4_fragment.hideMediaController();
                    json_fragment.hideMediaController();
                }
            }
        }

    }

    @Override
    public void adjustVideoView() {
        // Called through FullScreenCallBack. It picks the display-filling size, or the size from
        // the current section's rect.
        if (isFullScreen()) {
            setFullScreen();
        } else {
            setVerticalScreen();
        }
    }

    private void setVerticalScreen() {
        // The rect is read again when the posted runnable runs, so it must still be set on the
        // section at that moment.
        if (mCurrentPlaySection == null || mCurrentPlaySection.getRect() == null) {
            return;
        }
        ThreadManager.postTaskToUIHandler(new Runnable() {

            @Override
            public void run() {
                // 宽
                int width = mCurrentPlaySection.getRect().getW();
                // 高
                int height = (int) mCurrentPlaySection.getRect().getH();
                // 上边距
                int marginTop = Integer.parseInt(mCurrentPlaySection.getRect().getY());
                // 左边距
                int marginLeft = Integer.parseInt(mCurrentPlaySection.getRect().getX());
                ViewGroup.LayoutParams lp = mRootView.getLayoutParams();
                if (lp != null) {
                    // 如果视频窗口宽度超过屏幕宽度，则按屏幕宽度等比缩放
                    if (MCResolution.getInstance(mContext).getDevWidth(mContext) <= AppUtils.dp2px(mContext, width)) {
                        lp.width = MCResolution.getInstance(mContext).getDevWidth(mContext);
                        lp.height = lp.width * height / width;
                    } else {
                        lp.width = AppUtils.dp2px(mContext, width);
                        lp.height = AppUtils.dp2px(mContext, height);
                    }
                    // Params are set twice: first with the size, then as MarginLayoutParams with
                    // dp-converted margins. A new MarginLayoutParams copying the size is made when
                    // the existing params are a plain type.
                    mRootView.setLayoutParams(lp);
                    ViewGroup.MarginLayoutParams params;
                    if (lp instanceof ViewGroup.MarginLayoutParams) {
                        params = (ViewGroup.MarginLayoutParams) lp;
                    } else {
                        params = new ViewGroup.MarginLayoutParams(lp);
                    }
                    params.setMargins(AppUtils.dp2px(mContext, marginLeft), AppUtils.dp2px(mContext, marginTop), 0, 0);
                    mRootView.setLayoutParams(params);
                }
            }
        });
    }

    private void setFullScreen() {
        // Fills the display with zero margins. Unlike setVerticalScreen, it needs no section or
        // rect.
        ThreadManager.postTaskToUIHandler(new Runnable() {

            @Override
            public void run() {
                ViewGroup.LayoutParams lp = mRootView.getLayoutParams();
                lp.height = DisplayUtils.getInstance(mContext).getDpiH(mContext);
                lp.width = DisplayUtils.getInstance(mContext).getDpiW(mContext);
                mRootView.setLayoutParams(lp);
                ViewGroup.MarginLayoutParams params;
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    params = (ViewGroup.MarginLayoutParams) lp;
                } else {
                    params = new ViewGroup.MarginLayoutParams(lp);
                }
                params.setMargins(0, 0, 0, 0);
                mRootView.setLayoutParams(params);
            }
        });
    }

    private void startTaskRecord() {
        // With no section or no title, the record task still starts but the course name is not
        // set. With a title, the name is shown. The one fixed title literal then returns before
        // any existing record task is cancelled or replaced.
        if (mCurrentPlaySection == null || mCurrentPlaySection.getTitle() == null) {
            if (taskRecord != null) {
                taskRecord.cancel();
            }
            taskRecord = new TimerTask() {

                @Override
                public void run() {
                    commitLearnRecords();
                }
            };
            if (timerRecord == null)
                timerRecord = new Timer();
            timerRecord.schedule(taskRecord, 0, 5000);
            return;
        }
        setCourseName(mCurrentPlaySection.getTitle());
        if (mCurrentPlaySection.getTitle().equals("宣传视频")) {
            return;
        }
        // The old task is cancelled first so only one record task repeats on the shared timer.
        // Delay 0 runs the first commit at once, then every 5000 ms.
        if (taskRecord != null) {
            taskRecord.cancel();
        }
        taskRecord = new TimerTask() {

            @Override
            public void run() {
                commitLearnRecords();
            }
        };
        if (timerRecord == null)
            timerRecord = new Timer();
        timerRecord.schedule(taskRecord, 0, 5000);
    }

    private void updateSeekbar() {
        // Cancelling the old task before scheduling keeps a single report per second, however many
        // play events arrive.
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
                            // The position is sent as whole seconds in a string, e.g. 65500 ms
                            // becomes "65". The first report comes one second after scheduling.
                            callBackTime.call_back_time("", (getCurrentPosition() / 1000) + "");
                        }
                    }
                });
            }
        };
        if (timer == null)
            timer = new Timer();
        timer.schedule(task, 1000, 1000);
    }

    public void setLearnTimeDataToModel() {
        // Stores the elapsed seconds since VideoConfig.startTime in dbManager. The course id is
        // empty when no section is set.
        LearnTimeModel model = new LearnTimeModel();
        if (mCurrentPlaySection == null) {
            model.setCourseId("");
        } else {
            model.setCourseId(mCurrentPlaySection.getCourseId());
        }
        model.setLoginId(VideoConfig.loginId);
        // Both times are truncated to seconds before subtracting, so a start of 10999 ms and a now
        // of 12000 ms give 12 - 10 = 2.
        long currentTime = System.currentTimeMillis() / 1000;
        long startTime = VideoConfig.startTime / 1000;
        long time = currentTime - startTime;
        model.setLearnTime(String.valueOf(time));
        dbManager.insertTimeData(model);
    }

    /**
     * 提交当前课程的学习记录
     */
    public void commitLearnTime() {
        // Does nothing before the first setData. The commit uses the shared VideoConfig.loginId
        // and the current section's course id.
        if (mCurrentPlaySection != null) {
            dbManager.commitLearnRecords(VideoConfig.loginId, mCurrentPlaySection.getCourseId());
        }
    }

    public void onDestroy() {
        // Call once per instance, because unregisterReceiver throws IllegalArgumentException for a
        // receiver that is no longer registered. Timers are cancelled before the final
        // commitLearnRecords, so no periodic commit is scheduled after it. Callbacks are cleared
        // last, so posted reports that run afterwards find them null.
        mContext.unregisterReceiver(mReceiver);
        removeTask();
        commitLearnRecords();
        removeFragment();
        release();
        setCallBackState(null);
        setCallBackTime(null);
    }

    public void removeTask() {
        // Nulling each field after cancel lets updateSeekbar and startTaskRecord build new Timers
        // later, since a cancelled Timer cannot schedule again.
        if (timer != null) {
            timer.cancel();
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

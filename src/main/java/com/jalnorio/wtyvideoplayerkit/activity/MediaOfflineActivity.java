/*
 * Plays a downloaded lesson video offline and saves learning progress for it. onCreate reads the
 * task id, course id, section id and title from the "INFO" bundle. Every onResume rebuilds the
 * current MCSectionModel from those values and starts playback, choosing the segmented json path
 * or a single local file path. Seek bar callbacks from the video view write start and end times
 * into that section model, while a Timer commits records once a minute and onPause commits again.
 * The back key leaves full screen first and finishes the activity only when the player is not in
 * full screen.
 */
package com.jalnorio.wtyvideoplayerkit.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalnorio.download.DownloadTask;
import com.jalnorio.download.DownloadTaskRunner;
import com.jalnorio.mediaplayer.JalnorioSegDownloadTaskRunner;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.wtyvideoplayerkit.R;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadHelper;
import com.jalnorio.wtyvideoplayerkit.download.model.MCSectionModel;
import com.jalnorio.wtyvideoplayerkit.learnrecord.LearnRecordManager;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.JalnorioVideoView;
import com.jalnorio.wtyvideoplayerkit.service.SaveRecordInterface;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 处理点击离线视频，播放状态等信息
 */

public class MediaOfflineActivity extends AppCompatActivity implements View.OnClickListener, JalnorioVideoView.FullScreenCallBack {
    public static String WIFISWITCH = "wifiswitch";
    /**
     * Static, so the value is shared by every instance of this activity; the back key handler
     * clears it whenever it takes the player out of full screen.
     */
    public static boolean isFullByClick = false;
    /**
     * Static counter raised each time the back key takes the player out of full screen; nothing in
     * this class resets it.
     */
    public static int clickCount = 0; //点击返回的次数
    private static String FRAGMENTS_TAG = "android:support:fragments";
    private JalnorioVideoView mVideoFragment;
    private FrameLayout playerLayout;
    public LinearLayout mLl_notWifiStatu;
    private TextView mContinue_play;
    private TextView mTv_notnet;
    private String task_info;
    private String courseId_info;
    private String sectionId_info;
    private String title_info;
    /**
     * Wall-clock time of the latest onResume, read by isOtherAppBack to ignore a back key that
     * arrives right after the activity comes back.
     */
    private long OtherAppBackTime = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The keep-screen-on flag is set before super.onCreate so the window has it from the
        // start; the no-title request below must come before setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.mo_wtyvideoplayerkit_simple_activity_layout);
        // The bundle and its four strings are expected to be present; play() calls contains on
        // title_info, so the caller must supply a title.
        Bundle bundle = getIntent().getBundleExtra("INFO");
        task_info = bundle.getString("task_info");
        courseId_info = bundle.getString("courseId_info");
        sectionId_info = bundle.getString("sectionId_info");
        title_info = bundle.getString("title_info");
        initView();
    }

    private void initView() {
        playerLayout = (FrameLayout) findViewById(R.id.player_layout);
        mVideoFragment = (JalnorioVideoView) findViewById(R.id.video_fragment);
        mLl_notWifiStatu = (LinearLayout) findViewById(R.id.ll_notWifiStatu);
        mContinue_play = (TextView) findViewById(R.id.continue_play);
        mTv_notnet = (TextView) findViewById(R.id.tv_notnet);
        // The video view is bound to this activity before its callbacks are set; the section model
        // read by the record listener is only created later, by play() in onResume, so callbacks
        // that fire before then find it null and do nothing.
        mVideoFragment.initWithActivity(this);
        mVideoFragment.setFullScreenCallBack(this);
        mContinue_play.setOnClickListener(this);
        mTv_notnet.setOnClickListener(this);
        mLl_notWifiStatu.setVisibility(View.GONE);
        //启动记录
        startTaskRecord();

        //WTice学习记录
        mVideoFragment.setFixBtnCallBack(new JalnorioVideoView.FixBtnCallBack() {
            @Override
            public void clickBack() {
                finish();
            }
        });

        // Each seek bar callback turns the bar position into a time with progress * l / 1000 /
        // 1000 in long arithmetic; for example progress 500 with l 120000 gives 60000000 / 1000 /
        // 1000 = 60, with any remainder truncated.
        mVideoFragment.setRecordListener(new SaveRecordInterface() {
            @Override
            public void trackSeekBar(SeekBar seekBar, long l) {
                // While the user drags, the drag position becomes the end time, the total duration
                // is stored divided by 1000 (90000 gives 90), and a record is saved unless the
                // name check below excludes the section.
                if (null != mShouldPlaySection) {
                    long endTime = seekBar.getProgress() * l / 1000 / 1000;
                    mShouldPlaySection.setEndTime(endTime);
                    mShouldPlaySection.setCourseId(mShouldPlaySection.getCourseId());
                    mShouldPlaySection.setTotalTime(mVideoFragment.getTimeTotal() / 1000);// 播放资源的总时长
                    if (!mShouldPlaySection.getName().contains("宣传")) { //去除课程包宣传片
                        LearnRecordManager.addLearnRecord(MediaOfflineActivity.this, mShouldPlaySection);
                    }
                }
            }

            //seekBar onStopTrackingTouch 时候
            @Override
            public void afterTrackSeekbar(SeekBar seekBar, long l) {
                if (null != mShouldPlaySection) {
                    // When the drag ends, the new position becomes the start time, so the next
                    // recorded span begins where playback jumped to.
                    long startTime = seekBar.getProgress() * l / 1000 / 1000;
                    mShouldPlaySection.setStartTime(startTime);
                }
            }

            @Override
            public void progressChanged(SeekBar seekBar, long l, boolean b) {
                // The end time moves only when b is false; with b true nothing is stored here,
                // leaving drags to the two callbacks above.
                if (!b) {
                    if (null != mShouldPlaySection) {
                        long endTime = seekBar.getProgress() * l / 1000 / 1000;
                        mShouldPlaySection.setEndTime(endTime);
                    }
                }
            }
        });

    }

    /**
     * Timer and task that commit learning records periodically; onDestroy clears both.
     */
    private Timer timerRecord;
    private TimerTask taskRecord;

    //开启定时器记录
    private void startTaskRecord() {
        if (null != timerRecord) {
            timerRecord.cancel();
        }
        taskRecord = new TimerTask() {
            @Override
            public void run() {
                //提交记录,资源的id，开始时间，结束时间，播放次数
                if (mVideoFragment != null)
                    mVideoFragment.commitLearnRecords();
            }
        };
        if (null == timerRecord) {
            timerRecord = new Timer();
        }
        // Delay 0 and period 60000 ms: the first commit runs at once, then every 60 seconds on the
        // Timer's own background thread, not the UI thread.
        timerRecord.schedule(taskRecord, 0L, 60000L);
    }

    private MCSectionModel mShouldPlaySection;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The continue button restarts playback through play() and hides the not-Wi-Fi bar.
        if (id == R.id.continue_play) {
            play();
            mLl_notWifiStatu.setVisibility(View.GONE);
        } else if (id == R.id.tv_notnet) {
            mTv_notnet.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 1000);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A back key within 150 ms of onResume is consumed without action: resumed at 1000 ms,
            // a key-up at 1100 ms gives 100 < 150 and is ignored, while one at 1200 ms gives 200
            // and is handled.
            if (!isOtherAppBack(150)) {//判断是否是其他应用返回,150毫秒为临界值
                if (mVideoFragment != null && mVideoFragment.isFullScreen()) {
                    clickCount++;
                    isFullByClick = false;
                    // Returning true after asking for portrait keeps the activity open, so in full
                    // screen a back press only leaves full screen.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    return true;
                } else {
                    finish();
                    return true;
                }
            }
            // Ignored back presses are still consumed so the default handler does not finish the
            // activity.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 屏幕旋转时的回调，此处不做处理
     */
    @Override
    public void adjustVideoView() {
    }

    //其他应用切换回来后上次操作的时间
    private boolean isOtherAppBack(int IntervalTime) {
        long OtherAppBackIntervalTime = System.currentTimeMillis() - OtherAppBackTime;
        if (OtherAppBackIntervalTime < IntervalTime) {
            return true;
        } else {
            return false;
        }
    }

    //离线缓存播放这里 非全屏的时候播放 最合适
    @Override
    protected void onResume() {
        super.onResume();
        // Stamped before play() so that a back key arriving just after the activity returns from
        // another app is ignored.
        OtherAppBackTime = System.currentTimeMillis();
        // Because play runs on every resume, the section model and its start and end times are
        // rebuilt each time the activity comes back.
        play();
    }


    public void play() {
        //设置当前的播放项，组装一个MCSectionModel
        setShouldPlayingSection();
        // The task is first looked up by id through the download helper, with any exception only
        // printed, and falls back to the task held in BaseConstants when the lookup yields null.
        DownloadTask obtainedTask = null;
        try {
            obtainedTask = MCDownloadHelper.getInstance().getDownloadTaskById(task_info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == obtainedTask) {
            obtainedTask = BaseConstants.downloadTask;
        }
        // Json playback is chosen when either the title or the task URL contains "json"; every
        // other case plays the local file path that the download helper gives for the task.
        if (null != obtainedTask &&
                (title_info.contains("json") || obtainedTask.getUrl().contains("json"))) {
            // All listener methods are empty, so no playback state change triggers any work in
            // this activity.
            mVideoFragment.setJsonLisener(new JalnorioVideoView.JsonBackStateComplete() {

                @Override
                public void json_backStatePrepare() {

                }

                @Override
                public void json_backStatePlay() {

                }

                @Override
                public void json_backStatePause() {

                }

                @Override
                public void json_backStateComplete(long datiDurition, long totalDurition) {

                }
            });
            DownloadTaskRunner download = MCDownloadHelper.getInstance().getDownloadTaskRunner(obtainedTask);
            // Json content is only started when the runner is a JalnorioSegDownloadTaskRunner.
            // Otherwise nothing plays.
            if (download instanceof JalnorioSegDownloadTaskRunner) {
                mVideoFragment.setMediaUrl((JalnorioSegDownloadTaskRunner) download);
                mVideoFragment.startPlay();
            }
        } else {
            mVideoFragment.setMp4Lisener(new JalnorioVideoView.Mp4BackStateComplete() {
                @Override
                public void mp4_backStatePrepare() {

                }

                @Override
                public void mp4_backStatePlay() {

                }

                @Override
                public void mp4_backStatePause() {

                }

                @Override
                public void mp4_backStateComplete(long datiDurition, long totalDurition) {

                }
            });//MP4监听
            mVideoFragment.setMediaUrl(MCDownloadHelper.getInstance().getHttpFilePath(obtainedTask));
            mVideoFragment.startPlay();
        }
    }


    /**
     * 设置数据
     */
    public MCSectionModel setShouldPlayingSection() {
        // A new model is built on each call, so start and end times set by earlier seek callbacks
        // are dropped; the view receives the same object that the record listener later updates.
        MCSectionModel section = new MCSectionModel();
        section.setCourseId(courseId_info);
        section.setId(sectionId_info);
        section.setMediaUrl(task_info);
        section.setName(title_info);
        mShouldPlaySection = section;
        if (mVideoFragment != null)
            mVideoFragment.setCurrentPlayingSection(mShouldPlaySection);
        return mShouldPlaySection;
    }

    @Override
    protected void onPause() {
        // Pausing and committing before super.onPause saves the latest progress whenever the
        // activity leaves the foreground.
        if (null != mVideoFragment) {
            if (mVideoFragment.isPlaying()) {
                mVideoFragment.pause();
            }
            mVideoFragment.commitLearnRecords();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mVideoFragment.release();
        super.onDestroy();
        if (null != taskRecord) {
            taskRecord = null;
        }
        if (null != timerRecord) {
            // Cancelling stops further periodic commits; a cancelled Timer cannot schedule again,
            // so the field is also cleared.
            timerRecord.cancel();
            timerRecord = null;
        }
    }

}

/*
 * Plays an online video or audio resource whose details arrive as a JSON string in the "Play_info"
 * extra, parsed into MediaPlayerInfoModel and URL-decoded into the static URL. Each onResume
 * registers a connectivity receiver and runs preparePlay, which plays directly on Wi-Fi, shows a
 * continue prompt on other networks and shows a retry text when there is no network. onPause saves
 * the position, pauses and unregisters the receiver. The inner receiver handles later connectivity
 * changes with the same three cases, and the back key leaves full screen before it finishes the
 * activity.
 */
package com.jalnorio.wtyvideoplayerkit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnorio.wtyvideoplayerkit.R;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.network.MCNetwork;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.JalnorioVideoView;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.model.MediaPlayerInfoModel;
import com.jalnorio.wtyvideoplayerkit.utils.DataFactory;
import com.jalnorio.wtyvideoplayerkit.utils.HttpBitMap;
import com.jalnorio.wtyvideoplayerkit.utils.LogUtil;

/**
 * 实现在线视频,音频播放界面处理
 */

public class MediaSimpleActivity extends AppCompatActivity implements View.OnClickListener, JalnorioVideoView.FullScreenCallBack {
    public static String WIFISWITCH = "wifiswitch";
    /**
     * Static, so the last parsed address is shared across instances and stays set after the
     * activity is gone; onCreate overwrites it only when parsing succeeds.
     */
    public static String URL = null;
    public static boolean isFullByClick = false;
    public static int clickCount = 0; //点击返回的次数
    private static String FRAGMENTS_TAG = "android:support:fragments";
    private JalnorioVideoView mVideoFragment;
    private FrameLayout playerLayout;
    public LinearLayout mLl_notWifiStatu;
    private TextView mContinue_play;
    private NetWorkBroadCastReceiver mReceiver;
    private TextView mTv_notnet;
    private MediaPlayerInfoModel playInfo;
    public RelativeLayout mRl_notWifiStatu;
    private long OtherAppBackTime = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mo_wtyvideoplayerkit_simple_activity_layout);
        String play_info = getIntent().getStringExtra("Play_info");
        // DataFactory turns the JSON string into the model; initView reads the title from
        // playInfo, so the extra must parse to a model.
        playInfo = (MediaPlayerInfoModel) DataFactory.getInstanceByJson(MediaPlayerInfoModel.class, play_info);
        if (playInfo != null) {
            URL = playInfo.getResourceURL();
            // The address is decoded once here, so play() and setBackGroup both work with the
            // decoded form.
            URL = DataFactory.toURLDecoded(URL);
        }

        initView();

    }

    private void initView() {
        playerLayout = (FrameLayout) findViewById(R.id.player_layout);
        mVideoFragment = (JalnorioVideoView) findViewById(R.id.video_fragment);
        mLl_notWifiStatu = (LinearLayout) findViewById(R.id.ll_notWifiStatu);
        mRl_notWifiStatu = (RelativeLayout) findViewById(R.id.rl_notWifiStatu);
        mContinue_play = (TextView) findViewById(R.id.continue_play);
        mTv_notnet = (TextView) findViewById(R.id.tv_notnet);
        mVideoFragment.initWithActivity(this);//初始化
        mVideoFragment.setFullScreenCallBack(this);
        mContinue_play.setOnClickListener(this);
        // The whole not-Wi-Fi layout is the click target that starts playback on mobile data.
        mRl_notWifiStatu.setOnClickListener(this);
        mTv_notnet.setOnClickListener(this);
        mLl_notWifiStatu.setVisibility(View.GONE);
        mRl_notWifiStatu.setVisibility(View.GONE);
        mVideoFragment.setCourseName(playInfo.getTitle());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_notWifiStatu) {
            play();
            mRl_notWifiStatu.setVisibility(View.GONE);
        } else if (id == R.id.tv_notnet) {
            // The no-network text acts as a retry: it hides itself and runs preparePlay again
            // after one second, which shows it again if there is still no network.
            mTv_notnet.setVisibility(View.GONE);
            //延时1000毫秒再次重新播放
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    preparePlay();
                }
            }, 1000);
        }
    }

    /**
     * 屏幕旋转时的回调，此处不做处理
     */
    @Override
    public void adjustVideoView() {
    }

    /**
     * Waits for the first global layout so the view has a real width and height, then downloads an
     * image from URL on a new thread, scales it to the view size and sets it as the background;
     * the listener removes itself, so this runs once per call.
     */
    public void setBackGroup() {

        if (null != URL) {
            //设置视频控件背景 mVideoFragment.setBackGroup(bitmap)
            ViewTreeObserver vto2 = mVideoFragment.getViewTreeObserver();
            vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap mBitMap = HttpBitMap.getHttpBitmap(URL);
                            if (mBitMap != null) {
                                mBitMap = Bitmap.createScaledBitmap(mBitMap, mVideoFragment.getWidth(), mVideoFragment.getHeight(), true);
                                mVideoFragment.setBackGroup(mBitMap);
                            }
                        }
                    }).start();
                    mVideoFragment.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
        mVideoFragment.setCourseName(playInfo.getTitle());
    }


    //其他应用切换回来后上次操作的时间
    private boolean isOtherAppBack(int IntervalTime) {
        // Returns true when fewer than IntervalTime ms have passed since the last onResume;
        // resumed at 5000 with a key-up at 5100 gives 100, which is below 150.
        long OtherAppBackIntervalTime = System.currentTimeMillis() - OtherAppBackTime;
        if (OtherAppBackIntervalTime < IntervalTime) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isOtherAppBack(150)) {//判断是否是其他应用返回,150毫秒为临界值
                if (mVideoFragment != null && mVideoFragment.isFullScreen()) {
                    clickCount++;
                    isFullByClick = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    return true;
                } else {
                    finish();
                    return true;
                }
            }
            // Back presses inside that window are swallowed, so the activity neither finishes nor
            // leaves full screen.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        OtherAppBackTime = System.currentTimeMillis();
        // The receiver is registered on each resume and unregistered in onPause, so it reacts only
        // while the activity is in the foreground and every registration has a matching release.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mReceiver = new NetWorkBroadCastReceiver();
        registerReceiver(mReceiver, filter);
        // On every resume, the network is checked again before playing; on Wi-Fi playback goes on
        // from the position saved in onPause.
        preparePlay();
    }


    /**
     * Position saved in onPause and read by preparePlay, where 0 means a fresh start through
     * play(); it is separate from currentPosition, which the network receiver uses.
     */
    private int CurrentPosition;

    @Override
    protected void onPause() {
        if (null != mVideoFragment) {
            // Read before pausing so that resuming returns to the same point.
            CurrentPosition = mVideoFragment.getCurrentPosition();
            if (mVideoFragment.isPlaying()) {
                mVideoFragment.pause();
            }
        }
        super.onPause();
        // Pairs with the registration in onResume, so each pause removes the receiver added by the
        // resume before it.
        unregisterReceiver(mReceiver);
    }

    /**
     * 当前可播放网络，就先检测是否有网络，然后判断时候wifi
     * 如果wifi的话直接播放
     * 不是wifi的话，显示弹出继续播放按钮
     */
    private void preparePlay() {
        if (MCNetwork.checkedNetwork(MediaSimpleActivity.this)) {
            if (MCNetwork.isWifiContected(MediaSimpleActivity.this)) {
                // A non-zero saved position resumes with start(position); 0, as on first launch,
                // goes through play(), which sets the URL and starts from the beginning.
                if (CurrentPosition != 0) {
                    mVideoFragment.start(CurrentPosition);
                } else {
                    play();
                }
            } else {
                //没有wifi
                mRl_notWifiStatu.setVisibility(View.VISIBLE);
            }
        } else {
            //没有网络
            mVideoFragment.cancleWhenNoWifi();
            // With no network the view is told to stop and the retry text is shown instead of
            // playing.
            mTv_notnet.setVisibility(View.VISIBLE);
        }
    }

    public void play() {
        // An empty or null URL stops here with a toast, so the player never receives an empty
        // address.
        if (TextUtils.isEmpty(URL)) {
            Toast.makeText(this, "无效播放地址", Toast.LENGTH_LONG).show();
        } else {
            // The mode is picked by whether the address contains "json"; both branches register
            // listeners whose methods are empty and then share the same setMediaUrlAndTime and
            // startPlay calls.
            if (URL.contains("json")) {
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
                });
            }
            // The second argument is null here; resuming at a saved position goes through start in
            // preparePlay or the receiver instead.
            mVideoFragment.setMediaUrlAndTime(URL, null);
            mVideoFragment.startPlay();
        }
    }

    @Override
    protected void onDestroy() {
        // No receiver release is needed here because onPause, which runs before onDestroy, has
        // already unregistered it.
        mVideoFragment.release();
        super.onDestroy();
    }

    /**
     * Inner class, so it reaches the activity's view fields directly; a new instance is created
     * and registered on every onResume.
     */
    public class NetWorkBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e(getPackageName(), "网络发生了变化");
            //如果相等的话就说明网络状态发生了变化
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // The position is read on every change before any prompt or pause, so a return to
                // Wi-Fi continues from where the view was, while 0 leads to a fresh play().
                currentPosition = mVideoFragment.getCurrentPosition();
                mTv_notnet.setVisibility(View.GONE);
                // Both prompts are hidden first so that only the one matching the new state is
                // shown again below.
                mRl_notWifiStatu.setVisibility(View.GONE);
                if (MCNetwork.checkedNetwork(MediaSimpleActivity.this)) {
                    if (MCNetwork.isWifiContected(MediaSimpleActivity.this)) {
                        if (currentPosition != 0) {
                            mVideoFragment.start(currentPosition);
                        } else {
                            play();
                        }
                    } else {
                        // On mobile data playback pauses and the continue prompt appears; tapping
                        // it calls play().
                        mRl_notWifiStatu.setVisibility(View.VISIBLE);
                        mTv_notnet.setVisibility(View.GONE);
                        mVideoFragment.pause();
                    }
                } else {
                    //没有网络
                    mTv_notnet.setVisibility(View.VISIBLE);
                    mVideoFragment.pause();
                }
            }
        }
    }
    /**
     * Written and read only by the receiver, separate from CurrentPosition, so a network change
     * does not alter the value that onResume uses.
     */
    private int currentPosition = 0;
}

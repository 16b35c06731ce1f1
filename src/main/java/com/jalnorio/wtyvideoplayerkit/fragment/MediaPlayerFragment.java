/*
 * Plays one video described by a JSON argument, and each time the fragment resumes or connectivity
 * changes it decides whether to start, resume from a saved position, or wait behind an overlay.
 * onViewCreated parses the argument into the static URL. onResume registers the connectivity
 * receiver and calls preparePlay, and onPause saves the position, pauses and unregisters that
 * receiver, so the two must stay paired. play picks a listener type from the URL and hands the URL
 * to the video view. adjustVideoView switches the player layout between full screen and a 16:9
 * strip, and onKeyDown routes the back key.
 */
package com.jalnorio.wtyvideoplayerkit.fragment;

import android.app.Activity;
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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorio.webkit.baselib.fragment.SwipeBackFragment;
import com.jalnorio.wtyvideoplayerkit.R;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.network.MCNetwork;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.JalnorioVideoView;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.model.MediaPlayerInfoModel;
import com.jalnorio.wtyvideoplayerkit.utils.DataFactory;
import com.jalnorio.wtyvideoplayerkit.utils.HttpBitMap;
import com.jalnorio.wtyvideoplayerkit.utils.LogUtil;
import com.jalnorio.wtyvideoplayerkit.utils.MCResolution;
import com.jalnorio.wtyvideoplayerkit.utils.Tools;

/**
 * Hosts a JalnorioVideoView and gates playback on connectivity: Wi-Fi plays at once, mobile data
 * shows a confirm overlay, and no network shows a retry text.
 */
public class MediaPlayerFragment extends SwipeBackFragment implements View.OnClickListener,JalnorioVideoView.FullScreenCallBack {
    private static String FRAGMENTS_TAG = "android:support:fragments";
    public LinearLayout mLl_notWifiStatu;
    public RelativeLayout mRl_notWifiStatu;
    private FrameLayout playerLayout;
    private TextView mContinue_play;
    private TextView mTv_notnet;
    private MediaPlayerInfoModel playInfo;
    private String play_info;
    /**
     * Static, so it is shared by every instance and keeps its last value when a later fragment's
     * argument fails to parse.
     */
    public static String URL=null;
    private Activity mContext;
    private JalnorioVideoView mVideoFragment;
    private NetWorkBroadCastReceiver mReceiver;
    /**
     * Set in onPause and read by preparePlay to resume on Wi-Fi; the receiver keeps its own
     * position in currentPosition.
     */
    private int CurrentPosition;
    /**
     * Time of the latest onResume, read by isOtherAppBack to ignore back presses that arrive just
     * after returning.
     */
    private long OtherAppBackTime = 0;
    public static String WIFISWITCH="wifiswitch";
    public static boolean isFullByClick=false;
    private int currentPosition=0;
    public static int clickCount=0;



    /**
     * The bundle is expected to carry the JSON string under "Play_info", which onViewCreated
     * reads.
     */
    public static MediaPlayerFragment getInstance(Bundle bundle){
        MediaPlayerFragment mediaPlayerFragment = new MediaPlayerFragment();
        if(mediaPlayerFragment!=null){
            mediaPlayerFragment.setArguments(bundle);
        }
        return mediaPlayerFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public int getContentLayout() {
        return R.layout.mo_wtyvideoplayerkit_player_fragment_layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        play_info = getArguments().getString("Play_info");
        // A null result leaves playInfo null, and then URL is not reassigned and no title is set
        // in initView.
        playInfo =  (MediaPlayerInfoModel) DataFactory.getInstanceByJson(MediaPlayerInfoModel.class, play_info);
        if (playInfo!=null) {
            URL = DataFactory.toURLDecoded(playInfo.getResourceURL());
        }
        initView(view);

    }

    private void initView(View view){
        playerLayout = (FrameLayout) view.findViewById(R.id.player_layout);
        mVideoFragment = (JalnorioVideoView) view.findViewById(R.id.video_fragment);
        mLl_notWifiStatu = (LinearLayout) view.findViewById(R.id.ll_notWifiStatu);
        mRl_notWifiStatu = (RelativeLayout) view.findViewById(R.id.rl_notWifiStatu);
        mContinue_play = (TextView) view.findViewById(R.id.continue_play);
        mTv_notnet = (TextView) view.findViewById(R.id.tv_notnet);

        // The video view needs the hosting activity before any callback or URL is set on it.
        mVideoFragment.initWithActivity(mContext);
        mVideoFragment.setFullScreenCallBack(this);

        mContinue_play.setOnClickListener(this);
        mRl_notWifiStatu.setOnClickListener(this);
        mTv_notnet.setOnClickListener(this);
        // Both prompts start hidden; preparePlay shows whichever one fits the network state at
        // resume.
        mLl_notWifiStatu.setVisibility(View.GONE);
        mRl_notWifiStatu.setVisibility(View.GONE);
        if(playInfo != null){
            mVideoFragment.setCourseName(playInfo.getTitle());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the mobile-data overlay is the confirmation to play over mobile data, so
        // playback starts and the overlay is hidden.
        if (id == R.id.rl_notWifiStatu) {//点击重新开始播放按钮
            play();
            mRl_notWifiStatu.setVisibility(View.GONE);
        } else if (id == R.id.tv_notnet) {
            mTv_notnet.setVisibility(View.GONE);
            // Waits 1000 ms before retrying; the Handler is created on the main thread in a click
            // callback, so preparePlay runs there too.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    preparePlay();

                }
            }, 1000);
        }

    }

    // 横竖屏的调整，这里的竖屏是view的宽高16:9，JalnorioVideoView里面控件是自适应的
    @Override
    public void adjustVideoView() {
        if (mVideoFragment.isFullScreen()) {
            mContext.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ViewGroup.LayoutParams params = playerLayout.getLayoutParams();
            params.height = MCResolution.getInstance(mContext).getDevHeight(mContext);
            params.width = MCResolution.getInstance(mContext).getDevWidth(mContext);
            playerLayout.setLayoutParams(params);
        } else {
            mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            ViewGroup.LayoutParams params = playerLayout.getLayoutParams();
            params.width = MCResolution.getInstance(mContext).getDevWidth(mContext);
            // Integer arithmetic; for a 1080-pixel-wide device the height becomes 1080*9/16 = 607,
            // with the fraction dropped.
            params.height =params.width*9/16;
            playerLayout.setLayoutParams(params);
        }
    }




    //设置背景图片
    public void setBackGroup(){
        if (URL!=null) {
            // Waiting for a layout pass ensures the view has its real width and height before the
            // bitmap is scaled to them.
            mVideoFragment.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    // The download runs off the main thread because it is a network fetch;
                    // setBackGroup is then posted back to the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap mBitMap = HttpBitMap.getHttpBitmap(URL);
                            if (mBitMap != null) {
                                final Bitmap scaled = Bitmap.createScaledBitmap(mBitMap, mVideoFragment.getWidth(), mVideoFragment.getHeight(), true);
                                mVideoFragment.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mVideoFragment.setBackGroup(scaled);
                                    }
                                });

                            }
                        }
                    }).start();
                    // Removed after the first callback so each setBackGroup call downloads the
                    // image only once.
                    mVideoFragment.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        mVideoFragment.setCourseName(playInfo.getTitle());

    }

    /**
     * 其他界面返回回来 返回值
     */
    private boolean isOtherAppBack(int IntervalTime){
        // Example: with onResume at t=1000 ms and a back press at t=1100 ms, 100 < 150 returns
        // true, and onKeyDown then swallows the key.
        return System.currentTimeMillis() - OtherAppBackTime < IntervalTime;
    }

    @Override
    public void onResume() {
        super.onResume();
        OtherAppBackTime = System.currentTimeMillis();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mReceiver = new NetWorkBroadCastReceiver();
        mContext.registerReceiver(mReceiver, filter);
        preparePlay();


    }



    @Override
    public void onPause() {
        if (mVideoFragment != null) {
            // Saved before pausing so preparePlay can resume from here when the fragment returns
            // on Wi-Fi.
            CurrentPosition = mVideoFragment.getCurrentPosition();
            if (mVideoFragment.isPlaying()) {
                mVideoFragment.pause();
            }
        }
        super.onPause();
        // Unregisters the receiver that onResume registered; each resume creates a new one, so the
        // calls must stay balanced.
        mContext.unregisterReceiver(mReceiver);

    }

    /**
     * 内部类，当网络发生变化时触发
     */
    public class NetWorkBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e(mContext.getPackageName(),"网络发生了变化");
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
                // Each broadcast records the current position, hides both prompts, and then shows
                // at most the one that fits the new state.
                currentPosition = mVideoFragment.getCurrentPosition();
                mTv_notnet.setVisibility(View.GONE);

                mRl_notWifiStatu.setVisibility(View.GONE);
                if (MCNetwork.checkedNetwork(mContext)) {
                    //联网
                    if (MCNetwork.isWifiContected(mContext)) {
                        // WIFI
                        if(currentPosition!=0){
                            // A zero position is treated as not yet started, so playback begins
                            // from the start through play instead.
                            mVideoFragment.start(currentPosition);
                        }else {
                            play();
                        }
                    } else {
                        //mobile状态
                        mRl_notWifiStatu.setVisibility(View.VISIBLE);
                        mTv_notnet.setVisibility(View.GONE);
                        // On mobile data playback waits until the user taps the overlay, which
                        // calls play.
                        mVideoFragment.pause();
                    }
                } else {
                    //没有联网
                    mTv_notnet.setVisibility(View.VISIBLE);
                    mVideoFragment.pause();
                }
            }
        }
    }



    /**
     * 准备播放
     */
    private void preparePlay(){
        //用于首次加载播放
        if (!MCNetwork.checkedNetwork(mContext)) {
            //没有网络
            mVideoFragment.cancleWhenNoWifi();
            mTv_notnet.setVisibility(View.VISIBLE);
        } else {
            //有网
            if (MCNetwork.isWifiContected(mContext)) {
                // WIFI
                if (CurrentPosition != 0) {
                    // CurrentPosition is still 0 on the first resume because it is only set in
                    // onPause, so a first visit goes to play.
                    mVideoFragment.start(CurrentPosition);
                } else {
                    play();
                }
            } else {
                //mobile状态
                mRl_notWifiStatu.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 播放
     */
    public void play(){
        // A null or empty URL does nothing, leaving the view idle.
        if(!TextUtils.isEmpty(URL)){
            // Any URL containing the substring "json" anywhere selects the JSON listener, and
            // every other URL gets the MP4 listener; both callbacks ignore all events.
            if(URL.contains("json")){
                mVideoFragment.setJsonLisener(new JalnorioVideoView.JsonBackStateComplete() {
                    @Override
                    public void json_backStateComplete(long currentPosition, long durition) {

                    }

                    @Override
                    public void json_backStatePrepare() {
                    }

                    @Override
                    public void json_backStatePlay() {
                    }

                    @Override
                    public void json_backStatePause() {

                    }
                });

            }else{

                mVideoFragment.setMp4Lisener(new JalnorioVideoView.Mp4BackStateComplete() {
                    @Override
                    public void mp4_backStateComplete(long currentPosition, long durition) {

                    }

                    @Override
                    public void mp4_backStatePrepare() {

                    }

                    @Override
                    public void mp4_backStatePlay() {
                    }

                    @Override
                    public void mp4_backStatePause() {

                    }
                });

            }
            mVideoFragment.setMediaUrlAndTime(URL,null);
        }
    }


    @Override
    public void onDestroy() {

        // Releases the player here; onPause only pauses it.
        mVideoFragment.release();
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A back press within 150 ms of onResume is still consumed but ignored.
            if (!isOtherAppBack(150)){
                // In full screen, back first returns to portrait instead of leaving; it also
                // counts the press and clears isFullByClick.
                if(mVideoFragment != null && mVideoFragment.isFullScreen()){
                    clickCount++;
                    isFullByClick=false;
                    mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    Tools.getInstance().listener.onKeyback();
                 }
            }
            // Every back key returns true, whether or not it was acted on, and any other key
            // returns false.
            return true;
        }
        return false;

    }

}

/*
 * A compact audio-player bar. It inflates its layout, registers itself with the Tools singleton as
 * the music callback, and forwards taps to Tools listeners. The delete and body taps go out as
 * numeric controller codes, and the right-hand area goes out as Playing or Paused state changes.
 * Playback events come back through changedState, which updates isPlaying at once and posts widget
 * changes to the UI thread through ThreadManager. Play and pause are also mirrored into
 * AudioPlayerFragment.mWebView by JavaScript calls. Image level 0 is set while playing and level 1
 * while paused or stopped, and the delete icon is visible only when not playing.
 */
package com.jalnorio.wtyvideoplayerkit.audioplayer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorio.webkit.baselib.manager.ThreadManager;
import com.jalnorio.wtyvideoplayerkit.R;
import com.jalnorio.wtyvideoplayerkit.fragment.AudioPlayerFragment;
import com.jalnorio.webkit.baselib.utils.ImageLoaderUtil;
import com.jalnorio.wtyvideoplayerkit.utils.StringUtils;
import com.jalnorio.wtyvideoplayerkit.utils.Tools;
import com.jalnorio.wtyvideoplayerkit.widget.CircleProgressBar;

public class JalnorioAudioView extends RelativeLayout implements View.OnClickListener, MusicCallbackToView {
    private static final String TAG = "JalnorioAudioView";
    private RelativeLayout mRootView;// 根布局
    private ImageView mIv_delete;// 删除
    private ImageView mIv_pic;// 图片
    private TextView mTv_title;// 标题
    private TextView mTv_time;// 播放时间
    private ImageView mIv_play;// 播放或者停止的标志
    private AudioPlayBean.DataBean info;// 资料信息
    private RelativeLayout mRl_right;
    private Context mContext;
    /**
     * Starts true, so the first tap on the right area sends Paused even before any Playing
     * callback has arrived.
     */
    private boolean isPlaying = true;
    private RelativeLayout relativeLayout;
    private int playState;
    private CircleProgressBar mPb_duration;


    public JalnorioAudioView(Context context) {
        super(context);
        initView(context);
    }

    public JalnorioAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public JalnorioAudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflation is guarded by mRootView, so repeated calls only rebind views and listeners.
     * Inflating with this as the root attaches the children here and returns this view, which is
     * why the RelativeLayout cast holds.
     */
    public void initView(Context context) {
        mContext = context;
        if (mRootView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            mRootView = (RelativeLayout) inflater.inflate(R.layout.mo_wtyvideoplayerkit_audio_view_layout,
                    this);
        }
        mIv_delete = (ImageView) mRootView.findViewById(R.id.iv_audio_delete);
        relativeLayout = (RelativeLayout) mRootView.findViewById(R.id.rl_media_view);
        mIv_pic = (ImageView) mRootView.findViewById(R.id.iv_audio_pic);
        mTv_title = (TextView) mRootView.findViewById(R.id.tv_audio_title);
        mTv_time = (TextView) mRootView.findViewById(R.id.tv_audio_time);
        mRl_right = (RelativeLayout) mRootView.findViewById(R.id.rl_audio_right);
        mIv_play = (ImageView) mRootView.findViewById(R.id.iv_audio_play);
        mPb_duration = (CircleProgressBar) mRootView.findViewById(R.id.pb_audio_duration);
        mIv_delete.setOnClickListener(this);
        mRl_right.setOnClickListener(this);
        relativeLayout.setEnabled(true);
        relativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Requires Tools.listener to be set before the tap. It sends controller code 20006
                // with an empty bundle.
                Tools.getInstance().listener.onController(20006,bundle);

            }
        });
        // Registers this view so that Tools delivers changedState callbacks to it.
        Tools.getInstance().setMusicCallViewListener(this);
    }

    /**
     * Reads the serializable under "play_info"; a null result changes nothing. A null bundle or a
     * wrong type lands in the catch and is only printed.
     */
    public void setBundleInfo(Bundle bundle) {
        try {
            info = (AudioPlayBean.DataBean) bundle.getSerializable("play_info");
            if (info != null) {
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        // Rechecks info because changedState may replace the field, even with
                        // null, before the posted runnable runs.
                        if (mTv_title != null && info != null) {
                            mTv_title.setText(info.getTitle());
                            ImageLoaderUtil.showImage(mIv_pic, info.getImageURL(), R.mipmap.default_bg);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_audio_delete) {
            Tools.getInstance().listener.onController(20003,new Bundle());
        } else if (id == R.id.rl_audio_right) {
            // Decides from the local flag, not from the player, and updates the icons directly,
            // since click handlers run on the UI thread.
            if (isPlaying) {
                Tools.getInstance()
                        .musicListener
                        .changedState(OnMusicListener.MusicPlayState.Paused, new Bundle());
                mIv_delete.setVisibility(View.VISIBLE);
                mIv_play.setImageLevel(1);
                if (AudioPlayerFragment.mWebView!=null){
                    // Tells the page the new button status: 0 after pausing, 1 after playing.
                    AudioPlayerFragment.mWebView.loadUrl("javascript:audioPlayerBtnStatusKit(0)");
                }
            } else {
                Tools
                        .getInstance()
                        .musicListener.changedState(OnMusicListener.MusicPlayState.Playing, new Bundle());
                mIv_delete.setVisibility(View.GONE);
                mIv_play.setImageLevel(0);
                if (AudioPlayerFragment.mWebView!=null){
                    AudioPlayerFragment.mWebView.loadUrl("javascript:audioPlayerBtnStatusKit(1)");
                }
            }
        }
    }

    /**
     * May be called off the UI thread, which is why every widget change is posted through
     * ThreadManager.
     */
    @Override
    public void changedState(final MusicPlayState tag, Bundle bundle) {

        switch (tag) {
            case Playing:
                isPlaying = true;
                // Playing reads the key "INFO", not "play_info". The field is overwritten even
                // when that key is absent, and the posted code then leaves the title and image
                // unchanged.
                info = (AudioPlayBean.DataBean) bundle.getSerializable("INFO");
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        mIv_delete.setVisibility(View.GONE);
                        mIv_play.setImageLevel(0);
                        if (info != null) {
                            mTv_title.setText(info.getTitle());
                            ImageLoaderUtil.showImage(mIv_pic,
                                    info.getImageURL(), R.mipmap.default_bg);
                        }

                    }
                });
                break;
            case Paused:
                isPlaying = false;
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        mIv_delete.setVisibility(View.VISIBLE);
                        mIv_play.setImageLevel(1);
                    }
                });

                break;
            case Stoped:
                isPlaying = false;
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        mIv_delete.setVisibility(View.VISIBLE);
                        mIv_play.setImageLevel(1);
                    }
                });
                break;
            case UpdateSeekbar:
                try {
                    final String title = bundle.getString("title");
                    // getLong returns 0 for a missing key, so a bundle without "duration" takes
                    // the zero branch below.
                    final Long duration = bundle.getLong("duration");
                    final Long currentPosition = bundle.getLong("currentPosition");
                    int p = 0;
                    if (duration == 0) {
                        p = 0;
                    } else {
                        // Percentage computed in long arithmetic, so large positions don't
                        // overflow before the division; for example, position 30 and duration 120
                        // give 3000 / 120 = 25.
                        p = (int)(currentPosition * 100 / duration);

                    }
                    final int progress = p;
                    final String status = bundle.getString("status");
                    ThreadManager.postTaskToUIHandler(new Runnable() {
                        @Override
                        public void run() {
                            // Only "playing" and "paused" set the icon and flag. Any other status,
                            // including null, asks the music listener to play.
                            if (TextUtils.equals(status, "playing")) {
                                mIv_play.setImageLevel(0);
                                isPlaying = true;
                            } else if (TextUtils.equals(status, "paused")) {
                                mIv_play.setImageLevel(1);
                                isPlaying = false;
                            } else {
                                if (Tools.getInstance().musicListener != null) {
                                    Tools.getInstance()
                                            .musicListener
                                            .changedState(OnMusicListener.MusicPlayState.Playing, new Bundle());
                                }
                            }
                            mTv_title.setText(title);
                            mTv_time.setText(StringUtils.secondForTime(duration));
                            mPb_duration.setProgress(progress);
                        }
                    });
                } catch (ArithmeticException ae) {
                    ae.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Prepared hides delete, shows the total time, resets progress to 0 and passes the raw
            // duration number into the page; a missing key yields 0.
            case Prepared:
                final Long totalTime = bundle.getLong("duration");
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        mIv_delete.setVisibility(View.GONE);
                        mTv_time.setText(StringUtils.secondForTime(totalTime));
                        mPb_duration.setProgress(0);
                        if (AudioPlayerFragment.mWebView!=null){
                            AudioPlayerFragment.mWebView.loadUrl("javascript:audioPlayerTotalTimeKit("+String.valueOf(totalTime)+")");
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Touches widgets directly, so it must run on the UI thread. Unlike onClick it leaves
     * isPlaying to the later changedState callback and does not notify the page; the same holds
     * for pauseAudio.
     */
    public void startAudio (){
        Tools.getInstance()
                .musicListener
                .changedState(OnMusicListener.MusicPlayState.Playing, new Bundle());
        mIv_delete.setVisibility(View.GONE);
        mIv_play.setImageLevel(0);
    }

    public void pauseAudio(){
        Tools.getInstance()
                .musicListener
                .changedState(OnMusicListener.MusicPlayState.Paused, new Bundle());
        mIv_delete.setVisibility(View.VISIBLE);
        mIv_play.setImageLevel(1);
    }

    public void release() {
    }


    /**
     * The seconds value travels as a string under "progress" with the Seekbar state.
     */
    public void seekTo(int seconds) {
        Bundle bundle = new Bundle();
        bundle.putString("progress", String.valueOf(seconds));
        Tools.getInstance().musicListener.changedState(OnMusicListener.MusicPlayState.Seekbar, bundle);
    }
}

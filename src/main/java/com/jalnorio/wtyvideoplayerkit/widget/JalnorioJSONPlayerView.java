/*
 * Wraps a JalnorioMediaPlayer created for the caller's activity, renders it on a caller-supplied
 * SurfaceView and turns the player's state changes into calls on the inherited
 * mPlayerViewListener. The constructor builds the player, registers this object as its listener,
 * decides once whether network loading is allowed and attaches the surface holder. The playback,
 * quality and timing methods then mostly forward to the player. changeVideoSize resizes the
 * surface to the video's aspect ratio, fitting it into either the box given to setSurfaceViewSize
 * or a box taken from the screen. Subtitle text arrives through onSubtitle and is written to a
 * TextView held in a static field, so every instance shares it.
 */
package com.jalnorio.wtyvideoplayerkit.widget;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnorio.mediaplayer.JalnorioMediaPlayer;
import com.jalnorio.webkit.baselib.utils.ContextUtils;

/**
 * Player view that drives a JalnorioMediaPlayer on a caller-supplied SurfaceView and relays its state
 * changes to mPlayerViewListener.
 */
public class JalnorioJSONPlayerView extends JalnorioMediaPlayerView implements JalnorioMediaPlayer.Listener {

    private static final String TAG = JalnorioJSONPlayerView.class.getSimpleName() + "_studio_studio";

    private SurfaceView json_surface_view;
    private JalnorioMediaPlayer mPlayer;
    private Activity activity;

    /**
     * These three are set together by setSurfaceViewSize; changeVideoSize uses the stored box only
     * when viewNeedChange is true.
     */
    private int surfaceViewWight = 0;
    private int surfaceViewHeight = 0;
    private boolean viewNeedChange = false;
    /**
     * Static, so the TextView from the most recent setTV_Sub call on any instance receives
     * subtitles for all instances.
     */
    static TextView tv_subtitle;

    public JalnorioJSONPlayerView() {
        super();
    }

    public JalnorioJSONPlayerView(Activity context, SurfaceView surfaceView) {
        this.activity = (Activity) ContextUtils.getContext(context);
        this.json_surface_view = surfaceView;

        // Any exception here is only printed. If creation failed, mPlayer stays null and the check
        // below skips attaching the display; if only setAllowNetwork failed, the display is still
        // attached.
        try {
            mPlayer = JalnorioMediaPlayer.Factory.newInstance(activity);
            mPlayer.addListener(this);
            setAllowNetwork(context);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mPlayer != null) {
            mPlayer.setDisplay(this.json_surface_view.getHolder());
        }
    }

    // 仅在 WiFi 下允许网络加载
    private void setAllowNetwork(Activity context) {
        // Network loading is enabled only when there is an active network and it is Wi-Fi; no
        // active network or any other type disables it. This runs once, at construction.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) ((Activity) ContextUtils.getContext(context)).getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                mPlayer.setAllowNetworkLoading(true);
            } else {
                mPlayer.setAllowNetworkLoading(false);
            }
        } else {
            mPlayer.setAllowNetworkLoading(false);
        }
    }

    public void setServers(String[] serverAddrs) {
        this.mPlayer.setServers(serverAddrs);
    }

    public void setType(String type) {
    }

    /**
     * Only stores the values; they take effect on the next changeVideoSize call, where need
     * selects this box over the screen-derived one.
     */
    public void setSurfaceViewSize(boolean need, int width, int height) {
        viewNeedChange = need;
        surfaceViewWight = width;
        surfaceViewHeight = height;
    }

    public void changeVideoSize(JalnorioMediaPlayer mPlayer) {
        int videoWidth = mPlayer.getVideoWidth();
        int videoHeight = mPlayer.getVideoHeight();

        if (videoHeight > 0 || videoWidth > 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            int height;
            int width;

            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            width = metrics.widthPixels;
            // Orientation 1 is portrait: the box is the full screen width with a 16:9 height
            // (width × 0.5625), so a width of 1080 gives 607. In any other orientation the whole
            // screen is used.
            if (activity.getResources().getConfiguration().orientation == 1) {
                height = (int) (metrics.widthPixels * 0.5625);
            } else {
                height = metrics.heightPixels;
            }
            int realHeight, realWidth;
            if (viewNeedChange) {
                // 0.5625 is the 16:9 height-to-width ratio. A video taller than that fills the box
                // height, and a wider or exactly 16:9 video fills the box width.
                if ((double)videoHeight/videoWidth > 0.5625) {

                    realHeight = surfaceViewHeight;
                    realWidth = (int) (surfaceViewHeight * ((double) mPlayer.getVideoWidth() / mPlayer.getVideoHeight()));
                } else {
                    //图像更宽，按照宽度来
                    realHeight = (int) (surfaceViewWight * ((double) mPlayer.getVideoHeight() / mPlayer.getVideoWidth()));
                    realWidth = surfaceViewWight;
                }

            } else {
                // Example in portrait on a 1080-wide screen: 1920×1080 has ratio 0.5625, so the
                // width is 1080 and the height is 1080×1080/1920 = 607. 720×1280 has ratio 1.78,
                // so the height is 607 and the width is 607×720/1280 = 341.
                if ((double)videoHeight/videoWidth > 0.5625) {

                    realHeight = height;
                    realWidth = (int) (height * ((double) mPlayer.getVideoWidth() / mPlayer.getVideoHeight()));
                } else {
                    //图像更宽，按照宽度来
                    realHeight = (int) (width * ((double) mPlayer.getVideoHeight() / mPlayer.getVideoWidth()));
                    realWidth = width;
                }

            }

            // The gravity is honoured by a FrameLayout parent, which centres the resized surface
            // in the space left over.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(realWidth, realHeight);
            params.gravity = Gravity.CENTER;
            this.json_surface_view.setLayoutParams(params);
        }
    }

    public void onVideoSizeChanged(JalnorioMediaPlayer mp) {
    }

    public void release() {
        mPlayer.release();
    }

    @Override
    public void onPlaybackStateChange(JalnorioMediaPlayer mp) {

        // The state is read from the field mPlayer, not from the mp argument. Each state maps to
        // one listener call, with two exceptions: PLAYING reports onBufferComplete before
        // onPlaying, and Buffering and Preparing both report onBuffering. Nothing is sent while no
        // listener is set.
        Log.d(TAG, mPlayer.getPlaybackState().toString());

        if (mPlayer.getPlaybackState().equals(JalnorioMediaPlayer.PlayerState.Prepared) && mPlayerViewListener != null) {
            mPlayerViewListener.onPrepared();
        }

        if ((mPlayer.getPlaybackState().equals(JalnorioMediaPlayer.PlayerState.Buffering) || mPlayer.getPlaybackState().equals(JalnorioMediaPlayer.PlayerState.Preparing)) && mPlayerViewListener != null) {
            mPlayerViewListener.onBuffering();
        }
        if (mPlayer.getPlaybackState().equals(JalnorioMediaPlayer.PlayerState.PlaybackCompleted) && mPlayerViewListener != null) {
            mPlayerViewListener.onCompletion();
        }

        if (mPlayer.getPlaybackState().equals(JalnorioMediaPlayer.PlayerState.PLAYING) && mPlayerViewListener != null) {
            mPlayerViewListener.onBufferComplete();
            mPlayerViewListener.onPlaying();
        }
        if (mPlayer.getPlaybackState().equals(JalnorioMediaPlayer.PlayerState.PrepareError) && mPlayerViewListener != null) {
            mPlayerViewListener.onError();
        }
        if (mPlayer.getPlaybackState().equals(JalnorioMediaPlayer.PlayerState.Paused) && mPlayerViewListener != null) {
            mPlayerViewListener.onPause();
        }
    }

    @Override
    public void setAliCurrentQuality(String url, int seek) {

    }

    @Override
    public void setVideoPath(String filePath, String rewriteUrl) {
        // Stops current playback before swapping the source and subtitle, then prepares
        // asynchronously. Readiness arrives later as a Prepared state, which onPlaybackStateChange
        // passes on as onPrepared. Does nothing when the player was not created.
        if (this.mPlayer != null) {
            this.mPlayer.stop();
            this.mPlayer.setDataSource(filePath);
            this.mPlayer.setSubtitle(rewriteUrl);
            this.mPlayer.prepareAsync();
        }
    }

    @Override
    public void setCurrentQuality(int mCurrentQuality, boolean playInBackGround) {
        this.mPlayer.setCurrentQuality(mCurrentQuality, playInBackGround);
    }

    @Override
    public int getCurrentQuality() {
        return this.mPlayer.getCurrentQuality();
    }

    @Override
    public String[] getQualityLevels() {
        return this.mPlayer.getQualityLevels();
    }

    @Override
    public void onSubtitle(JalnorioMediaPlayer paramJalnorioMediaPlayer, String subtitles) {
        //设置字幕内容
        if(tv_subtitle != null){
            tv_subtitle.bringToFront();
            tv_subtitle.setText(subtitles);
        }
    }

    @Override
    public void setPlayBackRate(double playBackRate) {
        this.mPlayer.setPlayBackRate(playBackRate);
    }

    @Override
    public void seekTo(int mesc) {
        this.mPlayer.seekTo(mesc);
    }

    @Override
    public void setSeekTime(String seekTime) {
    }

    @Override
    public void pause() {
        this.mPlayer.pause();
    }

    @Override
    public void start() {
        if (this.mPlayer != null) {
            this.mPlayer.start();
        }
    }

    @Override
    public void stop() {
        this.mPlayer.stop();
    }

    @Override
    public void suspend() {
        //nothing
    }

    @Override
    public void resume() {
        //nothing
    }

    @Override
    public SurfaceView getCurrentView() {
        return this.json_surface_view;
    }

    @Override
    public int getDuration() {
        return (int) this.mPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return (int) this.mPlayer.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        return this.mPlayer.isPlaying();
    }

    @Override
    public void setFormat(int format) {
        json_surface_view.getHolder().setFormat(format);
    }

    @Override
    public void setZOrderOnTop(boolean val) {
        json_surface_view.setZOrderOnTop(val);
    }

    @Override
    public void setZOrderMediaOverlay(boolean val) {
        json_surface_view.setZOrderMediaOverlay(val);
    }

    @Override
    public void setPlayState(int playState) {

    }

    @Override
    public void setTV_Sub(TextView tv_sub) {
        // Writes the shared static field, so the new view replaces the previous one for every
        // instance; a null argument throws at bringToFront.
        tv_subtitle = tv_sub;
        tv_subtitle.bringToFront();
    }

    @Override
    public void seekImageTime(int time) {

    }
}

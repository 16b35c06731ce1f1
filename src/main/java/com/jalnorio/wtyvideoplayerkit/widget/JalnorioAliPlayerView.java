/*
 * Plays a URL with an AliPlayer that renders into a given SurfaceView and reports player events to
 * mPlayerViewListener. The constructor creates the player, registers its listeners, then watches
 * the surface so that each new surface is attached and each destroyed one is detached.
 * setVideoPath sets the source and prepares it, and onPrepared then starts or pauses playback and
 * seeks to a resume point. Playback state is mirrored in mPlayerState, and the position is
 * mirrored in mCurrentPosition from info callbacks. Both the surface and prepare paths pause the
 * video when Constant.ZoomOp is set, or when off Wi-Fi without a user click.
 */
package com.jalnorio.wtyvideoplayerkit.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.UrlSource;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.utils.ContextUtils;
import com.jalnorio.webkit.wtymainframekit.widget.zxinglibrary.common.Constant;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.network.MCNetwork;

public class JalnorioAliPlayerView extends JalnorioMediaPlayerView {
    private static String url;
    public SurfaceView ali_surfaceView;
    public SurfaceHolder surfaceHolder;
    /**
     * isPlaying reads only this value. It is written by the state-change, rendering-start and
     * completion callbacks, by the start branches of onPrepared and surfaceCreated, and by
     * setPlayState.
     */
    public int mPlayerState = IPlayer.idle;
    public AliPlayer aliyunVodPlayer;
    String type_;
    private int surfaceViewWight = 0;
    private int surfaceViewHeight = 0;
    private boolean viewNeedChange = false;
    private Activity activity;
    /**
     * Last reported position in ms. onPrepared uses it to resume a reloaded source.
     */
    private long mCurrentPosition;
    private String seekTime;
    private int currentPos;

    public JalnorioAliPlayerView() {

    }

    public JalnorioAliPlayerView(Activity activity, SurfaceView ali_surface_view) {
        this.activity = (Activity) ContextUtils.getContext(activity);
        this.ali_surfaceView = ali_surface_view;
        ali_surfaceView.setKeepScreenOn(true);
        ali_surfaceView.setZOrderOnTop(true);
        ali_surfaceView.setZOrderMediaOverlay(true);
        aliyunVodPlayer = AliPlayerFactory.createAliPlayer(
                ContextUtils.getContext(activity));
        surfaceHolder = ali_surface_view.getHolder();
        initPlayer();
        initCallBack(surfaceHolder);

    }

    private void initCallBack(SurfaceHolder surfaceHolder) {
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                ali_surfaceView.setZOrderOnTop(true);
                ali_surfaceView.setZOrderMediaOverlay(true);
                // Each new surface must be handed to the player again, because surfaceDestroyed
                // detaches the old one with setDisplay(null).
                aliyunVodPlayer.setDisplay(surfaceHolder);

                if (Constant.ZoomOp == true) {
                    aliyunVodPlayer.pause();
                } else {
                    aliyunVodPlayer.start();
                    mPlayerState = AliPlayer.started;
                }

                if (aliyunVodPlayer != null) {
                    aliyunVodPlayer.redraw();
                }
                // This runs after the start above, so when the device is off Wi-Fi and
                // BaseConstants.isUserClick is false, playback ends up paused.
                if (!MCNetwork.isWifiContected(BaseConstants.mainActivity) && !BaseConstants.isUserClick) {
                    aliyunVodPlayer.pause();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
                if (aliyunVodPlayer != null) {
                    aliyunVodPlayer.redraw();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // The player is left paused with no display; the next surfaceCreated starts or
                // pauses it again.
                if (isPlaying()) {
                    aliyunVodPlayer.pause();
                }
                if (aliyunVodPlayer != null) {
                    aliyunVodPlayer.setDisplay(null);
                }
            }
        });
    }


    private void initPlayer() {
        aliyunVodPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onPrepared();
                }
                if (aliyunVodPlayer != null) {
                    // Attaches the current surface holder once the source is ready, whether or not
                    // surfaceCreated has already done so.
                    aliyunVodPlayer.setDisplay(ali_surfaceView.getHolder());

                    if (Constant.ZoomOp == true) {
                        aliyunVodPlayer.pause();
                    } else {
                        aliyunVodPlayer.start();
                        mPlayerState = AliPlayer.started;
                    }
                    // The resume point is rounded down to whole seconds: 125400 ms gives seekTime
                    // "125" and a seek to 125000 ms. If no position was reported, a seekTime from
                    // setSeekTime is used instead, and it must parse as an int or parseInt throws.
                    // With neither, the seek goes to 0.
                    if (mCurrentPosition != 0) {
                        seekTime = String.valueOf(mCurrentPosition / 1000);
                    }

                    if (!TextUtils.isEmpty(seekTime)) {
                        seekTo(Integer.parseInt(seekTime) * 1000);
                    } else {
                        seekTo((int) mCurrentPosition);
                    }

                    // Applies the same Wi-Fi rule as surfaceCreated, after the seek.
                    if (!MCNetwork.isWifiContected(BaseConstants.mainActivity) && !BaseConstants.isUserClick) {
                        aliyunVodPlayer.pause();
                    }
                }


            }
        });
        aliyunVodPlayer.setOnLoadingStatusListener(new IPlayer.OnLoadingStatusListener() {
            @Override
            public void onLoadingBegin() {
            }

            @Override
            public void onLoadingProgress(int i, float v) {
            }

            @Override
            public void onLoadingEnd() {
                // The end of loading is reported as onBufferComplete; loading begin and progress
                // reach no listener.
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onBufferComplete();
                }
            }
        });
        aliyunVodPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                if (mPlayerViewListener != null) {
                    // Listeners learn only that an error happened; the ErrorInfo is not passed on.
                    mPlayerViewListener.onError();
                }
            }
        });
        aliyunVodPlayer.setOnRenderingStartListener(new IPlayer.OnRenderingStartListener() {
            @Override
            public void onRenderingStart() {
                mPlayerState = AliPlayer.started;
            }
        });

        aliyunVodPlayer.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
                if (infoBean.getCode() == InfoCode.CurrentPosition) {
                    // Apart from the reset in setVideoPath, the only source of mCurrentPosition,
                    // so getCurrentPosition stays 0 until the player reports progress.
                    mCurrentPosition = infoBean.getExtraValue();
                }

            }
        });
        aliyunVodPlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                mPlayerState = AliPlayer.completion;
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onCompletion();
                }
            }
        });
        aliyunVodPlayer.setOnSeekCompleteListener(new IPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete() {
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onSeekComplete();
                }
            }
        });

        aliyunVodPlayer.setOnStateChangedListener(new IPlayer.OnStateChangedListener() {
            @Override
            public void onStateChanged(int i) {
                // Takes the player's raw state code, so isPlaying follows pauses and stops made
                // inside the player as well.
                mPlayerState = i;
            }
        });
    }

    @Override
    public void release() {
        if (aliyunVodPlayer != null) {
            aliyunVodPlayer.release();
        }
    }

    @Override
    public void suspend() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void seekTo(int i) {
        if (aliyunVodPlayer != null) {
            // Accurate mode seeks to the exact time given rather than to a nearby key frame.
            aliyunVodPlayer.seekTo(i, IPlayer.SeekMode.Accurate);
        }
    }

    @Override
    public void pause() {
        if (aliyunVodPlayer != null) {
            aliyunVodPlayer.pause();
        }
    }

    @Override
    public void start() {
        if (aliyunVodPlayer != null) {
            // mPlayerState is not changed here; it follows once the player reports the new state.
            aliyunVodPlayer.start();
        }
    }

    @Override
    public void stop() {
        if (aliyunVodPlayer != null) {
            aliyunVodPlayer.stop();
        }
    }

    @Override
    public int getDuration() {
        // The player's long duration in ms is narrowed to int.
        return (int) aliyunVodPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return (int) mCurrentPosition;
    }

    @Override
    public boolean isPlaying() {
        return mPlayerState == AliPlayer.started;
    }

    @Override
    public void setFormat(int format) {
        ali_surfaceView.getHolder().setFormat(format);
    }

    @Override
    public void setZOrderOnTop(boolean useOverlay) {
        ali_surfaceView.setZOrderOnTop(useOverlay);
    }

    @Override
    public void setZOrderMediaOverlay(boolean useOverlay) {
        ali_surfaceView.setZOrderMediaOverlay(useOverlay);
    }

    @Override
    public void setVideoPath(String url_, String subtitleUrl) {
        // The field is static, so it holds the last URL set on any instance.
        this.url = url_;
        // A new source starts from its seek time, not from the position of the one before.
        mCurrentPosition = 0;
        if (aliyunVodPlayer != null) {
            UrlSource urlSource = new UrlSource();
            urlSource.setUri(url_);
            aliyunVodPlayer.setDataSource(urlSource);
            // Preparation finishes in onPrepared, which does the starting and seeking.
            aliyunVodPlayer.prepare();
        }

    }

    @Override
    public void setType(String type_) {
        this.type_ = type_;

    }

    @Override
    public String[] getQualityLevels() {
        return new String[0];
    }

    @Override
    public void setCurrentQuality(int quality, boolean b) {

    }

    @Override
    public void setPlayBackRate(double mSelectRate) {
        // Passed straight to the player as a speed factor, e.g. 1.5 for one and a half times.
        aliyunVodPlayer.setSpeed((float) mSelectRate);
    }

    @Override
    public int getCurrentQuality() {
        return 0;
    }

    @Override
    public void setAliCurrentQuality(String url, int currentPosition) {
        // The same video in another quality goes on from where it was.
        long position = mCurrentPosition;
        // setVideoPath clears mCurrentPosition, so the saved value is put back afterwards. This
        // seek uses the exact ms, and onPrepared then seeks again to whole seconds, e.g. 62800 ms
        // first and then 62000 ms.
        setVideoPath(url, "");
        mCurrentPosition = position;
        seekTo((int) mCurrentPosition);
    }


    @Override
    public void setPlayState(int mPlayerState_) {
        this.mPlayerState = mPlayerState_;
    }

    @Override
    public void setSeekTime(String seekTime) {
        this.seekTime = seekTime;
    }


    @Override
    public SurfaceView getCurrentView() {
        // The SurfaceView given at construction, which the player renders into.
        return ali_surfaceView;
    }

    @Override
    public void setSurfaceViewSize(boolean needChangeSize, int width, int height) {
        viewNeedChange = needChangeSize;
        surfaceViewWight = width;
        surfaceViewHeight = height;
    }

    @Override
    public void setTV_Sub(TextView tv_sub) {

    }

    @Override
    public void setServers(String[] servers) {
    }

    @Override
    public void seekImageTime(int seekTime) {

    }

}

// Stand-in for Aliyun's player SDK (com.aliyun.player, not served): the player interface with the state codes and
// listener types the app's code uses.
package com.aliyun.player;

import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;

public interface IPlayer {
    int unknow = -1;
    int idle = 0;
    int initalized = 1;
    int prepared = 2;
    int started = 3;
    int paused = 4;
    int stopped = 5;
    int completion = 6;
    int error = 7;

    enum SeekMode {Accurate, Inaccurate}

    void setDataSource(UrlSource source);

    void prepare();

    void start();

    void pause();

    void stop();

    void reset();

    void release();

    void redraw();

    void seekTo(long position);

    void seekTo(long position, SeekMode mode);

    long getDuration();

    void setSpeed(float speed);

    float getSpeed();

    void setDisplay(SurfaceHolder holder);

    PlayerConfig getConfig();

    void setConfig(PlayerConfig config);

    void setOnPreparedListener(OnPreparedListener l);

    void setOnStateChangedListener(OnStateChangedListener l);

    void setOnInfoListener(OnInfoListener l);

    void setOnCompletionListener(OnCompletionListener l);

    void setOnSeekCompleteListener(OnSeekCompleteListener l);

    void setOnErrorListener(OnErrorListener l);

    void setOnLoadingStatusListener(OnLoadingStatusListener l);

    void setOnRenderingStartListener(OnRenderingStartListener l);

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnStateChangedListener {
        void onStateChanged(int newState);
    }

    interface OnInfoListener {
        void onInfo(InfoBean infoBean);
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnSeekCompleteListener {
        void onSeekComplete();
    }

    interface OnErrorListener {
        void onError(ErrorInfo errorInfo);
    }

    interface OnLoadingStatusListener {
        void onLoadingBegin();

        void onLoadingProgress(int percent, float netSpeed);

        void onLoadingEnd();
    }

    interface OnRenderingStartListener {
        void onRenderingStart();
    }
}

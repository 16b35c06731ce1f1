/*
 * Inflates the player control bar into this LinearLayout. Its methods set the time labels, seek
 * progress, play/pause drawable level, enabled state and compact or full-screen sizing, and
 * setters hook caller listeners onto its buttons and seek bar. Progress is kept on a 0 to 1000
 * scale: setOnSeekBarChangeListener sets that maximum and setProgress converts positions to it.
 */
package com.jalnorio.wtyvideoplayerkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalnorio.wtyvideoplayerkit.R;

/**
 * Playback control bar inflated from jalnorio_video_player_controller: play/pause, seek bar, time
 * labels, full-screen and play-next buttons.
 */
public class JalnorioMediaPlayerControllerView extends LinearLayout {

    private ImageButton mPlayPauseButton;

    private ImageButton mFullScreen;

    private ImageButton mPlayNext;

    private TextView mEndTime;

    private TextView mCurrentTime;

    private LinearLayout mRootView = null;

    private ProgressBar mProgress;

    private Context mContent;

    public JalnorioMediaPlayerControllerView(Context context) {
        super(context);
        initView(context);
        // Set after initView, which takes the context as a parameter; updateControlView reads this
        // field for dimensions.
        mContent = context;
    }

    public JalnorioMediaPlayerControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        mContent = context;
    }

    private void initView(Context context) {
        if (mRootView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with this as the root attaches the layout to this view and returns it, so
            // mRootView is this control bar itself.
            mRootView = (LinearLayout) inflater.inflate(R.layout.jalnorio_video_player_controller, this);
        }
        mEndTime = (TextView) mRootView.findViewById(R.id.mediacontroller_time_total);
        mCurrentTime = (TextView) mRootView.findViewById(R.id.mediacontroller_time_current);
        mPlayPauseButton = (ImageButton) mRootView.findViewById(R.id.mediacontroller_play_pause);
        mProgress = (ProgressBar) mRootView.findViewById(R.id.mediacontroller_seekbar);
        mFullScreen = (ImageButton) mRootView.findViewById(R.id.mediacontroller_fullscreen);
        mPlayNext = (ImageButton) mRootView.findViewById(R.id.mediacontroller_play_next);
    }

    public void updatePausePlay(boolean isPlaying) {
        if (isPlaying) {
            // Level 1 marks the playing state and level 0 the paused state on the button's
            // background drawable.
            mPlayPauseButton.getBackground().setLevel(1);
        } else {
            mPlayPauseButton.getBackground().setLevel(0);
        }
    }

    public void updateControlView(boolean isFull) {
        // The level is read before the background is replaced and restored afterwards, because the
        // new drawable would otherwise lose the play or pause state. Compact mode also hides the
        // play-next button; full-screen mode does not show it again, and only setPlayNextListener
        // does.
        int level = mPlayPauseButton.getBackground().getLevel();
        ViewGroup.LayoutParams params = mRootView.getLayoutParams();
        if (isFull) {
            mPlayPauseButton.setBackgroundResource(R.drawable.jalnorio_mediaplayer_play_big_level);
            mFullScreen.setImageResource(R.drawable.jalnorio_mediaplayer_fullscreen_big);
            params.height = (int) mContent.getResources().getDimension(R.dimen.player_60_dp);
        } else {
            mPlayPauseButton.setBackgroundResource(R.drawable.jalnorio_mediaplayer_play_small_level);
            mFullScreen.setImageResource(R.drawable.jalnorio_mediaplayer_fullscreen);
            params.height = (int) mContent.getResources().getDimension(R.dimen.player_30_dp);
            mPlayNext.setVisibility(View.GONE);
        }
        mRootView.setLayoutParams(params);
        mPlayPauseButton.getBackground().setLevel(level);
    }

    public void setProgress(long position, long mDuration) {
        if (mProgress != null && mDuration > 0) {
            // Scales the position to the 0 to 1000 range using long arithmetic; for example, 30000
            // of 120000 gives 250. With zero duration the bar is left unchanged, but both labels
            // are still updated.
            long pos = 1000L * position / mDuration;
            mProgress.setProgress((int) pos);
        }

        mEndTime.setText(JalnorioMediaUtil.stringForTime(mDuration));
        mCurrentTime.setText(JalnorioMediaUtil.stringForTime(position));
    }


    public void setPlayButtonListener(OnClickListener listener) {
        mPlayPauseButton.setOnClickListener(listener);
    }

    //全屏切换监听
    public void setFullScreenButtonListener(OnClickListener listener) {
        mFullScreen.setOnClickListener(listener);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener mSeekListener) {
        ((SeekBar) mProgress).setOnSeekBarChangeListener(mSeekListener);
        mProgress.setMax(1000);
    }

    public void setPlayNextListener(OnClickListener listener) {
        // Registering a listener is what makes the play-next button visible.
        mPlayNext.setVisibility(VISIBLE);
        mPlayNext.setOnClickListener(listener);
    }

    //开始播放回调 进度条和播放键可用
    public void onStart() {
        mProgress.setEnabled(true);
        mPlayPauseButton.setEnabled(true);
    }

    //播放错误回调 进度条和播放键不可用
    public void onError() {
        mProgress.setEnabled(false);
        mPlayPauseButton.setEnabled(false);
    }

    //准备好回调
    public void onPrepared() {
        // Shows the playing-state level, the same as updatePausePlay(true).
        mPlayPauseButton.getBackground().setLevel(1);
    }

    //当前时间
    public void setCurrentTime(String seekTime) {
        mCurrentTime.setText(seekTime);
    }

}

/*
 * A FrameLayout video player that inflates a layout holding two video surfaces, a controller bar
 * and a title bar, and sends playback to a JalnorioMediaPlayerView chosen by the URL's suffix.
 * Every constructor casts its context to Activity and goes through setContextForView, which builds
 * the handler and formatter before the views are found and listeners are wired. Controller refresh
 * and auto-hide run through MessageHandler: showMediaController starts a progress message that
 * reposts itself about every second and queues a delayed fade-out. Seek bar values run from 0 to
 * 1000, and positions are worked out as duration × progress / 1000. An optional bound second
 * player repeats this view's seeks, play/pause clicks and fullscreen toggles.
 */
package com.jalnorio.webkit.wtythreevideokit.play;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.jalnorio.webkit.wtythreevideokit.R;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.AnnProgress;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.MCTimeInterface;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.model.SFPMediaLineModel;
import com.jalnorio.wtyvideoplayerkit.widget.JalnorioJSONPlayerView;
import com.jalnorio.wtyvideoplayerkit.widget.JalnorioMediaPlayerView;
import com.jalnorio.wtyvideoplayerkit.widget.JalnorioMp4PlayerView;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

/**
 * play video widget
 * mLoadingView 视频缓存中
 */
public class VideoPlayerView extends FrameLayout {
    private static final String TAG = VideoPlayerView.class.getSimpleName();

    private View mLoadingView;
    public View mMediaControllerView, mRlCommon_top;
    /**
     * 下载速度
     */
    private TextView mDownloadSpeed, mSeekInfo, mTvCommon_title;

    private ProgressBar mProgress;
    private TextView mEndTime, mCurrentTime;
    /**
     * Starts true. When false, showMediaController does nothing and the touch listener skips its
     * tap and swipe handling.
     */
    private boolean isControlShow = true;
    /**
     * Flipped only by toggleFullScreen. The fullscreen button reads it before the flip to choose
     * the orientation it requests.
     */
    private boolean isFullScreen;
    /**
     * True while the seek bar thumb is held. While set, setProgress leaves the bar and time labels
     * alone, and the progress loop stops reposting.
     */
    private boolean mDragging;
    /**
     * When true, the touch listener moves the whole player around instead of toggling the
     * controller or swipe-seeking.
     */
    private boolean isCanDrag = false;
    /**
     * Set by a move of more than 20 px from the down point. On release, a gesture without it
     * counts as a tap.
     */
    private boolean isDraging = false;

    /**
     * inflate is given this view as root, so it returns this view and mRootView is the player
     * itself. The drag branch casts its layout params to RelativeLayout.LayoutParams, so dragging
     * needs a RelativeLayout parent.
     */
    private View mRootView, mBackGroundView;
    /**
     * Shares its buffer with mFormatter. stringForTime clears it before each format, so each call
     * returns only the newly formatted time.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    private ImageButton mPlayPauseButton, mPlayNext, mFullScreen;
    private AnnProgress progressPaint;
    private MessageHandler mHandler;
    private Context mContext;
    private SurfaceView json_surface_view;
    private VideoView mp4_surface_view;
    private Activity activity;
    private FullScreenHandler mFullScreenHandler;

    /**
     * A second player that receives this view's seeks, play/pause toggles and fullscreen toggles.
     * The link only runs one way.
     */
    private VideoPlayerView bindVideo;
    private BufferingUpdateHandler mBufferingUpdateHandler;
    private int parentViewId;
    private JalnorioMediaPlayerView mPlayerView;
    private String playingUrl;
    /**
     * Set by start and cleared by stop. onError reads it to choose between showing a toast and
     * disabling the controls.
     */
    private boolean isStart = false;
    private SeekToHandler mSeekToHandler;
    private PlayNextHandler mPlayNextListener;
    private MCTimeInterface timeInterface;
    private SFPSaveRecordInterface saveRecordInterface;
    /**
     * Start of the current watched segment, in whole seconds as decimal text. onProgressChanged
     * parses it with Long.parseLong, so any text that is not a number throws NumberFormatException
     * there.
     */
    private String seekTime;
    /**
     * A one-shot flag. The next onProgressChanged treats its change as user-made and then resets
     * the flag to false.
     */
    boolean isFromUser = false;

    /**
     * Creates the handler and formatter before onCreatView, because the listeners it installs use
     * both. Calling it again reuses the inflated layout, since onCreatView inflates only while
     * mRootView is null, but it builds a new handler, formatter and MP4 player and registers the
     * listeners again.
     */
    public void setContextForView(Activity ac) {
        mContext = ac;
        activity = ac;
        mHandler = new MessageHandler(this);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        onCreatView(mContext);
    }

    /**
     * The context must be an Activity, or the cast inside the call throws ClassCastException.
     */
    public VideoPlayerView(Context context) {
        super(context);
        setContextForView((Activity) context);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContextForView((Activity) context);
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContextForView((Activity) context);
    }

    private void onCreatView(Context context) {
        if (mRootView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            mRootView = inflater.inflate(R.layout.mo_wtythreevideokit_video_view_layout, this);
        }
        // findViews
        initViews();
        initEvents();
    }

    /**
     * Ends by creating the default MP4 player on the VideoView. This gives initEvents a non-null
     * mPlayerView to attach the player listener to; initBeforePlay may later swap it for another
     * type.
     */
    private void initViews() {
        if (mRootView != null) {
            json_surface_view = (SurfaceView) mRootView.findViewById(R.id.json_surface_view);
            mp4_surface_view = (VideoView) mRootView.findViewById(R.id.mp4_surface_view);
            mLoadingView = mRootView.findViewById(R.id.loadingView);
            mDownloadSpeed = (TextView) mRootView.findViewById(R.id.download_speed);
            mBackGroundView = mRootView.findViewById(R.id.backgroundView);
            mMediaControllerView = mRootView.findViewById(R.id.mediacontroller);
            mEndTime = (TextView) mRootView.findViewById(R.id.mediacontroller_time_total);
            mCurrentTime = (TextView) mRootView.findViewById(R.id.mediacontroller_time_current);
            mPlayPauseButton = (ImageButton) mRootView.findViewById(R.id.mediacontroller_play_pause);
            mProgress = (ProgressBar) mRootView.findViewById(R.id.mediacontroller_seekbar);
            mFullScreen = (ImageButton) mRootView.findViewById(R.id.mediacontroller_fullscreen);
            mSeekInfo = (TextView) mRootView.findViewById(R.id.seekInfo);
            mPlayNext = (ImageButton) mRootView.findViewById(R.id.mediacontroller_play_next);
            progressPaint = (AnnProgress) mRootView.findViewById(R.id.progress_sfp);
            mRlCommon_top = mRootView.findViewById(R.id.rl_common_top);
            mTvCommon_title = (TextView) mRootView.findViewById(R.id.tv_common_title);
            mPlayerView = new JalnorioMp4PlayerView((Activity) mContext, mp4_surface_view);
        }
    }

    /**
     * initPlayerListener must run first, because the last step hands its listener to the player.
     */
    private void initEvents() {
        initPlayerListener();
        mSeekListener = new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar bar) {
                showMediaController();
                mDragging = true;
                // Stops the progress loop so the handler does not move the thumb while the user
                // drags it.
                mHandler.removeMessages(MSG_SHOW_PROGRESS);
                if (mSeekInfo != null)
                    mSeekInfo.setVisibility(View.VISIBLE);
                if (saveRecordInterface != null) {
                    saveRecordInterface.trackSeekBar(bar, mPlayerView.getDuration());
                }
            }

            public void onProgressChanged(SeekBar bar, int progress,
                                          boolean fromuser) {
                if (isFullScreen()) {
                    progressPaint.setBarWidth(bar.getWidth());
                } else {
                    progressPaint.setBarWidth(bar.getWidth());
                }
                long duration = mPlayerView.getDuration();
                // Turns the 0..1000 bar value into milliseconds. For example, duration 200000 and
                // progress 250 give 50000, which shows as "00:50".
                long newposition = (duration * bar.getProgress()) / 1000L;
                if (mCurrentTime != null)
                    mCurrentTime.setText(stringForTime((int) newposition));
                if (mSeekInfo != null)
                    mSeekInfo.setText(stringForTime((int) newposition));
                SFPMediaLineModel model = new SFPMediaLineModel();
                if (isFromUser) fromuser = isFromUser;
                // A user change only keeps the controller up. Other changes, such as the handler's
                // per-second setProgress calls, add one record from seekTime × 1000 to the current
                // position whenever seekTime is set. For example, seekTime "30" with position
                // 45000 draws 30000..45000, and each such call adds another entry to the list.
                if (fromuser) {
                    showMediaController();
                } else {
                    if (seekTime != null) {
                        model.startIndex = Long.parseLong(seekTime) * 1000;
                        model.endIndex = newposition;
                        model.duration = duration;
                        progressPaint.sfpDrawRecordList.add(model);
                        progressPaint.update();
                    }
                }

                if (saveRecordInterface != null) {
                    saveRecordInterface.progressChanged(bar, mPlayerView.getDuration(), fromuser);
                }

                isFromUser = false;
            }

            // On release, shows the loading overlay, seeks this player, then the SeekToHandler,
            // then the bound player. It then starts a new segment: progress 500 of 200000 ms gives
            // 100000 ms, seekTime "100", and a zero-length record at 100000.
            public void onStopTrackingTouch(SeekBar bar) {
                mDragging = false;
                long duration = mPlayerView.getDuration();
                long newposition = (duration * bar.getProgress()) / 1000L;
                mLoadingView.setVisibility(View.VISIBLE);
                seekTo((int) newposition);
                if (mSeekToHandler != null)
                    mSeekToHandler.afterSeekTo((int) newposition);
                if (bindVideo != null)
                    bindVideo.seekTo((int) newposition);

                if (mSeekInfo != null)
                    mSeekInfo.setVisibility(View.GONE);

                if (saveRecordInterface != null) {
                    saveRecordInterface.afterTrackSeekbar(bar, mPlayerView.getDuration());
                }
                // Integer division drops the milliseconds, so 100999 ms is stored as "100".
                seekTime = String.valueOf(newposition / 1000);
                progressPaint.sfpDrawRecordList.add(new SFPMediaLineModel(newposition, newposition, duration));
                progressPaint.update();
            }
        };

        // The controller bar and title bar use up their own touches and restart the fade timer.
        // This keeps taps on them from reaching the root listener, which would toggle the
        // controller away.
        if (mMediaControllerView != null) {
            mMediaControllerView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    showMediaController();
                    return true;
                }
            });
        }

        if (mRlCommon_top != null) {
            mRlCommon_top.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    showMediaController();
                    return true;
                }
            });
        }

        if (mPlayPauseButton != null) {
            mPlayPauseButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Each player is toggled by its own state, so a bound player that is already
                    // out of step stays out of step.
                    if (mPlayerView.isPlaying()) {
                        mPlayerView.pause();
                    } else {
                        mPlayerView.start();
                        // Removes the cover view that onCompletion, onError and stop show over the
                        // video.
                        mBackGroundView.setVisibility(View.GONE);
                    }

                    if (bindVideo != null) {
                        if (bindVideo.getVideoView().isPlaying()) {
                            bindVideo.getVideoView().pause();
                        } else {
                            bindVideo.getVideoView().start();
                            bindVideo.mBackGroundView.setVisibility(View.GONE);
                        }
                    }

                    showMediaController();
                }
            });
        }

        // Fixes the bar's scale at 1000 steps, which every position conversion in this view
        // divides by. The change listener is attached only when the bar is a SeekBar.
        if (mProgress != null) {
            if (mProgress instanceof SeekBar) {
                SeekBar seeker = (SeekBar) mProgress;
                seeker.setOnSeekBarChangeListener(mSeekListener);
            }
            mProgress.setMax(1000);
        }
        // Asks for portrait when leaving fullscreen and landscape when entering it. The bound
        // player is toggled before this one.
        if (mFullScreen != null) {
            mFullScreen.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (isFullScreen) {
                        activity
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        activity
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }

                    if (bindVideo != null) {
                        bindVideo.toggleFullScreen();
                    }

                    toggleFullScreen();
                }
            });
        }
        // Covers only the first MP4 player; initBeforePlay attaches the same listener to any
        // player it creates later.
        mPlayerView.setPlayerViewListener(playerViewListener);
    }

    /**
     * timeout message
     */
    private static final int MSG_FADE_OUT = 3;

    /**
     * Update seek ui & progress
     */
    private static final int MSG_SHOW_PROGRESS = 2;

    private static final int MSG_REFRESH_SPEED = 1;

    /**
     * Posted by play for JSON sources with an 800 ms delay; handling it calls start.
     */
    private static final int MSG_PLAY_VIDEO = 4;

    /**
     * Handles the view's timed messages on the looper of the thread that built it. It keeps a weak
     * reference to the view and drops any message that arrives once that view is gone.
     */
    private class MessageHandler extends Handler {
        private final WeakReference<VideoPlayerView> video_fragment_ref;

        MessageHandler(VideoPlayerView video_fragment) {
            video_fragment_ref = new WeakReference<VideoPlayerView>(video_fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoPlayerView video_fragment = video_fragment_ref.get();
            if (video_fragment_ref.get() == null)
                return;

            switch (msg.what) {
                // Shows the loading text and reposts itself every second while the loading overlay
                // is visible and a player exists; it stops as soon as either condition fails.
                case MSG_REFRESH_SPEED:
                    if (video_fragment.mDownloadSpeed != null) {
                        video_fragment.mDownloadSpeed.setText("正在加载...");
                    }

                    if (video_fragment.mDownloadSpeed != null
                            && video_fragment.mLoadingView != null
                            && video_fragment.mLoadingView.getVisibility() == View.VISIBLE
                            && video_fragment.mPlayerView != null) {
                        sendEmptyMessageDelayed(MSG_REFRESH_SPEED, 1000);
                    } else {
                        removeMessages(MSG_REFRESH_SPEED);
                    }
                    break;
                case MSG_FADE_OUT:
                    video_fragment.hideMediaController();
                    break;
                // There are two ways to repost. With a BufferingUpdateHandler set, it reports the
                // position and reposts every 1000 ms whether or not the controller shows. Without
                // one, it reposts only while the controller is visible and lines up with the next
                // whole second: position 12345 gives a delay of 1000 − 345 = 655 ms. During a drag
                // neither path reposts, and showMediaController restarts the loop.
                case MSG_SHOW_PROGRESS:
                    long pos = video_fragment.setProgress();
                    if (!video_fragment.mDragging && mBufferingUpdateHandler != null) {
                        mBufferingUpdateHandler.afterBufferingUpdate((int) pos);
                        msg = obtainMessage(MSG_SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000);
                    } else if (!video_fragment.mDragging && video_fragment.mMediaControllerView.getVisibility() == VideoPlayerView.VISIBLE) {
                        msg = obtainMessage(MSG_SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
                case MSG_PLAY_VIDEO:
                    video_fragment.start();
                    break;
            }
        }
    }

    private SeekBar.OnSeekBarChangeListener mSeekListener;

    private JalnorioMediaPlayerView.JalnorioMediaPlayerViewListener playerViewListener;

    /**
     * The listener this builds is shared by every player instance this view creates. Its callbacks
     * switch the loading overlay, the cover view and the play button.
     */
    private void initPlayerListener() {
        playerViewListener = new JalnorioMediaPlayerView.JalnorioMediaPlayerViewListener() {

            @Override
            public void onCompletion() {
                if (complete != null) {
                    // Reports the final position and duration, then shows the cover view again.
                    complete.complete(mPlayerView.getCurrentPosition(), mPlayerView.getDuration());
                }
                mBackGroundView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPrepared() {
                if (timeInterface != null) {
                    // Passes the total duration on once it is known, then hides the overlays and
                    // sets button level 1, the same level updatePausePlay uses while playing.
                    timeInterface.getSFPTimeTotal(mPlayerView.getDuration());
                }
                mLoadingView.setVisibility(View.GONE);
                mBackGroundView.setVisibility(View.INVISIBLE);
                mPlayPauseButton.getBackground().setLevel(1);
            }

            @Override
            public void onError() {
                // After start() the failure only shows a toast. Before it, the seek bar and play
                // button are disabled until start enables them again.
                if (isStart) {
                    Toast.makeText(activity, "该视频不能播放！", Toast.LENGTH_SHORT).show();
                } else {
                    mProgress.setEnabled(false);
                    mPlayPauseButton.setEnabled(false);
                }
                mLoadingView.setVisibility(View.GONE);
                mBackGroundView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPlaying() {

            }

            @Override
            public void onBuffering() {

            }

            @Override
            public void onBufferComplete() {
                // Clears the loading overlay that start and seekTo show.
                mLoadingView.setVisibility(View.GONE);
                mBackGroundView.setVisibility(View.GONE);
            }

            @Override
            public void onSeekComplete() {
                mLoadingView.setVisibility(View.GONE);
                mBackGroundView.setVisibility(View.GONE);
            }

            @Override
            public void onPause() {

            }
        };
    }

    /**
     * initBeforePlay attaches this to the root view, but only for .mp4 and .json sources. In drag
     * mode it moves the player; otherwise a down toggles the controller and a horizontal swipe
     * seeks. It always returns true, so it uses up every touch.
     */
    private View.OnTouchListener mOnTouchListener = new OnTouchListener() {
        private int _xDelta;
        private int _yDelta;

        // Touch coordinates are stored × 200, so each pixel of horizontal swipe equals 200 ms of
        // seek. A 10 px swipe, for example, is 2000 ms.
        long new_pos;
        boolean x_scroll_start;
        float startX;
        float startY;

        float stopX;
        float stopY;
        long start_pos;

        private int _x;
        private int _y;

        public boolean onTouch(View arg0, MotionEvent event) {
            // a draggable controller
            if (isCanDrag) {
                final int X = (int) event.getRawX();
                final int Y = (int) event.getRawY();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) mRootView
                                .getLayoutParams();
                        _x = X;
                        _y = Y;
                        // Keeps the offset between the finger and the view's margins, so the view
                        // does not jump to put its corner under the finger.
                        _xDelta = X - lParams.leftMargin;
                        _yDelta = Y - lParams.topMargin;
                        isDraging = false;
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                        if (!isDraging && mPlayNextListener != null) {
                            // A release without a drag counts as a tap and calls playNext. It
                            // does nothing when no PlayNextHandler is set.
                            mPlayNextListener.playNext();
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;

                    case MotionEvent.ACTION_MOVE: {
                        // Movement counts as a drag only once the raw position is more than 20 px
                        // from the down point on either axis.
                        if (Math.abs(_x - X) > 20 || Math.abs(_y - Y) > 20) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRootView
                                    .getLayoutParams();
                            layoutParams.leftMargin = X - _xDelta;
                            layoutParams.topMargin = Y - _yDelta;
                            layoutParams.rightMargin = 0 - layoutParams.width;
                            layoutParams.bottomMargin = 0 - layoutParams.height;
                            mRootView.setLayoutParams(layoutParams);
                            isDraging = true;
                        }

                        break;
                    }
                }
                mRootView.invalidate();
            }
            // a normal controller
            else if (isControlShow) {
                // The action is not masked here, so pointer down and up events match no case and
                // are ignored.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (mMediaControllerView != null && mPlayerView != null) {
                            if (mMediaControllerView.getVisibility() == View.VISIBLE) {
                                hideMediaController();
                            } else {
                                showMediaController();
                            }
                        }

                        startX = event.getX() * 200;
                        startY = event.getY() * 200;
                        start_pos = mPlayerView.getCurrentPosition();
                        x_scroll_start = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        stopX = event.getX() * 200;
                        stopY = event.getY() * 200;
                        // Seeks only if a horizontal scroll began and the net offset is at least
                        // 1000 scaled units (5 px). The target is clamped to 0..duration. For
                        // example, start 60000 with a 50 px swipe to the right gives 60000 + 10000
                        // = 70000 ms.
                        if (x_scroll_start && Math.abs(stopX - startX) >= 1000) {
                            new_pos = (long) Math.min(mPlayerView.getDuration(),
                                    Math.max(0, start_pos + stopX - startX));
                            mLoadingView.setVisibility(View.VISIBLE);
                            seekTo((int) new_pos);

                            if (bindVideo != null)
                                bindVideo.seekTo((int) new_pos);
                            if (mSeekToHandler != null)
                                mSeekToHandler.afterSeekTo((int) new_pos);
                        }

                        if (mSeekInfo != null)
                            mSeekInfo.setVisibility(View.GONE);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        stopX = event.getX() * 200;
                        stopY = event.getY() * 200;
                        // The scroll starts once horizontal travel reaches 3000 units (15 px) and
                        // is larger than vertical travel. It then stays on until the next down.
                        if (!x_scroll_start
                                && Math.abs(stopX - startX) >= 3000
                                && Math.abs(stopX - startX) > Math.abs(stopY - startY)) {
                            if (mPlayerView != null) {
                                x_scroll_start = true;
                            }
                        }

                        // Shows a time preview while the finger moves and keeps the controller up.
                        // The actual seek happens on release.
                        if (x_scroll_start) {
                            new_pos = (long) Math.min(mPlayerView.getDuration(),
                                    Math.max(0, start_pos + stopX - startX));
                            mSeekInfo.setVisibility(View.VISIBLE);
                            mSeekInfo.setText(stringForTime((int) new_pos));
                            showMediaController();
                        }
                        break;
                }
            }
            return true;
        }

    };

    /**
     * setBackgroundResource puts in a fresh drawable, so the current level is read first and set
     * again afterwards to keep the play/pause state. Fullscreen uses the big icon, the restore
     * icon and a 45dp bar, and also wires the play-next button to PlayNextHandler when one is set.
     * Normal size uses the small icon and a 35dp bar.
     */
    public void updateControlView(boolean isFullScreen) {
        int level = mPlayPauseButton.getBackground().getLevel();
        ViewGroup.LayoutParams params = mMediaControllerView.getLayoutParams();
        if (isFullScreen) {
            mPlayPauseButton.setBackgroundResource(R.drawable.jalnorio_mediaplayer_play_big_level);
            mFullScreen.setImageResource(R.drawable.restore_new);
            params.height = (int) activity.getResources().getDimension(R.dimen.player_45_dp);
            if (mPlayNextListener != null) {
                mPlayNext.setVisibility(View.GONE);
                mPlayNext.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPlayNextListener.playNext();
                    }
                });
            }
        } else {
            mPlayPauseButton.setBackgroundResource(R.drawable.jalnorio_mediaplayer_play_small_level);
            mFullScreen.setImageResource(R.drawable.fullscreen_new);
            params.height = (int) activity.getResources().getDimension(R.dimen.player_35_dp);
            mPlayNext.setVisibility(View.GONE);
        }

        mMediaControllerView.setLayoutParams(params);
        mPlayPauseButton.getBackground().setLevel(level);
    }

    /**
     * Level 1 marks playing and level 0 marks paused. The background drawable's level chooses the
     * icon.
     */
    public void updatePausePlay() {
        if (mPlayerView.isPlaying()) {
            mPlayPauseButton.getBackground().setLevel(1);
        } else {
            mPlayPauseButton.getBackground().setLevel(0);
        }

    }

    /**
     * Returns 0 until the controller has been measured.
     */
    public int getMediaControllerHeight() {
        return mMediaControllerView.getMeasuredHeight();
    }

    /**
     * timeMs is cast to int before dividing, so it must stay within int range. Examples: 65000
     * gives "01:05" and 3725000 gives "1:02:05". The hours field is left out below one hour.
     */
    private String stringForTime(long timeMs) {
        int totalSeconds = (int) timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds)
                    .toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Returns the current position in ms, or 0 while dragging or when there is no player. The bar
     * is set only when duration is above 0, which avoids dividing by zero; position 30000 of
     * 120000 sets 250.
     */
    private long setProgress() {
        long position = 0;
        if (mPlayerView != null && !mDragging) {
            position = mPlayerView.getCurrentPosition();
            long duration = mPlayerView.getDuration();
            if (mProgress != null && duration > 0) {
                long pos = 1000L * position / duration;
                mProgress.setProgress((int) pos);
            }
            if (mEndTime != null)
                mEndTime.setText(stringForTime(duration));

            if (mCurrentTime != null)
                mCurrentTime.setText(stringForTime(position));

        }

        return position;
    }

    /**
     * INVISIBLE keeps the bars' layout space, so content below them does not shift.
     */
    public void hideMediaController() {
        if (mMediaControllerView != null) {
            mMediaControllerView.setVisibility(View.INVISIBLE);
        }

        if (mRlCommon_top != null) {
            mRlCommon_top.setVisibility(View.INVISIBLE);
        }

    }

    public void showMediaController() {
        showMediaController(3000);
    }

    /**
     * Clearing both messages before posting keeps only one progress loop and one fade timer alive.
     * A timeout of 0 leaves the controller shown until something hides it.
     */
    public void showMediaController(int timeout) {
        if (isControlShow) {
            if (mMediaControllerView != null) {
                mMediaControllerView.setVisibility(View.VISIBLE);
            }

            if (mRlCommon_top != null) {
                mRlCommon_top.setVisibility(View.VISIBLE);
            }

            setProgress();
            updatePausePlay();
            mHandler.removeMessages(MSG_FADE_OUT);
            mHandler.removeMessages(MSG_SHOW_PROGRESS);
            mHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
            if (timeout != 0) {
                mHandler.sendEmptyMessageDelayed(MSG_FADE_OUT, timeout);
            }
        }
    }

    public void setmTopTitle(String title) {
        if (mTvCommon_title != null) {
            mTvCommon_title.setText(title);
        }
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    /**
     * Drops the query before checking the suffix, so "v.mp4?t=1" is tested as "v.mp4". The check
     * is case-sensitive, and a new player is made only when the current one is a different type. A
     * URL ending in neither suffix leaves the player, surfaces and touch listener as they are.
     * currentUrl must not be null.
     */
    public void initBeforePlay(String currentUrl) {
        if (currentUrl.contains("?")) {
            currentUrl = currentUrl.substring(0, currentUrl.indexOf("?"));
        }
        if (currentUrl.endsWith(".mp4")) {
            if (mPlayerView == null || !(mPlayerView instanceof JalnorioMp4PlayerView)) {
                mPlayerView = new JalnorioMp4PlayerView(activity, mp4_surface_view);
                mPlayerView.setPlayerViewListener(playerViewListener);
            }

            if (json_surface_view != null)
                json_surface_view.setVisibility(View.GONE);
            if (mp4_surface_view != null)
                mp4_surface_view.setVisibility(View.VISIBLE);

            if (mRootView != null) {
                mRootView.setOnTouchListener(mOnTouchListener);
            }

        } else if (currentUrl.endsWith(".json")) {
            if (mPlayerView == null || !(mPlayerView instanceof JalnorioJSONPlayerView)) {
                mPlayerView = new JalnorioJSONPlayerView(activity,
                        json_surface_view);
                mPlayerView.setPlayerViewListener(playerViewListener);
            }

            if (json_surface_view != null)
                json_surface_view.setVisibility(View.VISIBLE);
            if (mp4_surface_view != null)
                mp4_surface_view.setVisibility(View.GONE);
            if (mRootView != null) {
                mRootView.setOnTouchListener(mOnTouchListener);
            }

        }
    }

    /**
     * A JSON source starts 800 ms later through MSG_PLAY_VIDEO, while an MP4 source starts at
     * once. If url equals playingUrl, the current player seeks to 0 instead.
     */
    public void play(String url) {
        if (playingUrl != null && playingUrl.equals(url)) {
            mPlayerView.seekTo(0);
        } else {
            setVideoPath(url);
            if (mPlayerView instanceof JalnorioJSONPlayerView) {
                Message msg = new Message();
                msg.what = MSG_PLAY_VIDEO;
                mHandler.sendMessageDelayed(msg, 800);
            } else {
                start();
            }
        }
    }

    /**
     * Only initBeforePlay sees the stripped URL; the player gets the full url, query included.
     */
    public void setVideoPath(String url) {
        initBeforePlay(url);
        mPlayerView.setVideoPath(url, "");
    }

    /**
     * The loading overlay stays up until onSeekComplete or onBufferComplete hides it.
     */
    public void seekTo(int msec) {
        mLoadingView.setVisibility(View.VISIBLE);
        mPlayerView.seekTo(msec);
    }

    public void pause() {
        mPlayerView.pause();
    }

    /**
     * Enables the controls again in case onError disabled them, and shows loading until the player
     * reports readiness.
     */
    public void start() {
        mProgress.setEnabled(true);
        isStart = true;
        mPlayPauseButton.setEnabled(true);
        mLoadingView.setVisibility(View.VISIBLE);
        mPlayerView.start();
    }

    public void stop() {
        isStart = false;
        mPlayerView.stop();
        mBackGroundView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Clears the progress loop and fade timer before releasing the player. A later show would
     * restart them on the released player.
     */
    public void release() {
        mHandler.removeMessages(MSG_SHOW_PROGRESS);
        mHandler.removeMessages(MSG_FADE_OUT);
        mPlayerView.release();
    }

    public boolean isPlaying() {
        return mPlayerView.isPlaying();
    }

    /**
     * Called by toggleFullScreen after the flag flips and before the controller is resized.
     */
    public interface FullScreenHandler {
        public void afterToggleFullScreen(VideoPlayerView videoPlayerControl);
    }

    /**
     * controller view show & hide 回调
     */
    public interface ControllerViewHideShowListener {
        public void onHideMediaController();

        public void onShowMediaController();
    }

    /**
     * Receives the target in ms after a seek bar release or a swipe seek, after this player's own
     * seekTo.
     */
    public interface SeekToHandler {
        public void afterSeekTo(int msec);
    }

    /**
     * Called on a tap in drag mode and by the play-next button in fullscreen.
     */
    public interface PlayNextHandler {
        public void playNext();
    }

    public void setFullScreenHandler(FullScreenHandler fullScreenHandler) {
        this.mFullScreenHandler = fullScreenHandler;
    }

    public void setSeekToHandler(SeekToHandler seekToHandler) {
        this.mSeekToHandler = seekToHandler;
    }

    public void setPlayNextHandler(PlayNextHandler playNextListener) {
        this.mPlayNextListener = playNextListener;
    }

    /**
     * Returns the current player, which initBeforePlay may replace, so do not keep the result
     * across URL changes.
     */
    public JalnorioMediaPlayerView getVideoView() {
        return mPlayerView;
    }

    /**
     * Changes no orientation itself; the fullscreen button asks for that before calling this.
     */
    public void toggleFullScreen() {
        this.isFullScreen = !isFullScreen;
        if (this.mFullScreenHandler != null) {
            this.mFullScreenHandler.afterToggleFullScreen(this);
        }

        updateControlView(isFullScreen);
    }

    public boolean isControlShow() {
        return isControlShow;
    }

    /**
     * Passing false stops later shows and the tap and swipe handling, but does not hide a
     * controller that is already showing.
     */
    public void setControlShow(boolean isControlShow) {
        this.isControlShow = isControlShow;
    }

    public VideoPlayerView getBindVideo() {
        return bindVideo;
    }

    public boolean isCanDrag() {
        return isCanDrag;
    }

    public void setCanDrag(boolean isCanDrag) {
        this.isCanDrag = isCanDrag;
    }

    /**
     * Sets up one-way mirroring; the bound view does not repeat actions back unless it is bound
     * too.
     */
    public void setBindVideo(VideoPlayerView bindVideo) {
        this.bindVideo = bindVideo;
    }

    /**
     * Gets the position in ms each second while a handler is set.
     */
    public interface BufferingUpdateHandler {
        public void afterBufferingUpdate(int pos);
    }

    public void setOnBufferingUpdate(BufferingUpdateHandler bufferingUpdateHandler) {
        this.mBufferingUpdateHandler = bufferingUpdateHandler;
    }

    public int getParentViewId() {
        return parentViewId;
    }

    public void setParentViewId(int parentViewId) {
        this.parentViewId = parentViewId;
    }

    public interface SFPPlayComplete {
        void complete(long currentPosition, long duration);
    }

    /**
     * Call order for a drag: trackSeekBar on touch, progressChanged on each change (user-made or
     * not), then afterTrackSeekbar once the seek has been issued.
     */
    public interface SFPSaveRecordInterface {
        void progressChanged(SeekBar seekBar, long duration, boolean isFromUser);

        void trackSeekBar(SeekBar seekBar, long duration);

        void afterTrackSeekbar(SeekBar seekBar, long duration);
    }

    public void setMCTimeListener(MCTimeInterface listener) {
        timeInterface = listener;
    }

    public void setSaveSFPRecordListener(SFPSaveRecordInterface recordListener) {
        saveRecordInterface = recordListener;
    }

    private SFPPlayComplete complete;

    public void setCompleteListener(SFPPlayComplete completeListener) {
        this.complete = completeListener;
    }

    /**
     * Whole seconds as decimal text; it is parsed on the next progress change that is not from the
     * user.
     */
    public void setSeekTime(String time) {
        this.seekTime = time;
    }

    /**
     * Makes the next seek bar change count as user-made, so it draws no watched segment.
     */
    public void setFromUser(boolean fromuser) {
        isFromUser = fromuser;
    }

    /**
     * Sets the play-next button's background; its visibility is unchanged.
     */
    public void setSwitchSizeLogo(int id){
        mPlayNext.setBackgroundResource(id);
    }
}

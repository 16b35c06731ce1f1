/*
 * Hosts a video player fragment with an overlay controller: play/pause, a seek bar, time labels,
 * full-screen and play-next buttons, plus touch gestures on the video area. onCreateView inflates
 * the layout, initViews looks up the views and creates a default MP4 player view, and initEvents
 * wires the controls and attaches a shared player listener. play and setVideoPath go through
 * initBeforePlay, which picks the MP4 or JSON player implementation from the URL suffix. A
 * MessageHandler serialises the timed UI work: what 2 refreshes progress, 3 auto-hides the
 * controller, 4 delays a start and 1 repeats a loading text. An optional bound peer fragment
 * mirrors this fragment's seeks, play/pause and full-screen toggles.
 */
package com.zaldevo.imooc.mediaplayer.media;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import cn.com.zaldevo.mooc.R;

import com.zaldevo.imooc.mediaplayer.view.JalnorioJSONPlayerView_studio_studio;
import com.zaldevo.imooc.mediaplayer.view.JalnorioMediaPlayerView_studio;
import com.zaldevo.imooc.mediaplayer.view.JalnorioMp4PlayerViewStudio;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

public class JalnorioMediaPlayerCommonFragment_studio extends Fragment {
	private static final String TAG = "JalnorioMediaPlayerCommonFragment_studio";
	/**
	 * Called from toggleFullScreen after isFullScreen has flipped and before the controller is
	 * restyled, so isFullScreen() already returns the new state.
	 */
	public interface FullScreenHandler {
		void afterToggleFullScreen(JalnorioMediaPlayerCommonFragment_studio controller);
	};
	/**
	 * Receives the target position in milliseconds after a seek-bar release or a horizontal swipe
	 * seek.
	 */
	public interface SeekToHandler {
		void afterSeekTo(int pos);
	}
	public interface ControllerViewHideShowListener {
		void onShowMediaController();
		void onHideMediaController();
	}
	/**
	 * Invoked on each progress tick with the playback position returned by setProgress, not a
	 * buffer level; while it is set, the tick loop keeps running even when the controller is
	 * hidden.
	 */
	public interface BufferingUpdateHandler {
		void afterBufferingUpdate(int pos);
	}
	/**
	 * Wired to the play-next button only by updateControlView in full-screen mode, and only when a
	 * handler was set before that call.
	 */
	public interface PlayNextHandler {
		void playNext(View v);
	}
	private ImageButton mPlayNext;
	private PlayNextHandler mPlayNextListener;
	private ImageButton mFullScreen;
	private TextView mDownloadSpeed;
	private View mLoadingView;
	private TextView mSeekInfo;
	private TextView mCurrentTime;
	private TextView mEndTime;
	private ProgressBar mProgress;
	private MessageHandler mHandler;
	private View mBackGroundView;
	private View mMediaControllerView;
	private ImageButton mPlayPauseButton;
	private SurfaceView json_surface_view;
	private VideoView mp4_surface_view;
	private FrameLayout mRootView;
	private JalnorioMediaPlayerView_studio mPlayerView;
	/**
	 * Gates the whole controller: when false, showMediaController does nothing and taps on the
	 * video neither toggle the controller nor seek.
	 */
	private boolean isControlShow = true;
	/**
	 * When true, touches on the root move the player around its RelativeLayout parent instead of
	 * toggling the controller or seeking.
	 */
	private boolean isCanDrag = false;
	/**
	 * Set by start and cleared by stop; onError uses it to tell a failure during playback from one
	 * before any start.
	 */
	private boolean isStart = false;
	private boolean mPlayWhenReady = true;
	private boolean mOnlyUseWifi = true;
	private SeekToHandler mSeekToHandler;
	private FullScreenHandler mFullScreenHandler;
	private BufferingUpdateHandler mBufferingUpdateHandler;
	private boolean isFullScreen;
	private Formatter mFormatter;
	private StringBuilder mFormatBuilder;
	private int mOldVideoWidth = -1;
	private int mOldVideoHeight = -1;
	private int mOldVideoContainerWidth = -1;
	private int mOldVideoContainerHeight = -1;
	/**
	 * Peer fragment that receives mirrored seeks, play/pause and full-screen toggles; the link is
	 * one-way unless set on both fragments.
	 */
	private JalnorioMediaPlayerCommonFragment_studio bindVideo; // 多个播放器进行交叉播放
	/**
	 * While true, setProgress returns 0 without touching the views, and progress ticks stop
	 * rescheduling themselves.
	 */
	private boolean mDragging; // 正在拖拽
	private JalnorioMediaPlayerView_studio.JalnorioMediaPlayerViewListener playerViewListener;
	private SeekBar.OnSeekBarChangeListener mSeekListener;
	private String playingUrl;
	private int parentViewId; //  父布局Id

	/**
	 * Integer division truncates to two decimals: 1,500,000 gives 150,000,000/1000/1000 = 150,
	 * then /100.0 = "1.5MB/s"; 2,500 gives "2.5KB/s"; exactly 1000 falls through to "1000B/s".
	 */
	static String getSpeedStr(long speed) {
		if (speed > 1000000) {
			return ((speed * 100) / 1000) / 1000 / 100.0 + "MB/s";
		} else if (speed > 1000){
			return ((speed * 100) / 1000) / 100.0 + "KB/s";
		} else {
			return speed + "B/s";
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here, before onCreateView runs, so showMediaController, release and the
		// listeners always find a handler.
		mHandler = new MessageHandler(this);
		mFormatBuilder = new StringBuilder();
		// The Formatter appends to mFormatBuilder, so stringForTime clears the builder before
		// every format call.
		mFormatter =  new Formatter(mFormatBuilder, Locale.getDefault());
	}
	public boolean isPlaying() {
		return mPlayerView.isPlaying();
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

	@SuppressLint("WrongViewCast")
	public void initViews() {
		if (mRootView != null) {
			json_surface_view = mRootView.findViewById(R.id.json_surface_view);
			mp4_surface_view = mRootView.findViewById(R.id.mp4_surface_view);
			mLoadingView = mRootView.findViewById(R.id.loadingView);
			mDownloadSpeed = mRootView.findViewById(R.id.download_speed);
			mBackGroundView = mRootView.findViewById(R.id.backgroundView);
			mMediaControllerView = mRootView.findViewById(R.id.mediacontroller);
			mEndTime = mRootView.findViewById(R.id.mediacontroller_time_total);
			mCurrentTime = mRootView.findViewById(R.id.mediacontroller_time_current);
			mPlayPauseButton = mRootView.findViewById(R.id.mediacontroller_play_pause);
			mProgress = mRootView.findViewById(R.id.mediacontroller_seekbar);
			mFullScreen = mRootView.findViewById(R.id.mediacontroller_fullscreen);
			mSeekInfo = mRootView.findViewById(R.id.seekInfo);
			mPlayNext = mRootView.findViewById(R.id.mediacontroller_play_next);
			mPlayerView = new JalnorioMp4PlayerViewStudio(getActivity(), mp4_surface_view);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = (FrameLayout) inflater.inflate(R.layout.jalnorio_video_player_common_fragment_studio, container, false);
		initViews();
		initEvents();
		return mRootView;
	}

	/**
	 * Setting a new background drawable resets its level, so the play/pause level is read first
	 * and restored at the end. This keeps the playing or paused icon across the switch. In full
	 * mode, a null play-next handler leaves the button's visibility unchanged.
	 */
	public void updateControlView(boolean isFull) {
		int level = mPlayPauseButton.getBackground().getLevel();
		ViewGroup.LayoutParams params = mMediaControllerView.getLayoutParams();
		if (isFull) {
			mPlayPauseButton.setBackgroundResource(R.drawable.jalnorio_mediaplayer_play_big_level);
			mFullScreen.setImageResource(R.drawable.jalnorio_mediaplayer_fullscreen_big);
			params.height = (int) getActivity().getResources().getDimension(R.dimen.player_60_dp);
			if (mPlayNextListener != null) {
				mPlayNext.setVisibility(View.VISIBLE);
				mPlayNext.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPlayNextListener.playNext(v);
					}
				});
			}
		} else {
			mPlayPauseButton.setBackgroundResource(R.drawable.jalnorio_mediaplayer_play_small_level);
			mFullScreen.setImageResource(R.drawable.jalnorio_mediaplayer_fullscreen);
			params.height = (int) getActivity().getResources().getDimension(R.dimen.player_30_dp);
			mPlayNext.setVisibility(View.GONE);
		}
		mMediaControllerView.setLayoutParams(params);
		mPlayPauseButton.getBackground().setLevel(level);
	}

	/**
	 * Level 1 shows the playing state and level 0 the paused state, the same convention onPrepared
	 * uses when it sets level 1.
	 */
	public void updatePausePlay() {
		if (mPlayerView.isPlaying()) {
			mPlayPauseButton.getBackground().setLevel(1);
		} else {
			mPlayPauseButton.getBackground().setLevel(0);
		}
	}

	public int getMediaControllerHeight() {
		return mMediaControllerView.getMeasuredHeight();
	}
	/**
	 * Hours appear only when nonzero: 3,725,000 ms gives 3725 s, shown as "1:02:05", while 65,000
	 * ms gives "01:05".
	 */
	private String stringForTime(long timeMs) {
		int totalSeconds = (int) timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours   = totalSeconds / 3600;

		mFormatBuilder.setLength(0);
		if (hours > 0) {
			return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		} else {
			return mFormatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	/**
	 * Maps the position onto the seek bar's 0..1000 range (the max set in initEvents). For
	 * example, 30,000 of 120,000 ms gives 250. A zero duration leaves the bar unchanged. The
	 * returned position lets the tick loop align its next refresh.
	 */
	private long setProgress() {
		if (mPlayerView == null || mDragging) {
			return 0;
		}

		long position = mPlayerView.getCurrentPosition();
		long duration = mPlayerView.getDuration();
		if (mProgress != null) {
			if (duration > 0) {
				// use long to avoid overflow
				long pos = 1000L * position / duration;
				mProgress.setProgress((int) pos);
			}
		}
		if (mEndTime != null) {
			mEndTime.setText(stringForTime(duration));
		}
		if (mCurrentTime != null) {
			mCurrentTime.setText(stringForTime(position));
		}

		return position;
	}

	public void hideMediaController() {
		if (mMediaControllerView != null) {
			mMediaControllerView.setVisibility(View.INVISIBLE);
		}
	}
	
	public void showMediaController() {
		// Uses a default auto-hide delay of 3000 ms.
		showMediaController(3000);
	}
	
	/**
	 * Removes any pending hide first, so repeated calls restart the countdown, then sends a tick
	 * to start the progress loop; a timeout of 0 keeps the controller visible until it is hidden
	 * explicitly.
	 */
	public void showMediaController(int timeout) {
		if (isControlShow) {
			if (mMediaControllerView != null) {
				mMediaControllerView.setVisibility(View.VISIBLE);
			}
			setProgress();
			updatePausePlay();

			mHandler.removeMessages(3);
			mHandler.sendEmptyMessage(2);
			if (timeout != 0) {
				mHandler.sendEmptyMessageDelayed(3, timeout);
			}
		}
	}
	
	public boolean isFullScreen() {
		return isFullScreen;
	}

	/**
	 * Drops any query string, so "a.mp4?t=1" is checked as "a.mp4", then reuses the current player
	 * only if it is already the matching type. Any new player gets playerViewListener again,
	 * because listeners are per instance. A URL ending in neither suffix leaves the player and
	 * surface visibility unchanged.
	 */
	public void initBeforePlay(String currentUrl) {
		if(currentUrl.contains("?")){
			currentUrl = currentUrl.substring(0, currentUrl.indexOf("?"));
		}
		if (currentUrl.endsWith(".mp4")) {
			if (mPlayerView ==null || !(mPlayerView instanceof JalnorioMp4PlayerViewStudio)) {
				mPlayerView = new JalnorioMp4PlayerViewStudio(getActivity(), mp4_surface_view);
				mPlayerView.setPlayerViewListener(playerViewListener);
			}
			mp4_surface_view.setVisibility(View.VISIBLE);
			json_surface_view.setVisibility(View.GONE);
			mRootView.setOnTouchListener(mOnTouchListener);
		} else if (currentUrl.endsWith(".json")) {
			if (mPlayerView == null || !(mPlayerView instanceof JalnorioJSONPlayerView_studio_studio)) {
				mPlayerView = new JalnorioJSONPlayerView_studio_studio(getActivity(), json_surface_view);
				mPlayerView.setPlayerViewListener(playerViewListener);
			}
			json_surface_view.setVisibility(View.VISIBLE);
			mp4_surface_view.setVisibility(View.GONE);
			// 视频拖拽
			mRootView.setOnTouchListener(mOnTouchListener);
		}
	}

	/**
	 * A URL different from playingUrl is loaded; the JSON player's start is deferred 800 ms
	 * through message 4, while the MP4 player starts at once. An equal URL only seeks back to 0.
	 */
	public void play(String url) {
		if (playingUrl == null || !playingUrl.equals(url)) {
			this.setVideoPath(url);
			if (mPlayerView instanceof JalnorioJSONPlayerView_studio_studio) {
				Message msg = new Message();
				msg.what = 4;
				mHandler.sendMessageDelayed(msg, 800);// JSON 播放器延迟启动
			} else {
				this.start();
			}
		} else {
			mPlayerView.seekTo(0);
		}
	}
	public void setVideoPath(String url) {
		this.initBeforePlay(url);
		mPlayerView.setVideoPath(url);
	}
	
	/**
	 * The loading view shown here is hidden again by the onSeekComplete or onError callback.
	 */
	public void seekTo(int msec) {
		mLoadingView.setVisibility(View.VISIBLE);
		mPlayerView.seekTo(msec);
	}
	
	public void pause() {
		mPlayerView.pause();
	}
	
	/**
	 * Re-enables the seek bar and button that an error before the first start disables. The
	 * loading view stays until onPrepared or onBufferComplete hides it.
	 */
	public void start() {
		mProgress.setEnabled(true);
		isStart = true;
		mPlayPauseButton.setEnabled(true);
		mLoadingView.setVisibility(View.VISIBLE);
		mPlayerView.start();
	}
	
	/**
	 * Shows the background cover again, so the stopped surface is hidden until the next
	 * onPrepared.
	 */
	public void stop() {
		isStart = false;
		mPlayerView.stop();
		mBackGroundView.setVisibility(View.VISIBLE);
		mLoadingView.setVisibility(View.GONE);
	}

	/**
	 * Cancels pending progress ticks and auto-hides so queued messages do not call into the player
	 * after it is released.
	 */
	public void release() {
		mHandler.removeMessages(2);
		mHandler.removeMessages(3);
		mPlayerView.release();
	}
	
	public JalnorioMediaPlayerView_studio getVideoView() {
		return mPlayerView;
	}
	
	public void toggleFullScreen() {
		isFullScreen = !isFullScreen;
		if (mFullScreenHandler != null) {
			mFullScreenHandler.afterToggleFullScreen(JalnorioMediaPlayerCommonFragment_studio.this);
		}
		updateControlView(isFullScreen);
	}
	
	public boolean isControlShow() {
		return isControlShow;
	}

	public void setControlShow(boolean isControlShow) {
		this.isControlShow = isControlShow;
	}

	public JalnorioMediaPlayerCommonFragment_studio getBindVideo() {
		return bindVideo;
	}

	public boolean isCanDrag() {
		return isCanDrag;
	}

	public void setCanDrag(boolean isCanDrag) {
		this.isCanDrag = isCanDrag;
	}

	public void setBindVideo(JalnorioMediaPlayerCommonFragment_studio bindVideo) {
		this.bindVideo = bindVideo;
	}

	public void setOnBufferingUpdate(BufferingUpdateHandler bufferingUpdateHandler) {
		mBufferingUpdateHandler = bufferingUpdateHandler;
	}
	
	public int getParentViewId() {
		return parentViewId;
	}

	public void setParentViewId(int parentViewId) {
		this.parentViewId = parentViewId;
	}
	
	/**
	 * 播放器监听回调
	 */
	private void initPlayerListener(){
		playerViewListener = new JalnorioMediaPlayerView_studio.JalnorioMediaPlayerViewListener() {
			@Override
			public void onPrepared() {
				mLoadingView.setVisibility(View.GONE);
				mBackGroundView.setVisibility(View.INVISIBLE);
				mPlayPauseButton.getBackground().setLevel(1);
			}

			@Override
			public void onBuffering() {

			}

			@Override
			public void onBufferComplete() {
				mLoadingView.setVisibility(View.GONE);
				mBackGroundView.setVisibility(View.GONE);
			}

			@Override
			public void onCompletion() {
				mBackGroundView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSeekComplete() {
				mLoadingView.setVisibility(View.GONE);
				mBackGroundView.setVisibility(View.GONE);
			}

			@Override
			public void onError() {
				// isStart separates a playback error (a toast) from one that happens before the
				// first start, which instead disables the seek bar and play button until start
				// runs.
				if (isStart) {
					Toast.makeText(getActivity(), "该视频不能播放！", Toast.LENGTH_SHORT).show();
				} else {
					//第一次进来就报错
					mProgress.setEnabled(false);
					mPlayPauseButton.setEnabled(false);
				}
				mLoadingView.setVisibility(View.GONE);
				mBackGroundView.setVisibility(View.VISIBLE);
			}
		};
	}
	/**
	 * Has two modes. Drag mode moves the root by its RelativeLayout margins, so the cast needs a
	 * RelativeLayout parent. Otherwise taps toggle the controller and horizontal swipes seek,
	 * using coordinates multiplied by 200 so each pixel of travel equals 200 ms of offset.
	 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		private int _xDelta;
		private int _yDelta;
		float startX;
		float stopX;
		long start_pos;
		long new_pos;
		private int _x;
		private int _y;
		boolean x_scroll_start;
		float stopY;
		float startY;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (isCanDrag) {
				final int X = (int) event.getRawX();
				final int Y = (int) event.getRawY();
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) mRootView
					.getLayoutParams();
					_x = X;
					_y = Y;
					// Stores the offset between the finger and the current margins, so the view
					// keeps its grip point while it moves.
					_xDelta = X - lParams.leftMargin;
					_yDelta = Y - lParams.topMargin;
					break;
				case MotionEvent.ACTION_UP:
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					// Ignores jitter: the view moves only after the finger has travelled more than
					// 20 px from the down point on either axis.
					if (Math.abs(_x - X) > 20 || Math.abs(_y - Y) > 20) {
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRootView
						.getLayoutParams();
						layoutParams.leftMargin = X - _xDelta;
						layoutParams.topMargin = Y - _yDelta;
						layoutParams.rightMargin = -0 - layoutParams.width;
						layoutParams.bottomMargin = -0 - layoutParams.height;
						mRootView.setLayoutParams(layoutParams);
					}
					break;
				}
				mRootView.invalidate();
			} else {
				if (isControlShow) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (mMediaControllerView != null && mPlayerView != null) {
							if (mMediaControllerView.getVisibility() == View.VISIBLE) { // 如果控制条已经显示，点击后隐藏
								hideMediaController();
							} else { // 如果控制条已经隐藏，点击后显示
								showMediaController();
							}
						}
						// Each swipe starts from the current playback position and with horizontal
						// seeking not yet engaged.
						startX = event.getX() * 200;
						startY = event.getY() * 200;
						start_pos = mPlayerView.getCurrentPosition();
						x_scroll_start = false;
						break;
					case MotionEvent.ACTION_UP:
						stopX = event.getX() * 200;
						stopY = event.getY() * 200;

						if (x_scroll_start) {
							// Seeks only if the swipe covered at least 1000 scaled units (5 px).
							// For example, a start of 10,000 ms and a 50 px right swipe give
							// 20,000 ms, clamped to 0..duration.
							if (Math.abs(stopX - startX) >= 1000) {
								new_pos = (long) Math.min(mPlayerView.getDuration(),Math.max(0, start_pos + stopX - startX));
								mLoadingView.setVisibility(View.VISIBLE);
								seekTo((int) new_pos);
								if (bindVideo != null) {
									bindVideo.seekTo((int) new_pos);
								}
								if (mSeekToHandler != null) {
									mSeekToHandler.afterSeekTo((int) new_pos);
								}
							}
						}
						if (mSeekInfo != null) {
							mSeekInfo.setVisibility(View.GONE);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						stopX = event.getX() * 200;
						stopY = event.getY() * 200;
						// Horizontal seeking engages once the swipe exceeds 3000 units (15 px) and
						// is more horizontal than vertical; after that it stays on until the
						// finger lifts.
						if(!x_scroll_start && Math.abs(stopX - startX) >= 3000 && Math.abs(stopX - startX) > Math.abs(stopY - startY)){//根据滑动的方向判断左右还是上下改变控制条参数
							if (mPlayerView != null) {
								x_scroll_start = true;
							}
						}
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
			}
			// Consuming every event keeps the following move and up events coming to this
			// listener.
			return true;
		}
	};

	/**
	 * Creates the player listener first, because the last step attaches it to the player made in
	 * initViews.
	 */
	private void initEvents() {
		initPlayerListener();
		mSeekListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				mDragging = false;
				final long duration = mPlayerView.getDuration();
				// Converts the per-mille bar value back to milliseconds: a progress of 250 on a
				// 120,000 ms video gives 30,000.
				final long newposition = (duration * bar.getProgress()) / 1000L;
				mLoadingView.setVisibility(View.VISIBLE);
				seekTo((int) newposition);
				
				if (mSeekToHandler != null) {
					mSeekToHandler.afterSeekTo((int) newposition);
				}
				if (bindVideo != null) {
					bindVideo.seekTo((int) newposition);
				}
				if (mSeekInfo != null) {
					mSeekInfo.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				// showMediaController posts a tick, so removing message 2 afterwards leaves the
				// loop halted while the thumb is dragged and mDragging is true.
				showMediaController();
				mDragging = true;
				mHandler.removeMessages(2);
				if (mSeekInfo != null) {
					mSeekInfo.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
				if (fromuser) {
					showMediaController();
				}
				long duration = mPlayerView.getDuration();
				// Only updates the time label as the thumb moves; the actual seek waits for
				// onStopTrackingTouch.
				long newposition = (duration * bar.getProgress()) / 1000;
				if (mCurrentTime != null) {
					mCurrentTime.setText(stringForTime((int) newposition));
				}
			}
		};
		if (mMediaControllerView != null) {
			// Touches on the controller bar restart its auto-hide and are consumed, so they never
			// reach the root's tap toggle.
			mMediaControllerView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					showMediaController();
					return true;
				}
			});
		}

		if (mPlayPauseButton != null) {
			mPlayPauseButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					// Each player toggles from its own state, so a bound pair that is out of step
					// stays out of step.
					if (mPlayerView.isPlaying()) {
						mPlayerView.pause();
					} else {
						mPlayerView.start();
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
		if (mProgress != null) {
			if (mProgress instanceof SeekBar) {
				SeekBar seeker = (SeekBar) mProgress;
				seeker.setOnSeekBarChangeListener(mSeekListener);
			}
			// A max of 1000 matches the per-mille math in setProgress and the seek listener.
			mProgress.setMax(1000);
		}
		if (mFullScreen != null) {
			mFullScreen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Requests the opposite orientation of the current full-screen state, then
					// toggles the bound peer and then this fragment.
					if (isFullScreen) {
						getActivity().setRequestedOrientation(
								ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} else {
						getActivity().setRequestedOrientation(
								ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
					if (bindVideo != null) {
						bindVideo.toggleFullScreen();
					}
					toggleFullScreen();
				}
			});
		}
		
		mPlayerView.setPlayerViewListener(playerViewListener);
	}

	/**
	 * 消息处理句柄
	 */
	private class MessageHandler extends Handler {
		private final WeakReference<JalnorioMediaPlayerCommonFragment_studio> video_fragment_ref;
		MessageHandler(JalnorioMediaPlayerCommonFragment_studio video_fragment) {
			video_fragment_ref = new WeakReference<JalnorioMediaPlayerCommonFragment_studio>(video_fragment);
		}
		@Override
		public void handleMessage(Message msg) {
			JalnorioMediaPlayerCommonFragment_studio video_fragment = video_fragment_ref.get();
			if (video_fragment_ref.get() != null) {
				switch (msg.what) {
				// While the loading view is visible and a player exists, repeats the loading text
				// every second; otherwise it cancels pending repeats.
				case 1: // loading text polling
					if (video_fragment.mDownloadSpeed != null) {
						video_fragment.mDownloadSpeed.setText("正在加载...");
					}
					if (video_fragment.mDownloadSpeed != null && video_fragment.mLoadingView != null && video_fragment.mLoadingView.getVisibility() == View.VISIBLE) {
						if (video_fragment.mPlayerView != null) {
							sendEmptyMessageDelayed(1, 1000);
						} else {
							removeMessages(1);
						}
					} else {
						removeMessages(1);
					}
					break;
				case 2: // update progress
					long pos = video_fragment.setProgress();
					// With a buffering handler, the tick reports the position and reposts every
					// 1000 ms regardless of visibility. Without one, it reposts only while the
					// controller is visible, aligned to the next whole second (a position of
					// 12,300 ms gives a delay of 700). Dragging ends the loop in both cases.
					if (!video_fragment.mDragging && mBufferingUpdateHandler != null) {
						mBufferingUpdateHandler.afterBufferingUpdate((int) pos);
						msg = obtainMessage(2);
						sendMessageDelayed(msg, 1000);
					} else {
						if (!video_fragment.mDragging && video_fragment.mMediaControllerView.getVisibility() == View.VISIBLE) {
							msg = obtainMessage(2);
							sendMessageDelayed(msg, 1000 - (pos % 1000));
						}
					}
					break;
				case 3: // poll for hiding
					video_fragment.hideMediaController();
					break;
				case 4:
					// The deferred start that play schedules for the JSON player.
					video_fragment.start();
					break;
				}
			}
		}
	}
}

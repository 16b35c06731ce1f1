/*
 * Hosts two player fragments, one for segment manifests and downloaded segment tasks and one for
 * mp4 files, and shows whichever matches the current source. A source is set with
 * setMediaUrlAndTimeAndSubtitle or setMediaUrl. After that, checkUrlType reads currentUrl and
 * jalnorioSegDownloadTaskRunner, so every later play, pause, position and progress-bar call goes
 * to the matching player. State events from both players pass through jsonListener and
 * mp4Listener, which store the section's total time, draw watched spans from the learn-record
 * query and save a learn record on completion. initWithActivity must run after the fragments exist
 * and before any source or playback call, because those calls use the fragments and player it
 * fills in.
 */
package com.jalnorio.wtyvideoplayerkit.mediaplayer;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.aliyun.player.AliPlayer;
import com.jalnorio.mediaplayer.JalnorioMediaPlayer;
import com.jalnorio.mediaplayer.JalnorioMediaPlayerFragment;
import com.jalnorio.mediaplayer.JalnorioSegDownloadTaskRunner;
import com.jalnorio.wtyvideoplayerkit.R;
import com.jalnorio.wtyvideoplayerkit.download.model.MCSectionModel;
import com.jalnorio.wtyvideoplayerkit.learnrecord.LearnRecordManager;
import com.jalnorio.wtyvideoplayerkit.learnrecord.LearnRecordUtils;
import com.jalnorio.wtyvideoplayerkit.learnrecord.model.QueryLearnRecordModel;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.model.MediaLineModel;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.wtyvideoplayerkit.service.SaveRecordInterface;
import com.jalnorio.wtyvideoplayerkit.utils.StringUtils;
import com.jalnorio.wtyvideoplayerkit.utils.Tools;

import java.util.List;

/**
 * Plays an mp4 (JalnorioMediaPlayerMP4Fragment) or a segment manifest / downloaded segment task
 * (JalnorioMediaPlayerJSONFragment); both fragments sit in the view's layout and are found with
 * initWithActivity before any playback call. Usable from XML.
 */
public class JalnorioVideoView extends RelativeLayout implements JalnorioMediaPlayerFragment.FullScreenHandler {
    private static final String TAG = "JalnorioVideoView";
    /**
     * Source kinds from checkUrlType, also passed to showPlayer; OTHER_TYPE means nothing is set,
     * and checkUrlType never returns ALI_TYPE.
     */
    protected static final int MP4_TYPE = 1;
    protected static final int JSON_TYPE = 2;
    protected static final int OTHER_TYPE = 3;
    protected static final int ALI_TYPE = 4;

    /**
     * Set only by initWithActivity; used for fragment transactions and orientation requests, so
     * those do nothing before it.
     */
    protected Activity parentActivity;
    /**
     * The construction context; onDetachedFromWindow removes fragments only when this is an
     * Activity.
     */
    protected Context mContext;
    /**
     * 根布局对象
     */
    protected RelativeLayout mRootView;
    protected RelativeLayout mRlNotWifiStatu;
    /**
     * Both fragments are null until initWithActivity finds them by their slot ids.
     */
    protected JalnorioMediaPlayerMP4Fragment mp4_fragment;
    protected JalnorioMediaPlayerJSONFragment json_fragment;
    /**
     * The JSON fragment's media player; jsonListener is added once for each distinct player
     * instance.
     */
    protected JalnorioMediaPlayer player;
    /**
     * m3u8 addresses go to AliJalnorioVideoView; this view has no Aliyun player.
     */
    protected AliPlayer aliyunVodPlayer;
    /**
     * Non-null only for offline segment playback; a url source clears it, so checkUrlType then
     * decides from currentUrl alone.
     */
    protected JalnorioSegDownloadTaskRunner jalnorioSegDownloadTaskRunner;
    /**
     * 播放地址
     */
    protected String currentUrl;
    protected String courseName;

    public CallBackState callBackState;
    public CallBackTime callBackTime;
    /**
     * When a caller sets this, it replaces the default record listener, and setting a source no
     * longer installs the default.
     */
    public SaveRecordInterface recordInterface;

    /**
     * Section whose start, end and total times (whole seconds) feed the learn records; all record
     * work is skipped while it is null.
     */
    private MCSectionModel mCurrentPlaySection;
    private FullScreenCallBack fullScreenCallBack;
    private FixBtnCallBack fixBtnCallBack;
    private JsonBackStateComplete json_complete;
    private Mp4BackStateComplete mp4_complete;
    private AliBackStateComplete ali_complete;
    private ImageView fixed_back_to;
    private boolean isHideBack;
    /**
     * Copied to both fragments by initWithActivity and setAutoPlay, so a value set before init
     * still applies.
     */
    private boolean autoPlay = true;
    /**
     * Milliseconds to seek to once the JSON source is prepared; 0 means no seek.
     */
    private long pendingJsonSeek;
    /**
     * True after the first Prepared or PLAYING since the last resetJsonState; startPlay and pause
     * use it to choose between the player and autostart.
     */
    private boolean jsonPrepared;
    /**
     * Last JSON state seen, so repeated notifications of one state are ignored.
     */
    private JalnorioMediaPlayer.PlayerState lastJsonState;
    /**
     * Generated ids of the frames holding the JSON and mp4 fragments, filled once by initView.
     */
    private int jsonSlot;
    private int mp4Slot;

    public JalnorioVideoView(Context context) {
        super(context);
        initView(context);
    }

    public JalnorioVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public JalnorioVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * isHideBack is set before initView because initView reads it to decide whether the back
     * button shows.
     */
    public JalnorioVideoView(Context context, boolean hideBack) {
        super(context);
        isHideBack = hideBack;
        initView(context);
    }

    /**
     * The mRootView guard inflates the layout and adds the slots only once; a second call only
     * finds the views again and rebinds the back button.
     */
    public void initView(Context context) {
        mContext = context;
        if (mRootView == null) {
            mRootView = (RelativeLayout) LayoutInflater.from(context).inflate(
                    R.layout.mo_wtyvideoplayerkit_video_view_layout, this);
            // The JSON slot goes in at index 0, under everything; the mp4 slot at index 1 sits
            // above it but still under the inflated layout's children, so the progress bars and
            // back button draw over both players.
            jsonSlot = addFragmentSlot(R.layout.mo_wtyvideoplayerkit_json_fragment_slot, 0);
            mp4Slot = addFragmentSlot(R.layout.mo_wtyvideoplayerkit_mp4_fragment_slot, 1);
        }
        mRlNotWifiStatu = (RelativeLayout) mRootView.findViewById(R.id.rl_notWifiStatu);
        fixed_back_to = (ImageView) mRootView.findViewById(R.id.fixed_back_to);
        // Hidden in landscape or when hideBack was given; onConfigurationChanged repeats this rule
        // after rotation.
        fixed_back_to.setVisibility(isHideBack || isFullScreen() ? GONE : VISIBLE);
        fixed_back_to.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fixBtnCallBack != null) {
                    fixBtnCallBack.clickBack();
                }
            }
        });
    }

    /**
     * A player fragment in a frame of its own, with an id new for each view, so that the players of several screens
     * of one activity (course spaces one over another) each keep theirs.
     */
    private int addFragmentSlot(int layout, int index) {
        FrameLayout slot = new FrameLayout(getContext());
        // generateViewId gives a fresh id on every call; slotFragment later finds the fragment
        // through this id.
        slot.setId(View.generateViewId());
        addView(slot, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutInflater.from(getContext()).inflate(layout, slot);
        return slot.getId();
    }

    /** Off the screen for good (its screen closed, or the page took the player away): its fragments go too. */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Skips removal when the context is not an Activity or its fragment manager is already
        // destroyed, since a transaction cannot run then.
        if (!(mContext instanceof Activity) || ((Activity) mContext).getFragmentManager().isDestroyed()) {
            return;
        }
        FragmentManager fm = ((Activity) mContext).getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int slot : new int[]{jsonSlot, mp4Slot}) {
            android.app.Fragment fragment = slotFragment(fm, slot);
            if (fragment != null) {
                ft.remove(fragment);
            }
        }
        // Allowing state loss lets the removal commit even after the activity has saved its state.
        ft.commitAllowingStateLoss();
    }

    /** The fragment in a slot: inflated without an id of its own, it is the one whose view the slot holds. */
    private android.app.Fragment slotFragment(FragmentManager fm, int slot) {
        // Takes the slot's first child and matches it by identity against each fragment's root
        // view; returns null when the slot is empty or no fragment matches.
        View view = ((FrameLayout) findViewById(slot)).getChildAt(0);
        for (android.app.Fragment f : fm.getFragments()) {
            if (view != null && f.getView() == view) {
                return f;
            }
        }
        return null;
    }

    public void initWithActivity(Activity activity) {
        parentActivity = activity;
        FragmentManager fm = activity.getFragmentManager();
        // Both lookups must succeed: the lines below call into each fragment without null checks.
        json_fragment = (JalnorioMediaPlayerJSONFragment) slotFragment(fm, jsonSlot);
        mp4_fragment = (JalnorioMediaPlayerMP4Fragment) slotFragment(fm, mp4Slot);
        json_fragment.setFullScreenHandler(this);
        json_fragment.setAutoStart(autoPlay);
        mp4_fragment.setFullScreenHandler(this);
        mp4_fragment.setAutoStart(autoPlay);
        JalnorioMediaPlayer newPlayer = json_fragment.getMediaPlayer();
        // Adding the listener only on a new player keeps repeated initWithActivity calls from
        // registering jsonListener twice on the same player.
        if (newPlayer != player) {
            player = newPlayer;
            player.addListener(jsonListener);
        }
        mp4_fragment.setStateListener(mp4Listener);
        // Reapplies a caller's record interface to the fragments just found, since it may have
        // been set before they existed.
        if (recordInterface != null) {
            setRecordListener(recordInterface);
        }
        // OTHER_TYPE shows the mp4 fragment, hides the JSON one and hides both progress bars until
        // a source is set.
        showPlayer(OTHER_TYPE);
    }

    /**
     * Turns the JSON player's state notifications into one-time prepare work plus forwarded play,
     * pause and completion events.
     */
    private final JalnorioMediaPlayer.Listener jsonListener = new JalnorioMediaPlayer.Listener() {
        @Override
        public void onPlaybackStateChange(JalnorioMediaPlayer mp) {
            JalnorioMediaPlayer.PlayerState state = mp.getPlaybackState();
            if (state == lastJsonState) {
                return;
            }
            lastJsonState = state;
            // Whichever of Prepared or PLAYING arrives first after resetJsonState ends
            // preparation; jsonPrepared makes the work below run once per source.
            if (state == JalnorioMediaPlayer.PlayerState.Prepared || state == JalnorioMediaPlayer.PlayerState.PLAYING) {
                if (!jsonPrepared) {
                    jsonPrepared = true;
                    // The pending value is cleared before seeking so it is used once; for example,
                    // seekSec "90" gives 90000 here, passed to seekTo.
                    if (pendingJsonSeek > 0) {
                        long seek = pendingJsonSeek;
                        pendingJsonSeek = 0;
                        mp.seekTo(seek);
                    }
                    onPrepared();
                    if (json_complete != null) {
                        json_complete.json_backStatePrepare();
                    }
                }
            }
            if (state == JalnorioMediaPlayer.PlayerState.PLAYING) {
                if (json_complete != null) {
                    json_complete.json_backStatePlay();
                }
            } else if (state == JalnorioMediaPlayer.PlayerState.Paused) {
                if (json_complete != null) {
                    json_complete.json_backStatePause();
                }
            } else if (state == JalnorioMediaPlayer.PlayerState.PlaybackCompleted) {
                // The learn record is saved before the caller hears of completion, using the
                // position and duration at that moment.
                addPreviousRecord();
                if (json_complete != null) {
                    json_complete.json_backStateComplete(mp.getCurrentPosition(), mp.getDuration());
                }
            }
        }

        @Override
        public void onSubtitle(JalnorioMediaPlayer mp, String subtitle) {
        }

        @Override
        public void onVideoSizeChanged(JalnorioMediaPlayer mp) {
        }
    };

    /**
     * Relays mp4 fragment events to mp4_complete; onPrepared also runs the shared record-line
     * work.
     */
    private final JalnorioMediaPlayerMP4Fragment.StateListener mp4Listener = new JalnorioMediaPlayerMP4Fragment.StateListener() {
        @Override
        public void onPrepared() {
            JalnorioVideoView.this.onPrepared();
            if (mp4_complete != null) {
                mp4_complete.mp4_backStatePrepare();
            }
        }

        @Override
        public void onPlay() {
            if (mp4_complete != null) {
                mp4_complete.mp4_backStatePlay();
            }
        }

        @Override
        public void onPause() {
            if (mp4_complete != null) {
                mp4_complete.mp4_backStatePause();
            }
        }

        @Override
        public void onCompletion(long position, long duration) {
            addPreviousRecord();
            if (mp4_complete != null) {
                mp4_complete.mp4_backStateComplete(position, duration);
            }
        }

        @Override
        public void onError() {
            Log.e(TAG, "播放失败：" + currentUrl);
        }
    };

    /**
     * Total time of the new source (seconds) and its watched spans drawn on the record line.
     */
    private void onPrepared() {
        if (mCurrentPlaySection != null) {
            // Stored in whole seconds, for example 125400 ms becomes 125; the query callback then
            // draws the spans against the duration in milliseconds.
            mCurrentPlaySection.setTotalTime(getTimeTotal() / 1000);
            LearnRecordManager.queryLearnRecord(mContext, mCurrentPlaySection, new RecordCallBack() {
                @Override
                public void getRecord(List<QueryLearnRecordModel.DataBean> queryLearnRecord) {
                    showRecordLine(getDurition(), queryLearnRecord);
                }
            });
        }
    }

    private void showPlayer(int type) {
        // Returns before initWithActivity has found both fragments.
        if (json_fragment == null || mp4_fragment == null) {
            return;
        }
        FragmentTransaction ft = parentActivity.getFragmentManager().beginTransaction();
        // Only JSON_TYPE shows the JSON fragment; every other type, including OTHER_TYPE, shows
        // the mp4 fragment.
        if (type == JSON_TYPE) {
            ft.show(json_fragment).hide(mp4_fragment);
        } else {
            ft.show(mp4_fragment).hide(json_fragment);
        }
        ft.commitAllowingStateLoss();
        // Each player has its own bar: progress for mp4 and progress1 for JSON; neither shows for
        // OTHER_TYPE.
        findViewById(R.id.progress).setVisibility(type == MP4_TYPE ? VISIBLE : GONE);
        findViewById(R.id.progress1).setVisibility(type == JSON_TYPE ? VISIBLE : GONE);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (json_fragment != null) {
            json_fragment.setAutoStart(autoPlay);
        }
        if (mp4_fragment != null) {
            mp4_fragment.setAutoStart(autoPlay);
        }
    }

    public void setBackGroup(Bitmap bm) {
        // Only the JSON fragment takes a background image; the call is ignored before init or with
        // a null bitmap.
        if (json_fragment != null && bm != null) {
            json_fragment.setBackGroupImageView(bm);
        }
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    /**
     * 描述：设置当前播放的课件
     */
    public void setCurrentPlayingSection(MCSectionModel section) {
        mCurrentPlaySection = section;
    }

    public void setMediaUrlAndTime(String url, String seekSec) {
        setMediaUrlAndTimeAndSubtitle(url, seekSec, null);
    }

    /**
     * Plays url from seekSec seconds ("12.7" counts as 12): an address holding "json" is a
     * segment manifest, anything else an mp4 (or another file the VideoView plays).
     */
    public void setMediaUrlAndTimeAndSubtitle(String url, String seekSec, String subtitleUrl) {
        // An empty url is ignored and the previous source keeps playing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        int seek = 0;
        if (!TextUtils.isEmpty(seekSec)) {
            // The text is cut at its first dot, so "1.2.3" becomes "1"; text that does not parse,
            // such as "abc", falls back to 0 in the catch.
            if (seekSec.contains(".")) {
                seekSec = seekSec.substring(0, seekSec.indexOf("."));
            }
            try {
                seek = Integer.parseInt(seekSec);
            } catch (NumberFormatException e) {
                seek = 0;
            }
            // The section's start time changes only when a seek text was given.
            if (mCurrentPlaySection != null) {
                mCurrentPlaySection.setStartTime(seek);
            }
        }
        currentUrl = url;
        // Clearing the task runner makes checkUrlType decide from the new url alone.
        jalnorioSegDownloadTaskRunner = null;
        int type = checkUrlType();
        switch (type) {
            case JSON_TYPE: {
                // The other player is stopped first so that only one plays.
                mp4_fragment.stop();
                showPlayer(JSON_TYPE);
                // The reset makes the next Prepared or PLAYING run onPrepared again and seek to
                // seek × 1000 ms; for example, 30 gives 30000.
                resetJsonState(seek * 1000L);
                player.stop();
                json_fragment.applyPlayerSettings();
                player.setDataSource(url);
                if (!TextUtils.isEmpty(subtitleUrl)) {
                    player.setSubtitle(subtitleUrl);
                }
                player.prepareAsync();
            }
            break;
            case MP4_TYPE: {
                player.stop();
                showPlayer(MP4_TYPE);
                // The mp4 fragment takes the start position directly in milliseconds.
                mp4_fragment.setVideoPath(url, seek * 1000);
            }
            break;
            default: {
                Log.e(TAG, "播放路径不符合条件：" + url);
            }
            break;
        }
        // The default record listener is installed only when no caller interface is set.
        if (recordInterface == null) {
            setRecordListener();
        }
    }

    private void resetJsonState(long seekMs) {
        jsonPrepared = false;
        lastJsonState = null;
        pendingJsonSeek = seekMs;
    }

    /**
     * 本地文件（下载完成的文件地址）
     */
    public void setMediaUrl(String localPath) {
        setMediaUrlAndTime(localPath, "");
    }

    /**
     * 离线分段视频
     */
    public void setMediaUrl(JalnorioSegDownloadTaskRunner downloadTaskRunner) {
        if (downloadTaskRunner == null) {
            return;
        }
        // Nulling currentUrl makes checkUrlType return JSON_TYPE from the task runner; an offline
        // source always starts at 0 and has no subtitle.
        currentUrl = null;
        jalnorioSegDownloadTaskRunner = downloadTaskRunner;
        mp4_fragment.stop();
        showPlayer(JSON_TYPE);
        resetJsonState(0);
        player.stop();
        json_fragment.applyPlayerSettings();
        player.setDataSource(downloadTaskRunner);
        player.prepareAsync();
        if (recordInterface == null) {
            setRecordListener();
        }
    }

    /**
     * @return 1 mp4; 2 json segments (address or download task); 3 nothing to play
     */
    public int checkUrlType() {
        if (TextUtils.isEmpty(currentUrl)) {
            // With no url, the task runner's presence alone decides between JSON and nothing.
            return jalnorioSegDownloadTaskRunner != null ? JSON_TYPE : OTHER_TYPE;
        }
        // Any "json" in the address counts, wherever it appears; for example, ".../a.json" gives 2
        // and ".../a.mp4" gives 1.
        return currentUrl.contains("json") ? JSON_TYPE : MP4_TYPE;
    }

    /**
     * Plays now when the source is ready, else as soon as it is.
     */
    public void startPlay() {
        switch (checkUrlType()) {
            case JSON_TYPE:
                // Before preparation, turning autostart on lets the fragment start as soon as the
                // source is ready.
                if (jsonPrepared) {
                    player.start();
                } else {
                    json_fragment.setAutoStart(true);
                }
                break;
            case MP4_TYPE:
                mp4_fragment.start();
                break;
            default:
                break;
        }
    }

    /**
     * Starts, then seeks to currentPosition in milliseconds, the unit the getters report; it does
     * not check whether the JSON source is prepared.
     */
    public void start(int currentPosition) {
        switch (checkUrlType()) {
            case JSON_TYPE:
                player.start();
                player.seekTo(currentPosition);
                break;
            case MP4_TYPE:
                mp4_fragment.start();
                mp4_fragment.seekTo(currentPosition);
                break;
            default:
                break;
        }
    }

    public void pause() {
        switch (checkUrlType()) {
            case JSON_TYPE:
                // Before preparation, autostart is turned off instead, so playback does not begin
                // by itself when the source is ready.
                if (jsonPrepared) {
                    player.pause();
                } else {
                    json_fragment.setAutoStart(false);
                }
                break;
            case MP4_TYPE:
                mp4_fragment.pause();
                break;
            default:
                break;
        }
    }

    public void stop() {
        switch (checkUrlType()) {
            case JSON_TYPE:
                player.stop();
                // The JSON state is reset so that a later start goes through preparation again;
                // the mp4 branch only stops.
                resetJsonState(0);
                break;
            case MP4_TYPE:
                mp4_fragment.stop();
                break;
            default:
                break;
        }
    }

    /**
     * Stops loading and playing; the source is kept.
     */
    public void release() {
        // Stops both players whatever the source type; the null checks let this run before
        // initWithActivity.
        if (player != null) {
            player.stop();
            resetJsonState(0);
        }
        if (mp4_fragment != null) {
            mp4_fragment.stop();
        }
    }

    /**
     * No Wi-Fi: playback stops until the user or the network allows it again.
     */
    public void cancleWhenNoWifi() {
        // The JSON player is paused only once prepared; for a source still preparing, autostart is
        // turned off below instead.
        if (player != null && jsonPrepared) {
            player.pause();
        }
        if (mp4_fragment != null) {
            mp4_fragment.pause();
            mp4_fragment.hideMediaController();
        }
        if (json_fragment != null) {
            json_fragment.setAutoStart(false);
            json_fragment.hideMediaController();
        }
    }

    public boolean isPlaying() {
        switch (checkUrlType()) {
            case JSON_TYPE:
                return player != null && player.isPlaying();
            case MP4_TYPE:
                return mp4_fragment != null && mp4_fragment.isPlaying();
            default:
                return false;
        }
    }

    /**
     * 当前播放位置（毫秒）
     */
    public int getCurrentPosition() {
        switch (checkUrlType()) {
            case JSON_TYPE:
                // Positions are cast from long to int milliseconds; 0 is returned when there is no
                // source or no player.
                return player == null ? 0 : (int) player.getCurrentPosition();
            case MP4_TYPE:
                return mp4_fragment == null ? 0 : mp4_fragment.getCurrentPosition();
            default:
                return 0;
        }
    }

    /**
     * 总时长（毫秒）
     */
    public int getTimeTotal() {
        switch (checkUrlType()) {
            case JSON_TYPE:
                // A negative duration, which the player may report before it knows the length, is
                // reported as 0.
                return player == null ? 0 : (int) Math.max(player.getDuration(), 0);
            case MP4_TYPE:
                return mp4_fragment == null ? 0 : mp4_fragment.getDuration();
            default:
                return 0;
        }
    }

    public int getDurition() {
        return getTimeTotal();
    }

    /**
     * Returns an empty string when there is no section or its id is empty.
     */
    public String getItemID() {
        return (mCurrentPlaySection != null && !TextUtils.isEmpty(mCurrentPlaySection.getId()))
                ? mCurrentPlaySection.getId() : "";
    }

    /**
     * Returns the progress bar of the current source's player, or null when nothing is set.
     */
    public AnnProgress getAnnProgressObject() {
        switch (checkUrlType()) {
            case MP4_TYPE:
                return (AnnProgress) findViewById(R.id.progress);
            case JSON_TYPE:
                return (AnnProgress) findViewById(R.id.progress1);
            default:
                return null;
        }
    }

    /**
     * 方法描述：在进度条下方画出已学完的片段（durition 毫秒）
     */
    public void showRecordLine(int durition, List<QueryLearnRecordModel.DataBean> queryLearnRecord) {
        if (queryLearnRecord == null) {
            return;
        }
        AnnProgress progress = getAnnProgressObject();
        if (progress == null) {
            return;
        }
        // The span list is rebuilt on each call, not appended to.
        progress.showInfoList.clear();
        for (QueryLearnRecordModel.DataBean learnRecord : queryLearnRecord) {
            // "undo" records, records whose times fail to parse, and spans that end before they
            // start are skipped; spans with equal ends are kept.
            if ("undo".equals(learnRecord.getType())) {
                continue;
            }
            MediaLineModel line = new MediaLineModel();
            try {
                line.startIndex = StringUtils.timeForString(learnRecord.getStartTime());
                line.endIndex = StringUtils.timeForString(learnRecord.getEndTime());
            } catch (Exception e) {
                continue;
            }
            if (line.startIndex > line.endIndex) {
                continue;
            }
            // Each kept span carries the duration in seconds, for example 125400 becomes 125.
            line.duration = durition / 1000;
            progress.showInfoList.add(line);
        }
        if (progress.showInfoList.size() == 0) {
            // When nothing survives, one 0 to 0 entry is added with durition passed as given, then
            // update redraws the bar.
            progress.showInfoList.add(new MediaLineModel(0L, 0L, durition));
        }
        progress.update();
    }

    /**
     * 方法描述：给当前播放器添加记录（秒）
     */
    public void addPreviousRecord() {
        if (mCurrentPlaySection != null) {
            // Times are whole seconds from the millisecond getters, for example 61900 becomes 61.
            mCurrentPlaySection.setEndTime(getCurrentPosition() / 1000);
            mCurrentPlaySection.setTotalTime(getTimeTotal() / 1000);
            // Times are updated for every section, but sections whose name contains "宣传" are not
            // stored; a null name is stored.
            if (mCurrentPlaySection.getName() == null || !mCurrentPlaySection.getName().contains("宣传")) {
                LearnRecordManager.addLearnRecord(mContext, mCurrentPlaySection);
            }
        }
    }

    /**
     * 方法描述：提交当前播放器中的学习记录
     */
    public void commitLearnRecords() {
        // The open span is saved first, then everything is committed for the login and course, and
        // the next span starts at the current position.
        addPreviousRecord();
        if (mCurrentPlaySection != null) {
            LearnRecordUtils.getInstance(mContext).commitLearnRecords(VideoConfig.loginId,
                    mCurrentPlaySection.getCourseId());
            mCurrentPlaySection.setStartTime(getCurrentPosition() / 1000);
        }
    }

    /**
     * Default handler that turns seek-bar moves into learn-record spans for the current section.
     */
    private void setRecordListener() {
        SaveRecordInterface defaultListener = new SaveRecordInterface() {
            @Override
            public void trackSeekBar(SeekBar seekBar, long duration) {
                if (mCurrentPlaySection != null) {
                    // Long arithmetic, since duration is long: progress × duration / 1000 / 1000,
                    // for example 500 × 120000 gives 60 seconds. The record ending here is stored.
                    mCurrentPlaySection.setEndTime(seekBar.getProgress() * duration / 1000 / 1000);
                    mCurrentPlaySection.setTotalTime(getTimeTotal() / 1000L);
                    if (mCurrentPlaySection.getName() == null || !mCurrentPlaySection.getName().contains("宣传")) {
                        LearnRecordManager.addLearnRecord(mContext, mCurrentPlaySection);
                    }
                }
            }

            @Override
            public void afterTrackSeekbar(SeekBar seekBar, long duration) {
                if (mCurrentPlaySection != null) {
                    // The next span starts at the bar's position.
                    mCurrentPlaySection.setStartTime(seekBar.getProgress() * duration / 1000 / 1000);
                }
            }

            @Override
            public void progressChanged(SeekBar seekBar, long duration, boolean fromUser) {
                // Only changes not made by the user move the end time; user drags go through the
                // two tracking methods above.
                if (!fromUser && mCurrentPlaySection != null) {
                    mCurrentPlaySection.setEndTime(seekBar.getProgress() * duration / 1000 / 1000);
                }
            }
        };
        if (json_fragment != null) {
            json_fragment.setSaveRecordInterface(defaultListener);
        }
        if (mp4_fragment != null) {
            mp4_fragment.setSaveRecordInterface(defaultListener);
        }
    }

    public void setRecordListener(SaveRecordInterface recordInterface) {
        // The interface is kept, so later setMediaUrl calls do not restore the default, and
        // initWithActivity applies it again.
        this.recordInterface = recordInterface;
        if (json_fragment != null) {
            json_fragment.setSaveRecordInterface(recordInterface);
        }
        if (mp4_fragment != null) {
            mp4_fragment.setSaveRecordInterface(recordInterface);
        }
    }

    @Override
    public boolean isFullScreen() {
        // Full screen means landscape, whatever orientation was requested.
        return mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void toggleFullScreen() {
        if (parentActivity != null) {
            // Requests the opposite orientation; adjustVideoView runs now and again from
            // onConfigurationChanged once the rotation happens.
            parentActivity.setRequestedOrientation(isFullScreen()
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (fullScreenCallBack != null) {
            fullScreenCallBack.adjustVideoView();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Shares its work with the public no-argument version.
        onConfigurationChanged();
    }

    public void onConfigurationChanged() {
        // Only in landscape with VideoConfig.videoShow set and a Tools listener: it sends
        // controller event 20023 with an empty bundle and raises this view over its siblings.
        if (isFullScreen() && VideoConfig.videoShow && Tools.getInstance().listener != null) {
            Tools.getInstance().listener.onController(20023, new Bundle());
            bringToFront();
        }
        fixed_back_to.setVisibility(isHideBack || isFullScreen() ? GONE : VISIBLE);
        if (fullScreenCallBack != null) {
            fullScreenCallBack.adjustVideoView();
        }
        if (json_fragment != null) {
            json_fragment.updateFullScreen();
        }
        if (mp4_fragment != null) {
            mp4_fragment.updateFullScreen();
        }
    }

    /**
     * Removes the fragments found by initWithActivity, but the fields keep their references;
     * executePendingTransactions makes the removal finish before returning.
     */
    public void removeFragment() {
        if (parentActivity == null) {
            return;
        }
        FragmentManager fm = parentActivity.getFragmentManager();
        if (fm == null || fm.isDestroyed()) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        if (json_fragment != null) {
            ft.remove(json_fragment);
        }
        if (mp4_fragment != null) {
            ft.remove(mp4_fragment);
        }
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    public void setFullScreenCallBack(FullScreenCallBack listener) {
        this.fullScreenCallBack = listener;
    }

    public void setFixBtnCallBack(FixBtnCallBack fixBtnCallBack) {
        this.fixBtnCallBack = fixBtnCallBack;
    }

    public void setJsonLisener(JsonBackStateComplete listener) {
        this.json_complete = listener;
    }

    public void setMp4Lisener(Mp4BackStateComplete listener) {
        this.mp4_complete = listener;
    }

    public void setAliLisener(AliBackStateComplete listener) {
        this.ali_complete = listener;
    }

    public void setCallBackState(CallBackState callBackState) {
        this.callBackState = callBackState;
    }

    public void setCallBackTime(CallBackTime callBackTime) {
        this.callBackTime = callBackTime;
    }

    public interface FullScreenCallBack {
        void adjustVideoView();
    }

    public interface FixBtnCallBack {
        void clickBack();
    }

    public interface JsonBackStateComplete {
        /**
         * Positions and durations come from the JSON player, in milliseconds.
         */
        void json_backStateComplete(long currentPosition, long duration);

        void json_backStatePrepare();

        void json_backStatePlay();

        void json_backStatePause();
    }

    public interface Mp4BackStateComplete {
        void mp4_backStateComplete(long currentPosition, long duration);

        void mp4_backStatePrepare();

        void mp4_backStatePlay();

        void mp4_backStatePause();
    }

    public interface AliBackStateComplete {
        void ali_backStateComplete(long currentPosition, long duration);

        void ali_backStatePrepare();

        void ali_backStatePlay();

        void ali_backStatePause();
    }

    public interface CallBackState {
        void call_back_state(String id, String state);
    }

    public interface CallBackTime {
        void call_back_time(String id, String time);
    }

    /**
     * Passed to LearnRecordManager.queryLearnRecord by onPrepared; its result goes to
     * showRecordLine.
     */
    public interface RecordCallBack {
        void getRecord(List<QueryLearnRecordModel.DataBean> queryLearnRecord);
    }
}

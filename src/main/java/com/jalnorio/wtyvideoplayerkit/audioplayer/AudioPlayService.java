/*
 * Plays one audio item at a time through one of three players: JalnorioMediaPlayer for segmented
 * "json" resources, AliPlayer when Const.isAli is set, and android MediaPlayer otherwise. Commands
 * arrive through the listener that onStartCommand registers on Tools.getInstance(). A Preparing
 * command first commits the previous item's learn record, stops whichever player was running and
 * checks the local download state, then inite sets the data source and listeners. After a player
 * reports it is prepared, a Timer task pushes progress every second to the view and fragment
 * callbacks and to mBackTime, while mBackState receives state codes. Static fields expose the
 * current item, play flag, duration and position to other code.
 */
package com.jalnorio.wtyvideoplayerkit.audioplayer;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.UrlSource;
import com.jalnorio.download.DownloadTask;
import com.jalnorio.download.DownloadTaskRunner;
import com.jalnorio.mediaplayer.JalnorioMediaPlayer;
import com.jalnorio.mediaplayer.JalnorioSegDownloadTaskRunner;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadHelper;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadVideoNode;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.ResDownloadManager;
import com.jalnorio.wtyvideoplayerkit.download.model.MCSectionModel;
import com.jalnorio.wtyvideoplayerkit.learnrecord.LearnRecordManager;
import com.jalnorio.wtyvideoplayerkit.learnrecord.LearnRecordUtils;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.wtyvideoplayerkit.utils.DataFactory;
import com.jalnorio.wtyvideoplayerkit.utils.LogUtil;
import com.jalnorio.wtyvideoplayerkit.utils.Tools;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Works both as a started service, whose commands come through the music listener, and as a bound
 * service, whose Binder hands out this instance.
 */
public class AudioPlayService extends Service{

    public static final String PLAY_ACTION = "com.jalnorio.audio.PLAY_ACTION";

    /**
     * Player for "json" resources; it is also read by the seek, speed and timer code whenever
     * isJson is set.
     */
    private JalnorioMediaPlayer player;
    /**
     * Player for the plain path. onCreate creates it, inite resets it before each item, and
     * onDestroy releases it and sets it to null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Item of the last Preparing command. It is static so the static getters and getItemID can
     * read it without a service instance, and the prepared listeners read its autoplay flag.
     */
    private static AudioPlayBean.DataBean info;


    /**
     * Drives the once-a-second progress task. onDestroyTask cancels it and sets it to null, and
     * each updateSeekbar variant creates a fresh one when it is null.
     */
    private Timer timer;
    private TimerTask task;

    /**
     * Duration in whole seconds, set in each prepared listener. addPreviousRecord reads it as the
     * record's total time.
     */
    private static long duration;
    /**
     * Position in whole seconds, written by the timer tasks. Learn records read it as their end
     * and next start time, so it keeps the old item's value until a new task runs.
     */
    private static long currentPosition;
    private String title;

    private String resourceURL;
    /**
     * Chosen per item in preparePlay. Together with isAli it routes every later command to one
     * player.
     */
    private boolean isJson;

    private int index;

    /**
     * Copy of Const.isAli taken at prepare time, so a later change to Const.isAli only takes
     * effect with the next item.
     */
    private  boolean isAli;

    /**
     * Ali position in milliseconds, taken from CurrentPosition info events. The Ali seek, forward,
     * rewind and timer code read this field instead of asking the player.
     */
    private long mCurrentPosition;

    protected AliPlayer aliyunVodPlayer = null;

    /**
     * Last state number delivered by the Ali state listener. It is compared with 3 in preparePlay
     * and updateSeekbarAli.
     */
    public  int mPlayerState = 0;
    /**
     * Receives string state codes: "3" when prepared, "4" on buffering, "5" playing, "6" paused,
     * "7" completed. The item id argument is always passed as "".
     */
    public static CallBackState mBackState;
    public static CallBackTime mBackTime;
    /**
     * Cleared before each inite and set by the Ali and MediaPlayer prepared listeners. Their
     * completion listeners act only when it is set.
     */
    private boolean isPrepared = false;
    /**
     * Set once the json player's listener has been added, so later prepares reuse the same
     * listener.
     */
    private boolean jsonListenerAdded = false;

    //语精播放
    private DownloadTask downloadTask;
    /**
     * Learn record of the current item. preparePlay compares its id with the incoming item to
     * decide whether to prepare again.
     */
    private  MCSectionModel mCurrentPlaySection;

    /**
     * Default seek step in seconds, kept as a string because the time parsing expects one: "15"
     * becomes 15 * 1000 = 15000 ms.
     */
    private String SPEEDTIME = "15";

    /**
     * True when ResDownloadManager reports the item as downloaded. inite then reads from the
     * download task instead of the URL on the json and plain paths.
     */
    private boolean downloaded = false;

    /**
     * Static play flag, set by play, pause, stop and autoplay. When it is false, a Preparing
     * command for the same item starts that item again.
     */
    private static boolean isPlaying = true;

    public class Binder extends android.os.Binder{

        public AudioPlayService getService(){

            return AudioPlayService.this;
        }
    }

    /**
     * On a fresh instance all three fields are still null, so each player is created here. The
     * else branches release or reset an instance that already exists.
     */
    @Override
    public void onCreate() {

        super.onCreate();
        if(aliyunVodPlayer == null){
            aliyunVodPlayer =  AliPlayerFactory.createAliPlayer(this);
        }else{
            aliyunVodPlayer.release();
        }
        if(player == null){
            player = JalnorioMediaPlayer.Factory.newInstance(this);
        }else{
            player.release();
        }
        if(mediaPlayer == null){
            mediaPlayer = new MediaPlayer();
        }else{
            mediaPlayer.reset();
        }

    }

    /**
     * Each start command registers a new command listener through setService before the default
     * return value is passed back.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        setService();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Maps each MusicPlayState command to a handler. Previous and Next re-prepare using the item
     * in their bundle, and PrepareError and Stop both stop playback. The timer is created here
     * only when none exists yet.
     */
    public void setService(){

        if (timer == null){
            timer = new Timer();
        }
        Tools.getInstance().setOnMusicListener(new OnMusicListener() {
            @Override
            public void changedState(MusicPlayState tag, Bundle bundle) {
                switch (tag){

                    case Seekbar:
                        seekBarListenerAciton(bundle);
                        break;
                    case Preparing:   //prepare

                        preparePlay(bundle);
                        break;
                    case Playing:     //播放

                        // A Playing command is dropped while Const.isForground is false.
                        if (Const.isForground){
                            playMusic();
                        }
                        break;
                    case Paused:      //停止

                        pauseMusic();
                        break;
                    case Previous:    //上一首

                        previousPlay(bundle);
                        break;
                    case Next:        //下一首

                        nextPlay(bundle);
                        break;
                    case Forward:     //快进

                        forwardMusic(bundle);
                        break;
                    case Rewind:      //快退

                        rewindMusic(bundle);
                        break;
                    case Speed:
                        changeplayerSpeed(bundle);
                        break;
                    case PrepareError:

                        stopMusic();
                        break;
                    case Stop:

                        stopMusic();
                        break;
                }
            }
        });
    }

    /**
     *  prepare player
     */
    private void preparePlay(Bundle bundle){
        try {
            // The item travels as a Serializable under "INFO". Previous, Next and Preparing all
            // carry it this way.
            info = (AudioPlayBean.DataBean)bundle.getSerializable("INFO");
            // Skips the work when the same item id is already current, isPlaying is true and no
            // destroy flag is set. For example, a second Preparing for a playing item A does
            // nothing, but the same command after a pause prepares A again from the start.
            if(mCurrentPlaySection == null || info == null || !TextUtils.equals(info.getItemID(),mCurrentPlaySection.getId())|| !isPlaying || Const.isDestory){
                // The destroy flag forces exactly one re-prepare and is cleared here so it does
                // not force another.
                Const.isDestory = false;

                // Commits the outgoing item before mCurrentPlaySection is replaced, while duration
                // and currentPosition still hold that item's values.
                commitLearnRecords();
                setCurrentPlayingSection(info);

                // Index is stored only so the Completed notifications can echo it back as a
                // string.
                index = bundle.getInt("index");
                if(info != null){
                    resourceURL = info.getResourceURL();
                    title = info.getTitle();
                }
                // A resource URL containing "json" selects the segmented JalnorioMediaPlayer path.
                // Every other URL goes to the Ali or MediaPlayer path, depending on Const.isAli.
                // This flag and isAli decide which player every later command reaches.
                isJson = (resourceURL.contains("json"));
                isAli = Const.isAli;

                // state 3: started
                if (aliyunVodPlayer != null && mPlayerState == 3){
                    // Stops any player that might still be sounding so that only the newly chosen
                    // one plays.
                    aliyunVodPlayer.stop();
                }

                if(mediaPlayer != null && mediaPlayer.isPlaying()){
                    mediaPlayer.stop();
                }

                if(player != null && player.isPlaying()){
                    player.stop();
                }

                // Cancels the old progress task, so no updates for the previous item reach the
                // callbacks. A new task is scheduled when the new item is prepared.
                onDestroyTask();
                // Both lookups use the item id with an empty first argument. The node supplies the
                // task id for the download helper.
                downloaded = ResDownloadManager.getInstanceManager(BaseConstants.mainActivity).isDownloaded("",info.getItemID());
                MCDownloadVideoNode mNode = ResDownloadManager.getInstanceManager(BaseConstants.mainActivity).getTaskNode("",info.getItemID());
                if (downloaded){
                    try {
                        // A failed lookup is only printed. A null result then falls back to the
                        // shared BaseConstants.downloadTask.
                        downloadTask = MCDownloadHelper.getInstance().getDownloadTaskById(mNode.getTaskId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (downloadTask == null){
                        downloadTask = BaseConstants.downloadTask;
                    }
                }

                // Completion events that arrive before the new item is prepared are ignored by the
                // Ali and plain listeners while this is false.
                isPrepared = false;
                inite(resourceURL);
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the data source and listeners on the player picked by isJson and isAli, then prepares
     * it asynchronously. The Ali branch always uses path, even for downloaded items.
     */
    public void inite(final String path) {

        if (isJson){  //语精

            // Stops the json player before it gets a new data source.
            player.stop();
            // When downloaded, only a JalnorioSegDownloadTaskRunner can be used as a source. Any
            // other runner type leaves the data source unset.
            if (downloaded){

                DownloadTaskRunner downloadTaskRunner = MCDownloadHelper.getInstance().getDownloadTaskRunner(downloadTask);
                if (downloadTaskRunner instanceof JalnorioSegDownloadTaskRunner){
                    JalnorioSegDownloadTaskRunner taskRunner = (JalnorioSegDownloadTaskRunner)downloadTaskRunner;
                    player.setDataSource(taskRunner);
                }
            }else {
                // Online json sources are URL-decoded before use.
                player.setDataSource(DataFactory.toURLDecoded(path));
            }
            // The result of preparing arrives as state changes in the listener below.
            player.prepareAsync();
            // One listener serves every item; adding one per prepare would repeat each callback.
            if (!jsonListenerAdded) {
            jsonListenerAdded = true;
            player.addListener(new JalnorioMediaPlayer.Listener() {
                @Override
                public void onPlaybackStateChange(JalnorioMediaPlayer jalnorioMediaPlayer) {

                    // Prepared, PLAYING and Paused are handled only outside the Buffering and
                    // Preparing states.
                    if (jalnorioMediaPlayer.getPlaybackState() != JalnorioMediaPlayer.PlayerState.Buffering &&
                            jalnorioMediaPlayer.getPlaybackState() != JalnorioMediaPlayer.PlayerState.Preparing){
                        if(jalnorioMediaPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Prepared){
                            // Starts on its own only when the item asks for autoplay. Otherwise it
                            // waits for a Playing command.
                            if(info != null && info.isAutoplay()){
                                isPlaying = true;
                                player.start();
                            }
                            // Schedules the progress task on every Prepared state, one per item,
                            // because preparePlay has already cancelled the previous one.
                            updateSeekbar();
                            Bundle bundle = new Bundle();
                            // Duration is reported in whole seconds, for example 185400 ms / 1000
                            // = 185.
                            bundle.putLong("duration", player.getDuration()/1000);
                            duration = (player.getDuration()/1000);
                            if (Tools.getInstance().musicCallbackToView != null){
                                Tools.getInstance().musicCallbackToView.changedState(MusicCallbackToView.MusicPlayState.Prepared, bundle);
                            }
                            if (Tools.getInstance().musicCallbackToFragment != null){
                                Tools.getInstance().musicCallbackToFragment.changedState(MusicCallbackToView.MusicPlayState.Prepared, bundle);
                            }
                            if(mBackState!=null){
                                mBackState.call_state("","3");
                            }
                        }

                        if(jalnorioMediaPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.PLAYING){
                            Bundle bundle = new Bundle();
                            bundle.putLong("duration", (player.getDuration()/1000));
                            if (Tools.getInstance().musicCallbackToView != null){
                                Tools.getInstance().musicCallbackToView.changedState(MusicCallbackToView.MusicPlayState.Playing, bundle);
                            }
                            if (Tools.getInstance().musicCallbackToFragment != null){
                                Tools.getInstance().musicCallbackToFragment.changedState(MusicCallbackToView.MusicPlayState.Playing, bundle);
                            }
                            if(mBackState!=null){
                                mBackState.call_state("","5");
                            }
                        }

                        if(jalnorioMediaPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Paused){
                            if (Tools.getInstance().musicCallbackToView != null) {
                                Tools.getInstance().musicCallbackToView.changedState(MusicCallbackToView.MusicPlayState.Paused, new Bundle());
                            }
                            if(mBackState!=null){
                                mBackState.call_state("","6");
                            }
                        }
                    }
                    // A true buffering flag goes out on Buffering. Every other state change,
                    // Preparing included, sends false, and only Buffering also sends a code to
                    // mBackState.
                    if(jalnorioMediaPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Buffering){
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("state", true);
                        if(Tools.getInstance().musicCallbackToView!=null){
                            Tools.getInstance().musicCallbackToView.changedState(MusicCallbackToView.MusicPlayState.Playhc, bundle);
                        }
                        if (Tools.getInstance().musicCallbackToFragment != null){
                            Tools.getInstance().musicCallbackToFragment.changedState(MusicCallbackToView.MusicPlayState.Playhc, bundle);
                        }
                        if(mBackState!=null){
                            mBackState.call_state("","4");
                        }
                    }else{
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("state", false);
                        if(Tools.getInstance().musicCallbackToView!=null){
                            Tools.getInstance().musicCallbackToView.changedState(MusicCallbackToView.MusicPlayState.Playhc, bundle);
                        }
                        if (Tools.getInstance().musicCallbackToFragment != null){
                            Tools.getInstance().musicCallbackToFragment.changedState(MusicCallbackToView.MusicPlayState.Playhc, bundle);
                        }
                    }
                    // Commits the learn record before reporting completion, so listeners that
                    // start the next item see the record already sent.
                    if(jalnorioMediaPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.PlaybackCompleted){
                        commitLearnRecords();
                        if(Tools.getInstance().musicCallbackToView!=null){
                            Bundle bundle1 = new Bundle();
                            bundle1.putString("index", String.valueOf(index));
                            Tools.getInstance().musicCallbackToView.changedState(MusicCallbackToView.MusicPlayState.Completed, bundle1);
                        }
                        if (Tools.getInstance().musicCallbackToFragment != null){
                            Bundle bundle1 = new Bundle();
                            bundle1.putString("index", String.valueOf(index));
                            Tools.getInstance().musicCallbackToFragment.changedState(MusicCallbackToView.MusicPlayState.Completed, bundle1);
                        }
                        if(mBackState!=null){
                            mBackState.call_state("","7");
                        }
                    }

                }

                @Override
                public void onSubtitle(JalnorioMediaPlayer player, String info) {

                }

                @Override
                public void onVideoSizeChanged(JalnorioMediaPlayer jalnorioMediaPlayer) {

                }
            });
            }

        }else{

            // The Ali player is reset and prepared before its listeners are set. Each set call
            // installs the listener for this item.
            if(isAli){  //alivc

                boolean isReset = false;
                aliyunVodPlayer.reset();

                UrlSource urlSource = new UrlSource();
                urlSource.setUri(path);
                aliyunVodPlayer.setDataSource(urlSource);
                aliyunVodPlayer.prepare();
                aliyunVodPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared() {
                        // Same autoplay rule as the json path. The flag set below also arms the
                        // completion listener.
                        if(info != null && info.isAutoplay()){
                            isPlaying = true;
                            aliyunVodPlayer.start();
                        }
                        isPrepared = true;
                        updateSeekbarAli();
                        Bundle bundle = new Bundle();
                        bundle.putLong("duration", (aliyunVodPlayer.getDuration()/1000));
                        duration = (aliyunVodPlayer.getDuration()/1000);
                        if (Tools.getInstance().musicCallbackToView != null){
                            Tools.getInstance().musicCallbackToView.changedState(MusicCallbackToView.MusicPlayState.Prepared, bundle);
                        }
                        if (Tools.getInstance().musicCallbackToFragment != null){
                            Tools.getInstance().musicCallbackToFragment.changedState(MusicCallbackToView.MusicPlayState.Prepared, bundle);
                        }
                        if(mBackState!=null){
                            mBackState.call_state("","3");
                        }
                    }
                });

                aliyunVodPlayer.setOnStateChangedListener(new IPlayer.OnStateChangedListener() {
                    @Override
                    public void onStateChanged(int i) {
                        // Keeps the latest state for the started check in updateSeekbarAli and
                        // preparePlay.
                        mPlayerState = i;
                    }
                });

                aliyunVodPlayer.setOnInfoListener(new IPlayer.OnInfoListener() {
                    @Override
                    public void onInfo(InfoBean infoBean) {
                        // Only CurrentPosition events are kept; their extra value is the position
                        // in milliseconds.
                        if (infoBean.getCode() == InfoCode.CurrentPosition){
                            mCurrentPosition = infoBean.getExtraValue();
                        }
                    }
                });

                aliyunVodPlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion() {

                        if(isPrepared){
                            commitLearnRecords();
                            if(Tools.getInstance().musicCallbackToView!=null){
                                Bundle bundle1 = new Bundle();
                                bundle1.putString("index", String.valueOf(index));
                                Tools.getInstance().musicCallbackToView.changedState(MusicCallbackToView.MusicPlayState.Completed, bundle1);
                            }
                            if (Tools.getInstance().musicCallbackToFragment != null){
                                Bundle bundle1 = new Bundle();
                                bundle1.putString("index", String.valueOf(index));
                                Tools.getInstance().musicCallbackToFragment.changedState(MusicCallbackToView.MusicPlayState.Completed, bundle1);
                            }
                            if(mBackState!=null){
                                mBackState.call_state("","7");
                            }
                        }
                    }
                });

                aliyunVodPlayer.setOnSeekCompleteListener(new IPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete() {

                    }
                });

                aliyunVodPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        // An error only resets the Ali player. No state is sent to the callbacks.
                        aliyunVodPlayer.reset();
                    }
                });

            }else {  //常规

                try {
                    mediaPlayer.reset();
                    if (downloaded) {
                        // A downloaded item plays from the path the download helper gives for its
                        // task.
                        mediaPlayer.setDataSource(MCDownloadHelper.getInstance().getHttpFilePath(downloadTask));
                    } else {
                        mediaPlayer.setDataSource(path);
                    }
                    // Routes output to the music stream before prepare is called.
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            if (info != null && info.isAutoplay()) {
                                isPlaying = true;
                                mediaPlayer.start();
                            }
                            isPrepared = true;
                            updateSeekbarNormal();
                            Bundle bundle = new Bundle();
                            // Duration in whole seconds, for example 62000 ms / 1000 = 62.
                            bundle.putLong("duration", (mediaPlayer.getDuration() / 1000));
                            duration = (mediaPlayer.getDuration() / 1000);
                            if (Tools.getInstance().musicCallbackToView != null) {
                                Tools.getInstance().musicCallbackToView.changedState(MusicCallbackToView.MusicPlayState.Prepared, bundle);
                            }
                            if (Tools.getInstance().musicCallbackToFragment != null) {
                                Tools.getInstance().musicCallbackToFragment.changedState(MusicCallbackToView.MusicPlayState.Prepared, bundle);
                            }
                            if(mBackState!=null){
                                mBackState.call_state("","3");
                            }
                        }
                    });
                    mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
                            // Only logs the buffering percentage. No buffering state reaches the
                            // callbacks on this path.
                            LogUtil.i("正在缓冲" + String.valueOf(i));
                        }
                    });
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            if (isPrepared) {
                                commitLearnRecords();
                                if (Tools.getInstance().musicCallbackToView != null) {
                                    Bundle bundle1 = new Bundle();
                                    bundle1.putString("index", String.valueOf(index));
                                    Tools.getInstance().musicCallbackToView.changedState(MusicCallbackToView.MusicPlayState.Completed, bundle1);
                                }
                                if (Tools.getInstance().musicCallbackToFragment != null) {
                                    Bundle bundle1 = new Bundle();
                                    bundle1.putString("index", String.valueOf(index));
                                    Tools.getInstance().musicCallbackToFragment.changedState(MusicCallbackToView.MusicPlayState.Completed, bundle1);
                                }
                                if(mBackState!=null){
                                    mBackState.call_state("","7");
                                }
                            }
                        }
                    });
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                            // Resets the player and returns false. Under the MediaPlayer contract,
                            // false lets the completion listener run, which reports Completed only
                            // if the item had been prepared.
                            mediaPlayer.reset();
                            return false;
                        }
                    });
                    // Prepared off the calling thread, with the listeners above already in place.
                    mediaPlayer.prepareAsync();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 暂停音乐
     */
    public void pauseMusic() {
        // The flag and the Paused notification are sent even when the selected player is null.
        isPlaying = false;
        if(isJson){
            if(player != null){
                player.pause();
            }

        }else{
            if(isAli){
                if(aliyunVodPlayer != null){
                    aliyunVodPlayer.pause();
                }
            }else{
                if(mediaPlayer != null){
                    mediaPlayer.pause();
                }
            }
        }

        if(Tools.getInstance().musicCallbackToView!=null){
            Tools.getInstance().musicCallbackToView.changedState(MusicCallbackToView.MusicPlayState.Paused,new Bundle());
        }
        if (Tools.getInstance().musicCallbackToFragment != null){
            Tools.getInstance().musicCallbackToFragment.changedState(MusicCallbackToView.MusicPlayState.Paused,new Bundle());
        }
    }

    /**
     * 播放音乐
     */
    public void playMusic() {
        // Starts whichever player the current item uses and notifies the view and fragment, but
        // not mBackState.
        isPlaying = true;
        if(isJson){
            if(player != null){
                player.start();
            }

        }else{
            if(isAli){
                if(aliyunVodPlayer != null){
                    aliyunVodPlayer.start();
                }
            }else{
                if(mediaPlayer != null){
                    mediaPlayer.start();
                }
            }
        }
        if(Tools.getInstance().musicCallbackToView!=null) {
            Tools.getInstance().musicCallbackToView.changedState(MusicCallbackToView.MusicPlayState.Playing, new Bundle());
        }
        if (Tools.getInstance().musicCallbackToFragment != null){
            Tools.getInstance().musicCallbackToFragment.changedState(MusicCallbackToView.MusicPlayState.Playing, new Bundle());
        }
    }

    /**
     * The json and plain players are stopped without null checks. The progress timer is then
     * cancelled, and Stoped goes to both callbacks.
     */
    private void stopMusic(){
        isPlaying = false;
        if (isJson){
            player.stop();
        }else{
            if(isAli){
                if(aliyunVodPlayer != null){
                    aliyunVodPlayer.stop();
                }
            }else{
                mediaPlayer.stop();
            }
        }
        onDestroyTask();

        if(Tools.getInstance().musicCallbackToView!=null){
            Tools.getInstance().musicCallbackToView.changedState(MusicCallbackToView.MusicPlayState.Stoped, new Bundle());
        }
        if (Tools.getInstance().musicCallbackToFragment != null){
            Tools.getInstance().musicCallbackToFragment.changedState(MusicCallbackToView.MusicPlayState.Stoped, new Bundle());
        }
    }

    /**
     * seekbar监听动作
     * @param bundle
     */
    public void seekBarListenerAciton(Bundle bundle) {
        // The "progress" string sets the seek target. A value strictly between 0 and 1 is a
        // fraction of the duration in ms, and any other value is used as milliseconds as it
        // stands. For example, "0.25" on a 200000 ms item seeks to 50000, and "30000" seeks to
        // 30000.
        try {
            long progress = 0;
            // The seek runs only when "fromUser" is true or missing. Any parse or player failure
            // is caught and printed below.
            boolean fromUser = bundle.getBoolean("fromUser",true);
            String mProgress = bundle.getString("progress");
            Double dProgress = Double.valueOf(mProgress);

            if(dProgress > 0 && dProgress < 1){
                if (isJson){
                    progress = (long)(dProgress * player.getDuration());
                }else{
                    if (isAli){
                        progress = (long)(dProgress * aliyunVodPlayer.getDuration());
                    }else{
                        progress = (long)(dProgress * mediaPlayer.getDuration());
                    }
                }

            }else{
                progress =  dProgress.longValue();
            }

            if(isJson){
                if(player != null && fromUser){
                    player.seekTo(progress);
                }
            }else{
                if(isAli){
                    if(aliyunVodPlayer != null && fromUser){
                        aliyunVodPlayer.seekTo(progress, IPlayer.SeekMode.Accurate);
                    }
                }else{
                    if(mediaPlayer != null && fromUser){
                        // MediaPlayer.seekTo takes an int, so the long target is cast.
                        mediaPlayer.seekTo((int)progress);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 快进
     */
    public void forwardMusic(Bundle bundle) {
        // "time" is in seconds and "undefined" means the 15 s default. For example, "10" becomes
        // 10000 ms, and from 42000 ms the seek goes to 52000. A string that Long.valueOf cannot
        // parse throws NumberFormatException out of this method.
        String time = bundle.getString("time");
        if (TextUtils.equals(time,"undefined")){
            time = SPEEDTIME;   //默认快进时间
        }
        long operateTime = Long.valueOf(time)*1000;
        if(isJson){
            if(player != null){
                long position = player.getCurrentPosition();
                player.seekTo(position + operateTime);
            }
        }else{
            if(isAli){
                if(aliyunVodPlayer != null){
                    // The Ali position comes from the last info event rather than from the player
                    // itself.
                    long position = mCurrentPosition;
                    aliyunVodPlayer.seekTo(position + operateTime);
                }
            }else{
                if(mediaPlayer != null){
                    long position = mediaPlayer.getCurrentPosition();
                    mediaPlayer.seekTo((int)(position + operateTime));
                }
            }
        }

    }

    /**
     * 快退
     */
    public void rewindMusic(Bundle bundle) {

        // Same time parsing as forwardMusic, so "undefined" again means 15 seconds.
        String time = bundle.getString("time");
        if (TextUtils.equals(time,"undefined")){
            time = SPEEDTIME;   //默认快退时间
        }
        long operateTime = Long.valueOf(time)*1000;
        if(isJson){
            if(player != null){
                long position = player.getCurrentPosition();
                // The target is clamped at zero: from 8000 ms with a 15000 ms step the seek goes
                // to 0, and from 40000 ms it goes to 25000.
                position = position > operateTime ? position - operateTime : 0;
                player.seekTo(position);
            }
        }else{
            if(isAli){
                if(aliyunVodPlayer != null){
                    long position = mCurrentPosition;
                    position = position > operateTime ? position - operateTime : 0;
                    aliyunVodPlayer.seekTo(position);
                }
            }else{
                if(mediaPlayer != null){
                    long position = mediaPlayer.getCurrentPosition();   //毫秒
                    position = position > operateTime ? position - operateTime : 0;
                    mediaPlayer.seekTo((int)position);
                }
            }
        }

    }

    /**
     * 切换速率
     * @param bundle
     */
    private void changeplayerSpeed(Bundle bundle) {

        // The "speed" string is parsed as a double for the json player and as a float for the
        // other two.
        String speed = bundle.getString("speed");

        if(isJson){
            if(player != null){
                player.setPlayBackRate(Double.parseDouble(speed));
            }
        }else{
            if(isAli){
                if(aliyunVodPlayer != null){
                    aliyunVodPlayer.setSpeed(Float.parseFloat(speed));
                }
            }else{
                if(mediaPlayer != null){
                    // On the plain path speed changes need API 23 or later, and older devices
                    // ignore them.
                    if (Build.VERSION.SDK_INT>= 23){
                        if (mediaPlayer.isPlaying()){
                            mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(Float.parseFloat(speed)));
                        }else {
                            // Setting a non-zero speed can start a paused MediaPlayer, so pausing
                            // again keeps a stopped player stopped.
                            mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(Float.parseFloat(speed)));
                            mediaPlayer.pause();
                        }

                    }
                }
            }
        }
    }

    /**
     * 下一首
     *  @param bundle
     */
    private void nextPlay(Bundle bundle) {

        // Next and previous are the same as prepare. Which item plays depends only on the bundle
        // the caller sends.
        preparePlay(bundle);

    }

    /**
     * 上一首
     *  @param bundle
     */
    private void previousPlay(Bundle bundle) {

        preparePlay(bundle);
    }

    //update seekbar
    private void updateSeekbar(){

        // Every 1000 ms after a 1000 ms delay, sends duration and position in seconds plus the
        // title. "status" is set only for PLAYING or Paused, so other states send no status key.
        task = new TimerTask() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putLong("duration", (player.getDuration()/1000));
                bundle.putLong("currentPosition", (player.getCurrentPosition()/1000));

                // Keeps the static position up to date; learn records read it when the item
                // changes or completes.
                currentPosition = (player.getCurrentPosition()/1000);
                if(player.getPlaybackState() == JalnorioMediaPlayer.PlayerState.PLAYING){
                    bundle.putString("status", "playing");
                }else if(player.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Paused){
                    bundle.putString("status", "paused");
                }
                bundle.putString("title", title);
                if (Tools.getInstance().musicCallbackToView != null){
                    Tools.getInstance().musicCallbackToView.changedState(MusicCallbackToView.MusicPlayState.UpdateSeekbar,bundle);
                }
                if (Tools.getInstance().musicCallbackToFragment != null){
                    Tools.getInstance().musicCallbackToFragment.changedState(MusicCallbackToView.MusicPlayState.UpdateSeekbar,bundle);
                }
                if( mBackTime!=null){
                    // mBackTime gets the current item id and the position in seconds as a string,
                    // for example 95300 ms becomes "95".
                    mBackTime.call_Time(getItemID(),String.valueOf(player.getCurrentPosition()/1000));
                }
            }
        };

        // onDestroyTask leaves timer null, so it is recreated here for each newly prepared item.
        if (timer == null){
            timer = new Timer();
        }
        timer.schedule(task,1000,1000);
    }

    private void updateSeekbarNormal(){

        // Same progress report for MediaPlayer, where any state other than playing is reported as
        // "paused".
        task = new TimerTask() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putLong("duration", (mediaPlayer.getDuration()/1000));
                bundle.putLong("currentPosition", (mediaPlayer.getCurrentPosition()/1000));

                currentPosition = (mediaPlayer.getCurrentPosition()/1000);
                if(mediaPlayer.isPlaying()){
                    bundle.putString("status", "playing");
                }else{
                    bundle.putString("status", "paused");
                }
                bundle.putString("title", title);
                if (Tools.getInstance().musicCallbackToView != null){
                    Tools.getInstance().musicCallbackToView.changedState(MusicCallbackToView.MusicPlayState.UpdateSeekbar,bundle);
                }
                if (Tools.getInstance().musicCallbackToFragment != null){
                    Tools.getInstance().musicCallbackToFragment.changedState(MusicCallbackToView.MusicPlayState.UpdateSeekbar,bundle);
                }
                if(mBackTime!=null){
                    mBackTime.call_Time(getItemID(),String.valueOf(mediaPlayer.getCurrentPosition()/1000));
                }
            }
        };

        if (timer == null){
            timer = new Timer();
        }
        timer.schedule(task,1000,1000);
    }

    private void updateSeekbarAli(){

        // Same progress report for AliPlayer, based on the position and state that its listeners
        // last stored.
        task = new TimerTask() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putLong("duration", (aliyunVodPlayer.getDuration()/1000));
                bundle.putLong("currentPosition", (mCurrentPosition/1000));

                currentPosition = (mCurrentPosition/1000);
                // state 3: started
                if(mPlayerState == 3){
                    bundle.putString("status", "playing");
                }else{
                    bundle.putString("status", "paused");
                }
                bundle.putString("title", title);
                if (Tools.getInstance().musicCallbackToView != null){
                    Tools.getInstance().musicCallbackToView.changedState(MusicCallbackToView.MusicPlayState.UpdateSeekbar,bundle);
                }
                if (Tools.getInstance().musicCallbackToFragment != null){
                    Tools.getInstance().musicCallbackToFragment.changedState(MusicCallbackToView.MusicPlayState.UpdateSeekbar,bundle);
                }
                if( mBackTime!=null){
                    mBackTime.call_Time(getItemID(),String.valueOf(mCurrentPosition/1000));
                }
            }
        };

        if (timer == null){
            timer = new Timer();
        }
        timer.schedule(task,1000,1000);
    }


    /**
     * 获得当前播放音频信息
     * @return
     */
    public static AudioPlayBean.DataBean getCurrentPlayInfo() { return info; }

    /**
     * 获得当前播放状态
     * @return
     */
    public static boolean getPlayStatus() { return isPlaying; }

    /**
     * 获得当前播放音频时长
     * @return
     */
    public static long getPlayDuration() { return duration; }

    /**
     * 获得当前播放音频时间
     * @return
     */
    public static long getPlayCurrentPostion() {
        // Whole seconds as last written by a progress task. It is not reset when a new item is
        // prepared.
        return currentPosition;
    }

    /**
     * 设置当前播放的视频
     * @param section
     */
    public void setCurrentPlayingSection(AudioPlayBean.DataBean section) {
        // A new model is created even for a null item, and its start time begins at 0 for each new
        // item.
        mCurrentPlaySection = new MCSectionModel();
        if (section != null){
            mCurrentPlaySection.setId(section.getItemID());
            mCurrentPlaySection.setCourseId(section.getCourseID());
            mCurrentPlaySection.setName(section.getTitle());
            mCurrentPlaySection.setMediaUrl(section.getResourceURL());
            mCurrentPlaySection.setStartTime(0);
        }
    }

    public void addPreviousRecord() {
        if (mCurrentPlaySection != null) {
            // The end and total times are in seconds, from the static fields the progress task and
            // prepared listener fill.
            mCurrentPlaySection.setEndTime(getPlayCurrentPostion());
            mCurrentPlaySection.setTotalTime(getPlayDuration());
            // Items whose name contains this fixed text are never added to the learn records.
            if (!mCurrentPlaySection.getName().contains("宣传")){
                LearnRecordManager.addLearnRecord(AudioPlayService.this, mCurrentPlaySection);
            }
        }
    }

    /**
     * Adds the current section's record, then commits by login id and course id. The start time
     * then moves to the current position, so after a commit at 120 s the next record for this
     * section starts at 120.
     */
    public void commitLearnRecords() {
        addPreviousRecord();
        if (mCurrentPlaySection != null){
            LearnRecordUtils.getInstance(AudioPlayService.this).commitLearnRecords(VideoConfig.loginId, mCurrentPlaySection.getCourseId());
            mCurrentPlaySection.setStartTime(getPlayCurrentPostion());
        }
    }

    @Override
    public void onDestroy() {
        // Commits before the players are released, while the position fields still describe the
        // current item.
        commitLearnRecords();
        onDestroyTask();
        if(aliyunVodPlayer != null){
            aliyunVodPlayer.stop();
            aliyunVodPlayer.release();
            aliyunVodPlayer = null;
        }
        if(player != null){
            player.stop();
            player.release();
            player = null;
        }
        if(mediaPlayer != null){
            // Runs pause, stop, reset and release in order, then drops the reference so no later
            // call reaches a released player.
            mediaPlayer.pause();
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The static callbacks are cleared so they are not kept after the service is gone.
        mBackState=null;
        mBackTime=null;
        super.onDestroy();
    }

    /**
     * Cancels both the timer and the task and sets them to null. The update methods rely on a null
     * timer to know they must create one.
     */
    private void onDestroyTask(){
        if (timer != null){
            timer.cancel();
            timer = null;
        }
        if (task != null){
            task.cancel();
            task = null;
        }
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        // Each bind returns a new Binder; all of them give the same service instance.
        return new Binder();
    }

    public interface CallBackState{
        void call_state(String itemId,String state);
    }
    /**
     * Receives the item id from getItemID and the position in whole seconds as a string, once per
     * timer tick.
     */
    public interface CallBackTime{
        void call_Time(String itemId,String time);
    }

    /**
     * Static setter; a later call replaces the earlier callback, and onDestroy clears it.
     */
    public static void setCallBackState(CallBackState mBackState) {
        AudioPlayService.mBackState=mBackState;
    }
    public static void setCallBackTime (CallBackTime mBackTime) {
        AudioPlayService.mBackTime=mBackTime;
    }

    /**
     * Returns "" when no item has been prepared yet.
     */
    public static String getItemID(){
        return info != null ? info.getItemID() : "";
    }

}

/*
 * Drives playback of a playlist-based stream: prepareAsync starts a loader thread, onLoadFinished
 * hands the manifest bytes back on the main thread, and onManifestLoaded parses them, picks a
 * quality level and moves to Prepared. start then builds a renderer pipeline over a
 * PlaybackSampleSource and hands it to the player field. Seeking, quality, subtitle, surface and
 * rate changes all go through seekTo, which records seekBase and rebuilds the pipeline from that
 * point. The public state is derived on demand in getPlaybackState from playerState, the player's
 * reported state and the network-loading flag. Listeners are always called through mainHandler, so
 * callbacks run on the main looper.
 */
package com.jalnorio.mediaplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.a.a.a.c.a_2;
import com.a.a.a.e_2;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

class JalnorioMediaPlayerImpl implements com.a.a.a.c.f, JalnorioMediaPlayer, LoaderThread2.LoaderListener {
    private static final String TAG = "JalnorioMediaPlayer";
    /**
     * A copy-on-write set lets listeners be added or removed while a notification loop is
     * iterating it.
     */
    private final CopyOnWriteArraySet<Listener> listeners;
    Context appContext;
    AppComponents appComponents;
    Handler mainHandler;
    String sourceUrl;
    String subtitleUrl;
    SurfaceHolder surfaceHolder;
    Playlist manifest;
    PlayerState playerState;
    /**
     * Last state sent to listeners; notifyPlaybackStateChanged compares against it so each
     * distinct state is announced once, and stop nulls it so the following Idle is always
     * announced.
     */
    PlayerState lastPlayerState;
    /**
     * Index into manifest.levels of the level being played; only meaningful after
     * onManifestLoaded.
     */
    int qualityIndex;
    LoaderThread2 loaderThread;
    com.a.a.a.f player;
    PlaybackSampleSource sourceExtractor;
    JalnorioSegDownloadTaskRunner segmentTask;
    Surface surface;
    /**
     * Position, in milliseconds, that the current pipeline started from; getCurrentPosition and
     * getBufferedPosition measure elapsed player time relative to it.
     */
    long seekBase;
    ServerSelector searchServers;
    ServerPool serverList;
    com.a.a.a.t subtitleSource;
    com.a.a.a.m videoRenderer;
    com.a.a.a.j audioRenderer;
    com.a.a.a.c.g subtitleRenderer;
    int videoWidth;
    int videoHeight;
    boolean screenOnWhilePlaying;
    double playbackRate;
    int bufferSize;
    ByteCache bufferPool;
    boolean allowNetworkLoading;

    Map<String, String> customHttpArgs;

    public JalnorioMediaPlayerImpl(Context context, int minBufferMs, int minRebufferMs) {
        listeners = new CopyOnWriteArraySet();
        sourceUrl = null;
        subtitleUrl = null;
        playerState = PlayerState.Idle;
        lastPlayerState = null;
        surface = null;
        seekBase = 0l;

        videoRenderer = null;
        audioRenderer = null;
        subtitleRenderer = null;

        videoWidth = -1;
        videoHeight = -1;
        screenOnWhilePlaying = true;
        playbackRate = 1.0f;
        allowNetworkLoading = true;

        customHttpArgs = new ConcurrentHashMap();

        appContext = context.getApplicationContext();
        appComponents = AppComponents.getInstance(appContext);
        mainHandler = new Handler(context.getMainLooper());
        searchServers = appComponents.getDefaultSearchServers();

        // Caps the byte cache at 50 MiB or half the heap limit, whichever is smaller; with a 64
        // MiB heap limit that gives 32 MiB.
        int memsize = 50 * 1024 * 1024;
        bufferSize = (int) Math.min(memsize, Runtime.getRuntime().maxMemory() / 2);
        bufferPool = new ByteCache(bufferSize);

        player = com.a.a.a.f.b.a(3, minBufferMs, minRebufferMs);
        player.a(new com.a.a.a.f.c() {
            @Override
            public void a() {

            }

            @Override
            public void a(e_2 error) {

            }

            // Only this state callback is forwarded; it feeds notifyPlaybackStateChanged, which
            // filters out repeats.
            @Override
            public void a(boolean playWhenReady, int playbackState) {
                notifyPlaybackStateChanged();
            }
        });
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    protected void notifyPlaybackStateChanged() {
        // getPlaybackState is recomputed for each check, so a change in player state, playerState
        // or the network flag can all trigger a notification here.
        if (lastPlayerState != getPlaybackState()) {
            lastPlayerState = getPlaybackState();
            updateScreenOn();
            for (final Listener listener : listeners) {
                // Each listener gets its own posted Runnable, so delivery happens on the main
                // looper even when this is called from another thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPlaybackStateChange(JalnorioMediaPlayerImpl.this);
                    }
                });
            }
        }
    }

    protected void setPlayerState(PlayerState state) {
        playerState = state;
        notifyPlaybackStateChanged();
    }

    //////////////////////////////////////////////////////////////////////////////
    //DataSource
    @Override
    public void setDataSource(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    @Override
    public Object getDataSource() {
        // A segment download task, when set, takes precedence over the URL; getPlaybackState and
        // getBufferedPosition test for it the same way.
        return segmentTask != null ? segmentTask : sourceUrl;
    }

    @Override
    public void setDataSource(JalnorioSegDownloadTaskRunner task) {
        segmentTask = task;
    }

    @Override
    public void setSubtitle(String subtitle) {
        // Acts only on a real change: null to a URL, a URL to null, or one URL to another; setting
        // the same value again does nothing.
        if ((subtitleUrl == null && subtitle != null)
                || (subtitleUrl != null && !subtitleUrl.equals(subtitle))) {
            subtitleUrl = subtitle;
            // Dropping the cached source forces startPipeline to build a new one for the new URL,
            // and the seek to the current position rebuilds the pipeline so it takes effect
            // immediately.
            subtitleSource = null;
            seekTo(getCurrentPosition());
        }
    }

    @Override
    public void setSearchServers(String[] searchServers) {
        this.searchServers = new ServerSelector(appComponents.getPreferences(), searchServers);
    }

    @Override
    public void setServers(String[] serverList) {
        if (serverList != null && serverList.length > 0) {
            this.serverList = new ServerPool(appComponents.getCache(), serverList);
        } else {
            this.serverList = null;
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        screenOnWhilePlaying = screenOn;
        updateScreenOn();
    }

    void updateScreenOn() {
        if (surfaceHolder != null) {
            // The screen is kept on only while actually playing a stream with known, positive
            // video dimensions; audio-only levels report -1 by -1 and so let the screen sleep.
            boolean screenOn = screenOnWhilePlaying && getPlaybackState() == PlayerState.PLAYING
                    && getVideoHeight() > 0 && getVideoWidth() > 0;
            surfaceHolder.setKeepScreenOn(screenOn);
        }
    }

    public void setSurface(Surface surface) {
        if (this.surface != surface) {
            this.surface = surface;
            if (this.surface != null) {
                // A new surface is attached by rebuilding the pipeline at the current position,
                // since startPipeline passes the surface to the video renderer.
                seekTo(getCurrentPosition());
            } else {
                if (videoRenderer != null) {
                    player.b(videoRenderer, 1, null);
                }
            }
        }
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        if (surfaceHolder.getSurface().isValid())
            setSurface(surfaceHolder.getSurface());
        // A callback is added on every call, so the surface follows the holder's create and
        // destroy events.
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                setSurface(holder.getSurface());
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder arg0) {
                setSurface((Surface) null);
            }
        });
        updateScreenOn();
    }
    //////////////////////////////////////////////////////////////////////////////
    //SourceExtractor

    void startPipeline() {
        // Does nothing when a pipeline already exists; resetPipeline clears sourceExtractor first
        // to force a rebuild.
        if (sourceExtractor == null) {
            sourceExtractor = new PlaybackSampleSource(seekBase, this);
            videoRenderer = new com.a.a.a.m(appContext, sourceExtractor, 1, -1L, mainHandler, new EventListener(), 50);
            audioRenderer = new com.a.a.a.j(sourceExtractor);
            if (subtitleUrl != null) {
                // The subtitle source is reused across pipeline rebuilds and only recreated after
                // setSubtitle or stop clears it.
                if (subtitleSource == null) {
                    com.a.a.a.d.f sub = new com.a.a.a.d.f(appContext, "android_");
                    subtitleSource = new com.a.a.a.t(Uri.parse(subtitleUrl), sub, com.a.a.a.n.a(null, "application/x-subrip", -1, -2L, null));
                }
                subtitleRenderer = new SubtitleTrackRenderer(this, subtitleSource, this, null);
                player.a(new com.a.a.a.v[]{videoRenderer, audioRenderer, subtitleRenderer});
            } else {
                player.a(new com.a.a.a.v[]{videoRenderer, audioRenderer});
            }
            player.a(videoRenderer, 1, surface);
        }
    }

    void resetPipeline() {
        // Rebuilds only if a pipeline was already running, so seeking before the first start just
        // records seekBase for startPipeline to use.
        if (sourceExtractor != null) {
            sourceExtractor = null;
            videoRenderer = null;
            audioRenderer = null;
            subtitleRenderer = null;
            startPipeline();
        }
    }
    //////////////////////////////////////////////////////////////////////////////

    @Override
    public void start() {
        // Ignored unless the manifest has loaded; a finished stream is rewound to 0 before the
        // pipeline is started.
        if (playerState == PlayerState.Prepared) {
            if (getPlaybackState() == PlayerState.PlaybackCompleted) {
                seekTo(0);
            }
            startPipeline();
            player.a(true);
        }
    }

    @Override
    public void prepareAsync() {

        // A loader that is still running is left alone, so repeated calls do not start a second
        // load.
        if (loaderThread == null || !loaderThread.isAlive()) {
            if (segmentTask != null) {
                loaderThread = createLoader();
            } else if (sourceUrl != null && !sourceUrl.equals("")) {
                loaderThread = createLoader();
            } else {
                // no data source set
                return;
            }
            // The state is set before the thread starts, so a fast failure reported by the loader
            // cannot be overwritten by Preparing.
            setPlayerState(PlayerState.Preparing);
            loaderThread.start();
        }
    }

    @Override
    public long getDuration() {
        if (manifest != null && !(manifest.duration < 0)) {
            // The manifest value is scaled by 1000 and rounded, e.g. 12.3456 becomes 12346; a
            // negative duration yields -1.
            return Math.round(manifest.duration * 1000);
        }
        return -1;
    }

    @Override
    public boolean isPlaying() {
        PlayerState state = getPlaybackState();
        return state == PlayerState.PLAYING || PlayerState.Buffering.equals(state) || PlayerState.BufferingPaused.equals(state);
    }

    @Override
    public int getBufferPercentage() {
        long bufferPosition = getBufferedPosition();
        long totalDuration = getDuration();
        // Multiplies before dividing so the result is an integer percentage, e.g. 30000 buffered
        // of 120000 gives 25; an unknown or zero duration gives 0.
        return totalDuration > 0 ? (int) (bufferPosition * 100 / totalDuration) : 0;
    }

    @Override
    public long getBufferedPosition() {
        // TODO  驗證播放速度對緩存計算的影響.
        if (segmentTask == null) {
            // Player time elapsed since seekBase is scaled by the playback rate, e.g. seekBase
            // 10000, player.f() 14000 and rate 2.0 give 4000 * 2 + 10000 = 18000.
            return (long) ((player.f() - seekBase) * playbackRate + seekBase);
        } else {
            return segmentTask.getDownloadPosition();
        }
    }

    long clampPosition(long pos) {
        // Clamping applies only once a positive duration is known; without a manifest any position
        // passes through.
        if (getDuration() > 0) {
            pos = Math.min(getDuration(), pos);
        }
        return pos;
    }

    @Override
    public long getCurrentPosition() {
        // Same rate scaling as getBufferedPosition, then clamped so the reported position never
        // runs past the duration.
        long currentPosition = (long) ((player.e() - seekBase) * playbackRate + seekBase);
        return clampPosition(currentPosition);
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public PlayerState getPlaybackState() {
        PlayerState state = playerState;

        if (state == PlayerState.Preparing) {
            // While preparing, a paused network with no download task reports PreparingPaused so
            // the UI can tell the load is stalled.
            if (istAllowNetworkLoading() || getDataSource() instanceof JalnorioSegDownloadTaskRunner)
                state = PlayerState.Preparing;
            else
                state = PlayerState.PreparingPaused;
        } else if (state == PlayerState.Prepared) {
            // Maps the integer from player.a() onto PlayerState: 2 and 3 become Buffering,
            // BufferingPaused or Paused depending on player.b() and network loading, 4 becomes
            // PLAYING or Paused, 5 becomes PlaybackCompleted; any other value keeps Prepared.
            switch (player.a()) {
                case 2:
                case 3:
                    if (player.b()) {
                        if (istAllowNetworkLoading() || getDataSource() instanceof JalnorioSegDownloadTaskRunner) {
                            state = PlayerState.Buffering;
                        } else {
                            state = PlayerState.BufferingPaused;
                        }
                    } else {
                        state = PlayerState.Paused;
                    }
                    break;

                case 5:
                    state = PlayerState.PlaybackCompleted;
                    break;

                case 4:
                    if (player.b()) {
                        state = PlayerState.PLAYING;
                    } else {
                        state = PlayerState.Paused;
                    }
                    break;
            }
        }
        return state;
    }

    //////////////////////////////////////////////////////////////////////////////
    //Quality
    @Override
    public String[] getQualityLevels() {
        if (manifest != null && manifest.levels != null) {
            String[] levels = new String[manifest.levels.length];
            for (int i = 0; i < levels.length; i++)
                levels[i] = manifest.levels[i].getDisplayName();
            return levels;
        }
        return null;
    }

    @Override
    public int getCurrentQuality() {
        return qualityIndex;
    }

    @Override
    public void setCurrentQuality(int level) {
        setCurrentQuality(level, false);
    }

    @Override
    public void setCurrentQuality(int level, boolean setAsDefault) {
        // Only an in-range, different level causes a switch; choosing the current level does
        // nothing.
        if (manifest != null && manifest.levels != null && level < manifest.levels.length && level != qualityIndex) {
            qualityIndex = level;
            if (manifest.levels[qualityIndex].width <= 0) {
                //Audio Only.
                onVideoSizeChanged(-1, -1);
            }
            // Seeking to the current position rebuilds the pipeline so it reads from the newly
            // selected level.
            seekTo(getCurrentPosition());
            if (setAsDefault) {
                SharedPreferences sharedPref = appComponents.getPreferences();
                SharedPreferences.Editor editor = sharedPref.edit();
                // The display name is stored, not the index, so onManifestLoaded can match it in
                // later manifests whose level order differs.
                editor.putString("qualityLabel", manifest.levels[level].getDisplayName());
                editor.apply();
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    //Video Size
    void onVideoSizeChanged(int width, int height) {
        this.videoHeight = height;
        this.videoWidth = width;
        updateScreenOn();
        for (final Listener listener : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onVideoSizeChanged(JalnorioMediaPlayerImpl.this);
                }
            });
        }
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    //////////////////////////////////////////////////////////////////////////////
    //PlayBackRate
    @Override
    public double getPlayBackRate() {
        return playbackRate;
    }

    @Override
    public void setPlayBackRate(double rate) {
        // Rates must lie strictly between 0.1 and 10; anything else is ignored.
        if (rate > 0.1 && rate < 10) {
            // The position is read before the rate changes because getCurrentPosition scales by
            // the rate; reading it afterwards would seek to a wrong point.
            long curPos = getCurrentPosition();
            playbackRate = rate;
            seekTo(curPos);
        }
    }

    @Override
    public long getDownloadSpeed() {
        if (segmentTask != null) {
            return segmentTask.getDownloadSpeed();
        }
        if (sourceExtractor != null) {
            return sourceExtractor.f();
        }
        return 0;
    }

    //////////////////////////////////////////////////////////////////////////////

    LoaderThread2 createLoader() {
        if (segmentTask == null) {
            // The network flag is passed inverted, matching the setPaused(!allowNetworkLoading)
            // calls in setAllowNetworkLoading.
            return new LoaderThread2(searchServers, serverList, appComponents.getCache(), !allowNetworkLoading, sourceUrl, this);
        } else {
            return new SegmentDownloadThread(segmentTask, this);
        }
    }

    @Override
    public void pause() {
        player.a(false);
    }

    @Override
    public void seekTo(long msec) {
        long pos = msec;
        if (segmentTask != null) {
            // With a download task, a seek cannot go past what has been downloaded; otherwise it
            // is clamped to the duration.
            pos = Math.min(pos, segmentTask.getDownloadPosition());
        } else {
            pos = clampPosition(pos);
        }
        seekBase = pos;
        player.c();
        player.a(seekBase);
        resetPipeline();
    }

    @Override
    public void stop() {
        if (loaderThread != null && loaderThread.isAlive()) {
            // The loader is cancelled and dropped so a late onLoadFinished fails the loaderThread
            // identity check and is ignored.
            loaderThread.cancel();
            loaderThread = null;
        }
        player.c();
        player.a(0L);

        sourceUrl = null;
        subtitleUrl = null;
        if (segmentTask != null) {
            try {
                segmentTask.closeReadFile();
                // segmentTask is cleared only after closeReadFile returns without throwing.
                segmentTask = null;
            } catch (IOException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }

        manifest = null;
        seekBase = 0;
        // Reports a -1 by -1 size to listeners so views can reset their layout.
        onVideoSizeChanged(-1, -1);

        sourceExtractor = null;
        subtitleSource = null;
        videoRenderer = null;
        audioRenderer = null;
        subtitleRenderer = null;

        searchServers = appComponents.getDefaultSearchServers();
        serverList = null;
        lastPlayerState = null;
        allowNetworkLoading = true;

        // lastPlayerState was nulled above, so this Idle transition is always sent to listeners.
        setPlayerState(PlayerState.Idle);
    }

    @Override
    public void setAllowNetworkLoading(boolean flag) {
        if (allowNetworkLoading != flag) {
            allowNetworkLoading = flag;
            if (loaderThread != null) {
                // Both the manifest loader and the segment loader are paused or resumed together.
                loaderThread.setPaused(!allowNetworkLoading);
            }
            if (sourceExtractor != null && sourceExtractor.loader != null) {
                sourceExtractor.loader.setPaused(!allowNetworkLoading);

            }
            // getPlaybackState depends on this flag, e.g. Preparing versus PreparingPaused, so
            // listeners are told of the change.
            notifyPlaybackStateChanged();
        }
    }

    @Override
    public boolean istAllowNetworkLoading() {
        return allowNetworkLoading;
    }

    @Override
    public void release() {
        // stop is skipped when already Idle; player.d() is called either way.
        if (playerState != PlayerState.Idle) {
            stop();
        }
        player.d();
    }

    public ServerSelector getSearchServers() {
        return searchServers;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    @Override
    public Map<String, String> getCustomHttpArgsMap() {
        return customHttpArgs;
    }

    public QualityLevel[] getQualityLevelArray() {
        // Returns the segments of the selected level, or null before a manifest exists.
        return manifest != null && manifest.levels.length > qualityIndex ?
                manifest.levels[qualityIndex].segments : null;
    }

    public ByteCache getBufferPool() {
        return bufferPool;
    }

    public void onManifestLoaded(byte[] data) {
        if (data == null) {
            setPlayerState(PlayerState.PrepareError);
            return;
        }
        try {
            // The bytes are decoded with the platform default charset before JSON parsing; a parse
            // failure ends in PrepareError.
            manifest = new Playlist(new JSONObject(new String(data)));
        } catch (JSONException e) {
            Log.d(TAG, Log.getStackTraceString(e));
            setPlayerState(PlayerState.PrepareError);
            return;
        }

        // A manifest without levels cannot be played and is reported as PrepareError.
        if (manifest.levels.length == 0) {
            setPlayerState(PlayerState.PrepareError);
            return;
        }

        if (segmentTask != null) {
            // The task's stored quality index must exist in this manifest; afterwards the manifest
            // holds exactly that level, so qualityIndex ends up 0.
            if (segmentTask.progress.qualityIndex >= manifest.levels.length) {
                setPlayerState(PlayerState.PrepareError);
                return;
            }
            // keep only the level the download task was made for
            manifest.levels = new StreamInfo[]{manifest.levels[segmentTask.progress.qualityIndex]};
        }

        // Starts at index 0, prefers a level named 360P, and a stored qualityLabel overrides both,
        // e.g. levels 720P and 360P pick 360P unless 720P was saved.
        int selected = 0;
        for (int i = 0; i < manifest.levels.length; i++) {
            if (manifest.levels[i].getDisplayName().equals("360P")) {
                selected = i;
                break;
            }
        }
        SharedPreferences sharedPref = appComponents.getPreferences();
        String defalutQuality = sharedPref.getString("qualityLabel", "");
        for (int i = 0; i < manifest.levels.length; i++) {
            String label = manifest.levels[i].getDisplayName();
            if (defalutQuality.equals(label)) {
                selected = i;
                break;
            }
        }
        qualityIndex = selected;

        setPlayerState(PlayerState.Prepared);
    }

    @Override
    public void onLoadFinished(final LoaderThread2 loader, final SegmentLoader.LoadResult result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Results from a loader that is no longer current, or that was cancelled, are
                // dropped on the main thread so they cannot change state after stop or a new
                // prepare.
                if (loaderThread != loader || result.status == SegmentLoader.LoadStatus.LoadCancel)
                    return;
                onManifestLoaded(result.data);
            }
        });
    }


    /**
     * Of these video callbacks only the size change is acted on; it updates stored dimensions and
     * notifies listeners.
     */
    class EventListener implements com.a.a.a.m.a {
        @Override
        public void a(int count, long elapsedMs) {

        }

        @Override
        public void a(Surface surface) {

        }

        @Override
        public void a(com.a.a.a.k.a error) {
        }

        @Override
        public void a(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        }

        @Override
        public void a(MediaCodec.CryptoException e) {
        }

        @Override
        public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            onVideoSizeChanged(width, height);
        }
    }

    void notifySubtitle(final String text) {
        for (final Listener listener : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSubtitle(JalnorioMediaPlayerImpl.this, text);
                }
            });
        }
    }

    @Override
    public void a(List<a_2> cues) {
        // Only the first cue is shown; its text has every brace-enclosed tag removed, e.g.
        // {b}Hi{/b} becomes Hi, and an empty list sends an empty string so listeners clear the
        // subtitle.
        if (cues.size() > 0) {
            a_2 cue = cues.get(0);
            String text = cue.a.toString();
            // strip brace-enclosed tags from the cue text
            text = text.replaceAll("\\{.*?\\}", "");
            notifySubtitle(text);
        } else {
            notifySubtitle("");
        }
    }

}

// Stand-in for Aliyun's player SDK (com.aliyun.player, not served): a renderer that draws nothing. It keeps the
// state the calls set (source, prepared, playing, paused, position, duration, speed) and calls the registered
// listeners as the SDK does. prepare() reads the source on a worker thread: an HLS playlist (.m3u8, a master
// playlist is followed to its first variant) gives the duration as the sum of its #EXTINF entries; any other
// address only has to be readable (duration 0 = unknown). Position advances with the clock while started and is
// reported as InfoCode.CurrentPosition every 500 ms.
package com.aliyun.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class StandInAliPlayer implements AliPlayer {
    private static final long TICK_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerConfig config = new PlayerConfig();
    private String uri;
    private int state = idle;
    private long duration;
    private long position;
    private long startedAt;
    private float speed = 1f;
    private boolean renderingStarted;
    private int generation;

    private OnPreparedListener onPrepared;
    private OnStateChangedListener onStateChanged;
    private OnInfoListener onInfo;
    private OnCompletionListener onCompletion;
    private OnSeekCompleteListener onSeekComplete;
    private OnErrorListener onError;
    private OnLoadingStatusListener onLoadingStatus;
    private OnRenderingStartListener onRenderingStart;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != started) {
                return;
            }
            long pos = currentPosition();
            if (duration > 0 && pos >= duration) {
                position = duration;
                info(InfoCode.CurrentPosition, duration);
                setState(completion);
                if (onCompletion != null) {
                    onCompletion.onCompletion();
                }
                return;
            }
            // Each tick sends only CurrentPosition; unlike the SDK, which also reports
            // BufferedPosition info events, this stub never sends BufferedPosition.
            info(InfoCode.CurrentPosition, pos);
            handler.postDelayed(this, TICK_MS);
        }
    };

    private long currentPosition() {
        if (state == started) {
            return position + (long) ((SystemClock.uptimeMillis() - startedAt) * speed);
        }
        return position;
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        if (onStateChanged != null) {
            onStateChanged.onStateChanged(newState);
        }
    }

    private void info(InfoCode code, long value) {
        if (onInfo != null) {
            InfoBean bean = new InfoBean();
            bean.setCode(code);
            bean.setExtraValue(value);
            onInfo.onInfo(bean);
        }
    }

    @Override
    public void setDataSource(UrlSource source) {
        uri = source == null ? null : source.getUri();
        position = 0;
        duration = 0;
        renderingStarted = false;
        setState(initalized);
    }

    @Override
    public void prepare() {
        final String source = uri;
        final int gen = ++generation;
        final String referrer = config == null ? null : config.mReferrer;
        if (onLoadingStatus != null) {
            onLoadingStatus.onLoadingBegin();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                long found = -1;
                String failure = null;
                try {
                    found = probe(source, referrer, 0);
                } catch (Exception e) {
                    failure = String.valueOf(e.getMessage());
                }
                final long result = found;
                final String message = failure;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gen != generation) {
                            return;
                        }
                        if (onLoadingStatus != null) {
                            onLoadingStatus.onLoadingEnd();
                        }
                        if (message != null) {
                            setState(error);
                            if (onError != null) {
                                onError.onError(new ErrorInfo(0x20000000, message));
                            }
                            return;
                        }
                        duration = result;
                        setState(prepared);
                        if (onPrepared != null) {
                            onPrepared.onPrepared();
                        }
                    }
                });
            }
        }, "AliPlayer-prepare").start();
    }

    /** Reads the source; returns its duration in ms (0 when the source does not tell it). */
    private static long probe(String source, String referrer, int depth) throws IOException {
        if (source == null || source.length() == 0) {
            throw new IOException("no data source");
        }
        boolean playlist = source.split("\\?")[0].endsWith(".m3u8");
        InputStream in;
        HttpURLConnection conn = null;
        if (source.startsWith("http://") || source.startsWith("https://")) {
            conn = (HttpURLConnection) new URL(source).openConnection();
            // Both timeouts are fixed at 15000 ms and PlayerConfig.mNetworkTimeout is never read,
            // unlike the SDK, which applies that setting to its requests.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (referrer != null && referrer.length() > 0) {
                conn.setRequestProperty("Referer", referrer);
            }
            if (!playlist) {
                conn.setRequestProperty("Range", "bytes=0-0");
            }
            int code = conn.getResponseCode();
            if (code >= 400) {
                conn.disconnect();
                throw new IOException("HTTP " + code + " for " + source);
            }
            in = conn.getInputStream();
        } else {
            File file = new File(source.startsWith("file://") ? source.substring(7) : source);
            in = new FileInputStream(file);
        }
        try {
            if (!playlist) {
                // Any source that is not an HLS playlist gives duration 0 here, where the SDK
                // reads the real duration from the media.
                return 0;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            double seconds = 0;
            boolean variantNext = false;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    String value = line.substring(8);
                    int comma = value.indexOf(',');
                    seconds += Double.parseDouble(comma >= 0 ? value.substring(0, comma) : value);
                } else if (line.startsWith("#EXT-X-STREAM-INF")) {
                    variantNext = true;
                } else if (variantNext && line.length() > 0 && !line.startsWith("#") && depth == 0) {
                    String variant = new URL(new URL(source.startsWith("/") ? "file://" + source : source), line).toString();
                    return probe(variant.startsWith("file:") ? variant.substring(5) : variant, referrer, 1);
                }
            }
            return (long) (seconds * 1000);
        } finally {
            in.close();
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public void start() {
        if (state != prepared && state != paused && state != completion && state != started) {
            return;
        }
        if (state == started) {
            return;
        }
        if (state == completion) {
            position = 0;
        }
        startedAt = SystemClock.uptimeMillis();
        setState(started);
        if (!renderingStarted) {
            renderingStarted = true;
            if (onRenderingStart != null) {
                onRenderingStart.onRenderingStart();
            }
        }
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
    }

    @Override
    public void pause() {
        if (state != started) {
            return;
        }
        position = currentPosition();
        handler.removeCallbacks(tick);
        setState(paused);
    }

    @Override
    public void stop() {
        if (state == started) {
            position = currentPosition();
        }
        handler.removeCallbacks(tick);
        generation++;
        if (state != idle) {
            setState(stopped);
        }
    }

    @Override
    public void reset() {
        handler.removeCallbacks(tick);
        generation++;
        uri = null;
        position = 0;
        duration = 0;
        setState(idle);
    }

    @Override
    public void release() {
        reset();
        onPrepared = null;
        onStateChanged = null;
        onInfo = null;
        onCompletion = null;
        onSeekComplete = null;
        onError = null;
        onLoadingStatus = null;
        onRenderingStart = null;
    }

    /**
     * Does nothing, since no frame is ever drawn; the SDK redraws the current frame on its
     * display.
     */
    @Override
    public void redraw() {
    }

    @Override
    public void seekTo(long target) {
        seekTo(target, SeekMode.Inaccurate);
    }

    /**
     * The mode is ignored, so both modes land exactly on the clamped target, whereas the SDK's
     * Inaccurate mode lands on a nearby key frame.
     */
    @Override
    public void seekTo(long target, SeekMode mode) {
        if (state == idle || state == initalized || state == error) {
            return;
        }
        long pos = Math.max(0, target);
        if (duration > 0) {
            pos = Math.min(pos, duration);
        }
        position = pos;
        startedAt = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                info(InfoCode.CurrentPosition, currentPosition());
                if (onSeekComplete != null) {
                    onSeekComplete.onSeekComplete();
                }
            }
        });
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void setSpeed(float newSpeed) {
        if (state == started) {
            position = currentPosition();
            startedAt = SystemClock.uptimeMillis();
        }
        speed = newSpeed;
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    /**
     * The holder is ignored and no video reaches the surface, unlike the SDK, which renders onto
     * it.
     */
    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public PlayerConfig getConfig() {
        return config;
    }

    @Override
    public void setConfig(PlayerConfig config) {
        this.config = config;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener l) {
        onPrepared = l;
    }

    @Override
    public void setOnStateChangedListener(OnStateChangedListener l) {
        onStateChanged = l;
    }

    @Override
    public void setOnInfoListener(OnInfoListener l) {
        onInfo = l;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletion = l;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        onSeekComplete = l;
    }

    @Override
    public void setOnErrorListener(OnErrorListener l) {
        onError = l;
    }

    @Override
    public void setOnLoadingStatusListener(OnLoadingStatusListener l) {
        onLoadingStatus = l;
    }

    @Override
    public void setOnRenderingStartListener(OnRenderingStartListener l) {
        onRenderingStart = l;
    }
}

/*
 * Downloads the segments of a stream described by a JSON manifest into numbered chunk files under
 * dir, and serves reads of that data back by segment name. Every byte goes to one logical stream
 * at offset progress.totalBytes, split into files of progress.segmentSize bytes. Finished segments
 * and the compressed manifest are kept as named byte ranges in progress.segments. The segment
 * still downloading spans the last pendingBytes bytes. writeLock covers writing and flushing,
 * readLock covers reading, and the byte counters change under readLock. Received bytes also feed
 * an FLV tag reader until a keyframe table appears, which turns downloaded bytes into a playback
 * position.
 */
package com.jalnorio.mediaplayer;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.jalnorio.UrlUtil;
import com.jalnorio.download.DownloadState;
import com.jalnorio.download.DownloadTaskRunner;
import com.jalnorio.flv.FlvHeader;
import com.jalnorio.flv.FlvTag;
import com.jalnorio.flv.FlvTagReader;
import com.jalnorio.flv.ScriptTag;
import com.jalnorio.flv.StreamException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JalnorioSegDownloadTaskRunner extends DownloadTaskRunner {
    Map<String, String> headers;
    /**
     * The worker thread start() creates for this runner. It is replaced only when it is missing or
     * dead.
     */
    SegDownloadTask downloadThread;
    long lastFlushTime;
    ServerSelector memoryCache;
    /**
     * Set only when the full constructor gets at least one subtitle, otherwise null.
     */
    ServerPool subtitleTrack;
    ServerBlacklist diskCache;
    final Object lock = new Object();
    /**
     * Guards the read file handle and the moment totalBytes and pendingBytes change together, so
     * readers see matching counters.
     */
    final Object readLock = new Object();
    /**
     * Guards the write file handle, flush bookkeeping and appends, so only one append or flush
     * runs at a time.
     */
    final Object writeLock = new Object();
    /**
     * Byte length of the compressed manifest record, -1 until one is saved or read back. It is
     * added to totalSize in parseManifest().
     */
    long lastSegmentLength = -1;
    SegmentProgress progress;
    boolean finished = false;
    boolean initialized = false;
    RandomAccessFile writeFile;
    long writeFileOffset = 0;
    int writeFileIndex = 0;
    RandomAccessFile readFile;
    long readFileOffset = 0;
    int readFileIndex = 0;
    /**
     * Set by any change to bytes or progress and cleared by flush(). flushIfDirty() skips saving
     * while it is false.
     */
    boolean needsFlush = false;
    long lastFlushPosition = 0;
    Playlist videoInfo;
    String[] preferQualities;
    FlvTagReader tagReader;
    /**
     * Keyframe file positions from the FLV script tag, matched by index with sampleDurations.
     */
    long[] sampleTimes = null;
    /**
     * Keyframe times, which updatePlaybackTime() multiplies by 1000 to get milliseconds.
     */
    double[] sampleDurations = null;
    boolean metadataReady = false;
    int sampleIndex = 0;
    /**
     * Estimated playable time in milliseconds, set by updatePlaybackTime().
     */
    long downloadPosition;

    public JalnorioSegDownloadTaskRunner(Context context, String url, String dir) {
        this(context, url, dir, null, null);
    }

    public JalnorioSegDownloadTaskRunner(Context context, String url, String dir, String[] preferQualities) {
        this(context, url, dir, preferQualities, null);
    }

    public JalnorioSegDownloadTaskRunner(Context context, String url, String dir, String[] preferQualities, Map<String, String> headers) {
        this(context, null, url, dir, preferQualities, headers, null);
    }

    /**
     * The other constructors pass a null handler, subtitles and, where not given, a null
     * preferQualities and headers. A null preferQualities leaves the field null, so
     * chooseQualityIndex() goes straight to its fallbacks.
     */
    public JalnorioSegDownloadTaskRunner(Context context, Handler handler, String url, String dir, String[] preferQualities, Map<String, String> headers, String[] subtitles) {
        super(context, handler, url, dir);
        this.lastFlushTime = System.currentTimeMillis();
        this.progress = new SegmentProgress(url);
        this.progress.localPath = dir;
        this.memoryCache = AppComponents.get(context).getServerSelector();
        this.diskCache = AppComponents.get(context).getServerBlacklist();
        initParser();
        this.headers = headers;
        if (preferQualities != null) {
            this.preferQualities = preferQualities;
        }
        if (subtitles != null && subtitles.length > 0) {
            this.subtitleTrack = new ServerPool(this.diskCache, subtitles);
        }
    }

    @Override
    public synchronized void start() {
        if (this.state != DownloadState.Completed) {
            // Running before the thread starts, so a download that ends at once stays Completed.
            setState(DownloadState.Running);
            if (this.downloadThread == null || !this.downloadThread.isAlive()) {
                this.downloadThread = new SegDownloadTask(this);
                this.downloadThread.start();
            }
        }
    }

    /**
     * Cancels and drops the worker before changing state. A Completed download keeps its state.
     */
    @Override
    public synchronized void stop() {
        if (this.downloadThread != null) {
            this.downloadThread.cancel();
            this.downloadThread = null;
        }
        if (this.state != DownloadState.Completed) {
            setState(DownloadState.Stopped);
        }
    }

    /**
     * Holds readLock and then writeLock, so no read or append runs while files close and the
     * directory is deleted. Setting released makes every locked method after this return early or
     * report -2.
     */
    @Override
    public synchronized void purge() {
        stop();
        synchronized (this.readLock) {
            synchronized (this.writeLock) {
                try {
                    closeWriteFile();
                    closeReadFile();
                } catch (IOException e) {
                    Log.e("JalnorioMediaPlayer", Log.getStackTraceString(e));
                }
                this.progress.clear();
                UrlUtil.deleteRecursively(this.dir);
                reset();
                this.released = true;
            }
        }
    }

    /**
     * Stops the worker first, so no new bytes arrive while pending progress is written out. Flush
     * errors are only logged.
     */
    @Override // com.jalnorio.download.DownloadTaskRunner
    public void close() {
        stop();
        try {
            flushIfDirty();
        } catch (IOException e) {
            Log.e("JalnorioMediaPlayer", Log.getStackTraceString(e));
        }
    }

    public synchronized long getDuration() {
        return this.videoInfo == null ? -1L : (long) (this.videoInfo.duration * 1000.0d);
    }

    /**
     * Once finished, reports the full manifest duration in milliseconds. Before that, it reports
     * the keyframe estimate.
     */
    public long getDownloadPosition() {
        return this.finished && this.videoInfo != null ? (long) (this.videoInfo.duration * 1000.0d) : this.downloadPosition;
    }

    /**
     * For dir "/d" and index 3 this gives "/d/data_3", the chunk holding stream bytes from
     * 3*segmentSize up to 4*segmentSize.
     */
    String segmentPath(int index) {
        return this.dir + File.separator + "data_" + index;
    }

    @Override // com.jalnorio.download.DownloadTaskRunner
    protected void setState(DownloadState state) {
        super.setState(state);
    }

    @Override // com.jalnorio.download.DownloadTaskRunner
    protected void fail(String message) {
        super.fail(message);
    }

    @Override // com.jalnorio.download.DownloadTaskRunner
    protected void failWithException(String message) {
        super.failWithException(message);
    }

    /**
     * Clears manifest, flags and parser, and builds a new SegmentProgress from dir. It drops the
     * writeFile reference without closing it; purge() closes the files before calling this.
     */
    @Override // com.jalnorio.download.DownloadTaskRunner
    protected void reset() {
        this.progress = new SegmentProgress(this.dir);
        this.videoInfo = null;
        this.finished = false;
        this.writeFile = null;
        this.initialized = false;
        this.lastFlushTime = System.currentTimeMillis();
        this.lastFlushPosition = 0L;
        this.needsFlush = false;
        initParser();
        super.reset();
    }

    /**
     * Returns null when no quality level is chosen or segmentIndex has passed the last segment.
     */
    QualityLevel getCurrentSegment() {
        return getCurrentQualityLevel() != null && getCurrentQualityLevel().segments.length > this.progress.segmentIndex ? getCurrentQualityLevel().segments[this.progress.segmentIndex] : null;
    }

    StreamInfo getCurrentQualityLevel() {
        if (this.videoInfo == null || this.progress.qualityIndex < 0 || this.videoInfo.levels.length <= this.progress.qualityIndex) {
            return null;
        }
        return this.videoInfo.levels[this.progress.qualityIndex];
    }

    /**
     * A new reader starting at offset 0, so each segment is parsed from its own first byte. The
     * listener only acts on tags of type 18: it parses keyframes and, if a table exists, stores it
     * and marks metadata ready, which stops feedParser().
     */
    void initParser() {
        this.tagReader = new FlvTagReader(0L);
        this.tagReader.setListener(new FlvTagReader.Listener() {
            @Override // com.jalnorio.flv.FlvTagReader.Listener
            public void onHeader(FlvHeader header) {
            }

            @Override // com.jalnorio.flv.FlvTagReader.Listener
            public void onTag(FlvTag tag) {
                if (tag.getType() == 18) {
                    ScriptTag t = (ScriptTag) tag;
                    t.parseKeyframes();
                    if (t.keyframeTimes != null) {
                        JalnorioSegDownloadTaskRunner.this.sampleDurations = t.keyframeTimes;
                        JalnorioSegDownloadTaskRunner.this.sampleTimes = t.keyframeFilePositions;
                        JalnorioSegDownloadTaskRunner.this.metadataReady = true;
                    }
                }
            }
        });
        this.sampleTimes = null;
        this.sampleDurations = null;
        this.sampleIndex = 0;
        this.metadataReady = false;
    }

    /**
     * Must run before segmentIndex moves, because getCurrentSegment() then still names the segment
     * just completed. With totalBytes 5000 and pendingBytes 1200, the range recorded under its url
     * is 3800 to 5000, and its size becomes 1200. pendingBytes returns to 0 and the parser
     * restarts for the next segment.
     */
    void finishSegment() {
        CacheSegment cacheSeg = new CacheSegment();
        cacheSeg.name = getCurrentSegment().url;
        cacheSeg.end = this.progress.totalBytes;
        cacheSeg.start = cacheSeg.end - this.progress.pendingBytes;
        this.progress.segments.put(cacheSeg.name, cacheSeg);
        getCurrentSegment().size = this.progress.pendingBytes;
        this.progress.segmentIndex++;
        if (this.progress.segmentIndex >= getCurrentQualityLevel().segments.length) {
            this.finished = true;
        }
        this.progress.pendingBytes = 0L;
        initParser();
        this.needsFlush = true;
    }

    /**
     * Preferences are tried in their given order, and the first matching display name wins. With
     * prefer {"1080P","720P"} and levels 360P, 720P, it returns 1. With no match it takes "360P",
     * and without that, index 0.
     */
    int chooseQualityIndex() {
        if (this.preferQualities != null) {
            for (String p : this.preferQualities) {
                for (int index = 0; index < this.videoInfo.levels.length; index++) {
                    if (this.videoInfo.levels[index].getDisplayName().equals(p)) {
                        return index;
                    }
                }
            }
        }
        for (int index2 = 0; index2 < this.videoInfo.levels.length; index2++) {
            if (this.videoInfo.levels[index2].getDisplayName().equals("360P")) {
                return index2;
            }
        }
        return 0;
    }

    /**
     * Keeps a qualityIndex restored from saved progress and chooses one only while it is negative.
     */
    void parseManifest(byte[] manifestData) throws JSONException {
        this.videoInfo = new Playlist(new JSONObject(new String(manifestData)));
        if (this.videoInfo.levels.length == 0) {
            failWithException("qualityLevels size is 0!");
        }
        if (this.progress.qualityIndex < 0) {
            this.progress.qualityIndex = chooseQualityIndex();
        }
        if (getCurrentQualityLevel().segments.length == 0) {
            failWithException("flvSegments size is 0!");
        }
        // A size of -1 on the first segment is treated as unknown. Known sizes are summed: sizes
        // 100 and 200 with a 50-byte manifest give totalSize 350. Unknown sizes fall back to
        // bitrate plus manifest length, or -1 when bitrate is not positive.
        if (getCurrentQualityLevel().segments[0].size != -1) {
            long total = 0;
            for (QualityLevel qualityLevel : getCurrentQualityLevel().segments) {
                total += qualityLevel.size;
            }
            this.totalSize = this.lastSegmentLength + total;
            return;
        }
        if (getCurrentQualityLevel().bitrate > 0) {
            this.totalSize = this.lastSegmentLength + getCurrentQualityLevel().bitrate;
        } else {
            this.totalSize = -1L;
        }
    }

    /**
     * Returns -2 when released or when the bytes are not downloaded yet, and -1 past the end of a
     * finished segment. Otherwise it returns the bytes read. Only the current segment can be read
     * before it finishes: with totalBytes 5000, pendingBytes 1200 and position 100, it reads from
     * stream offset 3900 and at most 1100 bytes.
     */
    int readSegment(String name, byte[] buffer, int offset, int count, long position) throws IOException {
        synchronized (this.readLock) {
            if (this.released) {
                return -2;
            }
            CacheSegment segment = this.progress.segments.get(name);
            if (segment != null) {
                if (segment.end <= segment.start + position) {
                    return -1;
                }
                return readFromCache(buffer, offset, (int) Math.min(count, (segment.end - segment.start) - position), position + segment.start);
            }
            QualityLevel seg = getCurrentSegment();
            if (seg == null || !seg.url.equals(name)) {
                return -2;
            }
            if (this.progress.pendingBytes <= position) {
                return -2;
            }
            return readFromCache(buffer, offset, (int) Math.min(count, this.progress.pendingBytes - position), (this.progress.totalBytes + position) - this.progress.pendingBytes);
        }
    }

    /**
     * Splits a read at chunk boundaries. With segmentSize 1000, position 2950 and count 100, it
     * reads 50 bytes from data_2 at offset 950, then 50 from data_3 at offset 0. It stops early on
     * an empty read and returns how many bytes it got.
     */
    int readFromCache(byte[] buffer, int offset, int count, long position) throws IOException {
        int length = count;
        synchronized (this.readLock) {
            while (length > 0) {
                int index = (int) (position / this.progress.segmentSize);
                int len = (int) Math.min(((index + 1) * this.progress.segmentSize) - position, length);
                openReadSegment(index);
                this.readFile.seek(position - this.readFileOffset);
                int c = this.readFile.read(buffer, (offset + count) - length, len);
                if (c <= 0) {
                    break;
                }
                length -= c;
                position += c;
            }
            return count - length;
        }
    }

    void appendAll(byte[] data) throws IOException {
        appendToFile(data, 0, data.length);
    }

    /**
     * Writes at the current totalBytes, split the same way as readFromCache(). It does not advance
     * totalBytes; callers must add the length afterwards.
     */
    void appendToFile(byte[] data, int offset, int length) throws IOException {
        int len = length;
        long position = this.progress.totalBytes;
        while (len > 0) {
            int index = (int) (position / this.progress.segmentSize);
            int l = (int) Math.min(((index + 1) * this.progress.segmentSize) - position, len);
            openWriteSegment(index);
            this.writeFile.seek(position - this.writeFileOffset);
            this.writeFile.write(data, (offset + length) - len, l);
            len -= l;
            position += l;
        }
    }

    /**
     * Stores the manifest compressed, as a named range at the end of the stream, under the file
     * name of localPath. This is the name readSegmentData() looks up. It changes totalBytes but
     * not pendingBytes, so the current segment's range stays correct only if no segment is
     * mid-download.
     */
    void saveSegment(byte[] data) throws IOException {
        synchronized (this.writeLock) {
            if (!this.released) {
                CacheSegment cacheSeg = new CacheSegment();
                cacheSeg.name = new File(this.progress.localPath).getName();
                cacheSeg.start = this.progress.totalBytes;
                byte[] bytes = UrlUtil.compress(data);
                this.lastSegmentLength = bytes.length;
                appendAll(bytes);
                cacheSeg.end = cacheSeg.start + bytes.length;
                synchronized (this.readLock) {
                    this.progress.totalBytes += bytes.length;
                    this.progress.segments.put(cacheSeg.name, cacheSeg);
                }
                this.downloadSize = this.progress.totalBytes;
                this.needsFlush = true;
            }
        }
    }

    void updatePlaybackTime() {
        // Starts from the start time of the current segment. When a keyframe table
        // exists, it adds the time of the last keyframe whose file position is below pendingBytes.
        // sampleIndex is kept between calls, so the search only steps a little from the last
        // result.
        long t = (long) (getCurrentQualityLevel().segments[this.progress.segmentIndex].startTime * 1000.0d);
        // Worked case: positions {0, 4000, 9000}, times {0, 2.0, 4.5}, pendingBytes 5000 and
        // sampleIndex 0. Index 0 is below 5000 and so is 4000, so the index steps to 1. The next
        // position, 9000, is not below 5000, so 2000 ms is added to the segment start. Requires
        // segmentIndex to name an existing segment.
        if (this.sampleDurations != null && this.sampleTimes != null && this.sampleDurations.length == this.sampleTimes.length) {
            if (this.sampleIndex >= this.sampleTimes.length) {
                this.sampleIndex = this.sampleTimes.length - 1;
            }
            if (this.sampleIndex < 0) {
                this.sampleIndex = 0;
            }
            while (true) {
                if (this.sampleTimes[this.sampleIndex] >= this.progress.pendingBytes) {
                    if (this.sampleIndex != 0) {
                        this.sampleIndex--;
                    } else {
                        break;
                    }
                } else if (this.sampleIndex == this.sampleTimes.length - 1) {
                    t = (long) (t + (this.sampleDurations[this.sampleIndex] * 1000.0d));
                    break;
                } else if (this.sampleTimes[this.sampleIndex + 1] < this.progress.pendingBytes) {
                    this.sampleIndex++;
                } else {
                    t = (long) (t + (this.sampleDurations[this.sampleIndex] * 1000.0d));
                    break;
                }
            }
        }
        this.downloadPosition = t;
    }

    /**
     * Copies at most the free space left in the reader's buffer, calls readNext() after each copy,
     * and repeats until all input is used. It stops once metadata is ready or a keyframe table
     * exists. A stream error is logged and marks metadata ready, so parsing is not tried again for
     * this segment.
     */
    void feedParser(byte[] buffer, int offset, int length) {
        int l = length;
        while (!this.metadataReady && l > 0) {
            if (this.sampleTimes == null) {
                int len = Math.min(l, this.tagReader.buffer.length - this.tagReader.bufferPos);
                System.arraycopy(buffer, (offset + length) - l, this.tagReader.buffer, this.tagReader.bufferPos, len);
                l -= len;
                this.tagReader.bufferPos += len;
                try {
                    this.tagReader.readNext();
                } catch (StreamException e) {
                    Log.e("JalnorioMediaPlayer", Log.getStackTraceString(e));
                    this.metadataReady = true;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Writes to the chunk file before raising the counters, so a reader never sees counts that
     * cover bytes not yet written. The parser and playback estimate then see the new pendingBytes.
     */
    void onDataReceived(byte[] data, int offset, int length) throws IOException {
        synchronized (this.writeLock) {
            if (!this.released) {
                appendToFile(data, offset, length);
                synchronized (this.readLock) {
                    this.progress.pendingBytes += length;
                    this.progress.totalBytes += length;
                }
                this.downloadSize = this.progress.totalBytes;
                this.needsFlush = true;
                this.speedMeter.addBytes(length);
                feedParser(data, offset, length);
                updatePlaybackTime();
                notifyProgress();
            }
        }
    }

    /**
     * Keeps one read chunk open and reopens only when the index changes. readFileOffset is that
     * chunk's first stream offset, so seeks use position minus that offset.
     */
    void openReadSegment(int index) throws IOException {
        synchronized (this.readLock) {
            if (!this.released) {
                if (this.readFile != null && this.readFileIndex != index) {
                    this.readFile.close();
                    this.readFile = null;
                }
                if (this.readFile == null) {
                    this.readFile = new RandomAccessFile(segmentPath(index), "r");
                    this.readFileIndex = index;
                    this.readFileOffset = this.progress.segmentSize * index;
                }
            }
        }
    }

    void closeReadFile() throws IOException {
        synchronized (this.readLock) {
            if (this.readFile != null) {
                this.readFile.close();
                this.readFile = null;
            }
        }
    }

    /**
     * Same single open chunk as openReadSegment(), but in "rw" mode, which creates a chunk file
     * that does not exist yet.
     */
    void openWriteSegment(int index) throws IOException {
        synchronized (this.writeLock) {
            if (!this.released) {
                if (this.writeFile != null && this.writeFileIndex != index) {
                    this.writeFile.close();
                    this.writeFile = null;
                }
                if (this.writeFile == null) {
                    this.writeFile = new RandomAccessFile(segmentPath(index), "rw");
                    this.writeFileIndex = index;
                    this.writeFileOffset = this.progress.segmentSize * index;
                }
            }
        }
    }

    void closeWriteFile() throws IOException {
        synchronized (this.writeLock) {
            if (this.writeFile != null) {
                this.writeFile.close();
                this.writeFile = null;
            }
        }
    }

    /**
     * Runs once per runner. Saved totals seed downloadSize and lastFlushPosition, so a resumed
     * download does not count as unsaved. If every segment of the chosen level is done, the state
     * becomes Completed. Otherwise the bytes already held for the current segment go back through
     * the parser in 1024-byte pieces to rebuild the keyframe table, and then the playback position
     * is computed.
     */
    void loadPlaylist() throws IOException, JSONException {
        synchronized (this.readLock) {
            if (!this.released && !this.initialized) {
                this.progress.prepare();
                this.downloadSize = this.progress.totalBytes;
                this.lastFlushPosition = this.progress.totalBytes;
                byte[] manifestData = readSegmentData();
                if (manifestData != null) {
                    parseManifest(manifestData);
                    if (this.progress.segmentIndex >= this.videoInfo.levels[this.progress.qualityIndex].segments.length) {
                        this.finished = true;
                        setState(DownloadState.Completed);
                    } else {
                        byte[] buffer = new byte[1024];
                        long position = 0;
                        while (true) {
                            if (this.metadataReady || this.sampleDurations != null || position >= this.progress.pendingBytes) {
                                break;
                            }
                            int c = readFromCache(buffer, 0, (int) Math.min(this.progress.pendingBytes - position, buffer.length), (this.progress.totalBytes + position) - this.progress.pendingBytes);
                            feedParser(buffer, 0, c);
                            position += c;
                        }
                        updatePlaybackTime();
                    }
                }
                this.initialized = true;
                if (this.progress.localPath == null || this.progress.localPath.isEmpty()) {
                    failWithException("url should not be null or empty!");
                }
            }
        }
    }

    /**
     * A path that already exists as a file is reported through failWithException(). Otherwise any
     * missing directories are created.
     */
    void ensureDirectory() {
        synchronized (this.writeLock) {
            if (!this.released) {
                File dir = new File(this.dir);
                if (dir.isFile()) {
                    failWithException(this.dir + " is not dir!");
                }
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
        }
    }

    /**
     * Returns the decompressed manifest stored by saveSegment(), or null when released, when
     * localPath is empty, or when no record exists. Reading it also restores lastSegmentLength for
     * the totalSize calculation.
     */
    byte[] readSegmentData() throws IOException {
        byte[] data = null;
        synchronized (this.readLock) {
            if (!this.released && this.progress.localPath != null && !this.progress.localPath.isEmpty()) {
                String name = new File(this.progress.localPath).getName();
                if (this.progress.segments.containsKey(name)) {
                    CacheSegment seg = this.progress.segments.get(name);
                    byte[] compressed = new byte[(int) (seg.end - seg.start)];
                    this.lastSegmentLength = seg.end - seg.start;
                    readFromCache(compressed, 0, compressed.length, seg.start);
                    data = UrlUtil.decompress(compressed);
                }
            }
        }
        return data;
    }

    void flushIfNeeded() throws IOException {
        synchronized (this.writeLock) {
            // A save is due after 10 seconds or once totalBytes has grown 1 MiB (1048576 bytes)
            // past the last save point. Both conditions still need needsFlush.
            if (System.currentTimeMillis() - this.lastFlushTime > 10000 || this.progress.totalBytes > this.lastFlushPosition + 1048576) {
                flushIfDirty();
            }
        }
    }

    void flushIfDirty() throws IOException {
        synchronized (this.writeLock) {
            if (this.needsFlush) {
                flush();
            }
        }
    }

    /**
     * Syncs only the write chunk that is open now; earlier chunks were closed when
     * openWriteSegment() moved on. It then saves progress and resets both save triggers. A JSON
     * error while saving is logged, and the dirty flag is still cleared.
     */
    void flush() throws IOException {
        synchronized (this.writeLock) {
            if (!this.released) {
                if (this.writeFile != null) {
                    this.writeFile.getFD().sync();
                }
                try {
                    this.progress.save();
                } catch (JSONException e) {
                    Log.e("JalnorioMediaPlayer", Log.getStackTraceString(e));
                }
                this.lastFlushTime = System.currentTimeMillis();
                this.lastFlushPosition = this.progress.totalBytes;
                this.needsFlush = false;
            }
        }
    }

    public String[] getPreferQualities() {
        return this.preferQualities;
    }

    /**
     * Returns null until a manifest is parsed and a valid quality index is set.
     */
    public String getCurrentQualityLabel() {
        StreamInfo level = getCurrentQualityLevel();
        if (level != null) {
            return level.getDisplayName();
        }
        return null;
    }
}

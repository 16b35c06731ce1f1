/*
 * Background loader that walks the segments of one quality level. It pulls each segment in 4 MiB
 * blocks from the byte cache or, on a miss, through fetchRange, and pushes the bytes into an
 * FlvTagReader. The reader calls back onHeader and onTag, which store every tag in the buffer pool
 * and queue it for output. With a nonzero start time, tryStartPlayback later jumps to the keyframe
 * before the start and restarts the reader, setting paused2 so copy loops drop the bytes they
 * still hold. Loading pauses while far enough ahead of playback.
 */
package com.jalnorio.mediaplayer;

import android.util.Log;

import com.jalnorio.flv.AudioTag;
import com.jalnorio.flv.FlvHeader;
import com.jalnorio.flv.FlvTag;
import com.jalnorio.flv.FlvTagReader;
import com.jalnorio.flv.ScriptTag;
import com.jalnorio.flv.StreamException;
import com.jalnorio.flv.VideoTag;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

class StreamLoader extends LoaderThread implements FlvTagReader.Listener, SegmentLoader.ChunkReader {
    Playlist parent;
    int quality;
    String url;

    JalnorioMediaPlayerImpl source;
    PlaybackSampleSource config;
    
    long startTime;
    
    QualityLevel segments[];
    int segmentIndex = 0;
    /**
     * Byte position within the current segment of the next byte fed to the reader. It is reset to
     * 0 for each new segment and moved to a keyframe offset by the seek.
     */
    long segmentOffset = 0;
    FlvTagReader buffer;
    boolean finished = false;
    /**
     * True while the seek to startTime is still to be made; cleared at once for a start time of 0.
     */
    boolean startPending = true;
    /**
     * Set by tryStartPlayback during a parse. Copy loops stop on it, and isRunning reports false
     * while it holds.
     */
    boolean paused2 = false;

    FlvHeader response;
    
    boolean videoStarted = false;
    boolean audioStarted = false;
    
    long lastTimestamp = 0;
    
    ConcurrentLinkedQueue<VideoTag> videoTags = new ConcurrentLinkedQueue<VideoTag>();
    ConcurrentLinkedQueue<AudioTag> audioTags = new ConcurrentLinkedQueue<AudioTag>();
    
    ByteCache segmentFetcher;
    SpeedMeter throughput = new SpeedMeter();
    /**
     * Total raw bytes of tags put into the buffer pool, compared against 80% of its capacity to
     * throttle loading.
     */
    int bytesLoaded = 0;
    
    /**
     * Keyframe byte offsets and times taken from the script tag. They stay null until one is
     * parsed, which holds back the seek.
     */
    long keyOffsets[] = null;
    double keyTimes[] = null;

    public StreamLoader(PlaybackSampleSource config, JalnorioMediaPlayerImpl source, long sourceStartTime, boolean parallel) {
        super(source.getSearchServers(), source.serverList, source.appComponents.getLoaderConfig(), parallel);
        
        // 添加额外参数到URL串
        Map<String, String> customHttpArgs = source.getCustomHttpArgsMap();
        for(Map.Entry<String, String> entry : customHttpArgs.entrySet()) {
        	// Custom arguments get a c_ prefix, so key uid is sent as c_uid.
        	String entryKey = "c_" + entry.getKey();
        	loader.appInfo.put(entryKey, entry.getValue());
        }
        
        // 添加appInfo到URL串
        loader.collectAppInfo(source.appContext);
        
        this.source = source;
        this.config = config;
        this.startTime = sourceStartTime;

        if(sourceStartTime == 0) {
            startPending = false;
        }

        segments = source.getQualityLevelArray();

        // Without segments the loader is marked finished and cancelled, so run does nothing.
        if(segments == null) {
            finished = true;
            cancelled = true;
            return;
        }

        parent = source.manifest;
        quality = source.getCurrentQuality();
        url = source.getSourceUrl();
        
        segmentFetcher = source.getBufferPool();
        double segmentTime = sourceStartTime / 1000.0;
        // The start time is in ms and segment times are in seconds, so 95000 ms looks up 95.0.
        segmentIndex = findSegmentIndex(segmentTime);
        segmentOffset = 0;

        resetBuffer();
    }

    public synchronized void addBytesLoaded(int len) {
    	bytesLoaded = bytesLoaded + len;
    }

    @Override
    public void onTag(FlvTag tag) {
        if(cancelled) {
            return;
        }

        // The segment start becomes a millisecond offset: a segment starting at 12.5 s gives
        // 12500.
        tag.timeOffset = Math.round(segments[segmentIndex].startTime * 1000.0);
        source.bufferPool.put(tag.raw, segments[segmentIndex].url, tag.position, tag.isSequenceHeader());
        addBytesLoaded(tag.raw.length);
        lastTimestamp = tag.getTimestamp();

        // 9: video tag, 8: audio tag, 18: script tag
        if(tag.getType() == 9) {
            VideoTag video = (VideoTag) tag;
            if(config.videoEnabled) {
                videoTags.offer(video);
            }

            // codec 7: AVC, packet type 0: sequence header
            if(video.getCodecId() == 7 && video.getAvcPacketType() == 0) {
                videoStarted = true;
                tryStartPlayback();
            }
        } else if(tag.getType() == 8) {
            AudioTag audio = (AudioTag) tag;
            // Audio before the start time is dropped, but the AAC sequence header is always kept.
            if(!audio.isAacSequenceHeader() && audio.getTimestamp() < startTime) {
                return; // too early, not needed
            }

            if(config.audioEnabled) {
                audioTags.offer(audio);
            }

            // sound format 10: AAC
            if(audio.getSoundFormat() == 10 && audio.isAacSequenceHeader()) {
                audioStarted = true;
                tryStartPlayback();
            }
        } else if(tag.getType() == 18) {
            ScriptTag script = (ScriptTag) tag;
            script.parseKeyframes();
            if(script.keyframeTimes != null) {
                keyTimes = script.keyframeTimes;
                keyOffsets = script.keyframeFilePositions;
                tryStartPlayback();
            }
        }
    }

    @Override
    public void onHeader(FlvHeader header) {
        response = header;
        if(!response.hasVideo()) {
            videoStarted = true;
        }
        if(!response.hasAudio()) {
            audioStarted = true;
        }

        source.bufferPool.put(response.data, segments[segmentIndex].url, 0, true);
    }
    
    boolean tryStartPlayback() {
        if(!startPending || !audioStarted || !videoStarted || keyTimes == null) {
            return false;
        }

        // The time is made relative to the current segment: a 95000 ms start in a segment
        // beginning at 90.0 s searches for 5.0.
        double segmentTime = startTime / 1000.0 - segments[segmentIndex].startTime;
        int keyIndex = findKeyIndex(segmentTime);

        // This runs inside flushBuffer, so paused2 tells the calling copy loop to stop feeding
        // bytes from the old position to the new reader.
        paused2 = true;
        segmentOffset = keyOffsets[keyIndex];
        resetBuffer();

        startPending = false;
        return true;
    }

    /**
     * Binary search on the upper middle that returns the last segment starting at or before time,
     * or 0 when every start is later. For starts 0, 10 and 20 and time 15 it returns 1.
     */
    public int findSegmentIndex(double time) {
        int start = 0, end = segments.length - 1;
        int mid;

        while(start < end) {
            mid = (start + end + 1) / 2;

            if(segments[mid].startTime == time) {
                return mid;
            } else if(segments[mid].startTime > time) {
                end = mid - 1;
                continue;
            } else {
                if(segments[mid].startTime < time) {
                    start = mid;
                }
            }
        }

        return start;
    }

    /**
     * Same search over keyTimes. For 0, 2, 4, 6 and time 5, mid 2 moves start to 2 and mid 3 moves
     * end to 2, so keyframe 2 at 4 s is chosen.
     */
    int findKeyIndex(double time) {
        int start = 0, end = keyTimes.length - 1;
        int mid;

        while(start < end) {
            mid = (start + end + 1) / 2;

            if(keyTimes[mid] == time) {
                return mid;
            } else if(keyTimes[mid] > time) {
                end = mid - 1;
                continue;
            } else {
                if(keyTimes[mid] < time) {
                    start = mid;
                }
            }
        }

        return start;
    }

    private void resetBuffer() {
        // A fresh reader starts at segmentOffset, so any unparsed bytes held by the old one are
        // dropped.
        buffer = new FlvTagReader(segmentOffset);
        buffer.setListener(this);
    }

    @Override
    public void onSegmentComplete() {
        // Update segment length in playlist
        segments[segmentIndex].size = segmentOffset;

        // Next segment
        segmentIndex++;
        if(segmentIndex >= segments.length) {
            finished = true;
        }

        segmentOffset = 0;
        resetBuffer();
    }

    @Override
    public int readChunk(InputStream cin) {
        try {
            int maxChunkSize = 1024;
            // Reads at most 1024 bytes into the free part of the reader buffer; -1 signals end of
            // stream and is passed on unchanged.
            int chunkLen = cin.read(buffer.buffer, buffer.bufferPos, Math.min(maxChunkSize, buffer.buffer.length - buffer.bufferPos));
            if(chunkLen == -1) {
                return -1;
            }

            segmentOffset += chunkLen;
            buffer.bufferPos += chunkLen;
            throughput.addBytes(chunkLen);
            flushBuffer();
            return chunkLen;
        } catch(IOException e) {
            throw StreamLoader.<RuntimeException>sneakyThrow(e);
        }
    }

    @Override
    public boolean isRunning() {
        return !paused2;
    }

    void flushBuffer() {
        try {
            buffer.readNext();
        } catch(StreamException e) {
            Log.e("JalnorioMediaPlayer", Log.getStackTraceString(e));
            fail();
        }
    }
    
    void fail() {
        finished = true;
        cancel();
    }

    void fetchRange(int length) {
        try {
            if(paused) {
                sleep(1000);
            } else {
                paused2 = false;
                // The range is inclusive: offset 1000 with length 500 asks for bytes 1000 to 1499.
                loader.loadSegment(this, parent, quality, segmentIndex, url, segmentOffset, segmentOffset + length - 1);
            }
        } catch(Exception ex) {
            throw StreamLoader.<RuntimeException>sneakyThrow(ex);
        }
    }

    @Override
    public void run() {
        while(!finished && !cancelled) {
            try {
                // This only matches once a size has been set for the segment, for example by an
                // earlier onSegmentComplete.
                if(segmentOffset == segments[segmentIndex].size) {
                    onSegmentComplete();
                    continue;
                }

                // Waits while buffered tags are 60 s or more ahead of the playback position, or
                // the loaded bytes reach 80% of pool capacity.
                if(source.getCurrentPosition() + 60000 <= lastTimestamp || bytesLoaded >= 0.8 * source.bufferPool.capacity) {
                    sleep(1000);
                    continue;
                }

                // Cache blocks are 4 MiB long
                long segmentDownloadStart = (long) Math.floor(segmentOffset / (double) 4194304L) * 4194304L;
                long segmentDownloadEnd = segmentDownloadStart + 4194304L - 1;
                CacheRange cachedRange = segmentFetcher.lookup(segments[segmentIndex].url, segmentOffset, segmentDownloadEnd);
                if(cachedRange.data != null) {
                    int remain = cachedRange.data.length - cachedRange.offset;
                    while(remain > 0) {
                        // Optimization of special cases
                        if(buffer.buffer.length == cachedRange.data.length
                                && (buffer.bufferPos + remain) == buffer.buffer.length) {
                            // When the reader buffer and the cached array have the same length and
                            // the remaining bytes fill it exactly, the cached array is adopted as
                            // the buffer instead of being copied.
                            segmentOffset += remain;
                            buffer.buffer = cachedRange.data;
                            buffer.bufferPos = cachedRange.data.length;
                            remain = 0;
                        } else {
                            // buffer[bufferPos...x] <= dataChunk;
                            int copyLength = Math.min(remain, buffer.buffer.length - buffer.bufferPos);
                            System.arraycopy(cachedRange.data, cachedRange.data.length - remain, buffer.buffer, buffer.bufferPos, copyLength);

                            remain -= copyLength;
                            buffer.bufferPos += copyLength;
                            segmentOffset += copyLength;
                        }

                        paused2 = false;
                        flushBuffer();
                        
                        if(paused2 || cancelled) {
                            break;
                        }
                    }
                } else {
                    // On a miss the range runs from segmentOffset to the end the cache reported:
                    // 5000000 to 8388607 is 3388608 bytes.
                    fetchRange((int)(cachedRange.end - segmentOffset + 1));
                }
            } catch(InterruptedException e) {
                // An interrupt is only logged, after which the loop checks finished and cancelled
                // again.
                Log.d("JalnorioMediaPlayer", Log.getStackTraceString(e));
            } catch(Exception e) {
                Log.e("JalnorioMediaPlayer", Log.getStackTraceString(e));
                fail();
            }
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Turns FLV audio and video tags queued by a loader thread into timed AAC and AVC samples with
 * their format data, stretched to the playback rate. a(long) starts the loader and reports ready
 * once both stream starts have arrived, assigning track indices from what the response holds.
 * b(long) cancels and replaces the loader when the position moves or a read has happened since the
 * last restart. The read method polls the loader's tag queues, turns changed sequence headers into
 * formats, repeats or drops audio frames, drops late non-reference video slices and rescales every
 * timestamp through toPlaybackTime.
 */
package com.jalnorio.mediaplayer;

import com.a.a.a.r;
import com.jalnorio.flv.AudioTag;
import com.jalnorio.flv.VideoTag;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Sample source that supplies synchronized audio and video samples.
 */
class PlaybackSampleSource implements r, r.a {

    JalnorioMediaPlayerImpl info;
    StreamLoader loader;

    long startTime;
    boolean hasAudio;
    boolean hasVideo;

    /**
     * Times pendingAudio is still to be emitted; while it is nonzero, audio is ready without
     * touching the loader queue.
     */
    int repeatCount;
    AudioTag pendingAudio;
    AudioTag lastAudioConfig;
    VideoTag lastVideoConfig;
    /**
     * Indexed by track number; b(long) sets both entries on each restart, so the next read of each
     * track returns -5 once before any data.
     */
    boolean sentFormat[] = {false, false};
    int audioTrack = -1;
    int videoTrack = -1;
    boolean ended = false;
    boolean audioEnabled = true;
    boolean videoEnabled = true;
    boolean seeked = false;
    int sampleCount = 0;
    long lastVideoTime = 0;
    int refCount = 0;
    /**
     * Length-prefix size of NAL units, taken from the last AVC sequence header; used both to write
     * samples and to find the NAL header byte.
     */
    int nalSize;
    /**
     * Duration of one AAC frame in milliseconds, added to every audio timestamp.
     */
    long audioTimeOffset;

    PlaybackSampleSource(long startTime, JalnorioMediaPlayerImpl info) {
        this.info = info;
        this.startTime = startTime;
    }

    /**
     * Scales the distance from startTime by the rate and turns milliseconds into microseconds:
     * with startTime 10000, rawTime 12000 and rate 2, (2000 / 2 + 10000) * 1000 gives 11000000.
     */
    long toPlaybackTime(long rawTime) {
        return (((long) ((rawTime - startTime) / info.getPlayBackRate() + startTime)) * 1000L);
    }

    @Override
    public boolean a(long positionUs) {
        if (ended) {
            return true;
        }
        // A loader that already delivered both stream starts is kept even when its thread has
        // ended: a short stream may be read completely before this is polled again.
        if (loader == null || (!loader.isAlive() && !(loader.videoStarted && loader.audioStarted))) {
            if(info.segmentTask != null) {
                loader = new DownloadStreamLoader(this, info, startTime);
            } else {
                loader = new StreamLoader(this, info, startTime, !info.istAllowNetworkLoading());
            }
            loader.start();
        }
        if(loader.videoStarted && loader.audioStarted)
        {
            hasAudio = loader.response.hasAudio();
            hasVideo = loader.response.hasVideo();
            // With both streams, audio takes index 0 and video 1; a lone stream takes 0, and -1
            // matches no track index passed in.
            if(hasAudio && hasVideo)
            {
                audioTrack = 0;
                videoTrack = 1;
            }
            else
            {
                audioTrack = hasAudio ? 0 : -1;
                videoTrack = hasVideo ? 0 : -1;
            }
            return true;
        }
        return false;
    }

    @Override
    public void b() {

    }

    @Override
    public int c() {
        if(hasAudio && hasVideo) return 2;
        if(hasAudio || hasVideo) return 1;
        return 0;
    }

    @Override
    public com.a.a.a.n a(int group) {
        com.a.a.a.n format = null;

        // The track index decides the MIME type; any other index gives null.
        if (group == audioTrack) {
            format = com.a.a.a.n.a(null, "audio/mp4a-latm", -1, -1L);
        } else if (group == videoTrack) {
            format = com.a.a.a.n.a(null, "video/avc", -1, -1L);
        }

        return format;
    }

    @Override
    public void a(int track, long positionUs) {
        boolean oldAudioEnabled = audioEnabled;
        boolean oldVideoEnabled = videoEnabled;
        if (track == audioTrack) {
            audioEnabled = true;
        }
        if (track == videoTrack) {
            videoEnabled = true;
        }

        // Both flags start true, so loading restarts here only for a track that b(int) turned off
        // earlier.
        if (oldAudioEnabled != audioEnabled || oldVideoEnabled != videoEnabled) {
            b(positionUs);
        }
    }

    @Override
    public void b(int track) {
        if (track == audioTrack) {
            audioEnabled = false;
        }
        if (track == videoTrack) {
            videoEnabled = false;
        }
    }

    @Override
    public boolean b(int track, long positionUs) {
        // Once the loader has finished, every track reports ready so that reads can return -1;
        // audio also counts frames still owed by repeatCount.
        if (loader.finished) {
            return true;
        }
        if (track == audioTrack) {
            return repeatCount != 0 || loader.audioTags.size() > 0;
        } else {
            return loader.videoTags.size() > 0;
        }
    }

    @Override
    public int a(int track, long positionUs, com.a.a.a.o formatHolder, com.a.a.a.q holder, boolean requiredsformat) {
        // Every read marks the source, so the next b(long) restarts the loader even at an
        // unchanged position.
        seeked = true;
        if (sentFormat[track]) {
            sentFormat[track] = false;
            return -5;
        }
        if (requiredsformat) {
            return -2;
        }

        if (track == audioTrack) {
            while (true) {
                AudioTag audioTag;
                if (repeatCount > 0 && pendingAudio != null) {
                    audioTag = pendingAudio;
                    repeatCount--;
                    if (repeatCount == 0) {
                        pendingAudio = null;
                    }
                } else {
                    audioTag = loader.audioTags.poll();
                    if (audioTag == null) {
                        if (loader.finished) {
                            return -1;
                        }
                        return -2;
                    }
                    loader.addBytesLoaded(-audioTag.raw.length);
                    if (!audioTag.isAacSequenceHeader()) {
                        // queue the frame to be repeated according to the playback rate
                        sampleCount++;
                        pendingAudio = audioTag;
                        // Frame n is emitted floor((n+0.5)/rate) - floor((n-0.5)/rate) times: at
                        // rate 0.5 each frame goes out twice; at rate 2 frame 1 gives 0 and frame
                        // 2 gives 1, so every other frame is dropped. Frames re-enter the loop and
                        // leave only through the repeat branch above.
                        repeatCount = (int) (Math.floor((sampleCount + 0.5) / info.getPlayBackRate()) - Math.floor((sampleCount - 0.5) / info.getPlayBackRate()));
                        if (repeatCount > 0) {
                            pendingAudio = audioTag;
                        }
                        continue;
                    }
                }
                // Skip over non-aac audio
                if (audioTag.getSoundFormat() != 10) {
                    return -2;
                }
                if (audioTag.isAacSequenceHeader()) {
                    // Only a header that differs from the last one makes a new format; restarts
                    // clear lastAudioConfig, so the header is sent again afterwards.
                    if (lastAudioConfig == null || Arrays.equals(lastAudioConfig.raw, audioTag.raw) == false) {
                        lastAudioConfig = audioTag;
                    } else {
                        // repeated sequence header, skip it
                        continue;
                    }
                    ByteBuffer bb = ByteBuffer.allocate(1024);
                    audioTag.writeData(bb);
                    ((Buffer) bb).flip();
                    byte[] bdata = new byte[bb.limit()];
                    bb.get(bdata);
                    ArrayList<byte[]> csd = new ArrayList<byte[]>();
                    csd.add(bdata);
                    AudioSpecificConfig config = new AudioSpecificConfig(bdata);
                    formatHolder.a = com.a.a.a.n.a(null, "audio/mp4a-latm", -1, -1, -1L, config.getChannelConfiguration(), config.getSampleRate(), csd, null);
                    // Integer milliseconds: a frame length of 1024 at 44100 Hz gives 23.
                    audioTimeOffset = (config.getFrameLength()*1000)/config.getSampleRate();
                    return -4;
                }
                // Without a buffer, the sample is reported with size 0.
                if (holder.b != null) {
                    holder.c = audioTag.writeData(holder.b);
                } else {
                    holder.c = 0;
                }
                holder.e = toPlaybackTime(audioTag.getTimestamp()+audioTimeOffset);
                holder.d |= 1;
                return -3;
            }
        } else if (track == videoTrack) {
            while (true) {
                VideoTag videoTag = loader.videoTags.poll();
                if (videoTag == null) {
                    if (loader.finished) {
                        return -1;
                    }
                    return -2;
                }
                // The loaded byte count drops as soon as a tag is taken, even when the tag is then
                // skipped.
                loader.addBytesLoaded(-videoTag.raw.length);

                // Skip over non-avc video
                if (videoTag.getCodecId() != 7) {
                    continue;
                }
                // FLV AVC packet type 1 carries NAL units and 0 carries the decoder configuration;
                // any other type falls through and the loop skips it.
                if (videoTag.getAvcPacketType() == 1) {
                    // Only non-reference slices (NAL header 0x01: nal_ref_idc 0, type 1) may be
                    // dropped, if they fall before the seek position or arrive less than 40 ms
                    // times the rate after the last frame; the frames that follow need the others.
                    if (16 + nalSize < videoTag.raw.length && (videoTag.raw[16 + nalSize] & 0x7f) == 1) {
                        // At rate 1, a non-reference slice less than 40 ms after the last kept
                        // frame is dropped; at rate 2 the gap is 80 ms. lastVideoTime moves only
                        // for frames that are kept.
                        if (toPlaybackTime(videoTag.getTimestamp() + videoTag.getCompositionTimeOffset() + 40L) < positionUs || (videoTag.getTimestamp() - lastVideoTime) < 40.0 * info.getPlayBackRate()) {
                            continue;
                        }
                    }
                    lastVideoTime = videoTag.getTimestamp();

                    if (holder.b != null) {
                        holder.c = videoTag.writeNalusOfSize(holder.b, nalSize);
                    } else {
                        holder.c = 0;
                    }
                    holder.e = toPlaybackTime(videoTag.getTimestamp() + (long) videoTag.getCompositionTimeOffset());

                    int frameType = videoTag.getFrameType();
                    // Frame type 1 is an FLV key frame and sets bit 1 in holder.d, which every
                    // audio sample sets as well.
                    if (frameType == 1) {
                        holder.d |= 1;
                    }
                    return -3;
                } else if (videoTag.getAvcPacketType() == 0) {
                    if (lastVideoConfig == null || Arrays.equals(lastVideoConfig.raw, videoTag.raw) == false) {
                        lastVideoConfig = videoTag;
                    } else {
                        // repeated sequence header, skip it
                        continue;
                    }
                    // Recorded before the format is returned, because the slices that follow are
                    // written and inspected with this prefix size.
                    nalSize = videoTag.getNaluLengthSize();
                    SpsParser config = new SpsParser(videoTag.getAvcDecoderConfig());

                    ByteBuffer bb = ByteBuffer.allocate(1024);
                    videoTag.writeNalus(bb);
                    ((Buffer) bb).flip();
                    byte[] bdata = new byte[bb.limit()];
                    bb.get(bdata);
                    ArrayList<byte[]> csd = new ArrayList<byte[]>();
                    csd.add(bdata);
                    formatHolder.a = com.a.a.a.n.a(null, "video/avc", -1, -1, -1L, config.height, config.width, csd);
                    return -4;
                }
            }
        }
        return -2;
    }

    @Override
    public void b(long positionUs) {
        // startTime is in milliseconds while positionUs is in microseconds; moving startTime to
        // the new position keeps toPlaybackTime relative to it.
        if (seeked || startTime != (positionUs / 1000)) {
            startTime = positionUs / 1000;
            sentFormat[0] = true;
            sentFormat[1] = true;
            lastAudioConfig = null;
            lastVideoConfig = null;
            // A loader whose thread has already ended is replaced without a cancel.
            if (loader != null && loader.isAlive()) {
                loader.cancel();
                loader = null;
            }

            if(info.segmentTask != null) {
                loader = new DownloadStreamLoader(this, info, startTime);
            } else {
                loader = new StreamLoader(this, info, startTime, info.istAllowNetworkLoading() ? false : true);
            }
            loader.start();
            seeked = false;
        }
    }

    @Override
    public long d() {
        // Gives -3 once loading has finished, otherwise the time of the last loaded tag in
        // microseconds.
        return loader.finished ? -3L : toPlaybackTime(loader.lastTimestamp);
    }

    @Override
    public com.a.a.a.r.a a() {
        // Counts holders; e() cancels the loader when the count drops back to zero.
        refCount++;
        return this;
    }

    @Override
    public void e() {
        refCount--;
        if (refCount == 0 && loader != null && loader.isAlive()) {
            loader.cancel();
            loader = null;
        }
    }

    public long f() {
        // Current download rate from the loader's meter, or 0 when no loader thread is running.
        return (loader != null && loader.isAlive()) ? loader.throughput.getRate() : 0;
    }
}

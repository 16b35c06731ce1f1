/*
 * Builds FLV byte streams in memory for tests. The constructor writes the file header, and tag
 * wraps a payload with its tag header and trailing previous-tag-size. The other builders make
 * script, AVC and AAC payloads on top of tag. Every method appends to the one out stream, so calls
 * must come in stream order.
 */
package com.jalnorio.flv;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes small FLV streams for the tests: header, onMetaData with a keyframe table, H.264 config
 * (SPS of a 320x240 picture, PPS) and frames, AAC config (LC, 44100 Hz, stereo) and frames.
 */
public class FlvBytes {
    public static final byte[] SPS = {0x67, 0x42, (byte) 0xC0, 0x1E, (byte) 0xF4, 0x0A, 0x0F, (byte) 0xC8};
    public static final byte[] PPS = {0x68, (byte) 0xCE, 0x3C, (byte) 0x80};

    final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** flags: 4 audio, 1 video. */
    public FlvBytes(int flags) {
        // Signature, version 1, the flags byte and a header size of 9, then a zero
        // previous-tag-size before the first tag.
        write(new byte[]{'F', 'L', 'V', 1, (byte) flags, 0, 0, 0, 9, 0, 0, 0, 0});
    }

    public int size() {
        return out.size();
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    public FlvBytes tag(int type, int timestamp, byte[] data) {
        // Tag header: type, 24-bit data size, 24-bit timestamp with its top byte after it, then a
        // zero stream id.
        write(new byte[]{(byte) type, (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length,
                (byte) (timestamp >> 16), (byte) (timestamp >> 8), (byte) timestamp, (byte) (timestamp >> 24), 0, 0, 0});
        write(data);
        // The previous-tag-size counts the 11-byte header plus the data, so a reader can check it
        // against the tag it just read.
        int prev = 11 + data.length;
        write(new byte[]{(byte) (prev >> 24), (byte) (prev >> 16), (byte) (prev >> 8), (byte) prev});
        return this;
    }

    public FlvBytes metaData(double duration, double[] times, long[] positions) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            // AMF0 markers: 2 string, 8 ECMA array with 2 entries, 0 number, 3 object and 10
            // strict array; the 9 after an empty name ends the keyframes object.
            d.writeByte(2);
            amfString(d, "onMetaData");
            d.writeByte(8);
            d.writeInt(2);
            amfString(d, "duration");
            d.writeByte(0);
            d.writeDouble(duration);
            amfString(d, "keyframes");
            d.writeByte(3);
            amfString(d, "times");
            d.writeByte(10);
            d.writeInt(times.length);
            for (double t : times) {
                d.writeByte(0);
                d.writeDouble(t);
            }
            amfString(d, "filepositions");
            d.writeByte(10);
            d.writeInt(positions.length);
            for (long p : positions) {
                d.writeByte(0);
                d.writeDouble(p);
            }
            amfString(d, "");
            d.writeByte(9);
            return tag(18, 0, b.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public FlvBytes avcConfig() {
        return avcConfig(SPS);
    }

    /** The H.264 config with the given SPS, its profile and level copied into the record. */
    public FlvBytes avcConfig(byte[] sps) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0x17);
        b.write(0);
        b.write(0);
        b.write(0);
        b.write(0);
        b.write(1);
        b.write(sps[1]);
        b.write(sps[2]);
        b.write(sps[3]);
        // Low bits 11 set the NALU length size to 4 bytes, matching the 4-byte prefix avcFrame
        // writes; 0xE1 then declares one SPS.
        b.write(0xFF);
        b.write(0xE1);
        b.write(0);
        // write keeps only the low byte here, so the SPS and PPS must be under 256 bytes.
        b.write(sps.length);
        b.write(sps, 0, sps.length);
        b.write(1);
        b.write(0);
        b.write(PPS.length);
        b.write(PPS, 0, PPS.length);
        return tag(9, 0, b.toByteArray());
    }

    /** One NALU with a 4-byte length prefix. */
    public FlvBytes avcFrame(int timestamp, boolean key, byte[] nalu) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(key ? 0x17 : 0x27);
        b.write(1);
        b.write(0);
        b.write(0);
        b.write(0);
        // ByteArrayOutputStream.write(int) keeps the low 8 bits, so these four calls give the
        // length in big-endian order.
        b.write(nalu.length >> 24);
        b.write(nalu.length >> 16);
        b.write(nalu.length >> 8);
        b.write(nalu.length);
        b.write(nalu, 0, nalu.length);
        return tag(9, timestamp, b.toByteArray());
    }

    public FlvBytes aacConfig() {
        return tag(8, 0, new byte[]{(byte) 0xAF, 0, 0x12, 0x10});
    }

    public FlvBytes aacFrame(int timestamp, byte[] frame) {
        byte[] data = new byte[frame.length + 2];
        data[0] = (byte) 0xAF;
        // After the 0xAF byte, 1 marks a raw AAC frame, where aacConfig writes 0 for the config.
        data[1] = 1;
        System.arraycopy(frame, 0, data, 2, frame.length);
        return tag(8, timestamp, data);
    }

    /**
     * A segment of frames 40 ms apart (video and audio each), a key frame every keyEvery frames,
     * with its keyframe table.
     */
    public static byte[] segment(int frames, int keyEvery) {
        return segment(frames, keyEvery, SPS);
    }

    /** The same segment with the given SPS in its H.264 config. */
    public static byte[] segment(int frames, int keyEvery, byte[] sps) {
        // Rounded up: 4 frames with a key every 2 give 2 keys, and 10 frames with a key every 5
        // also give 2.
        int keys = (frames + keyEvery - 1) / keyEvery;
        double[] times = new double[keys];
        long[] positions = new long[keys];
        // The metadata tag's size depends only on the array lengths. Pass 0, written with zeros,
        // therefore records offsets that are the same in pass 1, which writes the filled table.
        for (int pass = 0; pass < 2; pass++) {
            FlvBytes f = new FlvBytes(5).metaData(frames * 0.04, times, positions).avcConfig(sps).aacConfig();
            for (int i = 0; i < frames; i++) {
                if (i % keyEvery == 0) {
                    times[i / keyEvery] = i * 0.04;
                    // Offset of the key frame's video tag, counted from the start of the stream.
                    positions[i / keyEvery] = f.size();
                }
                f.avcFrame(i * 40, i % keyEvery == 0, new byte[]{0x65, (byte) i, 1, 2, 3});
                f.aacFrame(i * 40, new byte[]{0x21, (byte) i, 4, 5});
            }
            if (pass == 1) {
                return f.toByteArray();
            }
        }
        return null;
    }

    /**
     * An AMF0 string body without its type marker: a 16-bit byte length, then the UTF-8 bytes. It
     * is used for property names and, after marker 2, for values.
     */
    static void amfString(DataOutputStream d, String s) throws IOException {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        d.writeShort(bytes.length);
        d.write(bytes);
    }

    void write(byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }
}

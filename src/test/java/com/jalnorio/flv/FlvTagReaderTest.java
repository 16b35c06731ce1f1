/*
 * Feeds FlvTagReader byte streams built by FlvBytes in small pieces. The tests check the header
 * flags, the tag order, the keyframe table against tag positions, the AVC and AAC config handling,
 * and starting at a given offset. They also check that a bad signature or a wrong
 * previous-tag-size throws StreamException. Every tag the listener gets is kept in tags in order,
 * so the tests index into it.
 */
package com.jalnorio.flv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.zaldevo.mooc.AppTestRunner;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class FlvTagReaderTest {
    final List<FlvTag> tags = new ArrayList<>();
    FlvHeader header;

    /** Feeds the reader as its callers do: fill the free part of its buffer, then readNext. */
    void feed(FlvTagReader reader, byte[] data, int chunk) {
        int pos = 0;
        while (pos < data.length) {
            // Takes the smallest of the chunk, what is left of data and the buffer's free space;
            // if readNext never freed space, len would stay 0 and the loop would not advance.
            int len = Math.min(Math.min(chunk, data.length - pos), reader.buffer.length - reader.bufferPos);
            System.arraycopy(data, pos, reader.buffer, reader.bufferPos, len);
            reader.bufferPos += len;
            pos += len;
            reader.readNext();
        }
    }

    FlvTagReader reader(long pos) {
        FlvTagReader reader = new FlvTagReader(pos);
        reader.setListener(new FlvTagReader.Listener() {
            @Override
            public void onHeader(FlvHeader head) {
                header = head;
            }

            @Override
            public void onTag(FlvTag tag) {
                tags.add(tag);
            }
        });
        return reader;
    }

    @Test
    public void readsHeaderTagsKeyframesAndConfigs() {
        byte[] flv = FlvBytes.segment(4, 2);
        // A chunk of 7 bytes splits the header and most tags across several reads.
        feed(reader(0), flv, 7);

        assertTrue(header.hasAudio());
        assertTrue(header.hasVideo());
        // script, avc config, aac config, then video + audio per frame
        assertEquals(3 + 8, tags.size());
        ScriptTag script = (ScriptTag) tags.get(0);
        script.parseKeyframes();
        // The key frames are frames 0 and 2, at 0 and 2 × 0.04 s.
        assertArrayEquals(new double[]{0, 0.08}, script.keyframeTimes, 1e-9);
        // the table points at the key frames' tags
        assertEquals(tags.get(3).position, script.keyframeFilePositions[0]);
        // Index 7 is frame 2's video tag: 0 is the script, 1 and 2 are the configs, then video and
        // audio for each frame.
        assertEquals(tags.get(7).position, script.keyframeFilePositions[1]);

        VideoTag config = (VideoTag) tags.get(1);
        assertTrue(config.isSequenceHeader());
        assertEquals(4, config.getNaluLengthSize());
        assertArrayEquals(FlvBytes.SPS, config.getAvcDecoderConfig());
        ByteBuffer bb = ByteBuffer.allocate(64);
        int len = config.writeNalus(bb);
        // The SPS and the PPS each get a 4-byte prefix: 4 + 8 + 4 + 4 = 20.
        assertEquals(4 + FlvBytes.SPS.length + 4 + FlvBytes.PPS.length, len);
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x67}, java.util.Arrays.copyOf(bb.array(), 5));

        VideoTag key = (VideoTag) tags.get(3);
        VideoTag inter = (VideoTag) tags.get(5);
        assertTrue(key.isKeyFrame());
        assertFalse(inter.isKeyFrame());
        assertEquals(40, inter.getTimestamp());
        bb.clear();
        // The 4-byte start code plus the 5-byte NALU that avcFrame wrote for frame 0.
        assertEquals(9, key.writeNalusOfSize(bb, 4));
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x65, 0, 1, 2, 3}, java.util.Arrays.copyOf(bb.array(), 9));

        AudioTag aacConfig = (AudioTag) tags.get(2);
        AudioTag frame = (AudioTag) tags.get(4);
        // 10 is the high half of the 0xAF byte that FlvBytes puts first in AAC tags.
        assertEquals(10, aacConfig.getSoundFormat());
        assertTrue(aacConfig.isAacSequenceHeader());
        assertFalse(frame.isAacSequenceHeader());
        bb.clear();
        // Only the 4 frame bytes are written, without the two header bytes.
        assertEquals(4, frame.writeData(bb));
        assertEquals(0x21, bb.get(0));
    }

    @Test
    public void flagsOfAnAudioOnlyStream() {
        FlvTagReader r = reader(0);
        feed(r, new FlvBytes(4).aacConfig().toByteArray(), 100);
        assertTrue(header.hasAudio());
        assertFalse(header.hasVideo());
    }

    @Test
    public void startsAtATagWhenGivenAPosition() {
        byte[] flv = FlvBytes.segment(4, 2);
        feed(reader(0), flv, 4096);
        long pos = tags.get(7).position;
        tags.clear();
        // From frame 2's video tag to the end: the video and audio of frames 2 and 3.
        feed(reader(pos), java.util.Arrays.copyOfRange(flv, (int) pos, flv.length), 4096);
        assertEquals(4, tags.size());
        assertTrue(((VideoTag) tags.get(0)).isKeyFrame());
        assertEquals(pos, tags.get(0).position);
    }

    @Test
    public void badHeaderOrTagSizeThrows() {
        byte[] flv = FlvBytes.segment(2, 2);
        byte[] bad = flv.clone();
        bad[0] = 'X';
        try {
            feed(reader(0), bad, 4096);
            fail();
        } catch (StreamException expected) {
        }
        bad = flv.clone();
        // Changes the last previous-tag-size so that it no longer matches the last tag.
        bad[flv.length - 1]++;
        try {
            feed(reader(0), bad, 4096);
            fail();
        } catch (StreamException expected) {
        }
    }
}

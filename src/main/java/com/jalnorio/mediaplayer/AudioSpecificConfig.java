/*
 * Reads an audio config header bit by bit when constructed, then turns its fields into a channel
 * setting, a frame length of 1024 or 960 samples, and a sample rate in Hz. The constructor sets
 * fallback values first and then calls runSafely(). parse() reads the fields in stream order and
 * reuses readObjectType() for the object type, which can appear twice.
 */
package com.jalnorio.mediaplayer;

import android.util.Log;

class AudioSpecificConfig extends BitReader {
    int audioObjectType;
    int channelConfiguration;
    int extensionObjectType;
    int extensionSamplingFrequencyIndex;
    int frameLengthFlag;
    int samplingFrequencyIndex;

    AudioSpecificConfig(byte[] data) {
        super(data);
        // Fallbacks that the getters report for any field parsing does not overwrite.
        this.audioObjectType = 5;
        this.samplingFrequencyIndex = 4;
        this.channelConfiguration = 2;
        this.extensionObjectType = 0;
        this.extensionSamplingFrequencyIndex = 0;
        this.frameLengthFlag = 0;
        runSafely();
    }

    void readObjectType() {
        this.audioObjectType = readBits(5);
        // Value 31 means the type did not fit in 5 bits: the real type is the next 6 bits plus 32,
        // so a following 3 gives 35.
        if (this.audioObjectType == 31) {
            this.audioObjectType = readBits(6) + 32;
        }
    }

    @Override // com.jalnorio.mediaplayer.BitReader
    void parse() {
        readObjectType();
        this.samplingFrequencyIndex = readBits(4);
        // Index 15 means an explicit 24-bit rate follows in place of a table index.
        // getSampleRate() then reaches its default branch and returns that rate as is.
        if (this.samplingFrequencyIndex == 15) {
            this.samplingFrequencyIndex = readBits(24);
        }
        this.channelConfiguration = readBits(4);
        // For type 5, the 5 is saved as the extension type, an extension rate index is read with
        // the same 15 escape, and the object type is read again, replacing the 5.
        if (this.audioObjectType == 5) {
            this.extensionObjectType = this.audioObjectType;
            this.extensionSamplingFrequencyIndex = readBits(4);
            if (this.extensionSamplingFrequencyIndex == 15) {
                this.extensionSamplingFrequencyIndex = readBits(24);
            }
            readObjectType();
        }
        this.frameLengthFlag = readBits(1);
    }

    int getChannelConfiguration() {
        return this.channelConfiguration;
    }

    int getFrameLength() {
        return this.frameLengthFlag == 0 ? 1024 : 960;
    }

    int getSampleRate() {
        // Indexes 0 to 12 map to fixed rates. 13 and 14 log and fall back to 22050. Any larger
        // value is an explicit rate stored by parse() and is returned unchanged.
        switch (this.samplingFrequencyIndex) {
            case 0:
                return 96000;
            case 1:
                return 88200;
            case 2:
                return 64000;
            case 3:
                return 48000;
            case 4:
                return 44100;
            case 5:
                return 32000;
            case 6:
                return 24000;
            case 7:
                return 22050;
            case 8:
                return 16000;
            case 9:
                return 12000;
            case 10:
                return 11025;
            case 11:
                return 8000;
            case 12:
                return 7350;
            case 13:
            case 14:
                Log.e("JalnorioMediaPlayer", "unknown audio sample rate!");
                return 22050;
            default:
                Log.e("JalnorioMediaPlayer", "unknown audio sample rate!");
                return this.samplingFrequencyIndex;
        }
    }
}

/*
 * Reads a byte array as bits, most significant bit first, from one shared bit position. Subclasses
 * implement parse, and runSafely runs it, logging any exception instead of throwing it.
 */
package com.jalnorio.mediaplayer;

import android.util.Log;

abstract class BitReader {
    byte[] data;
    int bitPos;

    BitReader(byte[] data) {
        this.data = data;
        bitPos = 0;
    }

    int readBit() {
        int bitOffset = 1 << (7 - (bitPos & 7));
        int byteOffset = bitPos >> 3;
        bitPos++;
        return (bitOffset & data[byteOffset]) == 0 ? 0 : 1;
    }

    /**
     * Builds the value big-endian: reading the bits 1, 0, 1 gives ((1*2)+0)*2+1 = 5.
     */
    int readBits(int count) {
        int val = 0;
        for (int i = 0; i < count; i++) {
            val *= 2;
            val += readBit();
        }
        return val;
    }

    abstract void parse();

    /**
     * Parse the data without throwing the parse error exception.
     */
    void runSafely() {
        try {
            parse();
        }
        catch (Exception e) {
            Log.d("JalnorioMediaPlayer", Log.getStackTraceString(e));
        }
    }
}

/*
 * Holds the fixed 9-byte FLV file header, checks its signature and data offset, and reads the
 * audio and video flags from byte 4.
 */
package com.jalnorio.flv;

public class FlvHeader {
	byte[] header;
	public byte[] data;
	
	public boolean isInvalid() {
		return getDataOffset() < 9 || getDataOffset() > 1024 || header[0] != 'F' || header[1] != 'L' || header[2] != 'V';
	}
	
	public int getDataOffset() {
		return ((header[5] & 0xff) << 24) + ((header[6] & 0xff) << 16) + ((header[7] & 0xff) << 8) + (header[8] & 0xff);
	}

	public boolean hasVideo() {
		return (header[4] & 1) != 0;
	}

	public boolean hasAudio() {
		return (header[4] & 4) != 0;
	}
}

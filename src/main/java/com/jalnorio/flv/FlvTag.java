/*
 * Wraps one FLV tag as its 11-byte header plus raw, which holds the full tag bytes including the
 * trailing 4-byte previous-tag size; timestamps are shifted by timeOffset.
 */
package com.jalnorio.flv;

//FlvTag分为AudioTag，VideoTag和ScriptTag。
public class FlvTag {
	byte[] header;
	public byte[] raw;
	public long timeOffset;
	public long position;
	
	/*
	8 音频
	9 视频
	18 脚本
	 */
	public int getType() {
		return header[0];
	}

	public int getDataSize() {
		return ((header[1] & 0xff) << 16) | ((header[2] & 0xff) << 8) | (header[3] & 0xff);
	}

	public long getTimestamp() {
		return (((header[7] & 0xffL) << 24) | ((header[4] & 0xffL) << 16) | ((header[5] & 0xffL) << 8) | (header[6] & 0xffL)) + timeOffset;
	}

	public boolean isInvalid() {
		// A tag with dataSize 100 has a raw length of 115 and a trailer value of 111, so 111 + 4
		// matches.
		long lastDataSize = ((raw[raw.length - 4] & 0xff) << 24) + ((raw[raw.length - 3] & 0xff) << 16) + ((raw[raw.length - 2] & 0xff) << 8) + (raw[raw.length - 1] & 0xff);
		// 因为包含tag header的11个字节
		return lastDataSize + 4 != raw.length;
	}

	public boolean isSequenceHeader() {
		return false;
	}
	
}

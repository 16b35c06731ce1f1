/*
 * Reads an FLV audio tag's fields from raw, where the tag data starts at index 11.
 */
package com.jalnorio.flv;

import java.nio.ByteBuffer;

//音频Tag的Data部分的第一个字节的高四位，为音频数据的格式（Sound Format）；
//低四位中，第三和第四位为音频的采样率；第二位是音频采样精度，0为8位，1为16位；第一位是音频类型，0为单声道，1为立体声（双声道）。

public class AudioTag extends FlvTag {
	public int getSoundFormat() {
		return (raw[11] >> 4) & 0x0f;
	}

	// AACPacketType为0即AAC sequence header
	public boolean isAacSequenceHeader() {
		return raw[12] == 0;
	}

	// 写入AACPacketType之后的音频数据
	public int writeData(ByteBuffer buffer) {
		// Skips the format byte and the packet-type byte, so a dataSize of 10 writes 8 bytes.
		buffer.put(raw, 13, getDataSize() - 2);
		return getDataSize() - 2;
	}

	@Override
	public boolean isInvalid() {
		return getDataSize() < 2 ? true : super.isInvalid();
	}

	@Override
	public boolean isSequenceHeader() {
		return isAacSequenceHeader();
	}
}

/*
 * Reads FLV video tag fields from raw, whose data part starts at index 11, and converts AVC
 * payloads into NAL units prefixed with start codes. A sequence header tag yields its SPS and PPS
 * entries. A NALU tag is split using the length-prefix size, which getNaluLengthSize reads from
 * the sequence header. The getters log a message but still return their value when called on a tag
 * of the wrong codec or packet type.
 */
package com.jalnorio.flv;

import android.util.Log;

import java.nio.ByteBuffer;

/**
 第一个字节包含帧类型和编解码器id，所占的bit数分别为4和4.
 帧类型包括：
 1：关键帧
 2：内部帧
 3：H.263内部帧
 4：服务器生成的关键帧
 5：视频信息/命令帧

 编解码器类型包括：
 1：JPEG（目前不使用）
 2：Sorenson H.263
 3：Screen video
 4：On2 VP6
 5：On2 VP6 with alpha channel
 6：Screen video version 2
 7：AVC

 视频Tag的Data部分的第二个字节，为AVCPacketType，结构如下：
 长度为一个字节，表明AVC包的类型，包含3种值：
 0：AVC sequence header（AVCDecoderConfigurationRecord）
 1：AVC NALU
 2：AVC end of sequence

 视频Tag的Data部分的第三、四、五个字节，为Composition Time，结构如下：
 长度为三个字节，只有当AVCPacketType=1时，才有意义，否则其值为0。

 AVCPacketType=0时，视频Tag的Data部分的结构为AVCDecoderConfigurationRecord：
  configurationVersion
  AVCProfileIndication
  profile_compatibility
  AVCLevelIndication
  lengthSizeMinusOne(&0x03)+1=NALU长度字段长度
  numOfSequenceParameterSets(&0x1F) 表示后面SPS的个数
  SPS长度(2字节) + SPS
  numOfPictureParameterSets 表示后面PPS的个数
  PPS长度(2字节) + PPS

 AVCPacketType=1时，视频Tag的Data部分的第六个字节开始，直到结束，为视频数据：
 连续的NALU，每个NALU的前NaluLengthSize个字节，给出了NALU的长度。
 */
public class VideoTag extends FlvTag {
	//NALU起始码
	public static byte[] startCode = {0, 0, 0, 1};
	
	public int getFrameType() {
		return (raw[11] >> 4) & 0x0f;
	}

	/*
	1: 关键帧
	2: 一般帧
	 */

	public int getCodecId() {
		return raw[11] & 0x0f;
	}

	/*
	1: JPEG
	2: Sorenson Spark
	3: Screen video
	4: On2 VP6
	5: On2 VP6 with alpha channel
	6: Screen video version2
	7: AVC
	 */

	public int getAvcPacketType() {// in fact, avc packet type includes "SequenceHeader"
		if (getCodecId() != 7) {
			Log.d("FLVParse","getAvcPacketType() not permitted unless codecID is CODEC_ID_AVC");
		}
		return raw[12];
	}

	/**
	 * get composition time, relative and signed compared to DTS offset 3 bytes
	 * 高位 7 6 5 4 3 2 1 0 7 6 5 4 3 2 1 0 7 6 5 4 3 2 1 0
	 * 低位                                                R
	 * 第一位（高位第八位）为sign bit, 是有符号和无符号的区别
	 */
	public int getCompositionTimeOffset() {
		if (getCodecId() != 7 || getAvcPacketType() != 1) {
			Log.d("FLVParse","getAvcCompositionTimeOffset() not permitted unless codecID is CODEC_ID_AVC and avcPacketType is AVC NALU");
		}

		int theStartPos = 11;  // tag header 长度

		// Bytes 13 to 15 form a big-endian 24-bit value that is sign-extended below: FF FF FE
		// gives 0x00FFFFFE, bit 23 is set, so the result is 0xFFFFFFFE, which is -2.
		int compositionTimeOffset = (((raw[theStartPos + 2] & 0xff) << 16) |  (( raw[theStartPos + 3]  & 0xff) << 8) | (raw[theStartPos + 4] & 0xff));
		boolean sign = (compositionTimeOffset & 0x00800000) != 0;

		if (sign)
			return (((0xff << 24) | compositionTimeOffset));
		else
			return compositionTimeOffset;
	}

	/**
	 * NALU Length
	 */
	public int getNaluLengthSize() {
		if (getCodecId() != 7 || getAvcPacketType() != 0) {
			Log.d("FLVParse","getNALULengthSize() not permitted unless codecID is CODEC_ID_AVC and avcPacketType is AVC HEADER");
		}

		// AVCDecoderConfigurationRecord 的 lengthSizeMinusOne
		int nalLengthSizeMinusOne = (raw[20] & 0x03);

		// raw[20] sits after the 11-byte tag header, the 5-byte video header and four record
		// bytes, so low bits of 3 give a 4-byte prefix.
		return (1 + nalLengthSizeMinusOne); // add to make value to represent actual size
	}

	/**
	 * get sps config data
	 */
	public byte[] getAvcDecoderConfig() {
		byte[] sps = null;
		// Requires indices 0 to 23, which end with the first SPS length.
		if (raw.length >= 11 + 13) {
			int theStartPos = 11; // tag header 长度
			int numSps = raw[theStartPos + 10] & 0x1f;
			// Copies only the first SPS, whose two-byte length sits at indices 22 and 23 and whose
			// bytes start at 24.
			int spsSize = ((raw[theStartPos + 11] & 0xff) << 8) | ((raw[theStartPos + 12] & 0xff));

			if ((theStartPos + 13 + spsSize) <= raw.length) {
				sps = new byte[spsSize];
				System.arraycopy(raw, theStartPos + 13, sps, 0, spsSize);
			}
		}

		return sps;
	}

	//----------------------------------------------------------------------------//
	public int writeNalus(ByteBuffer buffer) {
		// Assumes four-byte NALU length prefixes.
		return writeNalusOfSize(buffer, 4);
	}

	public int writeNalusOfSize(ByteBuffer buffer, int nalUnitLengthSize) {
		int pos = 0, nalSize = 0, bufferSize = 0;

		if (getCodecId() == 7 && getAvcPacketType() == 1) {

			int theStartPos = 11;  // tag header 长度

			pos = theStartPos + 1 + 1 + 3;          // tag header + videoTagHeader  +  AvcPacketType  + CompositionTimeOffset

			// Each pass reads a big-endian length of nalUnitLengthSize bytes; with size 4, the
			// bytes 00 00 01 00 give 256, and 256 payload bytes are copied after a start code.
			while (pos + nalUnitLengthSize < raw.length) {
				int i;
				nalSize = 0;

				for (i = 0; i < nalUnitLengthSize; ++i)
					nalSize += ((raw[pos + i] & 0xff) << ((nalUnitLengthSize - i - 1) * 8));

				pos += nalUnitLengthSize;

				// A length running past the end of raw, or a buffer without room for the start
				// code plus the payload, ends the loop and keeps what was already written.
				if (nalSize < 0 || nalSize > raw.length - pos) {
					break;
				}

				if (buffer.remaining() < nalSize + startCode.length)
					break;

				buffer.put(startCode);
				buffer.put(raw, pos, nalSize);
				bufferSize += nalSize + startCode.length;
				pos += nalSize;
			}

			// A fully consumed tag ends just before the 4-byte trailer.
			if (pos != raw.length - 4) {
				Log.d("FLVParse","parse error");
			}
		} else if (getCodecId() == 7 && getAvcPacketType() == 0) {
			// got sps pps
			bufferSize = 0;

			// sps
			int numSps = 0;
			int spsSize = 0;
			pos = 21; // tag header 11 + 视频头 5 + AVCDecoderConfigurationRecord 前 5 个字节

			if (pos + 1 <= raw.length) {
				numSps = raw[pos] & 0x1f;
				pos++;

				// Each SPS is a two-byte length followed by its bytes; an entry whose bytes would
				// overrun raw is not written.
				for (; numSps != 0; numSps--) {
					if (pos + 2 <= raw.length) {
						spsSize = ((raw[pos] & 0xff) << 8) | ((raw[pos + 1] & 0xff));
						pos += 2;

						if (pos + spsSize <= raw.length) {
							buffer.put(startCode);
							buffer.put(raw, pos, spsSize);
							bufferSize += spsSize + startCode.length;

							pos += spsSize;
						}
					}
				}

				// pps
				int numPps = 0;
				int ppsSize = 0;

				if (pos < raw.length) {
					// Unlike the SPS count, the PPS count uses the whole byte.
					numPps = raw[pos] & 0xff;
					pos++;
				}

				for (; numPps != 0; numPps--) {
					if (pos + 2 <= raw.length) {
						ppsSize = ((raw[pos] & 0xff) << 8) | ((raw[pos + 1] & 0xff));

						pos += 2;

						if (pos + ppsSize <= raw.length) {
							buffer.put(startCode);
							buffer.put(raw, pos, ppsSize);
							// got pps

							bufferSize += ppsSize + startCode.length;

							pos += ppsSize;
						}
					}
				}
			}

			if (pos != raw.length - 4) {
				Log.d("FLVParse","parse error");
			}
		} else {
			Log.d("FLVParse","UNSUPPORT!");
		}

		// Includes the start-code bytes, so it equals the number of bytes put into buffer.
		return bufferSize;
	}
	
	/**
	 * For an AVC NALU tag with a dataSize under 5, or a sequence header under 10, the trailer-size
	 * check in FlvTag is skipped.
	 */
	@Override
	public boolean isInvalid() {
		// 长度不足的AVC包在此不判为无效
		if (getCodecId() == 7 && getAvcPacketType() == 1 && getDataSize() < 5)
			return false;

		if (getCodecId() == 7 && getAvcPacketType() == 0 && getDataSize() < 10)
			return false;
		
		return super.isInvalid();
	}

	public boolean isKeyFrame() {
		return getFrameType() == 1;
	}

	@Override
	public boolean isSequenceHeader() {
		// AVCPacketType为0即AVC sequence header
		return getCodecId() == 7 && getAvcPacketType() == 0;
	}
}

/*
 * Parses an FLV stream incrementally as a state machine: the caller fills buffer from bufferPos
 * and calls readNext, which acts only once the buffer is full. It validates the file header and
 * then extends the buffer to cover the data offset plus the first previous-tag size. After that it
 * alternates between an 11-byte tag header and a buffer sized for the whole tag, handing each
 * finished header or tag to the listener. bytesRead tracks the file offset of the next unread
 * unit.
 */
package com.jalnorio.flv;

import lombok.SneakyThrows;

public class FlvTagReader {
	public static interface Listener {
		public void onHeader(FlvHeader head);
		public void onTag(FlvTag tag);
	}

	FlvHeader header;
	ReaderState state;
	
	public byte[] buffer;
	public int bufferPos;
	public long bytesRead;
	
	FlvTag currentTag;
	Listener listener;
	
	/**
	 * A nonzero pos means reading starts at a tag boundary, so the file header states are skipped.
	 */
	public FlvTagReader(long pos) {
		bytesRead = pos;
		if (pos == 0) {
			state = ReaderState.FILE_HEADER;
			buffer = new byte[9];
			bufferPos = 0;
		} else {
			//seek to sepcified position
			state = ReaderState.HEADER;
			buffer = new byte[11];
			bufferPos = 0;
		}
	}
	
	public void setListener(Listener l) {
		listener = l;
	}
	
	@SneakyThrows
	public void readNext() {
		
		if (bufferPos == buffer.length) {
			switch (state) {
			case FILE_HEADER:
				header = new FlvHeader();
				header.header = buffer;
				if (header.isInvalid()) {
					throw new StreamException("flv header error!");
				}
				
				//包括整个flv header和其后的4字节前一个tag大小
				buffer = new byte[9 + 4 + header.getDataOffset() - 9];
				// The buffer now holds dataOffset + 4 bytes; with dataOffset 9 that is 13, and the
				// 9 bytes already read are copied back into it.
				System.arraycopy(header.header, 0, buffer, 0, 9);
				bufferPos = 9;
				state = ReaderState.FILE_HEADER_REST;
				
				break;
			case FILE_HEADER_REST:
				bytesRead += buffer.length;
				header.data = buffer;
				
				if (listener != null) listener.onHeader(header);
				
				//继续读取tag的header
				buffer = new byte[11];
				bufferPos = 0;
				state = ReaderState.HEADER;
				break;
			case HEADER:
				switch (buffer[0]) {
				// 40, 41 and 50 are 8, 9 and 18 with bit 0x20 also set.
				case 8:
				case 40:
					currentTag = new AudioTag();
					break;
				case 9:
				case 41:
					currentTag = new VideoTag();
					break;
				case 18:
				case 50:
					currentTag = new ScriptTag();
					break;
				default:
					//如果正常现在这里不可能是其他的
					currentTag = new FlvTag();
					break;
				}
				
				currentTag.header = buffer;
				buffer = new byte[11 + currentTag.getDataSize() + 4];
				System.arraycopy(currentTag.header, 0, buffer, 0, 11);
				bufferPos = 11;
				state = ReaderState.DATA;
				break;
			case DATA:
				currentTag.position = bytesRead;
				bytesRead += buffer.length;
				currentTag.raw = buffer;
				
				if (currentTag.isInvalid()) {
					throw new StreamException("flv tag error!");
				}
				
				if (listener != null) listener.onTag(currentTag);
				
				currentTag = null;
				
				// set new tag buffer
				buffer = new byte[11];
				bufferPos = 0;
				state = ReaderState.HEADER;
				
				break;
			}
		}
	}
}

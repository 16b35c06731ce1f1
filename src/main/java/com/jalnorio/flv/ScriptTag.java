/*
 * Decodes a script tag's payload as AMF0-typed values to pull keyframe times and file positions
 * out of onMetaData. parseKeyframes reads a name value and then a metadata value through
 * readValue. readValue dispatches on a type byte to recursive readers for strings, objects, ECMA
 * arrays and strict arrays. The results land in two parallel arrays, which stay null when no
 * keyframes entry is found.
 */
package com.jalnorio.flv;

import lombok.SneakyThrows;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScriptTag extends FlvTag {
	public double[] keyframeTimes = null;
	public long[] keyframeFilePositions = null;
	
	@SneakyThrows
	private long readU32(DataInputStream input) {
		return input.readInt() & 0xffffffffL;
	}
	
	private Object readValue(DataInputStream input, int type) throws IOException {
		Object data = null;
		
		// -1 means the type marker has not been consumed yet; readObject and readEcmaArray pass in
		// a marker they have already read.
		if (type == -1) {
			type = input.readUnsignedByte();
		}
		
		switch (type) {
		case 0: // Double
			data = input.readDouble();
			break;
		case 1: // Bool
			data = input.readUnsignedByte() == 1;
			break;
		case 2: // String
			data = readString(input);
			break;
		case 3: // Object
			data = readObject(input);
			break;
		case 11: // Date
			data = new Date((long)input.readDouble());
			input.readShort();
			break;
		case 8: // Mixed Array
			data = readEcmaArray(input);
			break;
		case 10: // Array
			data = readStrictArray(input);
			break;
		case 13:
			// Undefined，用一个字符串表示
			data = "UNDEFINED";
			break;
		}
		
		// Type codes not listed leave data null and consume no bytes, so the next read starts at
		// the unhandled value.
		return data;
	}

	private Object readStrictArray(DataInputStream input) throws IOException {
		long count = readU32(input);
		List<Object> ret = new ArrayList<Object>();
		for (int i = 0; i < count; i++) {
			ret.add(readValue(input, -1));
		}
		return ret;
	}

	@SneakyThrows
	private String readString(DataInputStream input) {
		byte[] bytes = new byte[input.readUnsignedShort()];
		input.readFully(bytes);
		return new String(bytes, Charset.forName("UTF-8"));
	}

	@SneakyThrows
	private Object readObject(DataInputStream input) {
		Map<String, Object> ret = new HashMap<String, Object>();
		while (true) {
			String key = readString(input);
			int type = input.read();
			// Type 9 marks the end of the object; its key is read before this check, so the loop
			// consumes the whole terminator.
			if (type == 9) break;
			ret.put(key, readValue(input, type));
		}
		return ret;
	}

	@SneakyThrows
	private Object readEcmaArray(DataInputStream input) {
		long count = readU32(input);
		Map<String, Object> ret = new HashMap<String, Object>();
		for (int i = 0; i < count; i++) {
			ret.put(readString(input), readValue(input, input.read()));
		}
		return ret;
	}
	
	public void parseKeyframes() {
		try {
			ByteArrayInputStream abai = new ByteArrayInputStream(raw, 11, getDataSize());
			DataInputStream input = new DataInputStream(abai);
			
			Object name = readValue(input, -1);
			// Only a string name other than onMetaData stops parsing; a non-string name still
			// proceeds.
			if (name instanceof String && !name.equals("onMetaData")) {
				return;
			}
			
			Object metadata = readValue(input, -1);
			if (metadata instanceof Map) {
				@SuppressWarnings("unchecked")
				HashMap<String, ArrayList<Double>> object =
	              (HashMap<String, ArrayList<Double>>)((Map) metadata).get("keyframes");
				if (object != null) {
					ArrayList<Double> kftimes = object.get("times");
					ArrayList<Double> kffilepositions = object.get("filepositions");
					
					// Both arrays are sized by the times list, and positions are read at the same
					// indices; a position of 1234.0 becomes 1234.
					keyframeTimes = new double[kftimes.size()];
					keyframeFilePositions = new long[kftimes.size()];
					
	                for (int i = 0; i < kftimes.size(); i++) {
	                	keyframeTimes[i] = kftimes.get(i);
	                	keyframeFilePositions[i] = Math.round(kffilepositions.get(i));
	                }
				}
			}
            
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public ScriptTag() {
	}
	
	@Override
	public boolean isSequenceHeader() {
		return true;
	}

}

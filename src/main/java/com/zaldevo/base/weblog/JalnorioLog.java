/*
 * Reads a whole input stream into a string.
 */
package com.zaldevo.base.weblog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 本地日志（mooc.txt）的读取
 */
public class JalnorioLog {

	/**
	 * 读完输入流（UTF-8）并关闭它
	 */
	public static String is2Str(InputStream is) throws IOException {
		// The finally block closes the stream both on success and on a read error.
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// Decoding happens once, after all bytes are collected, so a multibyte UTF-8 character
			// split across two 4096-byte reads still decodes correctly.
			return out.toString("UTF-8");
		} finally {
			is.close();
		}
	}
}

/*
 * Blocking helpers that download a URL into a directory over HttpURLConnection, percent-encode
 * non-ASCII characters and spaces before downloading, and convert colon-separated times to
 * milliseconds.
 */
package com.zaldevo.base.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 通用工具：下载文件、时间字符串转换
 */
public class CommonUtils {

	/** 三分屏等资源在本地保存的根目录 */
	public static String basePath;

	/**
	 * 下载文件到 saveDir（阻塞），文件名取地址最后一个“/”之后的部分
	 * @return 本地文件路径，下载失败返回 null
	 */
	public static String downloadFile(String url, String saveDir) {
		if (TextUtils.isEmpty(url) || saveDir == null) {
			return null;
		}
		// Keeps the text after the last '/' and drops any query, so "a/b/c.pdf?t=1" is saved as
		// "c.pdf"; an existing file with that name is overwritten.
		String name = url.substring(url.lastIndexOf('/') + 1);
		if (name.contains("?")) {
			name = name.substring(0, name.indexOf('?'));
		}
		File dir = new File(saveDir);
		// Creates any missing directories; the result is not checked, so a failure only shows up
		// as an exception when the file is opened.
		dir.mkdirs();
		File file = new File(dir, name);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// A response other than 200 returns null before any file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			// Deletes a partly written file, so a failed download does not leave a truncated file
			// behind.
			file.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 地址中带中文（或空格）时先把这些字符编码再下载
	 */
	public static String downloadFileWithChinese(String url, String saveDir) {
		if (url == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Only characters above 0x7f and spaces are encoded; ASCII characters such as '/', '?'
			// and '&' stay as they are, so the path and the query keep their structure.
			if (c > 0x7f || c == ' ') {
				try {
					// URLEncoder writes a space as "+", which is then changed to "%20" for use in
					// a path.
					sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8").replace("+", "%20"));
				} catch (Exception e) {
					sb.append(c);
				}
			} else {
				sb.append(c);
			}
		}
		return downloadFile(sb.toString(), saveDir);
	}

	/**
	 * "hh:mm:ss"（也可以是 "mm:ss"、带小数的秒）转为毫秒，空或格式不对时为 0
	 */
	public static int turnToTime(String time) {
		if (TextUtils.isEmpty(time)) {
			return 0;
		}
		double seconds = 0;
		try {
			for (String part : time.trim().split(":")) {
				// Each part multiplies the running total by 60, so "01:02:03.5" gives
				// (1*60+2)*60+3.5 = 3723.5 s; an empty part, as in "1::2", fails to parse and the
				// method returns 0.
				seconds = seconds * 60 + Double.parseDouble(part.trim());
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		// Rounds to the nearest millisecond, so 3723.5 s becomes 3723500.
		return (int) Math.round(seconds * 1000);
	}
}

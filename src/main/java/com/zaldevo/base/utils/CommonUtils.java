/*
 * Helpers for courseware. turnToTime turns plan times into milliseconds, and
 * downloadFileWithChinese saves a file from a URL into a folder and returns its path, or null.
 */
package com.zaldevo.base.utils;

import com.zaldevo.imooc.logic.contants.Contants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 课件下载和解析用的工具
 */
public class CommonUtils {

	/**
	 * 课件文件的本地根目录，每个课件一个子目录
	 */
	public static String basePath = Contants.VIDEO_PATH + File.separator;

	/**
	 * 教案里的时间（"H:MM:SS"、"MM:SS"或秒数，秒可带小数）转成毫秒；空或格式不对时为0
	 */
	public static int turnToTime(String time) {
		if (time == null || time.trim().length() == 0) {
			return 0;
		}
		double seconds = 0;
		try {
			// Each colon part multiplies the sum so far by 60: "1:02:03.5" gives (1*60+2)*60+3.5 =
			// 3723.5 s, so 3723500 ms.
			for (String part : time.trim().split(":")) {
				seconds = seconds * 60 + Double.parseDouble(part);
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		return (int) Math.round(seconds * 1000);
	}

	/**
	 * 下载文件到目录dir下，文件名取地址最后一个"/"之后的部分；地址中的中文和空格先编码。
	 * 返回本地文件路径，失败时返回null
	 */
	public static String downloadFileWithChinese(String url, String dir) {
		HttpURLConnection connection = null;
		try {
			StringBuilder encoded = new StringBuilder();
			for (char c : url.toCharArray()) {
				// Only non-ASCII characters and spaces are encoded, with a space as %20 instead of
				// URLEncoder's +. Existing % escapes and reserved characters pass through, so an
				// already encoded URL is not encoded twice.
				if (c > 127 || c == ' ') {
					encoded.append(URLEncoder.encode(String.valueOf(c), "utf-8").replace("+", "%20"));
				} else {
					encoded.append(c);
				}
			}
			connection = (HttpURLConnection) new URL(encoded.toString()).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// Any status other than 200 returns null before the folder is made.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			File folder = new File(dir);
			folder.mkdirs();
			// The name is cut from the unencoded URL, so Chinese characters stay in the local file
			// name.
			File file = new File(folder, url.substring(url.lastIndexOf("/") + 1));
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}

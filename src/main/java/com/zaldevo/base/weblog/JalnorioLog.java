/*
 * Reads whole streams into strings for the log upload.
 */
package com.zaldevo.base.weblog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 日志上传用的工具
 */
public class JalnorioLog {

	/**
	 * 把输入流读成UTF-8字符串，读完关闭流
	 */
	public static String is2Str(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			// All bytes are collected before decoding, so a UTF-8 character split across two reads
			// stays intact.
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			is.close();
		}
		return out.toString("utf-8");
	}
}

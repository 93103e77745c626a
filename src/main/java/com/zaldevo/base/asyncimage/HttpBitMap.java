package com.zaldevo.base.asyncimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a picture over HTTP. Blocks, so it runs off the main thread.
 */
public class HttpBitMap {

	/** The picture at url, or null when it can't be fetched or read. */
	public static Bitmap getHttpBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Ten seconds each to connect and between reads, so a stalled server ends in null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any code but 200 gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				// Null when the bytes are not a picture.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

/*
 * Downloads one URL into a file on its own thread. Progress callbacks run on the main looper
 * through mainHandler. Failures go as empty messages to the caller's handler: 4 for a 404, 3 for
 * any other non-200 status or an exception, and 2 after cancel. A partly written file is deleted
 * on cancel or exception.
 */
package com.zaldevo.imooc.logic.upgrade;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程下载一个文件，进度在主线程交给ProgressChangeListener。
 * 结束不成功时给handler发消息：2已取消，3失败，4文件不存在
 */
public class MCDownloadFile extends Thread {

	public interface ProgressChangeListener {
		// 开始下载，countSize为文件大小
		public void initView(int countSize);

		public void onProgressChange(int countSize, int currentCount, String filePath);

		public void onProgressEnd(String filePath);
	}

	private String url;
	private String filePath;
	private ProgressChangeListener listener;
	private Handler handler;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * The field is volatile so the read loop sees a cancel made on another thread. It is checked
	 * only after a read returns, so a cancel takes effect at the next block.
	 */
	private volatile boolean cancelled;

	public MCDownloadFile(String url, String filePath, ProgressChangeListener listener, Handler handler) {
		this.url = url;
		this.filePath = filePath;
		this.listener = listener;
		this.handler = handler;
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		HttpURLConnection connection = null;
		File file = new File(filePath);
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// 404 is tested before the general non-200 case so that it gets its own message.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				handler.sendEmptyMessage(4);
				return;
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				handler.sendEmptyMessage(3);
				return;
			}
			// getContentLength returns -1 when the server sends no length, and initView and every
			// progress update receive that value as is.
			final int countSize = connection.getContentLength();
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.initView(countSize);
				}
			});
			file.getParentFile().mkdirs();
			InputStream in = connection.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			int count = 0;
			while ((len = in.read(buffer)) != -1) {
				if (cancelled) {
					out.close();
					in.close();
					file.delete();
					handler.sendEmptyMessage(2);
					return;
				}
				out.write(buffer, 0, len);
				count += len;
				// The Runnable needs a final copy of the count. One update is posted per read. For
				// example, if reads fill the 8192-byte buffer, a 20000-byte file reports 8192,
				// 16384 and 20000.
				final int currentCount = count;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onProgressChange(countSize, currentCount, filePath);
					}
				});
			}
			out.close();
			in.close();
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onProgressEnd(filePath);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a 15-second connect or read timeout, removes what was
			// written and sends 3.
			file.delete();
			handler.sendEmptyMessage(3);
		} finally {
			// This runs on every exit, including the early returns for 404, other statuses and
			// cancel.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}

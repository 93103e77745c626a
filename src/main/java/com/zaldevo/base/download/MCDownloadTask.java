/*
 * Holds one queued download, which is the node it fetches, the service task running it and the
 * screen's listener; only the listener changes after construction, through setListener or cancel.
 */
package com.zaldevo.base.download;

import com.jalnorio.download.DownloadTask;

/**
 * 下载队列中的一项：节点、下载服务中对应的任务和界面的监听
 */
public class MCDownloadTask {
	private MCDownloadVideoNode node;
	private MCDownloadListener listener;
	public DownloadTask downloadTask;

	public MCDownloadTask(MCDownloadVideoNode node) {
		this.node = node;
	}

	public MCDownloadVideoNode getNode() {
		return node;
	}

	public MCDownloadListener getListener() {
		return listener;
	}

	public void setListener(MCDownloadListener listener) {
		this.listener = listener;
	}

	/**
	 * 任务停下后不再通知界面，界面重新绑定时再设监听
	 */
	public void cancel(boolean mayInterruptIfRunning) {
		// The download task itself is not touched here; only the callbacks to the screen stop.
		listener = null;
	}
}

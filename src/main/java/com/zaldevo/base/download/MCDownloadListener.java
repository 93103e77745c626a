/*
 * Every callback gets the node of the download it reports on; errorDownload also gets the error
 * text.
 */
package com.zaldevo.base.download;

/**
 * 下载进度和状态的回调，由MCDownloadHelper按下载服务的通知调用
 */
public interface MCDownloadListener {
	public void updateProcess(MCDownloadNode node);

	public void preDownload(MCDownloadNode node);

	public void finishDownload(MCDownloadNode node);

	public void errorDownload(MCDownloadNode node, String error);
}

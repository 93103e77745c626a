/*
 * Fields are public, and getDownloadSize returns the same downloaded count.
 */
package com.zaldevo.base.download;

/**
 * 一个下载项的大小：已下载和总共的字节数，总数未知时为-1
 */
public class MCDownloadNode {
	public long downloadSize;
	public long fileSize;

	public long getDownloadSize() {
		return downloadSize;
	}
}

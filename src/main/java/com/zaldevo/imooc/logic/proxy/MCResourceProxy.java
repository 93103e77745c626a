/*
 * Holds the single instance that marks downloaded video files read-only.
 */
package com.zaldevo.imooc.logic.proxy;

import java.io.File;

/**
 * 下载到本地的视频资源
 */
public class MCResourceProxy {

	private static MCResourceProxy instance;

	public static MCResourceProxy getInstance() {
		if (instance == null) {
			instance = new MCResourceProxy();
		}
		return instance;
	}

	/**
	 * 播放完后锁定视频文件（或文件夹下的各文件），设为只读
	 */
	public void lock(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		// For a directory, only its direct children change. listFiles gives null when the
		// directory cannot be read, and that case is skipped.
		File[] files = file.isDirectory() ? file.listFiles() : new File[] { file };
		if (files != null) {
			for (File f : files) {
				f.setWritable(false);
			}
		}
	}
}

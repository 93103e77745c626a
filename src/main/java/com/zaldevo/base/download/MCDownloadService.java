package com.zaldevo.base.download;

import com.jalnorio.download.DownloadService;

/**
 * 应用的下载服务：MCDownloadHelper和离线播放绑定的就是它，下载由DownloadService完成
 */
public class MCDownloadService extends DownloadService {
}

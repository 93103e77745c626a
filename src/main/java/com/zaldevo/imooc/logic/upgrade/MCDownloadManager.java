/*
 * Starts and controls a file download whose progress is shown by MCDownloadView. startDownLoad
 * derives the file name, shows the dialog (plus a notification when downType is 1) and starts an
 * MCDownloadFile. The view acts as both the thread's listener and its message handler.
 * cancelDownLoad forwards to that thread, and installApk hands a finished package to the system
 * installer.
 */
package com.zaldevo.imooc.logic.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.zaldevo.base.define.MCBaseDefine.MCUpgradeType;
import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.model.MCSectionModel;

import java.io.File;

/**
 * 下载安装包（downType为1，带通知栏）或资料文件到Contants.APK_PATH，进度由MCDownloadView显示
 */
public class MCDownloadManager {

	private Context context;
	private int downType;
	private String downloadUrl;
	private MCDownloadView downloadView;
	private MCDownloadFile downloadFile;

	public MCDownloadManager(Context context, int downType) {
		this.context = context;
		this.downType = downType;
		downloadView = new MCDownloadView(context, downType, this);
	}

	public void setDownloadUrl(String url) {
		this.downloadUrl = url;
	}

	/**
	 * 资料下载带上所属小节，下载完后记作学过
	 */
	public void setDownloadUrl(String url, MCSectionModel section) {
		this.downloadUrl = url;
		downloadView.setSection(section);
	}

	/**
	 * 开始下载：显示进度框（强制升级时不能取消），安装包另有通知栏；文件名取地址最后一段（不含参数）
	 */
	public void startDownLoad(MCUpgradeType type, Handler handler) {
		if (downloadUrl == null) {
			return;
		}
		// For example, a/b/app.apk?v=2 is cut at "?" to a/b/app.apk, and the next line keeps
		// app.apk, the part after the last slash.
		String name = downloadUrl.split("[?]")[0];
		name = name.substring(name.lastIndexOf("/") + 1);
		downloadView.showDialog(type, handler);
		if (downType == 1) {
			downloadView.showNotification();
		}
		// A file of the same name is overwritten, because the thread opens its output without
		// append.
		downloadFile = new MCDownloadFile(downloadUrl, Contants.APK_PATH + File.separator + name, downloadView,
				downloadView.getHandler());
		downloadFile.start();
	}

	public void cancelDownLoad() {
		// Does nothing before startDownLoad. Otherwise it only sets the thread's flag, which is
		// seen after the next read.
		if (downloadFile != null) {
			downloadFile.cancel();
		}
	}

	public void installApk(String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the installer start from a context that may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}

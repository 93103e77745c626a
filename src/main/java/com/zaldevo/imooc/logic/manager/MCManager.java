/*
 * Sets up app-wide state when the main screen opens: a fresh unread-count map, the activity
 * tracker, the download-service binding with its queue, and a connectivity receiver.
 */
package com.zaldevo.imooc.logic.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.zaldevo.base.download.MCDownloadHelper;
import com.zaldevo.base.download.MCDownloadQueue;
import com.zaldevo.imooc.logic.service_.MCLearningRecordService;
import com.zaldevo.imooc.ui.ActivityManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 进入主界面时初始化的全局部分：未读消息数、界面跟踪、下载服务和下载队列，以及离线学习记录的补传
 */
public class MCManager {

	/**
	 * 各类未读消息的条数，退出登录时清空
	 */
	public static Map<String, Integer> mUnReadMsgNum;

	/**
	 * 绑定下载服务，绑定后从下载表恢复下载队列；网络变化时（注册时也收到一次当前的状态）补传离线学习记录
	 */
	public static void initialize(Context context) {
		// Replaced on every call, so any earlier counts are dropped.
		mUnReadMsgNum = new HashMap<String, Integer>();
		// Only creates the singleton; the instance is not kept.
		ActivityManager.getInstance();
		MCDownloadHelper.initWithCallBack(new MCDownloadHelper.AfterBindCallBack() {
			@Override
			public void afterBind() {
				// The queue is created only once the service is bound.
				MCDownloadQueue.getInstance();
			}
		});
		// Each call to initialize registers one more receiver.
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				new MCLearningRecordService().updateStudyTime(context);
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
}

package com.zaldevo.imooc.logic.manager;

import android.content.Context;

import com.zaldevo.base.download.MCDownloadHelper;
import com.zaldevo.base.download.MCDownloadQueue;
import com.zaldevo.imooc.ui.ActivityManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 进入主界面时初始化的全局部分：未读消息数、界面跟踪、下载服务和下载队列
 */
public class MCManager {

	/**
	 * 各类未读消息的条数，退出登录时清空
	 */
	public static Map<String, Integer> mUnReadMsgNum;

	/**
	 * 绑定下载服务，绑定后从下载表恢复下载队列
	 */
	public static void initialize(Context context) {
		mUnReadMsgNum = new HashMap<String, Integer>();
		ActivityManager.getInstance();
		MCDownloadHelper.initWithCallBack(new MCDownloadHelper.AfterBindCallBack() {
			@Override
			public void afterBind() {
				MCDownloadQueue.getInstance();
			}
		});
	}
}

/*
 * Binds the app to a download service and passes the service's task events on to the app's own
 * download tasks. bindService starts a single pending bind. When the connection arrives, the bind
 * caps running tasks, applies the mobile-data setting, calls startAll, registers the listener and
 * runs any waiting callback. Each event is matched to an entry in MCDownloadQueue.mDownloadTasks
 * by comparing the task id with the node's taskId. Progress and state updates then copy sizes onto
 * that node, save it and notify its listener. All state is static and shared by every caller.
 */
package com.zaldevo.base.download;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.jalnorio.download.DownloadService;
import com.jalnorio.download.DownloadState;
import com.jalnorio.download.DownloadTask;
import com.zaldevo.base.storage.MCUserDefaults;
import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

import java.util.Map;

public class MCDownloadHelper {
	public static DownloadService mService;
	private static AfterBindCallBack callBack;

	public interface AfterBindCallBack {
		public void afterBind();
	}

	public static String TAG = "MCDownloadHelper";

	public static boolean isBind = false;
	// 已发起绑定、连接还没到
	private static boolean isBinding = false;

	/**
	 * If already bound, the callback runs at once and is not stored. Otherwise it replaces any
	 * callback still waiting, so during an unfinished bind only the latest caller is called back.
	 */
	public static void initWithCallBack(AfterBindCallBack callBack) {
		if (isBind) {
			callBack.afterBind();
			return;
		}
		MCDownloadHelper.callBack = callBack;
		bindService();
	}
	/**
	 * Returns null until the first connection arrives, and starts a bind whenever the helper is
	 * unbound.
	 */
	public static DownloadService getInstance(){
		if (isBind == false)
			bindService();
		return mService;
	}
	public static void bindService() {
		// One bind at a time: until its connection arrives, later calls add no second connection.
		if (isBinding)
			return;
		isBinding = true;
		// A new listener is built for each bind, and the connection registers whichever one is
		// current when it arrives.
		initListener();
		ServiceConnection sc = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName className,
					IBinder service) {
				DownloadService.ServiceBinder binder = (DownloadService.ServiceBinder) service;
				mService = binder.getService();
				// isBind stays false until the connection arrives, so getInstance returns null
				// before then.
				isBind = true;
				isBinding = false;
				// At most three downloads run at once.
				mService.setMaxRunningTask(3);
				// Downloads run on a mobile connection only as the setting allows.
				mService.setAllowsCellularAccess(MCUserDefaults.getUserDefaults(MoocApplication.getInstance(),
						Contants.NETWORK).getBoolean(Contants.NETWORK_SETTING));
				mService.startAll();
				mService.addListener(mListener);
				if (callBack != null) {
					callBack.afterBind();
				}
				// The callback fires once per connection and is then cleared; a later init while
				// bound runs its callback at once.
				callBack = null;
			}

			@Override
			public void onServiceDisconnected(ComponentName className) {
				// Only the bound flag is cleared. isBinding is already false here, so a later
				// getInstance or initWithCallBack binds again.
				isBind = false;
			}
		};

		Intent intent = new Intent(MoocApplication.getInstance(),
				MCDownloadService.class);

		MoocApplication.getInstance().bindService(intent, sc,
				Service.BIND_AUTO_CREATE);
	}

	private static DownloadService.Listener mListener;

	private static void initListener() {

		mListener = new DownloadService.Listener() {

			@Override
			public void onTaskListChanged() {
			}

			@Override
			public void onDownloadStateChanged(DownloadTask task) {
				// task state changed ，like complete downloading
				updateDownloadState(task);
				// A completed task is handled twice: updateDownloadState has already called
				// finishDownload, and this block stores the final sizes on the node even when the
				// task has no listener.
				if (task.getState() == DownloadState.Completed) {
					MCDownloadTask matchTask = getMatchTask(task);
					if (matchTask != null) {
						matchTask.getNode().downloadSize = task
								.getDownloadSize();
						matchTask.getNode().fileSize = task.getTotalSize();
						matchTask.getNode().updateVideoNodeInDB();
					}
				}
			}

			@Override
			public void onProgress(DownloadTask task) {
				// downloading progress changed
				updateDownloadInfo(task);
			}

		};

	}

	/**
	 * Runs on every progress event. A report of 40 of 100 bytes, for example, sets downloadSize 40
	 * and fileSize 100 on the node and saves it, and the listener is told only if one is set.
	 */
	private static void updateDownloadInfo(DownloadTask task) {
		MCDownloadTask matchTask = getMatchTask(task);
		if (matchTask != null) {
			matchTask.getNode().downloadSize = task.getDownloadSize();
			matchTask.getNode().fileSize = task.getTotalSize();
			matchTask.getNode().updateVideoNodeInDB();
			if(matchTask.getListener() != null){
				matchTask.getListener().updateProcess(matchTask.getNode());
			}
		}
	}

	/**
	 * Scans the queue map in order, skipping entries with a null node, and returns the first entry
	 * whose taskId equals the service task id. Returns null when nothing matches, and callers then
	 * ignore the event.
	 */
	private static MCDownloadTask getMatchTask(DownloadTask task) {
		Map<String, MCDownloadTask> mTasks = MCDownloadQueue.mDownloadTasks;
		MCDownloadTask matchTask = null;
		for (String key : mTasks.keySet()) {
			MCDownloadTask value = mTasks.get(key);
			if (value.getNode() != null
					&& task.getId().equals(value.getNode().taskId)) {
				matchTask = value;
				break;
			}
		}
		return matchTask;
	}

	/**
	 * Maps each state to one listener call: Running to updateProcess, Completed to finishDownload,
	 * Error to errorDownload with a fixed message, and any other state to preDownload. Stopped
	 * instead cancels the app task.
	 */
	private static void updateDownloadState(DownloadTask task) {
		MCDownloadTask matchTask = getMatchTask(task);
		if (matchTask != null && matchTask.getListener() != null) {
			if (task.getState() == DownloadState.Running) {
				// downloading，do some action or refresh ui
				matchTask.getListener().updateProcess(matchTask.getNode());
			} else if (task.getState() == DownloadState.Completed) {
				// downloading complete
				matchTask.getListener().finishDownload(matchTask.getNode());
			} else if (task.getState() == DownloadState.Stopped) {
				matchTask.cancel(true);
			} else if (task.getState() == DownloadState.Error) {
				matchTask.getListener().errorDownload(matchTask.getNode(),
						"下载失败!");
			} else {
				matchTask.getListener().preDownload(matchTask.getNode());
			}
		}
	}
}

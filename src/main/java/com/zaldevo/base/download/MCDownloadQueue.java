/*
 * Keeps every download item in a static map from section id to MCDownloadTask, in insertion order.
 * Each task pairs a node with the download service's DownloadTask. The service may bind after the
 * queue is built, so getDownloadTask fills in that pairing later by taskId. Adding writes the node
 * to the download table; deleting removes it from the map, the service and the table. Start, pause
 * and counting calls all go through that lookup, so they do nothing for an item whose task can't
 * be found.
 */
package com.zaldevo.base.download;

import android.database.Cursor;

import com.jalnorio.download.DownloadService;
import com.jalnorio.download.DownloadState;
import com.jalnorio.download.DownloadTask;
import com.zaldevo.base.define.MCBaseDefine.MCDownloadNodeType;
import com.zaldevo.imooc.logic.db.DBCommon.DownloadColumns;
import com.zaldevo.imooc.logic.utils.FileUtils;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载队列：按小节id（电子课件为itemId+"SFP"）记下每个下载项，各项由下载服务（MCDownloadHelper绑定的DownloadService）中的任务下载。
 * 队列第一次取用时从下载表恢复，任务按节点的taskId找回
 */
public class MCDownloadQueue {

	/**
	 * Public and static, so other classes read it directly; it holds the restored rows only after
	 * getInstance has run, and a second put under one section id replaces the earlier task.
	 */
	public static Map<String, MCDownloadTask> mDownloadTasks = new LinkedHashMap<String, MCDownloadTask>();

	private static MCDownloadQueue instance;
	private List<MCDownloadTask> failedTasks = new ArrayList<MCDownloadTask>();

	/**
	 * The query has no selection, so every row of the download table is restored.
	 */
	private MCDownloadQueue() {
		Cursor cursor = MoocApplication.getInstance().getContentResolver()
				.query(DownloadColumns.CONTENT_URI_DOWNLOADINFO, null, null, null, null);
		while (cursor.moveToNext()) {
			MCDownloadVideoNode node = new MCDownloadVideoNode(cursor);
			MCDownloadTask task = new MCDownloadTask(node);
			// While the service is unbound, downloadTask stays null here and getDownloadTask fills
			// it in later.
			if (MCDownloadHelper.mService != null && node.taskId != null) {
				task.downloadTask = MCDownloadHelper.mService.getDownloadTaskById(node.taskId);
			}
			mDownloadTasks.put(node.getSectionId(), task);
		}
		cursor.close();
	}

	/**
	 * The first call reads the download table on the calling thread.
	 */
	public static MCDownloadQueue getInstance() {
		if (instance == null) {
			instance = new MCDownloadQueue();
		}
		return instance;
	}

	/**
	 * 把节点交给下载服务：分段视频（地址以meta.json结尾）用addVideoSegTask，其他文件用addHttpTask；
	 * 节点写入下载表并加入队列。服务没有绑定或同一地址已在下载时返回false
	 */
	public boolean addDownloadTask(MCDownloadVideoNode node) {
		DownloadService service = MCDownloadHelper.getInstance();
		if (service == null) {
			return false;
		}
		DownloadTask downloadTask;
		// A URL such as ".../meta.json" goes to addVideoSegTask; any other ending goes to
		// addHttpTask.
		if (node.downloadUrl.endsWith("meta.json")) {
			downloadTask = service.addVideoSegTask(node.downloadUrl);
		} else {
			downloadTask = service.addHttpTask(node.downloadUrl);
		}
		// With no task from the service, nothing is stored in the map or written to the table.
		if (downloadTask == null) {
			return false;
		}
		// The taskId lets the restored row find its service task again after a restart.
		node.taskId = downloadTask.getId();
		node.filename = downloadTask.getDir();
		MCDownloadTask task = new MCDownloadTask(node);
		task.downloadTask = downloadTask;
		mDownloadTasks.put(node.getSectionId(), task);
		// Written after the fields are set, so the row carries the new taskId and filename.
		node.updateVideoNodeInDB();
		return true;
	}

	/**
	 * 还没下载完的项数；type为MC_SFP_AND_VIDEO_TYPE时不分类型
	 */
	public int getDownloadingSize(MCDownloadNodeType type) {
		// Running and waiting tasks count; any other state, and a task that can't be found, don't.
		int size = 0;
		for (MCDownloadTask task : mDownloadTasks.values()) {
			if ((type == MCDownloadNodeType.MC_SFP_AND_VIDEO_TYPE || task.getNode().nodeType == type)
					&& (isTaskDownloading(task) || isTaskWaiting(task))) {
				size++;
			}
		}
		return size;
	}

	public boolean isCourseDownloading(String courseId) {
		for (MCDownloadTask task : mDownloadTasks.values()) {
			// A null courseId always gives false.
			if (courseId != null && courseId.equals(task.getNode().getCourseId())
					&& (isTaskDownloading(task) || isTaskWaiting(task))) {
				return true;
			}
		}
		return false;
	}

	public boolean isTaskDownloading(MCDownloadTask task) {
		DownloadTask downloadTask = getDownloadTask(task);
		return downloadTask != null && downloadTask.getState() == DownloadState.Running;
	}

	public boolean isTaskWaiting(MCDownloadTask task) {
		DownloadTask downloadTask = getDownloadTask(task);
		return downloadTask != null && downloadTask.getState() == DownloadState.Waiting;
	}

	public void addToFailedList(MCDownloadTask task) {
		failedTasks.add(task);
	}

	/**
	 * 等待中的项提到最前面马上下载
	 */
	public void insertTaskFromWaitingToDownloading(String sectionId) {
		// An unknown section id gives a null task, which getDownloadTask turns into null, so
		// nothing happens.
		DownloadTask downloadTask = getDownloadTask(mDownloadTasks.get(sectionId));
		if (downloadTask != null) {
			MCDownloadHelper.getInstance().startTask(downloadTask, true);
		}
	}

	/**
	 * 暂停（或失败）的项重新排队下载
	 */
	public void insertTaskFromPauseToDownloading(String sectionId) {
		DownloadTask downloadTask = getDownloadTask(mDownloadTasks.get(sectionId));
		if (downloadTask != null) {
			MCDownloadHelper.getInstance().startTask(downloadTask);
		}
	}

	public void insertTaskFromDownloadingToPause(String sectionId) {
		DownloadTask downloadTask = getDownloadTask(mDownloadTasks.get(sectionId));
		if (downloadTask != null) {
			MCDownloadHelper.getInstance().stopTask(downloadTask);
		}
	}

	/**
	 * 从队列、下载服务（连同已下的数据）和下载表中删去该项；电子课件的本地教案和图片一起删掉
	 */
	public void deleteTaskBySectionId(String sectionId) {
		// Removed first, so an unknown id returns before the service or the table is touched.
		MCDownloadTask task = mDownloadTasks.remove(sectionId);
		if (task == null) {
			return;
		}
		DownloadTask downloadTask = getDownloadTask(task);
		if (downloadTask != null) {
			MCDownloadHelper.getInstance().deleteTask(downloadTask);
		}
		// For ".../ware/data/a.xml" the parent is ".../ware/data", and ".../ware" is deleted.
		String xmlPath = task.getNode().getWareXmlPath();
		if (xmlPath != null) {
			// 教案在<课件目录>/data/下，图片在课件目录下
			FileUtils.delFolder(new File(xmlPath).getParentFile().getParent());
		}
		// The table row goes even when no service task was found.
		MoocApplication.getInstance().getContentResolver().delete(DownloadColumns.CONTENT_URI_DOWNLOADINFO,
				DownloadColumns.SECTION_ID + "=?", new String[] { sectionId });
	}

	/**
	 * 队列恢复时服务可能还没绑定，这时按taskId补上下载服务中的任务
	 */
	private DownloadTask getDownloadTask(MCDownloadTask task) {
		if (task == null) {
			return null;
		}
		// Once found, the task is kept on the MCDownloadTask, so later lookups don't ask the
		// service again.
		if (task.downloadTask == null && task.getNode().taskId != null && MCDownloadHelper.mService != null) {
			task.downloadTask = MCDownloadHelper.mService.getDownloadTaskById(task.getNode().taskId);
		}
		return task.downloadTask;
	}
}

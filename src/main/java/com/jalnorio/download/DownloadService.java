/*
 * Runs downloads as an Android service: public methods post work to one loop thread, which keeps
 * the running and waiting queues, starts and stops each task's runner and calls scheduleTasks to
 * hold running tasks at maxRunningTasks. Tasks live in allTasks plus URL and id maps, all guarded
 * by the allTasks lock. Each state, progress or list change marks the resume data dirty and posts
 * listener callbacks to the main thread. saveResumeIfDue writes the task list as deflated JSON
 * that loadResume reads back.
 */
package com.jalnorio.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import com.jalnorio.CompressionUtil;
import com.jalnorio.mediaplayer.R;
import com.jalnorio.mediaplayer.JalnorioSegDownloadTaskRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadService extends Service {
	public static interface Listener {
		void onDownloadStateChanged(DownloadTask task);
		void onProgress(DownloadTask task);
		void onTaskListChanged();
	}
	
	/**
	 * Weak references, so a listener does not keep its owner alive; cleared entries are dropped
	 * when a notify method walks the set, and removing during that walk works because the set
	 * iterates a snapshot.
	 */
	final CopyOnWriteArraySet<WeakReference<Listener>> listeners = 
			new CopyOnWriteArraySet<WeakReference<Listener>>();
	
	/**
	 * Insertion order is the order saveResume writes and getAllTasks returns; the set also locks
	 * both maps.
	 */
	final LinkedHashSet<DownloadTask> allTasks = new LinkedHashSet<DownloadTask>();
	
	private long totalDownloadSpeed;
	
	/**
	 * Sums running tasks only, so waiting tasks count as zero.
	 */
	void updateTotalSpeed(){
		long speed = 0;
		for(DownloadTask task : runningTasks){
			speed += task.getDownloadSpeed();
		}
		totalDownloadSpeed = speed;
	}
	
	
	public long getTotalDownloadSpeed(){
		return totalDownloadSpeed;
	}
	
	public int getMaxRunningTask(){
		return maxRunningTasks;
	}
	/**
	 * Values outside 1 to 5 are ignored; an accepted value is stored at once and a refresh is
	 * posted to the loop thread.
	 */
	public void setMaxRunningTask(int max){
		if(max>=1&&max<=5){
			maxRunningTasks = max;
			loopHandler.post(new ServiceRefreshRunnable(this));
		}		
	}
	
	NotificationManager notificationManager;
	ConnectivityManager connectivityManager;
	BroadcastReceiver networkReceiver;
	
	/**
	 * Wi-Fi is always usable, any other network type only when allowsCellularAccess is set, and no
	 * active network means unusable.
	 */
	void updateNetworkState() {
		NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
		if (netInfo != null) {
			if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				networkUsable = true;
			} else {
				networkUsable = allowsCellularAccess;
			}
		} else {
			networkUsable = false;
		}
	}

	protected String getRootDir() {
		return getFilesDir().getPath() + File.separator + "DownloadRoot";
	}

	String resumePath;
	String resumeOldPath;
	String resumeNewPath;
	HandlerThread loopThread;
	Handler loopHandler;
	boolean pendingSave;

	@Override
	public void onCreate() {
		resumePath = getRootDir() + File.separator + "resume";
		resumeOldPath = resumePath + ".old";
		resumeNewPath = resumePath + ".new";
		
		loopThread = new HandlerThread("JalnorioDownloadServiceLoopThread");
		loopThread.start();
		
		mainHandler = new Handler(getMainLooper());
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		loopHandler = new Handler(loopThread.getLooper());
		// The lock is held before posting, so the loop thread cannot notify allTasks until wait()
		// releases it, and onCreate goes on only after that notify.
		synchronized (allTasks) {
			loopHandler.post(new ServiceInitRunnable(this));
			try {
				allTasks.wait();
			} catch (InterruptedException e) {
				Log.e("JalnorioDownloadService", Log.getStackTraceString(e));
			}
		}

		loopHandler.post(tickTask);
		
		connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		networkReceiver = new ServiceBroadcastReceiver(this);
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, filter);
		updateNetworkState();
		
		
		Log.d("JalnorioDownloadService", "download service was created!");
	}
	
	private int lastStartId = -1;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		lastStartId = startId;
		return Service.START_STICKY;
	}
	
	

	void saveResumeIfDue() {
		// Example: with the last save at t=0, a progress change at t=3s is written by the first
		// call after t=10s, while a task list change at t=3s is written by the next call.
		if (urgentSave && System.currentTimeMillis() - lastSaveTime > 1 * 1000) {
			saveResume();
		} else if (pendingSave
				&& System.currentTimeMillis() - lastSaveTime > 10 * 1000) {
			saveResume();
		}
	}
	
	

	void saveResume() {
		Log.d("JalnorioDownloadService", "saving resume!");
		
		try {
			// The snapshot is built under the allTasks lock so the task list cannot change
			// mid-walk.
			JSONArray arr = new JSONArray();
			synchronized (allTasks) {
				for (DownloadTask task : allTasks) {
					arr.put(task.toJson());
				}
			}
			JSONObject obj = new JSONObject();
			obj.put("tasks", arr);
			
			File oldFile = new File(resumeOldPath);
			File currentFile = new File(resumePath);
			File newFile = new File(resumeNewPath);
			FileOutputStream out = new FileOutputStream(newFile);
			try {
				out.write(CompressionUtil.deflate(obj.toString().getBytes()));
			} finally {
				out.close();
			}
			
			// write to the new file first, then rotate it into place
			if (oldFile.exists() && currentFile.exists()) {
				oldFile.delete();
			}
			// Example: with resume and resume.old present, resume.old is deleted, resume becomes
			// resume.old, resume.new becomes resume, then resume.old goes; dying after the first
			// rename leaves a full resume.new that loadResume renames back.
			if (currentFile.exists()) {
				currentFile.renameTo(oldFile);
			}
			newFile.renameTo(currentFile);
			oldFile.delete();
		} catch (Exception e) {
			Log.e("JalnorioDownloadService", Log.getStackTraceString(e));
		}
		
		Log.d("JalnorioDownloadService", "resume was saved!");

		// The time and both flags are reset even when the write failed, so a failed save waits for
		// the next change before it is tried again.
		lastSaveTime = System.currentTimeMillis();
		urgentSave = false;
		pendingSave = false;
	}
	
	
	
	/**
	 * Tasks saved as Running or Waiting come back in the waiting queue, and scheduleTasks then
	 * starts as many as the limit and network allow; a bad entry only skips that one task.
	 */
	void loadResume() {
		
		try {
			File currentFile = new File(resumePath);
			File newFile = new File(resumeNewPath);
			
			if (!currentFile.exists() && newFile.exists()) {
				newFile.renameTo(currentFile);
			}
			
			if (currentFile.exists()) {
				FileInputStream in = new FileInputStream(currentFile);
				byte[] data = new byte[in.available()];
				in.read(data);
				in.close();
				
				JSONObject obj = new JSONObject(new String(CompressionUtil.inflate(data)));
				if (obj.has("tasks")) {
					JSONArray arr = obj.getJSONArray("tasks");
					for (int i = 0; i < arr.length(); i ++) {
						try {
							DownloadTask task = new DownloadTask();
							task.fromJson(arr.getJSONObject(i));
							// Added without autoStart; a task that was active is put back in the
							// waiting queue by the following pauseTask.
							addTask(task, false);
							if (task.getState() == DownloadState.Running
									|| task.getState() == DownloadState.Waiting) {
								task.state = DownloadState.Waiting;
								pauseTask(task);
							}
						} catch (JSONException e) {
							Log.e("JalnorioDownloadService", Log.getStackTraceString(e));
						}
					}
				}
				
				scheduleTasks();
			}
		} catch (Exception e) {
			Log.e("JalnorioDownloadService", Log.getStackTraceString(e));
		}
	}

	void ensureRootDir() {
		File dir = new File(getRootDir());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		if (!dir.isDirectory()) {
			Log.e("JalnorioDownloadService",
					String.format("create dir %s failed!", getRootDir()));
		}
	}

	DownloadTask[] getAllTasks() {
		synchronized (allTasks) {
			DownloadTask[] array = new DownloadTask[allTasks.size()];
			return allTasks.toArray(array);
		}
	}

	/**
	 * Marks the resume dirty and refreshes the foreground notification before posting one callback
	 * per live listener.
	 */
	void notifyStateChanged(final DownloadTask task) {
		pendingSave = true;
		updateForegroundNotification();

		for (WeakReference<Listener> reference : listeners) {
			final Listener listener = reference.get();
			if (listener != null) {
				mainHandler.post(new StateChangedNotifier(this, listener, task));
			} else {
				listeners.remove(reference);
			}
		}
	}

	void notifyProgress(final DownloadTask task) {
		pendingSave = true;

		notifyProgressThrottled();

		for (WeakReference<Listener> reference : listeners) {
			final Listener listener = reference.get();
			if (listener != null) {
				mainHandler.post(new ProgressNotifier(this, listener, task));
			} else {
				listeners.remove(reference);
			}
		}
	}

	void notifyTaskListChanged() {
		urgentSave = true;
		updateForegroundNotification();

		for (WeakReference<Listener> reference : listeners) {
			final Listener listener = reference.get();
			if (listener != null) {
				mainHandler.post(new TaskListChangedNotifier(this, listener));
			} else {
				listeners.remove(reference);
			}
		}
	}

	Handler mainHandler;

	/**
	 * Both maps are read and written under the allTasks lock; the URL map is what addTask checks
	 * for duplicates.
	 */
	Map tasksByUrl = new HashMap<String, DownloadTask>();
	Map tasksById = new HashMap<String, DownloadTask>();
	/**
	 * The head of each queue has the highest priority: scheduleTasks starts waiting tasks from the
	 * head and demotes running ones from the tail.
	 */
	protected LinkedList<DownloadTask> runningTasks = new LinkedList<DownloadTask>();
	protected LinkedList<DownloadTask> waitingTasks = new LinkedList<DownloadTask>();
	
	int maxRunningTasks = 1;

	boolean urgentSave = false;
	boolean allowsCellularAccess = false;
	boolean foreground = false;
	boolean networkUsable = true;
	long lastSaveTime = System.currentTimeMillis();

	/**
	 * A task whose URL is already present returns false and posts nothing; otherwise it is
	 * registered in all three collections before the restore runnable is posted.
	 */
	boolean addTask(final DownloadTask task, boolean autoStart) {
		synchronized (allTasks) {
			if (tasksByUrl.containsKey(task.getUrl())) {
				return false;
			}
			allTasks.add(task);
			tasksByUrl.put(task.getUrl(), task);
			tasksById.put(task.getId(), task);
		}

		loopHandler.post(new RestoreTaskRunnable(this, autoStart, task));
		return true;
	}

	/**
	 * Synchronized on the task so two threads calling this together build one runner, whose class
	 * follows the task type.
	 */
	void ensureRunner(DownloadTask task) {
		synchronized (task) {
			if (task.runner == null) {
				switch (task.getDownloadTaskType()) {
				case VIDEOSEG:
					task.runner = new JalnorioSegDownloadTaskRunner(this,
							loopHandler, task.getDir(), task.getUrl(),
							task.getPreferQualities(), task.getServers());
					break;
				case HTTP:
					task.runner = new HttpDownloadTaskRunner(this, loopHandler,
							task.getDir(), task.getUrl(), task.getExt());
					break;
				default:
					break;
				}
				task.runner.addListener(new ServiceRunnerListener(this, task));
			}
		}
	}

	void startTaskNow(final DownloadTask task) {
		runTask(task, false);
	}

	/**
	 * Does not check maxRunningTasks itself; callers run scheduleTasks afterwards. syncFromRunner
	 * comes first so a task finished in its runner is seen as Completed and not restarted.
	 */
	void runTask(final DownloadTask task, boolean atFront) {
		synchronized (allTasks) {
			if (!allTasks.contains(task)) {
				return;
			}
		}

		task.syncFromRunner();
		if (task.getState() == DownloadState.Completed) {
			return;
		}

		ensureRunner(task);

		waitingTasks.remove(task);
		if (atFront) {
			runningTasks.addFirst(task);
		} else {
			runningTasks.add(task);
		}
		task.state = DownloadState.Running;
		task.runner.start();
		notifyStateChanged(task);
	}

	void pauseTask(final DownloadTask task) {
		moveToWaiting(task, false);
	}

	/**
	 * scheduleTasks passes atFront true when it demotes, so demoted tasks are the first to start
	 * again.
	 */
	void moveToWaiting(DownloadTask task, boolean atFront) {
		synchronized (allTasks) {
			if (!allTasks.contains(task)) {
				return;
			}
		}

		if (task.runner != null) {
			task.runner.stop();
		}
		task.state = DownloadState.Waiting;
		runningTasks.remove(task);
		if (atFront) {
			waitingTasks.addFirst(task);
		} else {
			waitingTasks.add(task);
		}
		notifyStateChanged(task);
	}
	
	private long lastStopCheckTime = System.currentTimeMillis();

	/**
	 * With both queues empty the service stops itself once per start id; otherwise, at most once a
	 * second, it restarts itself if it was stopped.
	 */
	void keepServiceAlive() {
		if (runningTasks.size() == 0 && waitingTasks.size() == 0) {
			if (lastStartId != -1) {
				stopSelf(lastStartId);
				lastStartId = -1;
			}
		} else {
			if (System.currentTimeMillis() > lastStopCheckTime + 1000) {
				if (lastStartId == -1) {
					startService(new Intent(this, this.getClass()));
				}
				lastStopCheckTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Example with limit 2: running [A], waiting [B, C] starts B, giving running [A, B]; lowering
	 * the limit to 1 moves B to the waiting head, giving [B, C]. Without a network, popping from
	 * the tail to the head keeps order: [A, B] becomes waiting [A, B, ...].
	 */
	void scheduleTasks() {
		if (networkUsable) {
			while (runningTasks.size() < maxRunningTasks
					&& waitingTasks.size() > 0) {
				// poll already removed the task, so one that runTask refuses, such as a completed
				// task, simply leaves the waiting queue.
				startTaskNow(waitingTasks.poll());
			}

			while (runningTasks.size() > maxRunningTasks) {
				moveToWaiting(runningTasks.pollLast(), true);
			}
		} else {
			while (runningTasks.size() > 0) {
				moveToWaiting(runningTasks.pollLast(), true);
			}
		}
		
		keepServiceAlive();
		
		updateForeground();
	}

	Runnable tickTask = new ServiceTickRunnable(this);
	

	void updateForeground() {
		if (runningTasks.size() == 0 && waitingTasks.size() == 0) {
			if (foreground) {
				stopForeground(true);
				foreground = false;
			}
		} else {
			if (!foreground) {
				startForeground(1, createNotification());
				foreground = true;
			}
		}
	}

	/**
	 * Speed is shown as totalDownloadSpeed / 1000 with integer division, e.g. 2500 shows as 2.
	 */
	protected Notification createNotification() {
		return new Notification.Builder(DownloadService.this)
				.setSmallIcon(R.drawable.jalnorio_mediaplayer_buffering_anim)
				.setContentTitle("下载中")
				.setContentText(
						this.getTotalDownloadSpeed() / 1000 + "/KBps  "
								+ runningTasks.size() + "任务下载中   "
								+ waitingTasks.size() + "个任务等待中").build();
	}

	private long lastProgressNotifyTime = System.currentTimeMillis();

	void notifyProgressThrottled() {
		if (System.currentTimeMillis() - lastProgressNotifyTime > 1000) {
			updateForegroundNotification();

			lastProgressNotifyTime = System.currentTimeMillis();
		}
	}

	void updateForegroundNotification() {
		if (foreground) {
			updateTotalSpeed();
			notificationManager.notify(1, createNotification());
		}
	}

	public boolean getAllowsCellularAccess() {
		return allowsCellularAccess;
	}

	public void setAllowsCellularAccess(boolean value) {
		allowsCellularAccess = value;
		updateNetworkState();
		
		loopHandler.post(new ServiceSyncRunnable(this));
	}

	/**
	 * Duplicates are found by referent identity, since two WeakReference objects to the same
	 * listener are not equal.
	 */
	public void addListener(Listener listener) {
		for (WeakReference<Listener> item : listeners) {
			if (item.get() == listener) {
				return;
			}
		}
		listeners.add(new WeakReference<Listener>(listener));
	}

	public void removeListener(Listener listener) {
		for (WeakReference<Listener> item : listeners) {
			if (item.get() == listener) {
				listeners.remove(item);
			}
		}
	}

	public DownloadTask addHttpTask(String url) {
		return addHttpTask(url, null, true);
	}

	public DownloadTask addHttpTask(String url, String ext) {
		return addHttpTask(url, ext, true);
	}

	/**
	 * Returns null when a task with this URL already exists; the new UUID is both the id and the
	 * directory name.
	 */
	public DownloadTask addHttpTask(String url, String ext, boolean autoStart) {
		String id = UUID.randomUUID().toString();
		String dir = getRootDir() + File.separator + id;

		DownloadTask task = new DownloadTask(id, dir, url, ext);
		if (!addTask(task, autoStart)) {
			return null;
		}
		return task;
	}

	public DownloadTask addVideoSegTask(String tvcUrl) {
		return addVideoSegTask(tvcUrl, null, null);
	}

	public DownloadTask addVideoSegTask(String tvcUrl,
			String[] preferQualities) {
		return addVideoSegTask(tvcUrl, preferQualities, null);
	}

	public DownloadTask addVideoSegTask(String tvcUrl,
			String[] preferQualities, String[] preferServers) {
		return addVideoSegTask(tvcUrl, preferQualities, preferServers, true);
	}

	/**
	 * Same as addHttpTask but builds a segmented video task carrying the preferred qualities and
	 * servers, any of which may be null.
	 */
	public DownloadTask addVideoSegTask(String tvcUrl,
			String[] preferQualities, String[] preferServers, boolean autoStart) {
		String id = UUID.randomUUID().toString();
		String dir = getRootDir() + File.separator + id;

		DownloadTask task = new DownloadTask(id, dir, tvcUrl, preferQualities,
				preferServers);
		if (!addTask(task, autoStart)) {
			return null;
		}
		return task;
	}

	public DownloadTask getDownloadTaskByUrl(String url) {
		synchronized (allTasks) {
			return (DownloadTask) tasksByUrl.get(url);
		}
	}

	public DownloadTask getDownloadTaskById(String id) {
		synchronized (allTasks) {
			return (DownloadTask) tasksById.get(id);
		}
	}

	public DownloadTaskRunner getDownloadTaskRunner(DownloadTask task) {
		ensureRunner(task);
		return task.runner;
	}

	public String getHttpFilePath(DownloadTask task) {
		if (task.getDownloadTaskType() == DownloadTaskType.HTTP) {
			ensureRunner(task);
			return ((HttpDownloadTaskRunner) task.runner).getFilePath();
		}
		return null;
	}

	void requeueTask(final DownloadTask task) {
		prioritizeTask(task, false);
	}

	void prioritizeTask(final DownloadTask task, boolean atFront) {

		synchronized (allTasks) {
			if (!allTasks.contains(task)) {
				return;
			}
		}

		// With a network, a running task moves to the running head, a completed one is left alone
		// and any other starts at the head before scheduleTasks trims the tail. Without one,
		// scheduleTasks empties the running queue and any unfinished task goes to the waiting
		// head, removed first so it is not listed twice.
		if (atFront) {
			if (networkUsable) {
				if (task.getState() == DownloadState.Running
						|| task.getState() == DownloadState.Completed) {
					if (task.getState() == DownloadState.Running) {
						runningTasks.remove(task);
						runningTasks.addFirst(task);
					}
				} else {
					runTask(task, true);
					scheduleTasks();
				}
			} else {
				scheduleTasks();
				if (task.getState() != DownloadState.Completed) {
					if (task.getState() == DownloadState.Waiting) {
						waitingTasks.remove(task);
					}
					moveToWaiting(task, true);
				}
			}
		} else {
			// Without atFront only Stopped or Error tasks are requeued at the waiting tail; others
			// are unchanged.
			if (task.getState() == DownloadState.Stopped
					|| task.getState() == DownloadState.Error) {
				pauseTask(task);
				scheduleTasks();
			}
		}
	}

	public void startTask(final DownloadTask task, final boolean atFront) {
		loopHandler.post(new TaskDispatchRunnable(this, task, atFront));
	}

	public void startTask(final DownloadTask task) {
		loopHandler.post(new TaskRequeueRunnable(this, task));
	}

	/**
	 * Only Running or Waiting tasks become Stopped; any other state is kept and no notification is
	 * sent.
	 */
	void stopTaskNow(final DownloadTask task) {

		synchronized (allTasks) {
			if (!allTasks.contains(task)) {
				return;
			}
		}

		if (task.getState() == DownloadState.Running
				|| task.getState() == DownloadState.Waiting) {
			if (task.runner != null) {
				task.runner.stop();
			}
			task.state = DownloadState.Stopped;
			runningTasks.remove(task);
			waitingTasks.remove(task);
			notifyStateChanged(task);
		}
	}

	public void stopTask(final DownloadTask task) {
		loopHandler.post(new TaskStopRunnable(this, task));
	}

	/**
	 * The runner is purged even when the task is no longer listed, and listeners hear of a list
	 * change only when the task was still present.
	 */
	void removeTaskNow(final DownloadTask task) {
		if (task.runner != null) {
			task.runner.purge();
		}
		synchronized (allTasks) {
			runningTasks.remove(task);
			waitingTasks.remove(task);
			if (allTasks.contains(task)) {
				allTasks.remove(task);
				tasksByUrl.remove(task.getUrl());
				tasksById.remove(task.getId());

				notifyTaskListChanged();
			}
		}
	}

	public void deleteTask(final DownloadTask task) {
		loopHandler.post(new TaskRemoveRunnable(this, task));
	}

	void startAllNow() {
		synchronized (allTasks) {
			for (DownloadTask task : allTasks) {
				requeueTask(task);
			}
		}
	}

	public void startAll() {
		loopHandler.post(new ServiceStartAllRunnable(this));
	}

	void stopAllNow() {
		synchronized (allTasks) {
			for (DownloadTask task : allTasks) {
				stopTaskNow(task);
			}
		}
	}

	public void stopAll() {
		loopHandler.post(new ServiceStopAllRunnable(this));
	}

	/**
	 * Runners stop here, but each removal is only posted and runs on the loop thread after this
	 * call returns; the root directory is emptied now and kept.
	 */
	void deleteAllNow() {
		synchronized (allTasks) {
			for (DownloadTask task : allTasks) {
				if (task.runner != null) {
					task.runner.stop();
				}
			}
			for (DownloadTask task : allTasks) {
				deleteTask(task);
			}
			CompressionUtil.deleteRecursive(getRootDir(), false);
		}
	}

	public void deleteAll() {
		loopHandler.post(new ServiceDeleteAllRunnable(this));
	}

	/**
	 * Saves once before runners stop and again after all are closed; every runner stops before any
	 * closes, and quitting the looper ends the loop thread so nothing posted later runs.
	 */
	void shutdownTasks() {
		synchronized (allTasks) {
			saveResume();

			for (DownloadTask task : allTasks) {
				if (task.runner != null) {
					task.runner.stop();
				}
			}
			for (DownloadTask task : allTasks) {
				if (task.runner != null) {
					task.runner.close();
				}
			}

			saveResume();
			loopThread.getLooper().quit();
		}
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(networkReceiver);
		
		// The lock object is held before posting, so the loop thread cannot notify it before
		// wait() releases it; onDestroy blocks until that notify.
		if (loopHandler != null) {
			Object obj = new Object();
			try {
				synchronized (obj) {
					loopHandler.post(new ServiceWaitRunnable(this, obj));
					obj.wait();
				}
			} catch (InterruptedException e) {
				Log.e("JalnorioDownloadService", Log.getStackTraceString(e));
			}
		}
		Log.d("JalnorioDownloadService", "download service was destroyed!");
	}

	private final IBinder binder = new ServiceBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class ServiceBinder extends Binder {
		public DownloadService getService() {
			return DownloadService.this;
		}
	}
}

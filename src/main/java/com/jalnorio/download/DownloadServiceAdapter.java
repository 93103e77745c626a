/*
 * Backs a list view with the service's tasks, newest first, rebuilding the cached array only while
 * tasksStale is true and registering a listener with the service on construction; subclasses
 * supply and fill each row view.
 */
package com.jalnorio.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class DownloadServiceAdapter extends BaseAdapter {
	protected final DownloadService downloadService;
	Context context;
	int itemLayoutId;
	LayoutInflater inflater;
	
	public DownloadServiceAdapter(Context context, DownloadService downloadService, int itemLayoutId) {
		this.downloadService = downloadService;
		this.context = context;
		this.itemLayoutId = itemLayoutId;
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The listener field keeps this listener strongly reachable, since the service holds only
		// a weak reference to it.
		downloadService.addListener(listener);
	}
	
	boolean tasksStale = true;
	DownloadTask[] tasksCache;
	
	DownloadService.Listener listener = new AdapterListener(this);

	/**
	 * Example: service order [A, B, C] gives [C, B, A], so the latest added task is row 0.
	 */
	DownloadTask[] loadTasks() {
		if (tasksStale) {
			DownloadTask[] original = this.downloadService.getAllTasks();
			DownloadTask[] reversed = new DownloadTask[original.length];
			for (int i = 0; i < original.length; i ++) {
				reversed[i] = original[original.length - i - 1];
			}
			tasksCache = reversed;
			tasksStale = false;
		}
		return tasksCache;
	}
	
	@Override
	public int getCount() {
		DownloadTask[] tasks = loadTasks();
		return tasks.length;
	}

	@Override
	public Object getItem(int position) {
		DownloadTask[] tasks = loadTasks();
		return tasks[position];
	}

	/**
	 * Ids come from the task id, not the position, which is what hasStableIds promises.
	 */
	@Override
	public long getItemId(int position) {
		DownloadTask[] tasks = loadTasks();
		return tasks[position].id.hashCode();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	protected View createDownloadItemView(ViewGroup parent) {
		return inflater.inflate(itemLayoutId, parent, false);
	}
	
	/**
	 * Empty hook; subclasses bind the task to the row view here.
	 */
	protected void setUpeDownloadItemView(DownloadTask task, View view, ViewGroup parent) {
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadTask[] tasks = loadTasks();
		DownloadTask task = tasks[position];
		View view = convertView;
		if (view == null) {
			view = createDownloadItemView(parent);
		}
		if (view != null) {
			setUpeDownloadItemView(task, view, parent);
		}
		return view;
	}
}

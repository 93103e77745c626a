/*
 * Runnable that tells one DownloadService listener the task list changed; AdapterListener responds
 * by marking its tasks stale.
 */
package com.jalnorio.download;

class TaskListChangedNotifier implements Runnable {
    final DownloadService service;
    final DownloadService.Listener listener;

    TaskListChangedNotifier(DownloadService service, DownloadService.Listener listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onTaskListChanged();
    }
}

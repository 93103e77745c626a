package com.jalnorio.download;

/**
 * Notifies the list change first, then requeues only when restart is set.
 */
class RestoreTaskRunnable implements Runnable {
    final DownloadService service;
    final boolean restart;
    final DownloadTask task;

    RestoreTaskRunnable(DownloadService service, boolean restart, DownloadTask task) {
        this.service = service;
        this.restart = restart;
        this.task = task;
    }

    @Override
    public void run() {
        service.notifyTaskListChanged();
        if (restart) {
            service.requeueTask(task);
        }
    }
}

package com.jalnorio.download;

/**
 * Notifies the list change first, then requeues only when autoStart is set.
 */
class RestoreTaskRunnable implements Runnable {
    final DownloadService service;
    final boolean autoStart;
    final DownloadTask task;

    RestoreTaskRunnable(DownloadService service, boolean autoStart, DownloadTask task) {
        this.service = service;
        this.autoStart = autoStart;
        this.task = task;
    }

    @Override
    public void run() {
        service.notifyTaskListChanged();
        if (autoStart) {
            service.requeueTask(task);
        }
    }
}

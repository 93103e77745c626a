package com.jalnorio.download;

/**
 * Runs requeueTask for the task.
 */
class TaskAddRunnable implements Runnable {
    final DownloadService service;
    final DownloadTask task;

    TaskAddRunnable(DownloadService service, DownloadTask task) {
        this.service = service;
        this.task = task;
    }

    @Override
    public void run() {
        service.requeueTask(task);
    }
}

package com.jalnorio.download;

/**
 * Calls removeTaskNow, not stop, despite its name.
 */
class TaskStopRunnable implements Runnable {
    final DownloadService service;
    final DownloadTask task;

    TaskStopRunnable(DownloadService service, DownloadTask task) {
        this.service = service;
        this.task = task;
    }

    @Override
    public void run() {
        service.removeTaskNow(task);
    }
}

package com.jalnorio.download;

/**
 * Posts prioritizeTask with the given restart flag.
 */
class TaskDispatchRunnable implements Runnable {
    final DownloadService service;
    final DownloadTask task;
    final boolean restart;

    TaskDispatchRunnable(DownloadService service, DownloadTask task, boolean restart) {
        this.service = service;
        this.task = task;
        this.restart = restart;
    }

    @Override
    public void run() {
        service.prioritizeTask(task, restart);
    }
}

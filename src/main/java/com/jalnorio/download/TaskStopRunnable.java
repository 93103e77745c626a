/*
 * Runnable that defers stopping a single task in the download service until it runs where it was
 * posted.
 */
package com.jalnorio.download;

/**
 * Calls stopTaskNow.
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
        service.stopTaskNow(task);
    }
}

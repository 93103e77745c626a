/*
 * Runnable that defers removing a single task from the download service until it runs where it was
 * posted.
 */
package com.jalnorio.download;

/**
 * Calls removeTaskNow.
 */
class TaskRemoveRunnable implements Runnable {
    final DownloadService service;
    final DownloadTask task;

    TaskRemoveRunnable(DownloadService service, DownloadTask task) {
        this.service = service;
        this.task = task;
    }

    @Override
    public void run() {
        service.removeTaskNow(task);
    }
}

/*
 * Deferred call that changes a task's place in the service's order; the atFront flag is passed
 * through unchanged.
 */
package com.jalnorio.download;

/**
 * Posts prioritizeTask with the given atFront flag.
 */
class TaskDispatchRunnable implements Runnable {
    final DownloadService service;
    final DownloadTask task;
    final boolean atFront;

    TaskDispatchRunnable(DownloadService service, DownloadTask task, boolean atFront) {
        this.service = service;
        this.task = task;
        this.atFront = atFront;
    }

    @Override
    public void run() {
        service.prioritizeTask(task, atFront);
    }
}

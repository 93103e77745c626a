/*
 * Runnable that hands one task to the service's requeueTask when run, on the thread it was posted
 * to.
 */
package com.jalnorio.download;

class TaskRequeueRunnable implements Runnable {
    final DownloadService service;
    final DownloadTask task;

    TaskRequeueRunnable(DownloadService service, DownloadTask task) {
        this.service = service;
        this.task = task;
    }

    @Override
    public void run() {
        service.requeueTask(task);
    }
}

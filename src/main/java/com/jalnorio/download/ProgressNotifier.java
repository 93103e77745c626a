/*
 * Runnable that delivers one task's progress to one DownloadService listener, on whatever thread
 * it is posted to.
 */
package com.jalnorio.download;

class ProgressNotifier implements Runnable {
    final DownloadService service;
    final DownloadService.Listener listener;
    final DownloadTask task;

    ProgressNotifier(DownloadService service, DownloadService.Listener listener, DownloadTask task) {
        this.service = service;
        this.listener = listener;
        this.task = task;
    }

    @Override
    public void run() {
        listener.onProgress(task);
    }
}

/*
 * Runnable that delivers one task's state change to one DownloadService listener, at the time it
 * runs on the thread it was posted to.
 */
package com.jalnorio.download;

class StateChangedNotifier implements Runnable {
    final DownloadService service;
    final DownloadService.Listener listener;
    final DownloadTask task;

    StateChangedNotifier(DownloadService service, DownloadService.Listener listener, DownloadTask task) {
        this.service = service;
        this.listener = listener;
        this.task = task;
    }

    @Override
    public void run() {
        listener.onDownloadStateChanged(task);
    }
}

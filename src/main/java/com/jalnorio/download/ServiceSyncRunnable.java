/*
 * Runnable that runs one scheduling pass of the download service each time it executes.
 */
package com.jalnorio.download;

class ServiceSyncRunnable implements Runnable {
    final DownloadService service;

    ServiceSyncRunnable(DownloadService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.scheduleTasks();
    }
}

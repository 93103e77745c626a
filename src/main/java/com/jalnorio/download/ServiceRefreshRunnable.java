/*
 * Runnable that triggers one scheduling pass of the download service when run.
 */
package com.jalnorio.download;

class ServiceRefreshRunnable implements Runnable {
    final DownloadService service;

    ServiceRefreshRunnable(DownloadService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.scheduleTasks();
    }
}

/*
 * Runnable wrapper that lets a start-all request be posted and carried out later.
 */
package com.jalnorio.download;

/**
 * Calls startAllNow.
 */
class ServiceStartAllRunnable implements Runnable {
    final DownloadService service;

    ServiceStartAllRunnable(DownloadService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.startAllNow();
    }
}

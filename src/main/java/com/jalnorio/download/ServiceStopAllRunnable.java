/*
 * Runnable wrapper that lets a stop-all request be posted and carried out later.
 */
package com.jalnorio.download;

/**
 * Calls stopAllNow.
 */
class ServiceStopAllRunnable implements Runnable {
    final DownloadService service;

    ServiceStopAllRunnable(DownloadService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.stopAllNow();
    }
}

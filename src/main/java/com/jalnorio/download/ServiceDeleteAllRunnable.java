/*
 * Runnable wrapper that lets a delete-all request be posted and carried out later.
 */
package com.jalnorio.download;

/**
 * Calls deleteAllNow.
 */
class ServiceDeleteAllRunnable implements Runnable {
    final DownloadService service;

    ServiceDeleteAllRunnable(DownloadService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.deleteAllNow();
    }
}

package com.jalnorio.download;

/**
 * Calls stopAllNow, despite its name.
 */
class ServiceStartRunnable implements Runnable {
    final DownloadService service;

    ServiceStartRunnable(DownloadService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.stopAllNow();
    }
}

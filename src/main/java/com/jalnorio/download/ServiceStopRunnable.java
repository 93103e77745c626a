package com.jalnorio.download;

/**
 * Calls startAllNow, despite its name.
 */
class ServiceStopRunnable implements Runnable {
    final DownloadService service;

    ServiceStopRunnable(DownloadService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.startAllNow();
    }
}

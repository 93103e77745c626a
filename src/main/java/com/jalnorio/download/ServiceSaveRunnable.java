package com.jalnorio.download;

/**
 * Calls deleteAllNow, despite its name.
 */
class ServiceSaveRunnable implements Runnable {
    final DownloadService service;

    ServiceSaveRunnable(DownloadService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.deleteAllNow();
    }
}

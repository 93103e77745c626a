/*
 * Runs while holding the allTasks monitor: it wakes one thread waiting on that monitor, then
 * prepares the root directory and loads saved tasks. The woken thread resumes only after this
 * block releases the monitor.
 */
package com.jalnorio.download;

class ServiceInitRunnable implements Runnable {
    final DownloadService service;

    ServiceInitRunnable(DownloadService service) {
        this.service = service;
    }

    @Override
    public void run() {
        synchronized (service.allTasks) {
            service.allTasks.notify();
            service.ensureRootDir();
            service.loadResume();
        }
    }
}

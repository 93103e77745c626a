/*
 * Shuts down the service's tasks and then wakes one thread waiting on the given lock, so a caller
 * can block until shutdown has finished.
 */
package com.jalnorio.download;

class ServiceWaitRunnable implements Runnable {
    final DownloadService service;
    final Object lock;

    ServiceWaitRunnable(DownloadService service, Object lock) {
        this.service = service;
        this.lock = lock;
    }

    @Override
    public void run() {
        service.shutdownTasks();
        synchronized (lock) {
            lock.notify();
        }
    }
}

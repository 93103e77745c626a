/*
 * Periodic service tick: it saves resume data when due, reschedules, and updates the total speed.
 * It then reposts service.tickTask one second later so the tick repeats.
 */
package com.jalnorio.download;

class ServiceTickRunnable implements Runnable {
    final DownloadService service;

    ServiceTickRunnable(DownloadService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.saveResumeIfDue();
        service.scheduleTasks();
        service.updateTotalSpeed();
        service.loopHandler.postDelayed(service.tickTask, 1000);
    }
}

/*
 * Connects one task's runner callbacks to the download service. Every callback first copies the
 * runner's state into the task; progress is then forwarded, and state changes also update the
 * service's queues.
 */
package com.jalnorio.download;

class ServiceRunnerListener implements DownloadTaskRunner.Listener {
    final DownloadService service;
    final DownloadTask task;

    ServiceRunnerListener(DownloadService service, DownloadTask task) {
        this.service = service;
        this.task = task;
    }

    @Override
    public void onDownloadStateChanged(DownloadTaskRunner downloadTaskRunner) {
        task.syncFromRunner();
        // When the task is not Running, a Waiting task still counted as running is paused, while
        // Completed, Error or Stopped removes it from both queues. In either case a scheduling
        // pass follows, and listeners are notified every time.
        if (task.getState() != DownloadState.Running) {
            if (task.getState() == DownloadState.Waiting) {
                if (service.runningTasks.contains(task)) {
                    service.pauseTask(task);
                }
            } else {
                service.waitingTasks.remove(task);
                service.runningTasks.remove(task);
            }
            service.scheduleTasks();
        }
        service.notifyStateChanged(task);
    }

    @Override
    public void onProgress(DownloadTaskRunner downloadTaskRunner) {
        task.syncFromRunner();
        service.notifyProgress(task);
    }
}

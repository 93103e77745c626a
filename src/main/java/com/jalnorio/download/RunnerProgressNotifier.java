/*
 * Runnable that delivers one throttled progress callback for a runner to a single listener, on the
 * handler's thread.
 */
package com.jalnorio.download;

class RunnerProgressNotifier implements Runnable {
    final DownloadTaskRunner runner;
    final DownloadTaskRunner.Listener listener;

    RunnerProgressNotifier(DownloadTaskRunner runner, DownloadTaskRunner.Listener listener) {
        this.runner = runner;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onProgress(runner);
    }
}

/*
 * Runnable that notifyStateChanged posts once per listener, so each state change reaches that
 * listener on the handler's thread.
 */
package com.jalnorio.download;

class RunnerStateNotifier implements Runnable {
    final DownloadTaskRunner runner;
    final DownloadTaskRunner.Listener listener;

    RunnerStateNotifier(DownloadTaskRunner runner, DownloadTaskRunner.Listener listener) {
        this.runner = runner;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onDownloadStateChanged(runner);
    }
}

/*
 * Forwards download-service events to a DownloadServiceAdapter so it redraws. A task-list change
 * first sets the adapter's tasksStale flag, then asks it to redraw.
 */
package com.jalnorio.download;

class AdapterListener implements DownloadService.Listener {
    final DownloadServiceAdapter adapter;

    AdapterListener(DownloadServiceAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onDownloadStateChanged(DownloadTask downloadTask) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onProgress(DownloadTask downloadTask) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTaskListChanged() {
        adapter.tasksStale = true;
        adapter.notifyDataSetChanged();
    }
}

package com.jalnorio.mediaplayer;

import android.util.Log;

import com.jalnorio.download.DownloadException;

/**
 * Takes the manifest of a downloaded video from the download's own files instead of the network,
 * and reports it as a load result: NotFound when the download holds none.
 */
class DownloadFetchThread extends FetchThread {
    final JalnorioSegDownloadTaskRunner downloader;

    DownloadFetchThread(JalnorioSegDownloadTaskRunner downloader, Callback cb) {
        super(null, null, null, false, downloader.progress.url, cb);
        this.downloader = downloader;
    }

    @Override
    public void run() {
        // Stays null on any failure of either call, and is then reported as NotFound rather than
        // as an error.
        byte[] data = null;
        try {
            downloader.prepare();
            data = downloader.loadManifestBytes();
        } catch (DownloadException e) {
            Log.d("JalnorioMediaPlayer", Log.getStackTraceString(e));
        } catch (Exception e) {
            Log.e("JalnorioMediaPlayer", Log.getStackTraceString(e));
        }
        // Read once, so the null check and the call see the same callback.
        Callback cb = callback;
        // No result is reported once the thread has been stopped.
        if (!stopped && cb != null) {
            cb.onResult(this, new SegmentLoader.LoadResult(data != null ? SegmentLoader.LoadStatus.Success : SegmentLoader.LoadStatus.NotFound, data));
        }
    }
}

/*
 * Runs one download task. run takes the task's controlLock, prepares the task and its directory,
 * and fetches and parses the manifest when none is present. It then loads byte ranges until
 * everything is downloaded and marks the task Completed. stopped is checked between steps, and the
 * finally block always syncs and closes the task's files. As the loader's sink, read copies
 * response bytes into the task, and onSegmentFinished hands segment completion to
 * task.finishSegment.
 */
package com.jalnorio.mediaplayer;

import android.util.Log;

import com.jalnorio.download.DownloadException;
import com.jalnorio.download.DownloadState;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

class SegmentDownloader extends LoaderThread implements SegmentLoader.Sink {
    final JalnorioSegDownloadTaskRunner task;

    SegmentDownloader(JalnorioSegDownloadTaskRunner task) {
        super(task.searchServers, task.mirrorList, task.blackList, false);
        this.task = task;
    }

    void parseMeta() {
        final SegmentLoader.LoadResult meta = loader.loadWithRetry(task.progress.url);
        // Only NotFound and Success are handled; any other status leaves the manifest as it was.
        switch (meta.status) {
            case NotFound:
                task.fail("load meta.json failed!");
                break;
            case Success:
                try {
                    task.saveManifest(meta.data);
                    task.parseManifest(meta.data);
                    task.syncIfNeeded();
                } catch (JSONException e) {
                    Log.e("JalnorioMediaPlayer", Log.getStackTraceString(e));
                    task.fail("meta.json parse error!");
                }
                break;
        }
    }

    void downloadLoop() {
        while (!stopped && !task.allDownloaded) {
            long startPos = task.progress.currentLoadPos;
            // Load up to the end of the current 1 MiB block
            long endPos = (long) Math.floor(startPos / 1048576L) * 1048576L + 1048576L - 1L;
            try {
                loader.loadSegment(this, task.manifest, task.progress.currentQuality, task.progress.currentSegment, task.progress.url, startPos, endPos);
            } catch (InterruptedException e) {
                Log.d("JalnorioMediaPlayer", Log.getStackTraceString(e));
            }
            task.syncIfNeeded();
        }
    }

    @Override
    public void run() {
        // The lock is held for the whole run, including the final sync and close.
        synchronized (task.controlLock) {
            try {
                if (stopped) return;
                task.prepare();
                task.ensureDirectory();
                if (stopped) return;
                if (task.manifest == null) parseMeta();
                if (stopped) return;
                if (!task.allDownloaded) downloadLoop();
                if (stopped) return;
                if (task.allDownloaded) task.setState(DownloadState.Completed);
            } catch (DownloadException e) {
                Log.d("JalnorioMediaPlayer", Log.getStackTraceString(e));
            } catch (Exception e) {
                Log.e("JalnorioMediaPlayer", Log.getStackTraceString(e));
                task.setError("not catch exception " + e.getMessage());
            } finally {
                try {
                    // The nested finally closes both files even when syncIfDirty throws; an
                    // IOException from either step is logged.
                    try {
                        task.syncIfDirty();
                    } finally {
                        task.closeWriteFile();
                        task.closeReadFile();
                    }
                } catch (IOException e) {
                    Log.e("JalnorioMediaPlayer", Log.getStackTraceString(e));
                }
            }
        }
    }

    @Override
    public void onSegmentFinished() {
        task.finishSegment();
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public int read(InputStream input) {
        try {
            byte[] buffer = new byte[102400];
            // Reads at most 100 KiB per call. A result of -1 or 0 appends nothing but still
            // triggers syncIfNeeded and is returned to the loader.
            int readSize = input.read(buffer);
            if (readSize > 0) {
                task.appendStream(buffer, 0, readSize);
            }
            task.syncIfNeeded();
            return readSize;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable is rethrown as it is, with no cast check.
        throw (T) thrown;
    }
}

/*
 * Downloads one URL into a single file under dir, resuming from a ResumeStore that records the
 * url, extension and byte counts. start runs the transfer on an HttpDownloadThread. The
 * package-level steps loadResume, ensureDir, writeData, flushIfNeeded and markCompleted cover
 * resume loading, the directory, appending at resume.downloadSize and checkpoints. initLock guards
 * the one-time load, and fileLock guards the open file, the resume counters and the dirty flag.
 * purge takes both locks to delete everything and dispose the runner.
 */
package com.jalnorio.download;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.jalnorio.CompressionUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.json.JSONException;

public class HttpDownloadTaskRunner extends DownloadTaskRunner {

    final Object initLock = new Object();
    final Object fileLock = new Object();

    RandomAccessFile outputFile;
    HttpDownloadThread downloadThread;

    /**
     * Value of resume.downloadSize at the last checkpoint; flushIfNeeded measures new data against
     * it.
     */
    long lastCheckpointSize;

    ResumeStore resume;
    Object sharedLock = new Object();

    boolean prepared = false;
    /**
     * Set by writeData and cleared by flushToDisk; flush does nothing while it is false.
     */
    boolean dirty = false;
    long lastSyncTime = System.currentTimeMillis();

    public HttpDownloadTaskRunner(Context context, Handler handler, String dir, String url, String ext) {
        super(context, handler, dir, url);
        // The resume record lives in dir; the url and ext set here are replaced when loadResume
        // finds a saved record.
        resume = new ResumeStore(dir);
        resume.url = url;
        resume.ext = ext;
    }

    public HttpDownloadTaskRunner(Context context, String dir, String url) {
        this(context, null, dir, url, null);
    }

    @Override
    public synchronized void start() {
        // A completed download is never restarted.
        if (state == DownloadState.Completed) {
            return;
        }
        // A thread that is still alive is kept, so repeated start calls never run two transfers at
        // once.
        if (downloadThread == null || !downloadThread.isAlive()) {
            downloadThread = new HttpDownloadThread(this);
            downloadThread.start();
        }
        setState(DownloadState.Running);
    }

    @Override
    public synchronized void stop() {
        if (downloadThread != null) {
            downloadThread.cancel();
            downloadThread = null;
        }
        // A Completed state is kept, so stopping never undoes completion.
        if (state != DownloadState.Completed) {
            setState(DownloadState.Stopped);
        }
    }

    @Override
    public synchronized void purge() {
        stop();
        // Locks are taken in the order initLock then fileLock, so purge cannot interleave with
        // loadResume or a write. reset runs before disposed is set, so its Stopped notification
        // still goes out; after that, writes, loads and notifications do nothing.
        synchronized (initLock) {
            synchronized (fileLock) {
                try {
                    closeFile();
                } catch (IOException e) {
                    Log.e("HttpDownloadTask", Log.getStackTraceString(e));
                }
                resume.deleteFiles();
                CompressionUtil.deleteRecursive(dir);
                reset();
                disposed = true;
            }
        }
    }

    @Override
    public synchronized void close() {
        stop();
        try {
            // Pending bytes and the resume record are checkpointed after the transfer stops.
            flush();
        } catch (IOException e) {
            Log.e("HttpDownloadTask", Log.getStackTraceString(e));
        }
    }


    public String getExt() {
        return resume.ext;
    }

    void setExt(String ext) {
        if (ext == null || ext.isEmpty()) {
            return;
        }
        // The extension is adopted only when none is set and nothing has been written, because it
        // changes getFilePath. Closing the file makes the next write open the new path. Example:
        // ext null, size 0, setExt("mp4") leads to dir/file.mp4.
        if ((resume.ext == null || resume.ext.isEmpty()) && resume.downloadSize == 0) {
            resume.ext = ext;
            try {
                closeFile();
            } catch (IOException e) {
                Log.e("HttpDownloadTask", Log.getStackTraceString(e));
            }
        }
    }

    String getFilePath() {
        if (resume.ext == null || resume.ext.isEmpty()) {
            return dir + File.separator + "file";
        }
        return dir + File.separator + "file" + "." + resume.ext;
    }

    void loadResume() {
        synchronized (initLock) {
            // Runs once per runner and never after purge. The counters and lastCheckpointSize
            // start from the saved record.
            if (!disposed && !prepared) {
                resume.load();
                syncProgress();
                lastCheckpointSize = downloadSize;
                prepared = true;
            }
        }
    }

    void ensureDir() {
        synchronized (fileLock) {
            if (!disposed) {
                File f = new File(dir);
                // If a regular file sits at dir, the task fails with an error instead of writing
                // into it.
                if (f.isFile()) {
                    fail(dir + " is not dir!");
                }
                if (!f.exists()) {
                    f.mkdirs();
                }
            }
        }
    }

    void openFile() throws IOException {
        synchronized (fileLock) {
            if (!disposed) {
                if (outputFile == null) {
                    outputFile = new RandomAccessFile(getFilePath(), "rw");
                }
            }
        }
    }

    void closeFile() throws IOException {
        synchronized (fileLock) {
            if (outputFile != null) {
                outputFile.close();
                outputFile = null;
            }
        }
    }

    void writeData(byte[] data, int offset, int len) throws IOException {
        synchronized (fileLock) {
            if (!disposed) {
                openFile();
                // Seeks to the resume count rather than the end of the file, so bytes an earlier
                // run wrote after its last checkpoint are overwritten.
                outputFile.seek(resume.downloadSize);
                outputFile.write(data, offset, len);
                resume.downloadSize += len;
                dirty = true;
                speedMeter.addBytes(len);
                syncProgress();
                notifyProgress();
            }
        }
    }

    void syncProgress() {
        totalSize = resume.totalSize;
        downloadSize = resume.downloadSize;
    }

    void flushIfNeeded() throws IOException {
        synchronized (fileLock) {
            // Checkpoints when more than 10 s have passed since the last sync, or when more than
            // 1048576 bytes have arrived since the last checkpoint. Example: after a checkpoint at
            // 5000000, the next size-based flush happens past 6048576.
            if (System.currentTimeMillis() - lastSyncTime > 10000 ||
                    resume.downloadSize > lastCheckpointSize + 1024 * 1024) {
                flush();
            }
        }
    }

    void flush() throws IOException {
        synchronized (fileLock) {
            if (dirty) {
                flushToDisk();
            }
        }
    }

    void flushToDisk() throws IOException {
        synchronized (fileLock) {
            if (!disposed) {
                // File data is synced before the resume record is saved, so the record never
                // counts bytes that are not yet on disk.
                outputFile.getFD().sync();
                try {
                    resume.save();
                } catch (JSONException e) {
                    Log.e("HttpDownloadTask", Log.getStackTraceString(e));
                }
                lastSyncTime = System.currentTimeMillis();
                lastCheckpointSize = resume.downloadSize;
                dirty = false;
            }
        }
    }

    void markCompleted() throws IOException {
        // The final size becomes the total, so an unknown total of -1 resolves to the number of
        // bytes received.
        this.resume.totalSize = this.resume.downloadSize;
        syncProgress();
        flush();
        setState(DownloadState.Completed);
    }
}

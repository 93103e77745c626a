/*
 * Base for one download worker. It holds the target dir and url, the current state, byte counts
 * and an error message, and informs registered listeners of changes. Subclasses implement start,
 * stop, close and purge, and call setState, setError or fail and notifyProgress as work advances.
 * Each notification is posted to a Handler (the main looper's unless one is passed in), so
 * listeners run on that thread. Once disposed is set, notifications stop.
 */
package com.jalnorio.download;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.jalnorio.mediaplayer.SpeedMeter;

import java.util.concurrent.CopyOnWriteArraySet;

public abstract class DownloadTaskRunner {

    public static final int UNKNOWN = -1;

    protected final String dir;
    protected final String url;
    final Context context;
    final Handler handler;
    /**
     * A copy-on-write set lets the notify loops iterate while listeners are added or removed, and
     * it ignores duplicate registrations.
     */
    final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<Listener>();

    protected DownloadState state = DownloadState.Stopped;
    protected long totalSize;
    protected long downloadSize;
    String errorMsg;

    protected SpeedMeter speedMeter = new SpeedMeter();
    protected boolean disposed = false;
    long lastNotifyTime;

    public DownloadTaskRunner(Context context, String dir, String url) {
        this(context, null, dir, url);
    }

    public DownloadTaskRunner(Context context, Handler handler, String dir, String url) {
        this.context = context.getApplicationContext();
        if (handler != null) {
            this.handler = handler;
        } else {
            this.handler = new Handler(context.getMainLooper());
        }
        this.dir = dir;
        this.url = url;
    }

    public abstract void start();

    public abstract void stop();

    public abstract void close();

    public abstract void purge();

    public synchronized void addListener(Listener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    protected void notifyStateChanged() {
        if (disposed) {
            return;
        }
        for (Listener listener : listeners) {
            handler.post(new RunnerStateNotifier(this, listener));
        }
    }

    protected void notifyProgress() {
        if (disposed) {
            return;
        }
        // Progress posts go out at most once per second, and calls in between are dropped rather
        // than queued. Because reset sets lastNotifyTime to 0, the first call after a reset always
        // posts.
        if (System.currentTimeMillis() - lastNotifyTime > 1000) {
            for (Listener listener : listeners) {
                handler.post(new RunnerProgressNotifier(this, listener));
            }
            lastNotifyTime = System.currentTimeMillis();
        }
    }

    protected void setState(DownloadState state) {
        // Setting the same state again sends no notification.
        if (this.state != state) {
            this.state = state;
            notifyStateChanged();
        }
    }

    public DownloadState getDownloadState() {
        return state;
    }

    protected void setError(String msg) {
        errorMsg = msg;
        if (errorMsg != null) {
            Log.e("JalnorioMediaPlayer", errorMsg);
        }
        setState(DownloadState.Error);
    }

    /**
     * Records the message and moves to Error, then throws a DownloadException unchecked so the
     * caller's work stops at this point.
     */
    protected void fail(String msg) {
        try {
            setError(msg);
            throw new DownloadException(msg);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    protected void reset() {
        speedMeter = new SpeedMeter();
        lastNotifyTime = 0;
        setState(DownloadState.Stopped);
    }

    public long getTotalSize() {
        if (state == DownloadState.Completed) {
            return downloadSize;
        } else {
            // Until completion, the reported total is never below the downloaded count. For
            // example, a total of 800 with 1000 downloaded reports 1000, and a negative (unknown)
            // total is passed through. Once Completed, the downloaded count is the total.
            return totalSize < 0 ? totalSize : totalSize > downloadSize ? totalSize : downloadSize;
        }
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public long getDownloadSpeed() {
        return speedMeter.getSpeed();
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Callbacks are delivered through the runner's handler, one posted Runnable per listener.
     */
    public static interface Listener {

        public void onDownloadStateChanged(DownloadTaskRunner downloadTaskRunner);

        public void onProgress(DownloadTaskRunner downloadTaskRunner);
    }

}

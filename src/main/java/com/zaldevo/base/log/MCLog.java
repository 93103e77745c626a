/*
 * Static logging front for Android Log. The v, d, i, w and e methods forward a message under the
 * caller's tag when print is true and LEVEL is at least that call's level constant. Each forwarded
 * message passes through createNewLogMessage. That method prefixes the calling thread and queues a
 * timestamped copy in a shared buffer, which is written in batches to a file on the SD path. LEVEL
 * and print are shared statics, so setMCLogLevel affects all callers at once.
 */
package com.zaldevo.base.log;

import android.os.Looper;
import android.util.Log;

import com.zaldevo.imooc.logic.utils.FileUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MCLog {
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
    private static StringBuffer buffer = new StringBuffer();
    private static Long lastTime = System.currentTimeMillis();

    private static List<String> list = new ArrayList<String>();

    static {
        list.add("MCHttpClient");
    }

    /**
     * With the default Log.ERROR (6), every level check passes, since Log.VERBOSE through
     * Log.ERROR are 2 to 6.
     */
    private static int LEVEL = Log.ERROR;
    public static boolean print = true;


    /**
     * Returns only the thread-tagged message for Logcat; the timestamp and CRLF ending go only
     * into the buffered file copy.
     */
    private static String createNewLogMessage(String message) {
        String type;
        String taggedMessage = "";

        // The main-thread test compares loopers, so any other thread gets the worker prefix with
        // its own thread name.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            type = "(主) ";

        } else {
            type = "(子:" + Thread.currentThread().getName() + ")";
        }

        taggedMessage = type + message;

        String currentTime = sdf.format(new Date());
        String log = currentTime + taggedMessage + "\r\n";

        // Flush the buffered lines to the log file at most every 3 seconds
        if (System.currentTimeMillis() - lastTime > 1000 * 3) {
            FileUtils.appendStringToFile(FileUtils.getSDPath() + "/JalnorioLog.txt",
                    buffer.toString(), true);
            lastTime = System.currentTimeMillis();
            // A flush writes the buffer as it stood before this call, and the current line starts
            // the new buffer. Lines stay in memory until a later call arrives more than 3000 ms
            // after the last flush.
            buffer = new StringBuffer(log);
        } else {
            buffer.append(log);
        }
        return taggedMessage;
    }


    public static void v(String TAG, String message) {

        if (print && LEVEL >= Log.VERBOSE) {
            Log.v(TAG, createNewLogMessage(message));
        }
    }


    public static void d(String TAG, String message) {


        if (print && LEVEL >= Log.DEBUG) {
            Log.d(TAG, createNewLogMessage(message));

        }
    }

    public static void i(String TAG, String message) {
        if (print && LEVEL >= Log.INFO) {
            Log.i(TAG, createNewLogMessage(message));

        }
    }

    public static void w(String TAG, String message) {
        if (print && LEVEL >= Log.WARN) {
            Log.w(TAG, createNewLogMessage(message));
        }
    }

    public static void e(String TAG, String message) {


        if (print && LEVEL >= Log.ERROR) {
            Log.e(TAG, createNewLogMessage(message));
        }
    }

    private static String getFunctionName() {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();

        if (sts == null) {
            return null;
        }
        for (StackTraceElement st : sts) {
            if (st.isNativeMethod()) {
                continue;
            }

            if (st.getClassName().equals(Thread.class.getName())) {
                continue;
            }

            return "[" + Thread.currentThread().getName() + "("
                    + Thread.currentThread().getId() + "): "
                    + st.getFileName() + ":" + st.getLineNumber() + "]";
        }

        return null;
    }

    public static void setMCLogLevel(int level) {
        LEVEL = level;
    }
}

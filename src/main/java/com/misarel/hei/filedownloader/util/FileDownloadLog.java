/*
 * Logs through android.util.Log: the public level methods all pass into one private log method,
 * which filters by level, builds a tag from the caller and formats the message with
 * FileDownloadUtils.formatString. NEED_LOG is shared static state that every call reads.
 */
package com.misarel.hei.filedownloader.util;

import android.util.Log;

import com.liulishuo.filedownloader.util.FileDownloadUtils;

public class FileDownloadLog {
    /**
     * This is public and not final, so any code can set it at runtime to turn on debug, info and
     * verbose output for every caller.
     */
    public static boolean NEED_LOG = false;
    private static final String TAG = "FileDownloader.";

    public static void e(Object from, Throwable e, String msg, Object... args) {
        log(Log.ERROR, from, e, msg, args);
    }

    public static void e(Object from, String msg, Object... args) {
        log(Log.ERROR, from, msg, args);
    }

    public static void i(Object from, String msg, Object... args) {
        log(Log.INFO, from, msg, args);
    }

    public static void d(Object from, String msg, Object... args) {
        log(Log.DEBUG, from, msg, args);
    }

    public static void w(Object from, String msg, Object... args) {
        log(Log.WARN, from, msg, args);
    }

    public static void v(Object from, String msg, Object... args) {
        log(Log.VERBOSE, from, msg, args);
    }

    /**
     * Passes a null throwable, so nothing beyond the formatted line is printed.
     */
    private static void log(int level, Object from, String msg, Object... params) {
        log(level, from, null, msg, params);
    }

    // Warnings and errors are always logged; lower levels only when NEED_LOG is set
    private static void log(int level, Object from, Throwable e, String msg, Object... params) {
        if (level >= Log.WARN || NEED_LOG) {
            Log.println(level, getTag(from), FileDownloadUtils.formatString(msg, params));
            // The throwable goes to printStackTrace, apart from the Log.println line, and only
            // when the level has passed the filter.
            if (e != null) {
                e.printStackTrace();
            }
        }
    }

    private static String getTag(Object from) {
        // A Class argument gives its own simple name and any other object gives its runtime class,
        // so passing FileDownloadLog.class or an instance both yield
        // "FileDownloader.FileDownloadLog". A null from throws NullPointerException.
        return TAG + (from instanceof Class ? (Class) from : from.getClass()).getSimpleName();
    }
}

package com.misarel.hei.filedownloader.util;

import android.util.Log;

import com.liulishuo.filedownloader.util.FileDownloadUtils;

public class FileDownloadLog {
    public static boolean NEED_LOG = false;
    private static final String TAG = "FileDownloader.";

    public static void e(Object from, Throwable e, String msg, Object... args) {
        log(6, from, e, msg, args);
    }

    public static void e(Object from, String s, Object... e) {
        log(6, from, s, e);
    }

    public static void i(Object from, String s, Object... e) {
        log(4, from, s, e);
    }

    public static void d(Object from, String s, Object... e) {
        log(3, from, s, e);
    }

    public static void w(Object from, String s, Object... e) {
        log(5, from, s, e);
    }

    public static void v(Object from, String s, Object... e) {
        log(2, from, s, e);
    }

    private static void log(int level, Object from, String s, Object... params) {
        log(level, from, null, s, params);
    }

    // Warnings and errors are always logged; lower levels only when NEED_LOG is set
    private static void log(int level, Object from, Throwable e, String s, Object... params) {
        if (level >= 5 || NEED_LOG) {
            Log.println(level, getTag(from), FileDownloadUtils.formatString(s, params));
            if (e != null) {
                e.printStackTrace();
            }
        }
    }

    private static String getTag(Object from) {
        return "FileDownloader." + (from instanceof Class ? (Class) from : from.getClass()).getSimpleName();
    }
}

/*
 * Forwards SDK log messages to GameLog under the fixed tag "HeSDK". The forms that take a tag put
 * it in front of the message with a space, e.g. e("[X]", "boom") logs "[X] boom" at error level.
 * Only the three-argument error form passes a throwable on.
 */
package com.misarel.hei.android.utils;

import android.util.Log;

import com.misarel.hei.android.log.GameLog;

public class HeLog {
    private static final String TAG = "HeSDK";

    public static void v(String msg) {
        GameLog.print(TAG, Log.VERBOSE, msg);
    }

    public static void d(String msg) {
        GameLog.print(TAG, Log.DEBUG, msg);
    }

    public static void d(String tag, String msg) {
        GameLog.print(TAG, Log.DEBUG, tag + " " + msg);
    }

    public static void i(String msg) {
        GameLog.print(TAG, Log.INFO, msg);
    }

    public static void i(String tag, String msg) {
        GameLog.print(TAG, Log.INFO, tag + " " + msg);
    }

    public static void w(String msg) {
        GameLog.print(TAG, Log.WARN, msg);
    }

    public static void e(String msg) {
        GameLog.print(TAG, Log.ERROR, msg);
    }

    public static void e(String tag, String msg) {
        GameLog.print(TAG, Log.ERROR, tag + " " + msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        GameLog.printThrowable(TAG, Log.ERROR, tag + " " + msg, tr);
    }
}

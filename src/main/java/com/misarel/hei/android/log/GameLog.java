/*
 * Forwards messages to android.util.Log at the level given, dropping VERBOSE always and ignoring
 * any level outside VERBOSE to ERROR. A message is written only when its level is at least DEBUG
 * and Log.isLoggable reports the tag enabled at that level. By default this is true only from INFO
 * up.
 */
package com.misarel.hei.android.log;

import android.util.Log;

public class GameLog {
    /**
     * Floor below which isDebug returns false before consulting Log.isLoggable.
     */
    private static final int LEVEL = Log.DEBUG;

    private static boolean isDebug(String tag, int level) {
        if (level < LEVEL) {
            return false;
        }
        return Log.isLoggable(tag, level);
    }

    public static final void print(String tag, int level, String msg) {
        printThrowable(tag, level, msg, null);
    }

    public static final void printThrowable(String tag, int level, String msg, Throwable tr) {
        switch (level) {
            case Log.VERBOSE: {
                if (isDebug(tag, Log.VERBOSE)) {
                    Log.v(tag, msg, tr);
                }
                break;
            }
            case Log.DEBUG: {
                if (isDebug(tag, Log.DEBUG)) {
                    Log.d(tag, msg, tr);
                }
                break;
            }
            case Log.INFO: {
                if (isDebug(tag, Log.INFO)) {
                    Log.i(tag, msg, tr);
                }
                break;
            }
            case Log.WARN: {
                if (isDebug(tag, Log.WARN)) {
                    Log.w(tag, msg, tr);
                }
                break;
            }
            case Log.ERROR: {
                if (isDebug(tag, Log.ERROR)) {
                    Log.e(tag, msg, tr);
                }
                break;
            }
            default: {
                break;
            }
        }
    }
}

/*
 * Forwards debug and error logs, with the same arguments, to com.misarel.hei.android.utils.HeLog.
 */
package com.misarel.gsp.android.dc.utils;

public class HeLog {

    public static void d(String msg) {
        com.misarel.hei.android.utils.HeLog.d(msg);
    }

    public static void e(String msg) {
        com.misarel.hei.android.utils.HeLog.e(msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        com.misarel.hei.android.utils.HeLog.e(tag, msg, tr);
    }
}

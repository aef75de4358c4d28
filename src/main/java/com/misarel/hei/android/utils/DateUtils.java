/*
 * Formats the current time as "yyyy-MM-dd HH:mm:ss" in the default time zone, using the US locale
 * so the digits stay ASCII.
 */
package com.misarel.hei.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String getClientTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}

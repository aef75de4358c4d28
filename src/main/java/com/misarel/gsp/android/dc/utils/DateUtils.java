/*
 * Checks the local clock against fixed minute-of-day bounds.
 */
package com.misarel.gsp.android.dc.utils;

import java.util.Calendar;

/**
 * The windows around midnight in which the heartbeat timer (every 5 minutes) adds a lifecycle
 * record: the last and the first 5 minutes of the day, so each is hit once a day.
 */
public class DateUtils {

    /** 23:55 to midnight. */
    public static boolean isTimeRange1() {
        // 23 * 60 + 55 = 1435, so 23:57 (minute 1437) is in range; the day's last minute is 1439.
        return minuteOfDay() >= 23 * 60 + 55;
    }

    /** Midnight to 00:05. */
    public static boolean isTimeRange2() {
        return minuteOfDay() < 5;
    }

    private static int minuteOfDay() {
        // Uses the default time zone.
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }
}

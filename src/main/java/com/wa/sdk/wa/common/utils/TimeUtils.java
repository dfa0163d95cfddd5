package com.wa.sdk.wa.common.utils;

import java.util.Calendar;

/**
 * Date helpers.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /** Whether the time (milliseconds) falls on the current local day. */
    public static boolean isToday(long timeMillis) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeMillis);
        return now.get(Calendar.YEAR) == time.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR);
    }
}

package com.mobile.onelocker.util;

import java.util.Calendar;

/**
 * Time values used in tracking.
 */
public final class ClockFormats {

    private ClockFormats() {
    }

    /**
     * The half hour of the day the current local time falls in, 0 to 47; e.g. 09:40 gives 19.
     */
    public static int halfHourSlot() {
        Calendar now = Calendar.getInstance();
        // The minutes are divided by 30 and rounded down, so 09:29 gives 18 and 09:30 gives 19.
        return now.get(Calendar.HOUR_OF_DAY) * 2 + now.get(Calendar.MINUTE) / 30;
    }
}

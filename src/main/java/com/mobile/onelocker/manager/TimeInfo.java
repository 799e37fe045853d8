package com.mobile.onelocker.manager;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

/**
 * The time and date texts of one moment, formatted once for the user's locale and 12/24-hour
 * setting.
 */
public final class TimeInfo {
    private final String timeText;
    private final String dateText;

    TimeInfo(Context context, long millis) {
        // The current 12/24-hour setting is applied only when a TimeInfo is built, so a change
        // shows at the next update, e.g. the next tick.
        this.timeText = DateFormat.getTimeFormat(context).format(millis);
        this.dateText = DateUtils.formatDateTime(context, millis,
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE);
    }

    public final String getTimeText() {
        return timeText;
    }

    public final String getDateText() {
        return dateText;
    }
}

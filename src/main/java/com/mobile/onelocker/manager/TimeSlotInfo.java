package com.mobile.onelocker.manager;

import android.content.Context;

import com.mobile.onelocker.R;

/**
 * The part of the day an hour falls in: morning, afternoon, evening or night. Its text is the
 * slot's label.
 */
public final class TimeSlotInfo {
    // First hour of each slot; the hours before the first belong to the last slot, night.
    private static final int[] START_HOURS = {5, 12, 18, 22};
    /**
     * Same order and length as START_HOURS; WallpaperManager indexes its table by the same slot.
     */
    private static final int[] LABELS = {R.string.time_slot_morning, R.string.time_slot_afternoon,
            R.string.time_slot_evening, R.string.time_slot_night};

    /**
     * Always 0 to 3.
     */
    final int index;
    private final String label;

    TimeSlotInfo(Context context, int hourOfDay) {
        int slot = START_HOURS.length - 1;
        // The last start hour not after hourOfDay wins; e.g. 14 gives 1 (afternoon) and 3 keeps 3
        // (night).
        for (int i = 0; i < START_HOURS.length; i++) {
            if (hourOfDay >= START_HOURS[i]) {
                slot = i;
            }
        }
        this.index = slot;
        this.label = context.getString(LABELS[slot]);
    }

    @Override
    public final String toString() {
        return label;
    }
}

package com.mobile.onelocker.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/**
 * Keeps the current time and time slot, renewed on every minute tick and clock, date or time zone
 * change, and tells the listeners on the main thread.
 */
public final class LockerManager extends BroadcastReceiver {
    /**
     * There is one instance per process, created by the first getInstance call.
     */
    private static LockerManager instance;
    private final Context context;
    /**
     * These lists hold listeners strongly, so a listener stays referenced until it is removed.
     */
    private final ArrayList timeListeners = new ArrayList();
    private final ArrayList timeSlotListeners = new ArrayList();
    private TimeInfo timeInfo;
    private TimeSlotInfo timeSlot;

    private LockerManager(Context context) {
        // The application context is used because the instance and its registered receiver outlive
        // any activity.
        this.context = context.getApplicationContext();
        // update runs first, so getTimeInfo and getTimeSlot are never null once an instance
        // exists.
        update();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // A locale change rebuilds the texts and the slot label.
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        // Time ticks are only delivered to receivers registered at run time; this one lives as
        // long as the process.
        this.context.registerReceiver(this, filter);
    }

    /**
     * Synchronized, so two first calls at once cannot create two instances and register the
     * receiver twice.
     */
    public static synchronized LockerManager getInstance(Context context) {
        if (instance == null) {
            instance = new LockerManager(context);
        }
        return instance;
    }

    /**
     * Returns true when the time slot changed.
     */
    private boolean update() {
        Calendar now = Calendar.getInstance();
        TimeSlotInfo oldSlot = timeSlot;
        timeInfo = new TimeInfo(context, now.getTimeInMillis());
        timeSlot = new TimeSlotInfo(context, now.get(Calendar.HOUR_OF_DAY));
        // True on the first update, on a new slot index, or when the same slot's label changed,
        // e.g. after a locale change.
        return oldSlot == null || oldSlot.index != timeSlot.index
                || !oldSlot.toString().equals(timeSlot.toString());
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The values are updated before any listener is told, so listeners read the new ones.
        boolean slotChanged = update();
        // Copies let a listener remove itself while being told.
        for (Iterator iterator = new ArrayList(timeListeners).iterator(); iterator.hasNext(); ) {
            ((TimeChangeListener) iterator.next()).refresh();
        }
        // Time listeners are told on every broadcast, including each minute tick; slot listeners
        // only when the slot changed.
        if (slotChanged) {
            for (Iterator iterator = new ArrayList(timeSlotListeners).iterator(); iterator.hasNext(); ) {
                ((TimeSlotChangeListener) iterator.next()).refresh();
            }
        }
    }

    public final TimeInfo getTimeInfo() {
        return timeInfo;
    }

    public final TimeSlotInfo getTimeSlot() {
        return timeSlot;
    }

    public final void addTimeChangeListener(TimeChangeListener listener) {
        // A second add is ignored, so a listener is told once per change.
        if (!timeListeners.contains(listener)) {
            timeListeners.add(listener);
        }
    }

    public final void removeTimeChangeListener(TimeChangeListener listener) {
        timeListeners.remove(listener);
    }

    public final void addTimeSlotChangeListener(TimeSlotChangeListener listener) {
        if (!timeSlotListeners.contains(listener)) {
            timeSlotListeners.add(listener);
        }
    }

    public final void removeTimeSlotChangeListener(TimeSlotChangeListener listener) {
        timeSlotListeners.remove(listener);
    }
}

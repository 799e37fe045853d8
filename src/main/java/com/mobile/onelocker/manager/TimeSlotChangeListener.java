package com.mobile.onelocker.manager;

/**
 * Told by LockerManager, on the main thread, that the time slot of the day changed.
 */
public interface TimeSlotChangeListener {
    /**
     * The new slot is read from LockerManager.getTimeSlot. This is called after the time
     * listeners.
     */
    void refresh();
}

package com.mobile.onelocker.manager;

/**
 * Told by LockerManager, on the main thread, that the time or date text changed.
 */
public interface TimeChangeListener {
    /**
     * The new texts are read from LockerManager.getTimeInfo; nothing is passed.
     */
    void refresh();
}

package com.galrodor.push;

import android.content.Context;

import com.mobile.log.Logger;

/**
 * Keeps the screen state that the screen receiver reports. The screen is taken as on until it is
 * reported off.
 */
public final class ScreenMonitor {
    private static ScreenMonitor instance;
    private boolean screenOn = true;

    private ScreenMonitor() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ScreenMonitor getInstance() {
        if (instance == null) {
            instance = new ScreenMonitor();
        }
        return instance;
    }

    /**
     * Only logs the context; no receiver is registered here.
     */
    public final void register(Context context) {
        Logger.debug("ScreenMonitor", "register " + context);
    }

    public final void onScreenOn() {
        screenOn = true;
        Logger.debug("ScreenMonitor", "onScreenOn");
    }

    public final void onScreenOff() {
        screenOn = false;
        Logger.debug("ScreenMonitor", "onScreenOff");
    }
}

package com.galrodor.push;

import android.content.Context;
import android.content.Intent;

import com.mobile.log.Logger;

/**
 * Keeps the screen state that the screen receiver reports. The screen is taken as on until it is
 * reported off. When the screen comes on and a message check is due, the message service is
 * started.
 */
public final class ScreenMonitor {
    private static ScreenMonitor instance;
    private Context context;
    private boolean screenOn = true;

    private ScreenMonitor() {
    }

    public static synchronized ScreenMonitor getInstance() {
        if (instance == null) {
            instance = new ScreenMonitor();
        }
        return instance;
    }

    public final void register(Context context) {
        this.context = context.getApplicationContext();
    }

    public final boolean isScreenOn() {
        return screenOn;
    }

    public final void onScreenOn() {
        screenOn = true;
        Logger.debug("ScreenMonitor", "onScreenOn");
        if (context != null && PushPreferences.getInstance(context).isNotifCheckDue()) {
            PushPreferences.startMessageService(context, false, Intent.ACTION_SCREEN_ON);
        }
    }

    public final void onScreenOff() {
        screenOn = false;
        Logger.debug("ScreenMonitor", "onScreenOff");
    }
}

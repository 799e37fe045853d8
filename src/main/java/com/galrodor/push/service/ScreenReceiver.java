/*
 * Forwards screen-on and screen-off broadcasts to the ScreenMonitor singleton and ignores every
 * other action.
 */
package com.galrodor.push.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galrodor.push.ScreenMonitor;

/**
 * Passes screen on and off broadcasts to the ScreenMonitor.
 */
public class ScreenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant means a null action cannot throw.
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            ScreenMonitor.getInstance().onScreenOn();
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            ScreenMonitor.getInstance().onScreenOff();
        }
    }
}

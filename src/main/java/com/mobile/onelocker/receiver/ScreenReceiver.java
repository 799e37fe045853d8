/*
 * Forwards screen-on and screen-off broadcasts to a single listener given at registration.
 * register builds the receiver and registers it on the application context. The returned object
 * must later be passed to unregister.
 */
package com.mobile.onelocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mobile.log.Logger;

/**
 * receiving the broadcast of "screen on" or "screen off".
 */
public class ScreenReceiver extends BroadcastReceiver {

    private ScreenListener listener;

    private ScreenReceiver(ScreenListener listener) {
        this.listener = listener;
    }

    public static ScreenReceiver register(Context context, ScreenListener listener) {
        // register the receiver for screen-on and screen-off events
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // set a high priority
        screenFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        ScreenReceiver receiver = new ScreenReceiver(listener);
        // Registers on the application context, so the registration outlives the caller's own
        // context; unregister uses the application context too.
        context.getApplicationContext().registerReceiver(receiver, screenFilter);
        return receiver;
    }

    /**
     * unregister the specified screen receiver.
     */
    public static void unregister(Context context, ScreenReceiver receiver) {
        context.getApplicationContext().unregisterReceiver(receiver);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener every broadcast is ignored.
        if (listener == null) {
            return;
        }
        String action = intent.getAction();
        Logger.verbose("ScreenReceiver", "receive " + action);
        // Any other action is ignored, though the filter admits only these two.
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            listener.onScreenStateChanged(true);
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            listener.onScreenStateChanged(false);
        }
    }
}

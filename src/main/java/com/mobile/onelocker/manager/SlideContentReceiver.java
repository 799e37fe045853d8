package com.mobile.onelocker.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules a slide content update when the content-update broadcast arrives.
 */
final class SlideContentReceiver extends BroadcastReceiver {
    private final SlideManager manager;

    SlideContentReceiver(SlideManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The intent is not read; every delivery schedules an update.
        this.manager.scheduleUpdate();
    }
}

/*
 * Starts the push message service without forcing a check, tags the start with the boot-completed
 * action, then logs it.
 */
package com.galrodor.push.receiver;

import android.content.Context;
import android.content.Intent;

import com.mobile.log.Logger;
import com.galrodor.push.PushPreferences;

/**
 * The delayed message fetch after boot.
 */
final class BootDelayTask implements Runnable {
    private final Context context;

    /**
     * The context is kept so the service can be started from it when the task runs.
     */
    BootDelayTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        PushPreferences.startMessageService(context, false, Intent.ACTION_BOOT_COMPLETED);
        Logger.warn("push_message", "boot completed,get push messages");
    }
}

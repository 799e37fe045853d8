/*
 * Forwards close-system-dialogs broadcasts and their reason extra to one listener. register
 * creates the receiver, registers it with high priority on the application context and returns it.
 */
package com.mobile.onelocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class SystemDialogReceiver extends BroadcastReceiver {

    private final SystemDialogListener listener;

    private SystemDialogReceiver(SystemDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // getStringExtra gives null when the broadcast has no reason, and that null is passed on.
        String reason = intent.getStringExtra("reason");
        if (listener != null) {
            listener.onCloseSystemDialog(reason);
        }
    }

    public static SystemDialogReceiver register(Context context, SystemDialogListener listener) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        SystemDialogReceiver dialogReceiver = new SystemDialogReceiver(listener);
        // Callers must keep the returned receiver, as it is the only reference to the registered
        // instance.
        context.getApplicationContext().registerReceiver(dialogReceiver, filter);
        return dialogReceiver;
    }
}

/*
 * Handles three broadcasts. When the user unlocks and the locker is enabled, it asks LockService
 * to force the keyguard off. When connectivity changes and a network is connected, it starts the
 * message service. After boot with the locker enabled, it asks LockService to lock.
 */
package com.mobile.onelocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.mobile.context.AppContext;
import com.mobile.log.Logger;
import com.mobile.network.NetworkUtils;
import com.mobile.onelocker.manager.LockerSettings;
import com.mobile.onelocker.service.LockService;
import com.galrodor.push.PushPreferences;

/**
 * receiving launch events and starting LockService if needed.
 */
public class StartupReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.debug(StartupReceiver.class, "onReceive action: " + action);
        // If an action matches but its extra condition fails, nothing happens, since the later
        // branches test other actions.
        if (Intent.ACTION_USER_PRESENT.equals(action) && LockerSettings.isLockerEnabled()) {
            LockService.forceDisableKeyguard();
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) && NetworkUtils.isNetworkConnected(context)) {
            // network changed
            PushPreferences.startMessageService(AppContext.getContext(), false, "StartupReceiver");
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action) && LockerSettings.isLockerEnabled()) {
            LockService.requestLock();
        }
    }
}

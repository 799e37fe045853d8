/*
 * One shared receiver: after init registers it on the application context, each connectivity
 * broadcast logs whether the device is connected.
 */
package com.mobile.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.mobile.log.Logger;

/**
 * Follows connectivity changes from init on and logs each one.
 */
public final class NetworkMonitor extends BroadcastReceiver
{
    private static NetworkMonitor instance;
    private Context appContext;

    private NetworkMonitor()
    {
    }

    public static synchronized NetworkMonitor getInstance()
    {
        if (instance == null)
        {
            instance = new NetworkMonitor();
        }
        return instance;
    }

    /**
     * Registers for connectivity broadcasts once; later calls do nothing.
     */
    public synchronized void init(Context context)
    {
        // A non-null context marks the receiver as registered, so repeated init calls never
        // register it a second time.
        if (appContext == null)
        {
            appContext = context.getApplicationContext();
            // Registered on the application context, so the registration is not bound to the
            // activity or service that called init.
            appContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Asks for the current active network instead of reading the intent's extras.
        Logger.debug("NetworkMonitor", "connected: " + NetworkUtils.isNetworkConnected(context));
    }
}

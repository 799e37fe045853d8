/*
 * Answers whether the active network is connected, and whether it is also Wi-Fi, from the
 * connectivity service.
 */
package com.mobile.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils
{
    private NetworkUtils()
    {
    }

    public static boolean isNetworkConnected(Context context)
    {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context)
    {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Only the active network counts, so a connected Wi-Fi that is not the active network
        // gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service gives null, which both public checks turn into false.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}

package com.crashlytics.android;

import android.util.Log;

/**
 * Stands in for the Crashlytics crash-report service (com.crashlytics.android.Crashlytics), which
 * no public registry serves: logException writes the throwable to the log instead of reporting it.
 */
public class Crashlytics
{
    public static void logException(Throwable throwable)
    {
        Log.e("Crashlytics", "logException", throwable);
    }
}

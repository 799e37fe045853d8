package com.mobile.onelocker.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Knows which components may stay above the locker (the installed launchers) and keeps that
 * knowledge current when packages are added, removed or replaced.
 */
public class PackageReceiver extends BroadcastReceiver {
    /**
     * This is shared by the receiver and the watcher thread; every use locks on it.
     */
    private static LauncherDetector detector;

    /**
     * Synchronized, so both threads get the same detector.
     */
    private static synchronized LauncherDetector getDetector() {
        if (detector == null) {
            detector = new LauncherDetector();
        }
        return detector;
    }

    /**
     * Called from the top-task watcher's thread.
     */
    public static boolean isAllowedComponent(ComponentName componentName) {
        LauncherDetector launchers = getDetector();
        // The lock keeps a check from seeing a refresh that is half done.
        synchronized (launchers) {
            return launchers.isLauncher(componentName);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LauncherDetector launchers = getDetector();
        synchronized (launchers) {
            // The intent is not read; any package broadcast causes a full refresh.
            launchers.refresh();
        }
    }
}

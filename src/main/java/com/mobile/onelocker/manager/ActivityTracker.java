/*
 * Keeps a static list of activities and starts the analytics session once, when the first activity
 * is added to an empty list. Both adding and removing lock on the list itself.
 */
package com.mobile.onelocker.manager;

import android.app.Activity;

import com.lorviren.wrapper.LorviRenAnalytics;

import java.util.ArrayList;

public class ActivityTracker {
    private static final String TAG = ActivityTracker.class.getSimpleName();

    private static ArrayList activities = new ArrayList();
    private static boolean analyticsStarted = false;

    public static void removeActivity(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
    }

    public static void addActivity(Activity activity) {
        synchronized (activities) {
            // The flag keeps the session from starting again when the list empties and later
            // refills.
            if (!analyticsStarted && activities.isEmpty()) {
                LorviRenAnalytics.onCreate(activity);
                analyticsStarted = true;
            }
            activities.add(activity);
        }
    }
}

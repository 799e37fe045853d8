package com.dolphin.app.track.service;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the outside app-statistics service, which counts how often and how lately each
 * app was used. This stand-in keeps the counts in the app's own preferences: per package a use
 * count and a last-use time, the last-use times strictly increasing so that uses recorded in one
 * millisecond keep their order.
 */
public final class AppStatisticsService {
    /** A popular app seeded before any use; an app that already has statistics is left as is. */
    public static final int KIND_SEED = 1;
    /** An app opened from the locker. */
    public static final int KIND_OPEN = 2;

    private static final String PREFS = "app_statistics";
    private static final String COUNT = "count_";
    private static final String LAST_USE = "last_use_";
    private static final String LAST_STAMP = "last_stamp";

    private AppStatisticsService() {
    }

    /**
     * Records one event of the given kind for the package. With commit true the change is written
     * to storage before returning, else in the background.
     */
    public static synchronized void updateStatistics(Context context, String packageName, int kind,
            boolean commit) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (kind == KIND_SEED && prefs.contains(LAST_USE + packageName)) {
            return;
        }
        long stamp = Math.max(System.currentTimeMillis(), prefs.getLong(LAST_STAMP, 0L) + 1);
        int count = prefs.getInt(COUNT + packageName, 0) + (kind == KIND_OPEN ? 1 : 0);
        SharedPreferences.Editor editor = prefs.edit()
                .putInt(COUNT + packageName, count)
                .putLong(LAST_USE + packageName, stamp)
                .putLong(LAST_STAMP, stamp);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /**
     * The packages that have statistics, the most lately used first.
     */
    public static synchronized List<String> getRecentPackages(Context context) {
        final Map<String, ?> all = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getAll();
        List<String> packages = new ArrayList<String>();
        for (String key : all.keySet()) {
            if (key.startsWith(LAST_USE)) {
                packages.add(key.substring(LAST_USE.length()));
            }
        }
        Collections.sort(packages, new Comparator<String>() {
            @Override
            public int compare(String first, String second) {
                long firstUse = (Long) all.get(LAST_USE + first);
                long secondUse = (Long) all.get(LAST_USE + second);
                return firstUse > secondUse ? -1 : (firstUse < secondUse ? 1 : 0);
            }
        });
        return packages;
    }

    /**
     * How often the package was opened from the locker.
     */
    public static synchronized int getUseCount(Context context, String packageName) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(COUNT + packageName, 0);
    }
}

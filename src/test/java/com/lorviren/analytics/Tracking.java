package com.lorviren.analytics;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.context.AppContext;
import com.mobile.standin.StandInServer;
import com.mobile.standin.TrackerService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * For the tracking tests: each test starts as a new app process would, with no monitor yet and an
 * empty database; the stand-in tracker starts empty.
 */
public final class Tracking {
    public static void reset() throws Exception {
        StandInServer.start();
        // Cleared so the next call builds a new monitor and database helper, as in a fresh
        // process.
        ReflectionHelpers.setStaticField(LorviRenAnalytics.class, "monitor", null);
        ReflectionHelpers.setStaticField(TrackDbHelper.class, "instance", null);
        TrackerService.events.clear();
        TrackerService.headers.clear();
        TrackerService.fail = false;
    }

    /** The events in the tracks table, once at least n are there (waits up to 10 s). */
    public static List<JSONObject> stored(int n) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        // The first read has no delay, then up to 99 more reads follow 100 ms apart, about 10 s in
        // all. With n of 0 it returns after one read.
        for (int i = 0; i < 100 && (i == 0 || events.size() < n); i++) {
            Thread.sleep(i == 0 ? 0 : 100);
            events.clear();
            // 1000 is above any count these tests store.
            Cursor cursor = TrackDbHelper.getInstance(AppContext.getInstance()).queryTracks(null, 1000);
            while (cursor.moveToNext()) {
                events.add(new JSONObject(cursor.getString(cursor.getColumnIndex("content"))));
            }
            cursor.close();
        }
        return events;
    }

    /** One post interval on the main looper, and the post it starts run to its end. */
    public static void round() throws Exception {
        // A post still running from earlier would otherwise end inside this round.
        awaitPost();
        // Moves the paused main looper's clock on a minute, so the post timer fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        awaitPost();
    }

    private static void awaitPost() throws InterruptedException {
        // Up to 100 waits of 100 ms; returns at once when no post thread is alive.
        for (int i = 0; i < 100 && posting(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean posting() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("PostTrack Thread".equals(thread.getName())) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Checks that LorviRenAnalytics.trackEvent stores events in the tracks table from any thread, and
 * that each post interval sends them to TrackerService in batches, deleting them only after a
 * successful reply. Tracking.reset gives each test a fresh monitor and database, Tracking.stored
 * polls the table until the expected rows are there, and Tracking.round advances one interval and
 * waits for the post thread.
 */
package com.lorviren.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.context.AppContext;
import com.mobile.standin.TrackerService;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventTrackingTest {

    @Before
    public void freshTracking() throws Exception {
        Tracking.reset();
    }

    @Test
    public void eventsFromAnyThreadAreStoredPostedWithTheHeaderAndDeletedAfterStatusZero() throws Exception {
        // The label's tab is expected as a space and its newline as <br>, giving k 1<br>2.
        Thread service = new Thread(() -> LorviRenAnalytics.trackEvent("update_client", "download_success", "k\t1\n2"));
        // The times taken before the start and after the join bound the event's t field.
        long time = System.currentTimeMillis();
        service.start();
        service.join();
        long after = System.currentTimeMillis();
        // An empty label is posted as a dash.
        LorviRenAnalytics.trackEvent("push", "show", "");
        assertEquals(2, Tracking.stored(2).size());

        Tracking.round();
        assertEquals(2, TrackerService.events.size());
        JSONObject event = TrackerService.events.get(0);
        assertEquals("update_client/download_success/k 1<br>2/0", event.getString("ctg") + "/"
                + event.getString("act") + "/" + event.getString("lab") + "/" + event.getInt("val"));
        assertTrue(event.getLong("t") >= time && event.getLong("t") <= after);
        assertEquals("-", TrackerService.events.get(1).getString("lab"));
        JSONObject header = TrackerService.headers.get(0);
        String pn = AppContext.getInstance().getPackageName();
        assertEquals(pn + " " + pn + " Android 2.0 1", header.getString("app_id") + " " + header.getString("pn")
                + " " + header.getString("os") + " " + header.getString("sdkv") + " " + header.getString("appvc"));
        // The table is emptied only after the post.
        assertEquals(0, Tracking.stored(0).size());
    }

    @Test
    public void failedPostKeepsTheEventsForTheNextRound() throws Exception {
        // The post still reaches the server, which counts it, but the events stay stored.
        TrackerService.fail = true;
        LorviRenAnalytics.trackEvent("push", "click", "7");
        Tracking.stored(1);
        Tracking.round();
        assertEquals(1, TrackerService.events.size());
        assertEquals(1, Tracking.stored(0).size());

        TrackerService.fail = false;
        Tracking.round();
        // The retry resends the kept event, so the server has now seen it twice.
        assertEquals(2, TrackerService.events.size());
        assertEquals(0, Tracking.stored(0).size());
    }

    @Test
    public void roundOnAnEmptyTableLeavesLaterEventsToBePosted() throws Exception {
        LorviRenAnalytics.trackEvent("push", "show", "1");
        Tracking.stored(1);
        Tracking.round();
        // This round finds an empty table; the event tracked next must still go out in the third
        // round, with its own header.
        Tracking.round();
        LorviRenAnalytics.trackEvent("push", "show", "2");
        Tracking.stored(1);
        Tracking.round();
        assertEquals(2, TrackerService.events.size());
        assertEquals(2, TrackerService.headers.size());
    }

    @Test
    public void onePostCarriesAtMostOneHundredEvents() throws Exception {
        // 101 events: the first post takes 100 and leaves one, whose label is "100".
        for (int i = 0; i < 101; i++) {
            LorviRenAnalytics.trackEvent("push", "show", "" + i);
        }
        Tracking.stored(101);
        Tracking.round();
        assertEquals(100, TrackerService.events.size());
        assertEquals(1, Tracking.stored(0).size());
        Tracking.round();
        assertEquals("100", TrackerService.events.get(100).getString("lab"));
        assertEquals(0, Tracking.stored(0).size());
    }
}

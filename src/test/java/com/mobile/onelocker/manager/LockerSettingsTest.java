/*
 * Drives LockerSettings.fetchSettings against SettingsService on the local StandInServer and
 * checks the three privacy flags it stores. Each test makes the service serve the opposite of the
 * current flags, so a changed flag proves a reply was applied. The listener counts
 * onSettingsChanged calls so that the tests can wait for one. The last_get_setting timestamp gates
 * unforced fetches, and the tests move it back by hours to land inside or past the eight-hour
 * window.
 */
package com.mobile.onelocker.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.CommonUtils;
import com.mobile.context.AppContext;
import com.mobile.onelocker.slide.PrivacyConfig;
import com.mobile.standin.SettingsService;
import com.mobile.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LockerSettingsTest {
    /**
     * One hour in milliseconds: 60 * 60 * 1000 = 3600000. The tests use it to age the last-fetch
     * timestamp by 7 or 9 hours.
     */
    private static final long HOUR = 3600000L;

    /**
     * Counts onSettingsChanged calls. awaitChange compares it with a snapshot taken before
     * waiting, so it never needs a reset.
     */
    private int changes;
    private final SettingsListener listener = new SettingsListener() {
        @Override
        public void onSettingsChanged() {
            changes++;
        }
    };

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // Each test starts with a reachable service and no recorded requests, so received.get(0)
        // and received.size() see only this test's fetches.
        SettingsService.down = false;
        SettingsService.received.clear();
        // Registered in every setup because JUnit builds a new instance per test, and changes
        // belongs to that instance.
        LockerSettings.addListener(listener);
    }

    /** Serves the opposite of every flag the app holds now; returns what it serves. */
    private static PrivacyConfig serveFlipped() {
        // Flipping every flag makes the served config differ in all three fields. For example,
        // current (true, false, false) is served as (false, true, true).
        SettingsService.trackPrivacy = !LockerSettings.isPrivacyTracking();
        SettingsService.encryptPush = !LockerSettings.isEncryptPush();
        SettingsService.encryptUpdate = !LockerSettings.isEncryptUpdate();
        return new PrivacyConfig(SettingsService.trackPrivacy, SettingsService.encryptPush, SettingsService.encryptUpdate);
    }

    private static PrivacyConfig current() {
        return new PrivacyConfig(LockerSettings.isPrivacyTracking(), LockerSettings.isEncryptPush(),
                LockerSettings.isEncryptUpdate());
    }

    /**
     * Polls every 20 ms until the condition holds or millis pass, idling the main looper each
     * round so work posted there runs. The final call still counts a condition met during the last
     * sleep.
     */
    private static boolean await(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.call();
    }

    private boolean awaitChange(long millis) throws Exception {
        // Taken now, so only changes made after this call count.
        final int before = changes;
        return await(new Callable<Boolean>() {
            public Boolean call() {
                return changes > before;
            }
        }, millis);
    }

    @Test
    public void forcedFetchReachesServiceAndSwitchesTheFlags() throws Exception {
        PrivacyConfig served = serveFlipped();
        LockerSettings.fetchSettings(true);
        assertTrue(awaitChange(10000));
        assertEquals(served, current());
        assertTrue(SettingsService.received.get(0).getString("source")
                .startsWith(AppContext.getInstance().getPackageName() + "_"));
        // what a restart reads back
        assertEquals(served, PrivacyConfig.createDefault());
        // Fresh PushConfig and UpdateConfig objects must agree with the encrypt flags, which shows
        // the fetch stored them beyond LockerSettings itself.
        assertEquals(LockerSettings.isEncryptPush(), new PushConfig().isSilent());
        assertEquals(LockerSettings.isEncryptUpdate(), new UpdateConfig().isAvailable());
    }

    @Test
    public void fetchWaitsEightHoursUnlessForced() throws Exception {
        AppContext context = AppContext.getInstance();
        // Seven hours ago is inside the eight-hour window, so the unforced fetch below must send
        // nothing; only the forced one reaches the service.
        CommonUtils.putLong(context, "last_get_setting", System.currentTimeMillis() - 7 * HOUR);
        PrivacyConfig served = serveFlipped();
        LockerSettings.fetchSettings(false);
        LockerSettings.fetchSettings(true);
        assertTrue(awaitChange(10000));
        // Gives a late second request time to appear in received before its size is checked.
        Thread.sleep(300);
        assertEquals(1, SettingsService.received.size());
        assertEquals(served, current());
        // The applied reply reset last_get_setting to now, so it is under an hour old.
        assertTrue(System.currentTimeMillis() - CommonUtils.getLong(context, "last_get_setting") < HOUR);

        // Nine hours ago is past the window, so this time the unforced fetch alone reaches the
        // service.
        CommonUtils.putLong(context, "last_get_setting", System.currentTimeMillis() - 9 * HOUR);
        served = serveFlipped();
        LockerSettings.fetchSettings(false);
        assertTrue(awaitChange(10000));
        assertEquals(served, current());
    }

    @Test
    public void droppedOrMalformedReplyKeepsTheSettings() throws Exception {
        PrivacyConfig before = current();
        serveFlipped();
        // With the service down the request arrives but gets no reply. Next, a reply lacking
        // encryptUpdate must be rejected as malformed.
        SettingsService.down = true;
        fetchUnanswered(1);
        SettingsService.down = false;
        SettingsService.encryptUpdate = null;
        fetchUnanswered(2);
        assertEquals(before, current());
        assertEquals(before, PrivacyConfig.createDefault());
        // No reply was applied, so last_get_setting was never written and reads 0.
        assertEquals(0, CommonUtils.getLong(AppContext.getInstance(), "last_get_setting"));
    }

    /**
     * Forces a fetch and waits until the service has recorded this many requests in total (1, then
     * 2 across the two calls). It then expects no settings change within a further second.
     */
    private void fetchUnanswered(final int requests) throws Exception {
        LockerSettings.fetchSettings(true);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return SettingsService.received.size() == requests;
            }
        }, 10000));
        assertEquals(false, awaitChange(1000));
    }
}

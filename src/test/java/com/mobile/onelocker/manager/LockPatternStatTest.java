/*
 * Checks that showing the locker reports the keyguard's security to analytics at most once a day.
 * showAndHide shows the locker through LockActivity and hides it again. After a reset, two shows
 * on the same day store one lock_pattern event, with label 0 for an insecure keyguard. A marker
 * event follows. Then the stored time of the last report is set back past a day, the keyguard is
 * made secure, and a third show stores a second event with label 1.
 */
package com.mobile.onelocker.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;

import com.android.volley.CommonUtils;
import com.lorviren.analytics.Tracking;
import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.context.AppContext;
import com.mobile.onelocker.activity.LockActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockPatternStatTest {

    private static void showAndHide() {
        Robolectric.buildActivity(LockActivity.class).setup();
        // Hidden at once so the next show goes through the whole show path again.
        LockerViewController.getInstance().hideLocker();
    }

    @Test
    public void keyguardSecurityIsTrackedOnceADayWhenTheLockerShows() throws Exception {
        Tracking.reset();
        showAndHide();
        showAndHide();
        LorviRenAnalytics.trackEvent("mark", "same_day", "");  // stored after any event of the shows before
        // A day later, as the stored time of the last report tells it (the app reads the real clock).
        AppContext app = AppContext.getInstance();
        // 86400000 ms is 24 hours; one millisecond more puts the last report just over a day
        // before the real current time.
        CommonUtils.putLong(app, "last_send_system_lock_pattern", System.currentTimeMillis() - 86400000L - 1);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        showAndHide();

        // The three stored events, in order: the first show's report, the marker, and the report
        // after the day passed; the second show added nothing.
        List<JSONObject> events = Tracking.stored(3);
        StringBuilder names = new StringBuilder();
        for (JSONObject event : events) {
            names.append(event.getString("ctg")).append('/').append(event.getString("act")).append('/')
                    .append(event.getString("lab")).append(' ');
        }
        // The marker's empty label is stored as "-".
        assertEquals("lock_pattern/system/0 mark/same_day/- lock_pattern/system/1 ", names.toString());
    }
}

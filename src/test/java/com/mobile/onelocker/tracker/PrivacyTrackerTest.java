/*
 * Checks the events PrivacyTracker stores through Tracking, as gated by the privacy-tracking flag
 * in LockerSettings. The flag is set by handing a PrivacyConfig straight to the settings object's
 * onResult, with no network fetch. Tracking.reset runs before each test, so stored events come
 * from that test.
 */
package com.mobile.onelocker.tracker;

import static org.junit.Assert.assertEquals;

import com.lorviren.analytics.Tracking;
import com.mobile.network.StringCodec;
import com.mobile.onelocker.R;
import com.mobile.onelocker.activity.LockActivity;
import com.mobile.onelocker.manager.LockerSettings;
import com.mobile.onelocker.manager.LockerViewController;
import com.mobile.onelocker.slide.PrivacyConfig;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTrackerTest {

    @Before
    public void freshTracking() throws Exception {
        Tracking.reset();
    }

    /** The server settings' reply, as SettingsRequest hands it to LockerSettings. */
    private static void allowPrivacyTracking(boolean allow) {
        // INSTANCE is read by reflection because the test needs the object that receives the
        // settings reply.
        LockerSettings settings = ReflectionHelpers.getStaticField(LockerSettings.class, "INSTANCE");
        settings.onResult(new PrivacyConfig(allow, false, false));
    }

    private static String name(JSONObject event) throws Exception {
        // Joins the category, action and label with slashes, the form the assertions compare.
        return event.getString("ctg") + "/" + event.getString("act") + "/" + event.getString("lab");
    }

    @Test
    public void settingsTapOnTheLockerIsTrackedWithCodedNames() throws Exception {
        allowPrivacyTracking(true);
        Robolectric.buildActivity(LockActivity.class).setup();
        LockerViewController controller = LockerViewController.getInstance();
        // Clicking the settings icon on the shown locker is the action under test.
        controller.getAppLayout().getRootView().findViewById(R.id.setting_icon).performClick();
        controller.hideLocker();

        // After the lock-pattern stat of the locker's first show today.
        List<JSONObject> events = Tracking.stored(2);
        assertEquals("cat007/act003/-", name(events.get(1)));
    }

    @Test
    public void eventsGoOnlyWhenTheSettingAllowsWithTheLabelEncoded() throws Exception {
        allowPrivacyTracking(false);
        // Sent while tracking is off, so it must not be stored; the size check below confirms only
        // the second event is.
        PrivacyTracker.track("hook", "fail", "");
        allowPrivacyTracking(true);
        PrivacyTracker.track("hook_position", "2", "com.android.phone");

        List<JSONObject> events = Tracking.stored(1);
        // The action stays as given, while the label goes through StringCodec.encode.
        assertEquals("cat004/2/" + StringCodec.encode("com.android.phone"), name(events.get(0)));
        assertEquals(1, events.size());
    }
}

package com.mobile.onelocker.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.ResultListener;
import com.mobile.clientupdate.UpdatePrefs;
import com.mobile.onelocker.R;
import com.mobile.onelocker.event.BaseEvent;
import com.mobile.onelocker.slide.PrivacyConfig;
import com.mobile.onelocker.util.AnimationEndListener;
import com.mobile.onelocker.widget.LockerView;
import com.mobile.standin.StandInServer;
import com.mobile.standin.UpdateService;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ClientUpdateCheckTest {
    private Application app;
    private LockerView locker;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // UpdatePrefs keeps the preferences of an earlier test's context; each test starts from none.
        Field prefs = UpdatePrefs.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        // The field is static, so setting it to null drops the previous instance and the next use
        // builds one from this test's context.
        prefs.set(null, null);
        // Starts every test with unencrypted checks; checkIsASealedPostWhenTheSettingsSaySo turns
        // this on for itself.
        settingsReply(false);
        // A connected mobile network, made the active one through the shadow ConnectivityManager.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
        // The lock screen as LockerViewController makes it, in this test's application.
        locker = new LockerView(app);
    }

    @Test
    public void hookSuccessFindsNewerVersionRaisesBothBadgesAndThePanelOffersIt() throws Exception {
        // Holds version code 2 on the service; a HookSuccess event then leads to a check that
        // finds it, and the await waits for LockerSettings to record it.
        UpdateService.hold(new byte[] {2}, 2, "2.0", "Faster unlock", null);
        EventBus.getDefault().post(BaseEvent.makeEvent(BaseEvent.EventType.HookSuccess));
        await(LockerSettings::isNewVersionAvailable);
        assertEquals(View.VISIBLE, locker.findViewById(R.id.settings_indicator).getVisibility());
        assertEquals(View.VISIBLE, locker.findViewById(R.id.new_update_indicator).getVisibility());

        // With an update pending, the button opens the market page for this package and clears the
        // new-update badge.
        locker.findViewById(R.id.check_update).performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.mobile.onelocker", market.getDataString());
        assertEquals(View.GONE, locker.findViewById(R.id.new_update_indicator).getVisibility());
    }

    @Test
    public void panelCheckWithNothingNewerGets304AndChangesNothing() throws Exception {
        UpdateService.hold(new byte[] {1}, 1, "1.0", "Same", null);
        // Counted first so the assertions below look only at checks made by this test.
        int checks = UpdateService.checks.size();
        locker.findViewById(R.id.setting_icon).performClick();
        await(() -> UpdateService.checks.size() > checks);
        // The service answered the panel's check with 304, meaning nothing newer than what it
        // holds.
        assertEquals("GET 304", UpdateService.checks.get(checks));
        settle();
        assertFalse(LockerSettings.isNewVersionAvailable());
        assertEquals(View.GONE, locker.findViewById(R.id.new_update_indicator).getVisibility());

        // With nothing newer, the button starts no activity and shows the latest_version text in
        // the locker's toast instead.
        locker.findViewById(R.id.check_update).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.latest_version),
                ((TextView) locker.findViewById(R.id.toast_text)).getText().toString());
    }

    @Test
    public void autoChecksRunOnceIn12Hours() throws Exception {
        UpdateService.hold(new byte[] {1}, 1, "1.0", "Same", null);
        int checks = UpdateService.checks.size();
        BaseEvent slide = BaseEvent.makeEvent(BaseEvent.EventType.SlideSuccess);
        // An empty listener and a parameter of 0, enough for the event to be posted.
        slide.setParameters(new AnimationEndListener() {
        }, 0);
        EventBus.getDefault().post(slide);
        EventBus.getDefault().post(BaseEvent.makeEvent(BaseEvent.EventType.HookSuccess));
        await(() -> UpdateService.checks.size() > checks);
        settle();
        // Both events ask for a check, yet only one reaches the service; settle gives a second one
        // time to arrive if it were sent.
        assertEquals(checks + 1, UpdateService.checks.size());
    }

    @Test
    public void checkIsASealedPostWhenTheSettingsSaySo() throws Exception {
        settingsReply(true);
        UpdateService.hold(new byte[] {3}, 3, "3.0", "Sealed", null);
        int checks = UpdateService.checks.size();
        // Called directly; with encryptUpdate on, the recorded check is a POST answered with 200.
        LockerSettings.checkClientUpdate(true);
        await(LockerSettings::isNewVersionAvailable);
        assertEquals("POST 200", UpdateService.checks.get(checks));
    }

    /** The settings service's reply, as SettingsRequest hands it to LockerSettings. */
    private static void settingsReply(boolean encryptUpdate) throws Exception {
        // LockerSettings listens for the settings reply through its static INSTANCE; calling
        // onResult on it stands in for the network reply.
        Field instance = LockerSettings.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        ((ResultListener) instance.get(null)).onResult(new PrivacyConfig(false, false, encryptUpdate));
    }

    /** Lets a check that has been answered finish. */
    private static void settle() throws InterruptedException {
        // Ten rounds of running the looper and sleeping 50 ms, about half a second, so a reply
        // already received on a background thread can post its result and be handled.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 600 times 50 ms, about 30 seconds, running the looper each time; the final
        // assert fails the test if the condition never held.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}

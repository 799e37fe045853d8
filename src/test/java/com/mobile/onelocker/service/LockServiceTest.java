/*
 * Runs LockService as a Robolectric service, fed with the intents the app itself queued for it.
 * Setup runs the start that AppContext.onCreate queued. Later intents for the service are pulled
 * from the started-service queue and delivered to the same instance. Keyguard state is read
 * through a new KeyguardLock shadow. Any LockActivity start is taken from the started-activity
 * queue and built by hand to check that the locker shows. After each test the locker is hidden and
 * the queued service starts are cleared.
 */
package com.mobile.onelocker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.mobile.onelocker.activity.LockActivity;
import com.mobile.onelocker.manager.LockerSettings;
import com.mobile.onelocker.manager.LockerViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;

/** LockService as the app starts it, driven by the broadcasts and intents that reach it. */
@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
    private Application app;
    private ServiceController<LockService> service;

    @Before
    public void startService() {
        app = RuntimeEnvironment.getApplication();
        // AppContext.onCreate started the service; run that start. The locker is off, so the
        // service leaves the keyguard enabled; the tests switch the locker on where they need it.
        service = Robolectric.buildService(LockService.class, nextLockServiceIntent()).create().startCommand(0, 1);
        assertTrue(keyguardEnabled());
    }

    @After
    public void stopLocker() {
        LockerViewController.getInstance().hideLocker();
        shadowOf(app).clearStartedServices();
    }

    /** Switches the locker on in the stored settings only, so the keyguard stays as the service left it. */
    private void enableLocker() {
        // commit() writes synchronously, so the flag is stored before the next broadcast reaches
        // the service.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_locker", true).commit();
    }

    private Intent nextLockServiceIntent() {
        Intent intent;
        // Consumes queued starts in order and discards those for other services, so each call
        // returns the oldest pending LockService intent.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (LockService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError("nothing started LockService");
    }

    /** Delivers the next intent the app sent to LockService. */
    private void deliverNextLockServiceIntent() {
        // Start id 2 is reused on every delivery; only the intent differs.
        service.withIntent(nextLockServiceIntent()).startCommand(0, 2);
    }

    private boolean keyguardEnabled() {
        KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // Reads the enabled state through a new lock taken from the same KeyguardManager, without
        // changing it.
        ShadowKeyguardManager.ShadowKeyguardLock lock = Shadow.extract(km.newKeyguardLock("probe"));
        return lock.isEnabled();
    }

    private void screenOff() {
        // The screen is marked off before the broadcast, so any isScreenOn check made while it is
        // handled already sees the screen off.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextLockActivityIntent() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails unless the next started activity is LockActivity; the caller builds the activity
        // from this intent.
        assertEquals(LockActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void screenOffLocksAndShowsLocker() {
        enableLocker();
        // Cleared so the only started activity left is the one that screen-off triggers.
        shadowOf(app).clearNextStartedActivities();
        screenOff();
        // With the locker on, screen-off disables the system keyguard and also starts
        // LockActivity.
        assertFalse(keyguardEnabled());
        Robolectric.buildActivity(LockActivity.class, nextLockActivityIntent()).setup();
        assertTrue(LockerViewController.getInstance().isLocked());
        // Being locked is not enough: the app rows must also be attached to a window.
        assertTrue(LockerViewController.getInstance().getAppLayout().getRootView().isAttachedToWindow());
    }

    @Test
    public void screenOffWithLockerDisabledHidesLocker() {
        // The locker is shown without being enabled in settings, so screen-off must hide it and
        // start no activity.
        Robolectric.buildActivity(LockActivity.class).setup();
        assertTrue(LockerViewController.getInstance().isLocked());
        shadowOf(app).clearNextStartedActivities();
        screenOff();
        assertFalse(LockerViewController.getInstance().isLocked());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void keyguardActionsReachKeyguardLock() {
        // Cleared so each deliverNextLockServiceIntent picks up the start that the call just
        // before it queued.
        shadowOf(app).clearStartedServices();
        // setLockerEnabled and forceDisableKeyguard each queue a LockService start. Delivering
        // them turns the keyguard off, back on, then off again.
        LockerSettings.setLockerEnabled(true);
        deliverNextLockServiceIntent();
        assertFalse(keyguardEnabled());
        LockerSettings.setLockerEnabled(false);
        deliverNextLockServiceIntent();
        assertTrue(keyguardEnabled());
        LockService.forceDisableKeyguard();
        deliverNextLockServiceIntent();
        assertFalse(keyguardEnabled());
    }

    @Test
    public void bootLocksAndUserPresentForceDisablesKeyguard() {
        enableLocker();
        shadowOf(app).clearStartedServices();
        shadowOf(app).clearNextStartedActivities();
        // With the locker on, user-present queues a start that turns the keyguard off without
        // showing the locker.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        deliverNextLockServiceIntent();
        assertFalse(keyguardEnabled());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Boot queues another start, and delivering it starts LockActivity.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        deliverNextLockServiceIntent();
        Robolectric.buildActivity(LockActivity.class, nextLockActivityIntent()).setup();
        assertTrue(LockerViewController.getInstance().isLocked());
    }

    @Test
    public void callInProgressKeepsLockScreenAway() {
        enableLocker();
        // An off-hook call state means a call is in progress: the keyguard still goes off, but no
        // LockActivity is started.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(app).clearNextStartedActivities();
        screenOff();
        assertFalse(keyguardEnabled());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

/*
 * Shows the locker through LockActivity, then sends ACTION_CLOSE_SYSTEM_DIALOGS with different
 * reason extras. A home-key reason must keep the locker shown, while the global-actions reason
 * hides it.
 */
package com.mobile.onelocker.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mobile.onelocker.activity.LockActivity;
import com.mobile.onelocker.manager.LockerViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The power menu over the shown locker. Alone in its class: LockerViewController registers its
 * receivers once, on the Application of the first test that uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemDialogReceiverTest {

    /**
     * Broadcasts the close-dialogs intent with the given reason, then idles the main looper so the
     * registered receivers run before the caller checks.
     */
    private static void closeSystemDialogs(Application app, String reason) {
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void powerMenuHidesLocker() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(LockActivity.class).setup();
        LockerViewController controller = LockerViewController.getInstance();
        // The home key also closes system dialogs, but it must not hide the locker.
        closeSystemDialogs(app, "homekey");
        assertTrue(controller.isLocked());
        closeSystemDialogs(app, "globalactions");
        assertFalse(controller.isLocked());
    }
}

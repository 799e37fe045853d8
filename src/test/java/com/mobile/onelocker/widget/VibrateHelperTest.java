/*
 * Checks under Robolectric, on a fixed screen size, that holding an app icon on the locker
 * vibrates only once the system long-press timeout has passed. It creates LockService from the
 * service intent that the app's start queued, installs one app and shows the locker. It then
 * presses the centre of the first icon twice, once for less than the timeout and once for more,
 * and reads the vibration time from the shadow vibrator.
 */
package com.mobile.onelocker.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Vibrator;
import android.view.ViewConfiguration;

import com.mobile.onelocker.service.LockService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VibrateHelperTest {

    @Test
    public void holdingAnAppVibratesOnceTheLongPressTimePassesAndAShortPressDoesNot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app's start asks for LockService, whose creation starts the vibration helper.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LockService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(LockService.class, start).create();
        LockerScreen.installApp("com.example.notes");
        LockerScreen screen = LockerScreen.show();
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        float[] finger = LockerScreen.center(screen.app(0));
        int longPress = ViewConfiguration.getLongPressTimeout();

        screen.down(finger);
        // Stops 100 short of the timeout, so releasing here must count as a short press.
        screen.frames(longPress - 100);
        screen.up(finger);
        // The extra 1000 after release checks that the cancelled short press does not vibrate
        // late.
        screen.frames(1000);
        // Zero means nothing has vibrated since the app started.
        assertEquals(0, shadowOf(vibrator).getMilliseconds());

        screen.down(finger);
        screen.frames(longPress + 50);
        // Passing the timeout by 50 while the finger is still down is enough for the helper to
        // vibrate, for 40 ms.
        assertEquals(40, shadowOf(vibrator).getMilliseconds());
        screen.up(finger);
    }
}

/*
 * Shows the locker, waits for the SwipeGuideView to appear, and checks that pressing an app row
 * hides it at once. It then sends three screen-off and screen-on broadcast pairs. After each pair
 * it waits 3300 ms, just past the 3 s title_stay, to see the guide and then 3000 ms more for it to
 * go. The guide must show after the second and third pairs but not the fourth.
 */
package com.mobile.onelocker.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.mobile.onelocker.manager.LockerSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SwipeGuideViewTest {

    /** The guide starts as the time-slot label fades, title_stay after the screen turns on. */
    @Test
    public void swipeGuideFollowsScreenOnUntilShownThreeTimesAndAPressCancelsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LockerScreen.installApp("com.example.notes");
        LockerScreen screen = LockerScreen.show();
        SwipeGuideView guide = screen.find(SwipeGuideView.class);
        // The first showing follows the locker being shown and is awaited, since its timing is not
        // fixed.
        assertTrue(screen.await(() -> guide.getVisibility() == View.VISIBLE));
        screen.down(LockerScreen.center(screen.app(0)));
        // Checked straight after the down with no frames run, so the press hides the guide
        // immediately.
        assertEquals(View.GONE, guide.getVisibility());
        screen.up(LockerScreen.center(screen.app(0)));

        // shown counts appearances; the first has already happened above.
        for (int shown = 2; shown <= 4; shown++) {
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            screen.frames(3300);
            assertEquals(shown <= 3 ? View.VISIBLE : View.GONE, guide.getVisibility());
            // Its arrows play, then it fades out by itself.
            screen.frames(3000);
            assertEquals(View.GONE, guide.getVisibility());
        }
        // Reaching the guide's limit does not turn swiping itself off.
        assertTrue(LockerSettings.isSwipeEnabled());
    }
}

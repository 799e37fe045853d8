/*
 * Opens the dialer's missed calls on the locker and checks each way of closing the list. It
 * installs a dialer, registers CallLogProvider with two unseen missed calls, and waits for the
 * badge to read 2 before tapping. Taps, drags and frames go through LockerScreen, and the asserts
 * read HookLayout's visibility, its call rows and the activities started.
 */
package com.mobile.onelocker.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HookContentListViewTest {

    /** A tap on the dialer leaves its missed calls open; each way of closing them. */
    @Test
    public void tappedOpenTheCallsCloseOnEmptySpaceOnTheIconOrBySwipingARow() throws Exception {
        LockerScreen.installApp("com.example.dialer", Intent.ACTION_DIAL);
        CallLogProvider log = CallLogProvider.register();
        long now = System.currentTimeMillis();
        // Ages of 30 s and 60 s make this call the newer one, so it is listed above the second.
        log.missedCall("Ann", "5550101", now - 30000);
        log.missedCall("Bob", "5550202", now - 60000);
        LockerScreen screen = LockerScreen.show();
        // Waits until the badge counts both unseen calls before any tap.
        assertTrue(screen.await(() -> HookLayoutTest.badge(screen).equals("2")));
        HookLayout hooks = screen.controller.getHookLayout();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        screen.tap(LockerScreen.center(screen.app(0)));
        screen.frames(500);
        assertEquals(View.VISIBLE, hooks.getVisibility());
        assertEquals(2, hooks.hookContentList.getChildCount());
        // The screen is 360x640 dp at xhdpi, which is 720x1280 px, so (700, 1250) is empty space
        // near the bottom-right corner.
        screen.tap(new float[] {700, 1250});
        assertEquals(View.GONE, hooks.getVisibility());
        assertEquals(View.VISIBLE, screen.app(0).getVisibility());

        // Dragged off the list, the icon goes back and the calls stay; a tap on it closes them
        // and bounces the dialer's row.
        screen.tap(LockerScreen.center(screen.app(0)));
        screen.frames(500);
        float[] icon = LockerScreen.center(hooks.slideIcon);
        float origin = hooks.slideIcon.getY();
        screen.down(icon);
        // Moves the icon 150 px up and releases it; after 500 ms of frames it must be back at its
        // origin.
        screen.up(screen.move(icon, 0, -150));
        screen.frames(500);
        assertEquals(origin, hooks.slideIcon.getY(), 0f);
        assertEquals(View.VISIBLE, hooks.getVisibility());
        screen.tap(icon);
        assertEquals(View.GONE, hooks.getVisibility());
        // The animation on the dialer's row is the bounce, and no activity was started.
        assertNotNull(screen.app(0).getAnimation());
        assertNull(app.getNextStartedActivity());

        // A slow drag of Bob's row (the older call, below Ann's) past a third of the screen calls him back.
        screen.tap(LockerScreen.center(screen.app(0)));
        screen.frames(500);
        float[] finger = LockerScreen.center(hooks.hookContentList.getChildAt(1));
        // Starting 200 px left of the row's centre, sixteen 20 px steps move 320 px right. That is
        // past a third of the 720 px screen width (240 px).
        finger[0] -= 200;
        screen.down(finger);
        for (int step = 0; step < 16; step++) {
            finger = screen.move(finger, 20, 0);
            // 200 ms of frames per step keeps the movement slow, so it counts as a drag rather
            // than a quick flick.
            screen.frames(200);
        }
        screen.up(finger);
        screen.frames(1000);
        // The swiped row is the second one, so the call goes to its number.
        assertEquals("tel:5550202", app.getNextStartedActivity().getDataString());
        assertEquals(View.GONE, hooks.getVisibility());
    }
}

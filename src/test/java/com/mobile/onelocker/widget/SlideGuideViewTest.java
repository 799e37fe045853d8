/*
 * Installs two apps, shows the locker through LockerFixture, finds the SlideGuideView among the
 * root's children and taps the rows four times, alternating between them. Each tap is a drag of
 * zero distance over 100 ms. Every tap must start an AnimationSet on the row, while the guide's
 * visibility and arrow position are checked after each tap and again 2 s later. The locker is
 * hidden at the end, since the controller comes from a shared getInstance.
 */
package com.mobile.onelocker.widget;

import static com.mobile.onelocker.LockerFixture.drag;
import static com.mobile.onelocker.LockerFixture.idle;
import static com.mobile.onelocker.LockerFixture.install;
import static com.mobile.onelocker.LockerFixture.showLocker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;

import com.mobile.onelocker.R;
import com.mobile.onelocker.manager.LockerViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A tap on an app without hooks: the icon bounces and the slide guide shows, three times. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SlideGuideViewTest {

    @Test
    public void tapBouncesTheIconAndShowsTheSlideGuideThreeTimes() {
        install("com.example.a", "A");
        install("com.example.b", "B");
        ViewGroup root = (ViewGroup) showLocker();
        AppLayout rows = LockerViewController.getInstance().getAppLayout();
        // Keeps the last SlideGuideView found; if the root has none, guide stays null and the
        // first visibility check throws.
        View guide = null;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof SlideGuideView) {
                guide = root.getChildAt(i);
            }
        }
        for (int tap = 1; tap <= 4; tap++) {
            // tap % 2 picks rows 1, 0, 1, 0, so consecutive taps land on different rows.
            View row = rows.getChildAt(tap % 2);
            // Clears the row's animation, so the AnimationSet seen next must come from this tap.
            row.clearAnimation();
            drag(root, row, 0, 0, 100, true);
            assertTrue(row.getAnimation() instanceof AnimationSet);
            assertEquals(tap <= 3 ? View.VISIBLE : View.GONE, guide.getVisibility());
            // The guide's arrow points at the tapped row.
            int[] at = new int[2];
            row.getLocationInWindow(at);
            float arrowY = guide.findViewById(R.id.slide_guide_content).getY();
            // On the fourth tap the guide is hidden, so tap > 3 skips the position check.
            assertTrue(tap > 3 || arrowY > at[1] && arrowY < at[1] + row.getHeight());
            // 2000 ms is enough for the guide to hide again before the next tap.
            idle(2000);
            assertEquals(View.GONE, guide.getVisibility());
        }
        LockerViewController.getInstance().hideLocker();
    }
}

/*
 * Walks through the app's first launch from the launcher intent. The intent opens
 * InstructionActivity, a three-page guide with a visible dot indicator. Clicking start on its last
 * page enables the locker, clears the first-launch flag, finishes the guide and starts
 * LockActivity, which locks the shared LockerViewController and attaches a LockerView. A second
 * launch of the guide then finishes at once and goes straight to LockActivity.
 */
package com.mobile.onelocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.mobile.onelocker.activity.InstructionActivity;
import com.mobile.onelocker.activity.LockActivity;
import com.mobile.onelocker.manager.LockerSettings;
import com.mobile.onelocker.manager.LockerViewController;
import com.mobile.onelocker.widget.ImageDotPageIndicator;
import com.mobile.onelocker.widget.LockerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

    @Test
    public void guideStartsLockerOnceThenLaunchGoesStraightToLock() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(InstructionActivity.class.getName(), launch.getComponent().getClassName());

        InstructionActivity guide = Robolectric.buildActivity(InstructionActivity.class, launch).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.instruction_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        ImageDotPageIndicator indicator = (ImageDotPageIndicator) guide.findViewById(R.id.indicator);
        assertTrue(indicator.isShown() && indicator.getHeight() > 0);

        // Page index 2 is the last of the three pages, where the start button is found.
        pager.setCurrentItem(2);
        View start = pager.findViewById(R.id.start_button);
        assertTrue(start.performClick());
        assertTrue(LockerSettings.isLockerEnabled());
        assertFalse(LockerSettings.isFirstLaunch());
        assertTrue(guide.isFinishing());
        Intent lockIntent = shadowOf(guide).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), lockIntent.getComponent().getClassName());

        // Built from the intent the guide started, as the system would have launched it.
        Robolectric.buildActivity(LockActivity.class, lockIntent).setup();
        LockerViewController controller = LockerViewController.getInstance();
        assertTrue(controller.isLocked());
        View locker = controller.getAppLayout().getRootView();
        assertTrue(locker instanceof LockerView && locker.isAttachedToWindow());

        // The same launcher intent again; now that the first launch is over, the guide finishes
        // itself without being shown.
        InstructionActivity later = Robolectric.buildActivity(InstructionActivity.class, launch).setup().get();
        assertTrue(later.isFinishing());
        assertEquals(LockActivity.class.getName(),
                shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        // Hides the locker the test showed, since the controller is shared through getInstance.
        controller.hideLocker();
    }
}

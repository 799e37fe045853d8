package com.mobile.onelocker.widget;

import static com.mobile.onelocker.LockerFixture.drag;
import static com.mobile.onelocker.LockerFixture.idle;
import static com.mobile.onelocker.LockerFixture.install;
import static com.mobile.onelocker.LockerFixture.showLocker;
import static com.mobile.onelocker.LockerFixture.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.mobile.onelocker.manager.LockerViewController;
import com.mobile.onelocker.service.UpdateStaticticsService;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Sliding an app's icon on the locker to open the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SlideImageViewTest {

    @Test
    public void slidePastHalfTheScreenOrFlingOpensTheAppShortSlideSpringsBack() {
        install("com.example.a", "A");
        install("com.example.b", "B");
        install("com.example.c", "C");
        Application app = RuntimeEnvironment.getApplication();
        View root = showLocker();
        AppLayout rows = LockerViewController.getInstance().getAppLayout();
        HookLayout overlay = LockerViewController.getInstance().getHookLayout();
        // Half the root's width is the open threshold; the slides below probe it from both sides
        // by 10 px.
        int half = root.getWidth() / 2;

        // Slid slowly to just short of half the screen, the icon springs back.
        float[] finger = drag(root, rows.getChildAt(0), half - 10, 0, 1000, false);
        // While the finger holds the icon, the overlay shows and the row itself is hidden.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.INVISIBLE, rows.getChildAt(0).getVisibility());
        touch(root, MotionEvent.ACTION_UP, finger[0], finger[1]);
        // Lets the spring-back finish before checking that the row is shown again.
        idle(1000);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(0).getVisibility());

        // Just past half, the app opens and its use is handed on to be recorded.
        drag(root, rows.getChildAt(1), half + 10, 0, 1000, true);
        idle(1000);
        assertEquals("com.example.b", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // The row is restored to full alpha after the app opens.
        assertEquals(1f, rows.getChildAt(1).getAlpha(), 0f);
        List<Intent> services = shadowOf(app).getAllStartedServices();
        // The last started service is the one this open caused; earlier entries may come from
        // installing or showing.
        Intent recorded = services.get(services.size() - 1);
        assertEquals(UpdateStaticticsService.class.getName(), recorded.getComponent().getClassName());
        assertEquals("com.example.b", recorded.getStringExtra("package_name"));

        // A quick flick well short of half opens the app too.
        drag(root, rows.getChildAt(2), half / 2, 0, 50, true);
        idle(1000);
        assertEquals("com.example.c", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(View.GONE, overlay.getVisibility());
        // Three rows fill part of the page: no handler of the slide's events failed on a row past them.
        assertTrue(ShadowLog.getLogsForTag(EventBus.TAG).stream().allMatch(log -> log.throwable == null));
        LockerViewController.getInstance().hideLocker();
    }
}

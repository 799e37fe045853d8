/*
 * Each test starts LockActivity, finds slidingLayer in the locker's root view and hides the locker
 * again afterwards, since the controller is shared through getInstance. slideUp sends a down
 * event, two moves and an up straight to the layer, with timestamps 50 ms apart, then idles the
 * main looper for 2 s. Sliding by half the parent's height unlocks, while a fifth of it leaves the
 * layer back at translation 0. No qualifiers are set, so the default device size is used.
 */
package com.mobile.onelocker.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mobile.onelocker.R;
import com.mobile.onelocker.activity.LockActivity;
import com.mobile.onelocker.manager.LockerViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The bottom sliding layer of the shown locker, driven by touch events. */
@RunWith(RobolectricTestRunner.class)
public class SlidingLayerTest {
    private LockerViewController controller;
    private View layer;

    @Before
    public void showLocker() {
        // setup runs the full create/start/resume path; the idle then flushes posted layout work.
        Robolectric.buildActivity(LockActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller = LockerViewController.getInstance();
        layer = controller.getAppLayout().getRootView().findViewById(R.id.slidingLayer);
        // The parent must already be laid out, or both slide distances would be 0.
        assertTrue(((View) layer.getParent()).getHeight() > 0);
    }

    @After
    public void hideLocker() {
        controller.hideLocker();
    }

    /** Drags the layer up by dy pixels and lets go, then lets its animation run out. */
    private void slideUp(int dy) {
        // All four events share downTime t and carry made-up event times t to t + 150, so no real
        // time passes between them.
        long t = SystemClock.uptimeMillis();
        // Coordinates are in the layer's own space because the events go straight to the layer
        // rather than to the window.
        float x = layer.getWidth() / 2f;
        float y = layer.getHeight() / 2f;
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The first move covers half the distance, the second the rest.
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - dy / 2f, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y - dy, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y - dy, 0));
        // Two seconds lets the release animation finish before any state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void fullSlideUnlocks() {
        // For a parent 1000 px tall this slides 500 px; shortSlideSpringsBack would slide 200.
        slideUp(((View) layer.getParent()).getHeight() / 2);
        assertFalse(controller.isLocked());
    }

    @Test
    public void shortSlideSpringsBack() {
        slideUp(((View) layer.getParent()).getHeight() / 5);
        assertTrue(controller.isLocked());
        // Springing back returns the layer exactly to its resting translation.
        assertEquals(0f, layer.getTranslationY(), 0f);
    }
}

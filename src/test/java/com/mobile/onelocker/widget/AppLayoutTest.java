package com.mobile.onelocker.widget;

import static com.mobile.onelocker.LockerFixture.drag;
import static com.mobile.onelocker.LockerFixture.frames;
import static com.mobile.onelocker.LockerFixture.idle;
import static com.mobile.onelocker.LockerFixture.install;
import static com.mobile.onelocker.LockerFixture.showLocker;
import static com.mobile.onelocker.LockerFixture.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.mobile.onelocker.R;
import com.mobile.onelocker.manager.LockerViewController;
import com.mobile.onelocker.manager.SlideManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rows of apps on the locker: built from the installed apps, paged by six, rebuilt. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLayoutTest {

    @Test
    public void rowsPageBySixWithReboundAndAreRebuiltAfterTheGesture() {
        // Six apps fill exactly one page of six rows.
        for (int i = 1; i <= 6; i++) {
            install("com.example.app" + i, "App " + i);
        }
        View root = showLocker();
        AppLayout rows = LockerViewController.getInstance().getAppLayout();
        FixedHeightScrollView pages = (FixedHeightScrollView) rows.getParent();
        assertEquals(6, rows.getChildCount());
        // The same groups given again keep their six slides.
        SparseArray groups = SlideManager.getInstance().getCache();
        // setData with the groups the adapter already holds must not add them twice.
        SlideAdapter adapter = new SlideAdapter(rows.getContext(), groups);
        adapter.setData(groups);
        assertEquals(6, adapter.getCount());
        // All six rows end above the unlock bar, which takes every touch over it.
        int[] sixth = new int[2];
        int[] bar = new int[2];
        rows.getChildAt(5).getLocationInWindow(sixth);
        root.findViewById(R.id.slidingLayer).getLocationInWindow(bar);
        assertTrue(sixth[1] + rows.getChildAt(5).getHeight() <= bar[1]);

        // Six more apps and the content broadcast come while a finger pulls the one page up.
        float[] finger = drag(root, rows.getChildAt(2), 0, -200, 1000, false);
        // With only one page, the pull past its top shows as the rows moving up, not as a scroll.
        assertTrue(rows.getTop() < 0);
        for (int i = 7; i <= 12; i++) {
            install("com.example.app" + i, "App " + i);
        }
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("com.mobile.d_locker.slide_content_update"));
        idle(3000);
        // The rebuild waits while the finger is down, even after three seconds.
        assertEquals(6, rows.getChildCount());
        // Lifting lets the rows spring back to the top, and only then do the twelve rows appear.
        touch(root, MotionEvent.ACTION_UP, finger[0], finger[1]);
        idle(1000);
        assertEquals(0, rows.getTop());
        assertEquals(0, pages.getScrollY());
        assertEquals(12, rows.getChildCount());

        // A slow drag past half a page turns to the next page; at the last page it stays.
        int page = rows.getChildAt(0).getHeight() * 6;
        // 600 px over 3 s is slow, so only its length past half a page turns it.
        drag(root, rows.getChildAt(2), 0, -600, 3000, true);
        frames(root, 1000);
        assertEquals(page, pages.getScrollY());
        // Row 8 is on the second page, the last one with twelve rows.
        drag(root, rows.getChildAt(8), 0, -600, 3000, true);
        frames(root, 1000);
        assertEquals(page, pages.getScrollY());

        // A quick flick turns back a page however short; at the first page it stays.
        drag(root, rows.getChildAt(8), 0, 300, 60, true);
        frames(root, 1000);
        assertEquals(0, pages.getScrollY());
        drag(root, rows.getChildAt(2), 0, 300, 60, true);
        frames(root, 1000);
        assertEquals(0, pages.getScrollY());

        // Two more apps part-fill a last page: a flick up from the last full page brings its rows
        // into view, a short drag springs back to them, and a flick down turns back a page.
        install("com.example.app13", "App 13");
        install("com.example.app14", "App 14");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("com.mobile.d_locker.slide_content_update"));
        idle(3000);
        assertEquals(14, rows.getChildCount());
        // The first flick reaches the second page, the next the part-filled last one.
        drag(root, rows.getChildAt(2), 0, -300, 60, true);
        frames(root, 1000);
        drag(root, rows.getChildAt(8), 0, -300, 60, true);
        frames(root, 1000);
        // The last page stops where the rows' bottom meets the view's bottom, short of two whole
        // pages.
        int last = rows.getHeight() - pages.getHeight();
        assertEquals(last, pages.getScrollY());
        // A slow 100 px drag down turns nothing and springs back to the last position.
        drag(root, rows.getChildAt(10), 0, 100, 1000, true);
        frames(root, 1000);
        assertEquals(last, pages.getScrollY());
        // A flick down from there lands on the second page, not on the first.
        drag(root, rows.getChildAt(10), 0, 300, 60, true);
        frames(root, 1000);
        assertEquals(page, pages.getScrollY());
        // The locker is a singleton; leave it hidden for later tests.
        LockerViewController.getInstance().hideLocker();
    }
}

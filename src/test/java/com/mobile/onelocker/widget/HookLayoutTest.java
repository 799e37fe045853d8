/*
 * Drives the locker's hook overlay end to end: a dialer answering ACTION_DIAL is installed, a
 * registered call-log provider gets five missed calls, and the locker is shown through
 * LockerScreen. LockerScreen turns screen points into touches on the root window and advances time
 * in 16 ms frames. The badge and title helpers read text out of the views. The badge is awaited
 * rather than read at once, because await lets real time pass for work done off the main thread.
 */
package com.mobile.onelocker.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.onelocker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HookLayoutTest {

    /**
     * Reads the slide_indicator text of the first app row; this test installs only the dialer, so
     * row 0 is taken to be the dialer's row.
     */
    static String badge(LockerScreen screen) {
        return ((TextView) screen.app(0).findViewById(R.id.slide_indicator)).getText().toString();
    }

    /**
     * Returns the text of the second child of the row's first child group; the casts throw
     * ClassCastException if a row is laid out any other way.
     */
    static String title(View row) {
        return ((TextView) ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(1)).getText().toString();
    }

    @Test
    public void pressingTheDialerShowsItsMissedCallsAndDroppingItOnOneCallsBack() throws Exception {
        LockerScreen.installApp("com.example.dialer", Intent.ACTION_DIAL);
        CallLogProvider log = CallLogProvider.register();
        long now = System.currentTimeMillis();
        log.missedCall("Ann", "5550101", now - 60000);
        log.missedCall(null, "5550202", now - 30000);
        log.missedCall("Ann", "5550101", now);
        // Two older callers make more items than the list shows.
        log.missedCall(null, "5550303", now - 90000);
        // Newest first the entries are Ann (now, twice), 5550202, 5550303 and 5550404: four
        // entries, one more than the three rows checked below.
        log.missedCall(null, "5550404", now - 120000);
        LockerScreen screen = LockerScreen.show();
        // The badge counts every missed call, including both of Ann's, so five calls give "5" even
        // though the list merges them.
        assertTrue(screen.await(() -> badge(screen).equals("5")));

        HookLayout hooks = screen.controller.getHookLayout();
        float[] finger = LockerScreen.center(screen.app(0));
        screen.down(finger);
        // 300 ms of frames lets the press take effect: the overlay is up and the pressed row is
        // hidden.
        screen.frames(300);
        assertEquals(View.VISIBLE, hooks.getVisibility());
        assertEquals(View.INVISIBLE, screen.app(0).getVisibility());
        // While the overlay is up, the app rows are fully transparent.
        assertEquals(0f, screen.controller.getAppLayout().getAlpha(), 0f);
        // The first press already dims the locker and shows the "more items" label on the screen.
        assertEquals(hooks.getResources().getColor(R.color.hook_bg), ((ColorDrawable) hooks.getBackground()).getColor());
        View more = hooks.findViewById(R.id.tv_more_items);
        int[] at = new int[2];
        more.getLocationOnScreen(at);
        assertEquals(View.VISIBLE, more.getVisibility());
        assertTrue(at[0] >= 0 && at[0] + more.getWidth() <= screen.root.getWidth()
                && at[1] >= 0 && at[1] + more.getHeight() <= screen.root.getHeight());
        HookContentListView calls = hooks.hookContentList;
        // Three rows are shown for the four entries, which is why the "more items" label is
        // visible.
        assertEquals(3, calls.getChildCount());
        // Ann's two calls from one number merge into a single row with a count.
        assertEquals("Ann (2)", title(calls.getChildAt(0)));
        // A caller with no name is titled by number.
        assertEquals("5550202", title(calls.getChildAt(1)));

        // Down onto the list, then right until the enlarged icon's centre is over Ann's row.
        float[] icon = LockerScreen.center(hooks.slideIcon);
        float[] row = LockerScreen.center(calls.getChildAt(0));
        // Both offsets are measured from the icon's centre to the row's centre, not from the
        // finger, so the icon, which follows the finger, ends centred on Ann's row.
        finger = screen.move(finger, 0, row[1] - icon[1]);
        finger = screen.move(finger, row[0] - icon[0], 0);
        screen.up(finger);
        screen.frames(500);
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call-back dials the number stored for Ann, not her name.
        assertEquals("tel:5550101", dial.getDataString());
        assertEquals(View.GONE, hooks.getVisibility());
        // After the release the overlay is gone and the rows are back at full alpha.
        assertEquals(1f, screen.controller.getAppLayout().getAlpha(), 0f);
        // Ann's calls are marked read in the log, so three missed calls are left.
        assertTrue(screen.await(() -> badge(screen).equals("3")));
    }
}

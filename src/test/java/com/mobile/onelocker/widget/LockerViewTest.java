/*
 * Installs enough apps to fill more than one page, flicks up from row 3 to scroll one page, and
 * checks that the swipe arrows show and then go away by themselves. It then flicks back and down
 * again to check that the arrows stay hidden the second time. Scroll positions are read from
 * appLayoutContainer after a second of frames, so each flick has settled before it is checked.
 */
package com.mobile.onelocker.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.mobile.onelocker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LockerViewTest {

    @Test
    public void firstPageDownShowsTheSwipeArrowsForAWhileAndOnlyOnce() throws Exception {
        // 'a' to 'm' gives 13 apps, more than the six rows per page that pageHeight assumes.
        for (char app = 'a'; app <= 'm'; app++) {
            LockerScreen.installApp("com.example." + app);
        }
        LockerScreen screen = LockerScreen.show();
        View page = screen.root.findViewById(R.id.appLayoutContainer);
        View upArrow = screen.root.findViewById(R.id.swipe_guide_up_arrow);
        View downArrow = screen.root.findViewById(R.id.swipe_guide_down_arrow);
        // A page is six slide_height rows; a scrollY of exactly this value means one whole page
        // down.
        int pageHeight = 6 * page.getResources().getDimensionPixelOffset(R.dimen.slide_height);

        float[] finger = LockerScreen.center(screen.app(3));
        screen.down(finger);
        // A 300 px upward drag starting on row 3 is enough to snap to the next page.
        screen.up(screen.move(finger, 0, -300));
        screen.frames(1000);
        assertEquals(pageHeight, page.getScrollY());
        assertEquals(View.VISIBLE, upArrow.getVisibility());
        assertEquals(View.VISIBLE, downArrow.getVisibility());
        // The arrows are gone within 3 s of the flick (1000 ms plus 2000 ms of frames).
        screen.frames(2000);
        assertEquals(View.GONE, upArrow.getVisibility());
        assertEquals(View.GONE, downArrow.getVisibility());

        // Up a page and down again: no arrows the second time.
        finger = LockerScreen.center(screen.app(8));
        // With six rows a page, row 8 lies on the page now shown; dragging it 300 px down returns
        // to page one.
        screen.down(finger);
        screen.up(screen.move(finger, 0, 300));
        screen.frames(1000);
        assertEquals(0, page.getScrollY());
        finger = LockerScreen.center(screen.app(3));
        screen.down(finger);
        screen.up(screen.move(finger, 0, -300));
        screen.frames(1000);
        assertEquals(pageHeight, page.getScrollY());
        // Only the up arrow is checked after the second flick.
        assertEquals(View.GONE, upArrow.getVisibility());
    }
}

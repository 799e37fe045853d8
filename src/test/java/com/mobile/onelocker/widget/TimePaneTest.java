package com.mobile.onelocker.widget;

import static com.mobile.onelocker.LockerFixture.showLocker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.onelocker.R;
import com.mobile.onelocker.manager.LockerViewController;
import com.mobile.onelocker.manager.TypefaceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

/** Time, date, time-slot label and wallpaper on the locker, driven by the system's broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class TimePaneTest {

    @Test
    public void timeSlotAndWallpaperFollowTheClockAndTheLabelFadesAfterScreenOn() {
        Application app = RuntimeEnvironment.getApplication();
        // Frames come only as the clock is moved on, so the fade can be timed.
        ShadowChoreographer.setPaused(true);
        ViewGroup locker = (ViewGroup) showLocker();
        TextView time = (TextView) locker.findViewById(R.id.time);
        TextView date = (TextView) locker.findViewById(R.id.date);
        TextView slot = (TextView) locker.findViewById(R.id.time_slot);
        WallpaperView wallpaper = null;
        // Takes the last WallpaperView among the locker's direct children.
        for (int i = 0; i < locker.getChildCount(); i++) {
            if (locker.getChildAt(i) instanceof WallpaperView) {
                wallpaper = (WallpaperView) locker.getChildAt(i);
            }
        }
        // The user moves to a time zone where it is 11 in the morning.
        TimeZone.setDefault(zoneAtHour(11));
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        idle(100);
        assertTrue(time.getText().toString().matches("11:\\d\\d AM"));
        // The date is compared in the default locale as weekday, month, day of month and year.
        assertEquals(String.format("%tA, %<tB %<te, %<tY", Calendar.getInstance()), date.getText().toString());
        assertEquals("Good morning", slot.getText().toString());
        assertEquals(R.drawable.wallpaper_morning, resId(wallpaper.getDrawable()));
        assertSame(TypefaceManager.getInstance(app).getLightTypeface(), time.getTypeface());

        // An hour on, the minute tick brings the afternoon.
        TimeZone.setDefault(zoneAtHour(12));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle(100);
        assertTrue(time.getText().toString().matches("12:\\d\\d PM"));
        assertEquals("Good afternoon", slot.getText().toString());
        assertEquals(R.drawable.wallpaper_afternoon, resId(wallpaper.getDrawable()));

        // The evening comes while the locker is hidden; shown again, it tells the time anew.
        LockerViewController.getInstance().hideLocker();
        TimeZone.setDefault(zoneAtHour(18));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle(100);
        showLocker();
        assertTrue(time.getText().toString().matches("6:\\d\\d PM"));
        assertEquals("Good evening", slot.getText().toString());
        assertEquals(R.drawable.wallpaper_evening, resId(wallpaper.getDrawable()));

        // The label stays while the screen is off, and for title_stay (3 s) after it comes on,
        // then fades out.
        TimeSlotPane slotPane = (TimeSlotPane) locker.findViewById(R.id.time_slot_pane);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Four seconds off is longer than title_stay, so the label must not fade while the screen
        // is off.
        idle(4000);
        assertEquals(1f, slotPane.getAlpha(), 0f);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // 2.9 s after screen on is still inside title_stay.
        idle(2900);
        assertEquals(1f, slotPane.getAlpha(), 0f);
        // At 3.8 s the fade must be over, so it has to take under 0.8 s after title_stay ends.
        idle(900);
        assertEquals(0f, slotPane.getAlpha(), 0f);
        LockerViewController.getInstance().hideLocker();
    }

    /** A zone whose local time is now in the given hour (the minutes run as in UTC). */
    private static TimeZone zoneAtHour(int hour) {
        // The +36 keeps the dividend positive, so the offset falls in -12..11. For example, at 05
        // UTC for hour 11: (11 - 5 + 36) % 24 - 12 = 6, so the zone is UTC+6.
        int offset = (hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 36) % 24 - 12;
        // Etc/GMT names carry the inverted sign (Etc/GMT-6 is UTC+6), hence -offset. An offset of
        // 0 maps to plain Etc/GMT.
        return TimeZone.getTimeZone(offset == 0 ? "Etc/GMT" : String.format("Etc/GMT%+d", -offset));
    }

    /** The resource of the wallpaper shown: the top layer while a cross-fade is on. */
    private static int resId(Drawable drawable) {
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layers = (LayerDrawable) drawable;
            // A LayerDrawable draws its last layer on top, so that layer is the incoming
            // wallpaper.
            drawable = layers.getDrawable(layers.getNumberOfLayers() - 1);
        }
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** Moves the clock on in steps, so that frames follow it closely. */
    private static void idle(long millis) {
        // The clock moves in 50 ms steps, with the last step cut short: 130 ms runs as 50, 50 and
        // 30.
        for (long step = 0; step < millis; step += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, millis - step)));
        }
    }
}

package com.mobile.onelocker.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.mobile.onelocker.R;

/**
 * Gives the locker's wallpaper for each time slot of the day.
 */
public final class WallpaperManager {
    // In the order of the time slots: morning, afternoon, evening, night.
    private static final int[] WALLPAPERS = {R.drawable.wallpaper_morning,
            R.drawable.wallpaper_afternoon, R.drawable.wallpaper_evening,
            R.drawable.wallpaper_night};
    private static WallpaperManager instance;
    private final Context context;

    private WallpaperManager(Context context) {
        // The application context is used because the instance lives as long as the process.
        this.context = context.getApplicationContext();
    }

    public static synchronized WallpaperManager getInstance(Context context) {
        if (instance == null) {
            instance = new WallpaperManager(context);
        }
        return instance;
    }

    /**
     * Null when there is no slot yet.
     */
    public final Drawable getWallpaper(TimeSlotInfo slot) {
        // Each call loads a fresh drawable. slot.index must stay below WALLPAPERS.length;
        // TimeSlotInfo keeps it within 0 to 3.
        return slot == null ? null : context.getResources().getDrawable(WALLPAPERS[slot.index]);
    }
}

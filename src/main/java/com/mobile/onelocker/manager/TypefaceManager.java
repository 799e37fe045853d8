/*
 * Holds one light and one regular sans-serif Typeface, created once with the single instance, so
 * every caller of getInstance shares the same two objects.
 */
package com.mobile.onelocker.manager;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The light and regular typefaces of the locker's text views, from the system's sans-serif family.
 */
public final class TypefaceManager {
    private static TypefaceManager instance;
    private final Typeface lightTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
    private final Typeface regularTypeface = Typeface.create("sans-serif", Typeface.NORMAL);

    private TypefaceManager() {
    }

    /**
     * Synchronized so concurrent first calls still build only one instance.
     */
    public static synchronized TypefaceManager getInstance(Context context) {
        if (instance == null) {
            instance = new TypefaceManager();
        }
        return instance;
    }

    public final Typeface getLightTypeface() {
        return lightTypeface;
    }

    public final Typeface getRegularTypeface() {
        return regularTypeface;
    }
}

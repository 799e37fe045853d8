/*
 * Converts dp to whole pixels with the display density, read through one shared application
 * context.
 */
package com.mobile.network;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels with the current display density.
 */
public final class DisplayUtils
{
    private static DisplayUtils instance;
    private final Context appContext;

    private DisplayUtils(Context context)
    {
        // Keeps the application context, not the caller's, so the shared instance does not hold an
        // activity; later getInstance calls ignore their context.
        appContext = context.getApplicationContext();
    }

    public static synchronized DisplayUtils getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new DisplayUtils(context);
        }
        return instance;
    }

    public int dpToPx(float dp)
    {
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5
        // pixels.
        return (int) (dp * appContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    public int dpToPx(int dp)
    {
        return dpToPx((float) dp);
    }
}

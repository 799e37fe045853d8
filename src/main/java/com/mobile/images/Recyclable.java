package com.mobile.images;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.mobile.log.Logger;

/**
 * BitmapDrawable that counts the views showing it and the caches holding it, and recycles its
 * bitmap once neither does. Used where the SDK cannot reuse bitmaps through inBitmap.
 */
final class Recyclable extends BitmapDrawable {
    private int cacheRefCount = 0;
    private int displayRefCount = 0;
    private boolean hasBeenDisplayed;

    Recyclable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }

    /**
     * true when a view starts showing this drawable, false when it stops.
     */
    final void setRecycleFlag(boolean isDisplayed) {
        synchronized (this) {
            if (isDisplayed) {
                // Counts can drop below zero if releases outnumber takes; checkState treats any
                // value at or below zero as none.
                displayRefCount++;
                hasBeenDisplayed = true;
            } else {
                displayRefCount--;
            }
        }
        checkState();
    }

    /**
     * true when the memory cache takes this drawable, false when it lets it go.
     */
    final void setCached(boolean isCached) {
        synchronized (this) {
            if (isCached) {
                cacheRefCount++;
            } else {
                cacheRefCount--;
            }
        }
        checkState();
    }

    /**
     * E.g. shown in one view and cached: dropping the view leaves it cached and kept; the cache
     * letting go then recycles it.
     */
    private synchronized void checkState() {
        // A drawable that was never shown is kept while it waits for its first view.
        if (cacheRefCount <= 0 && displayRefCount <= 0 && hasBeenDisplayed && hasValidBitmap()) {
            Logger.log("ImageCache", "recycle # " + toString());
            // Runs at most once, since hasValidBitmap is false after recycle.
            getBitmap().recycle();
        }
    }

    private synchronized boolean hasValidBitmap() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }
}

/*
 * LRU memory cache of BitmapDrawables whose entry sizes are counted in kilobytes. When an entry
 * leaves, a Recyclable drawable is marked as no longer cached. On Honeycomb or later, the bitmap
 * of any other drawable is put into ImageCache.reusableBitmaps through a soft reference, so later
 * decodes can reuse its memory.
 */
package com.mobile.images;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

import com.mobile.log.Logger;

import java.lang.ref.SoftReference;

final class MemoryCache extends LruCache {
    private ImageCache imageCache;

    MemoryCache(ImageCache in_imageCache, int in_maxMemCacheSize) {
        super(in_maxMemCacheSize);
        imageCache = in_imageCache;
    }

    @Override
    protected final int sizeOf(Object key, Object value) {
        int bitmapSize = ImageCache.getBitmapSize((BitmapDrawable) value) / 1024;
        // The floor of 1 makes bitmaps under 1 KB still count against the limit: an 800-byte
        // bitmap gives 800 / 1024 = 0, which becomes 1.
        return bitmapSize == 0 ? 1 : bitmapSize;
    }

    @Override
    protected final void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
        BitmapDrawable drawable = (BitmapDrawable) oldValue;
        if (Recyclable.class.isInstance(drawable)) {
            ((Recyclable) (drawable)).setCached(false);
            Logger.log("ImageCache", "remove from memory cache # " + drawable.toString());
        } else if (com.android.volley.CommonUtils.hasHoneycomb()) {
            imageCache.reusableBitmaps.add(new SoftReference(drawable.getBitmap()));
        }
    }
}

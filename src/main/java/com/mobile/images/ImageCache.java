package com.mobile.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.jakewharton.disklrucache.DiskLruCache;
import com.mobile.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Two-level bitmap cache: a MemoryCache of BitmapDrawables (sized in kilobytes) in front of a
 * DiskLruCache of compressed bitmaps. Keys are ImageRequest cache keys.
 */
public final class ImageCache {
    /**
     * 5 MB expressed in kilobytes, the unit MemoryCache counts in.
     */
    static final int DEFAULT_MEM_CACHE_SIZE = 5 * 1024;
    /**
     * PNG keeps the transparent corners of rounded images.
     */
    static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;

    private final ImageCacheParams params;
    private MemoryCache memoryCache;
    /**
     * Opened lazily by openDiskCache. Null when disabled, when opening failed, or after close and
     * clearCache.
     */
    private DiskLruCache diskLruCache;

    /**
     * Bitmaps evicted from the memory cache, offered to the decoder as inBitmap.
     */
    final Set reusableBitmaps = Collections.synchronizedSet(new HashSet());

    ImageCache(ImageCacheParams params) {
        this.params = params;
        if (params.memoryCacheEnabled) {
            // When disabled, memoryCache stays null and every memory lookup misses.
            memoryCache = new MemoryCache(this, params.memoryCacheSize);
        }
    }

    static File getCacheDir(Context context, String dirName) {
        return new File(context.getCacheDir(), dirName);
    }

    /**
     * Size of the drawable's bitmap in bytes.
     */
    static int getBitmapSize(BitmapDrawable value) {
        Bitmap bitmap = value.getBitmap();
        // Row bytes include any padding. A 100x100 ARGB_8888 bitmap gives 400 * 100 = 40000 bytes.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Memory only, so it can be called on the main thread.
     */
    final BitmapDrawable getBitmapFromMemCache(String key) {
        return memoryCache == null ? null : (BitmapDrawable) memoryCache.get(key);
    }

    /**
     * Looks in the memory cache, then the disk cache. Reads the disk, so not on the main thread.
     */
    public final Bitmap get(String key) {
        BitmapDrawable drawable = getBitmapFromMemCache(key);
        if (drawable != null) {
            return drawable.getBitmap();
        }
        // A disk hit is not copied back into memory here.
        return getBitmapFromDiskCache(key);
    }

    /**
     * Adds the drawable to the memory cache unless it already holds the key (replacing an entry
     * would release a bitmap that is still in use), and writes it to the disk cache unless it is
     * already there.
     */
    public final void put(String key, BitmapDrawable value) {
        // A null key or value is ignored.
        if (key == null || value == null) {
            return;
        }
        if (memoryCache != null && memoryCache.get(key) == null) {
            if (value instanceof Recyclable) {
                ((Recyclable) value).setCached(true);
            }
            memoryCache.put(key, value);
        }
        // This runs even when memory already held the key, so put always touches the disk; keep it
        // off the main thread.
        addBitmapToDiskCache(key, value.getBitmap());
    }

    /**
     * Synchronized with the other disk methods, so one thread at a time uses the disk cache.
     */
    private synchronized Bitmap getBitmapFromDiskCache(String key) {
        DiskLruCache disk = openDiskCache();
        if (disk == null) {
            return null;
        }
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = disk.get(key);
            if (snapshot != null) {
                // The snapshot's stream reads the entry file, so the decoder can read through its
                // descriptor.
                FileInputStream in = (FileInputStream) snapshot.getInputStream(0);
                // Decoding finishes before the finally block closes the snapshot and its
                // descriptor.
                return ImageFetcher.decodeFromDescriptor(in.getFD(), this);
            }
        } catch (IOException e) {
            Logger.log("ImageCache", "getBitmapFromDiskCache - " + e);
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }
        return null;
    }

    private synchronized void addBitmapToDiskCache(String key, Bitmap bitmap) {
        DiskLruCache disk = openDiskCache();
        if (disk == null) {
            return;
        }
        OutputStream out = null;
        try {
            DiskLruCache.Snapshot snapshot = disk.get(key);
            // An existing entry is left as is. Its snapshot must be closed, or the file stays
            // open.
            if (snapshot != null) {
                snapshot.close();
                return;
            }
            DiskLruCache.Editor editor = disk.edit(key);
            // edit() returns null while another edit of the key is open, and this write is then
            // skipped.
            if (editor != null) {
                out = editor.newOutputStream(0);
                bitmap.compress(params.compressFormat, params.compressQuality, out);
                // Closed before commit so all bytes are written when the entry is published.
                // Nulling it keeps finally from closing twice.
                out.close();
                out = null;
                editor.commit();
            }
        } catch (IOException e) {
            Logger.log("ImageCache", "addBitmapToDiskCache - " + e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Opens the disk cache on first use, and again after close().
     */
    private DiskLruCache openDiskCache() {
        // Reopens after close() or clearCache() left the cache null or closed.
        if (params.diskCacheEnabled && (diskLruCache == null || diskLruCache.isClosed())) {
            try {
                params.cacheDir.mkdirs();
                // Version 1 with one value per entry. Opening with another version wipes the
                // stored entries.
                diskLruCache = DiskLruCache.open(params.cacheDir, 1, 1, params.diskCacheSize);
            } catch (IOException e) {
                Logger.log("ImageCache", "openDiskCache - " + e);
                // Left null so that the next call tries again.
                diskLruCache = null;
            }
        }
        return diskLruCache;
    }

    /**
     * Returns a mutable bitmap from reusableBitmaps the decode described by options can draw
     * into: same size, no sampling. Cleared and unusable references are dropped.
     */
    final Bitmap getReusableBitmap(BitmapFactory.Options options) {
        // Iterating a synchronized set needs a lock on the set itself.
        synchronized (reusableBitmaps) {
            Iterator iterator = reusableBitmaps.iterator();
            while (iterator.hasNext()) {
                Bitmap item = (Bitmap) ((SoftReference) iterator.next()).get();
                if (item == null || item.isRecycled() || !item.isMutable()) {
                    iterator.remove();
                } else if (item.getWidth() == options.outWidth && item.getHeight() == options.outHeight
                        && options.inSampleSize == 1) {
                    // Removed before returning so that no two decodes get the same bitmap.
                    iterator.remove();
                    return item;
                }
            }
        }
        return null;
    }

    final void clearMemoryCache() {
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
    }

    /**
     * Empties both caches.
     */
    final synchronized void clearCache() {
        clearMemoryCache();
        DiskLruCache disk = openDiskCache();
        if (disk != null) {
            try {
                // delete() closes the cache and removes its files; the next use opens a new one.
                disk.delete();
            } catch (IOException e) {
                Logger.log("ImageCache", "clearCache - " + e);
            }
        }
        // Left null so that the next use opens a fresh cache.
        diskLruCache = null;
    }

    final synchronized void flush() {
        // Skipped when the cache was never opened; flush never opens it.
        if (diskLruCache != null && !diskLruCache.isClosed()) {
            try {
                diskLruCache.flush();
            } catch (IOException e) {
                Logger.log("ImageCache", "flush - " + e);
            }
        }
    }

    /**
     * Closes the disk cache; the next disk lookup opens it again.
     */
    final synchronized void close() {
        if (diskLruCache != null && !diskLruCache.isClosed()) {
            try {
                diskLruCache.close();
            } catch (IOException e) {
                Logger.log("ImageCache", "close - " + e);
            }
        }
        diskLruCache = null;
    }
}

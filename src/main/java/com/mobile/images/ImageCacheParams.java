/*
 * Holds the settings an image cache is built from: whether the memory and disk layers are on,
 * their size limits, the bitmap compression format and quality, and the cache directory.
 */
package com.mobile.images;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public final class ImageCacheParams {
    /**
     * 30 MB in bytes: 30 * 1024 * 1024 = 31,457,280.
     */
    private static final int DEFAULT_DISK_CACHE_SIZE = 30 * 1024 * 1024;
    public File cacheDir;
    public boolean diskCacheEnabled;
    public boolean memoryCacheEnabled;
    public int memoryCacheSize;
    public int diskCacheSize;
    public Bitmap.CompressFormat compressFormat;
    public int compressQuality;

    // create default cache parameters
    public ImageCacheParams(Context context, String dirName) {
        memoryCacheEnabled = true;
        diskCacheEnabled = true;
        memoryCacheSize = ImageCache.DEFAULT_MEM_CACHE_SIZE;
        diskCacheSize = DEFAULT_DISK_CACHE_SIZE;
        compressFormat = ImageCache.DEFAULT_COMPRESS_FORMAT;
        compressQuality = 70;

        // The directory is worked out by ImageCache from the context and dirName.
        cacheDir = ImageCache.getCacheDir(context, dirName);
    }

}

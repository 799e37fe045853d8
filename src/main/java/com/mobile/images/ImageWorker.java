package com.mobile.images;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images into ImageViews off the main thread through ImageLoadTask, with an ImageCache in
 * front of the subclass's processBitmap.
 */
public abstract class ImageWorker {
    /**
     * Memory and disk cache shared by all load tasks; null until initCache.
     */
    static ImageCache diskCache;
    /**
     * Static, so every ImageWorker shares it, and each constructor replaces it with its own
     * context's resources.
     */
    static Resources resources;
    private static final Object pauseWorkLock = new Object();
    /**
     * The load task each view is bound to. Weak keys, and tasks hold their view weakly, so views
     * are not kept alive.
     */
    private static final Map boundTasks = Collections.synchronizedMap(new WeakHashMap());

    protected ImageWorker(Context context) {
        resources = context.getResources();
    }

    protected final void initCache(ImageCacheParams params) {
        // Replaces the cache for every worker, since diskCache is static. Before this call, loads
        // skip the memory cache and the cache methods below do nothing.
        diskCache = new ImageCache(params);
    }

    /**
     * Produces the bitmap for a request that neither cache holds; runs on a task thread.
     */
    protected abstract Bitmap processBitmap(ImageRequest request);

    /**
     * Shows the request's image in the view: at once from the memory cache, else through an
     * ImageLoadTask bound to the view, which replaces any other task the view was bound to.
     */
    public final void loadImage(ImageRequest request, ImageView imageView) {
        ImageLoadTask previous = getBitmapWorkerTask(imageView);
        if (previous != null) {
            // Cancelled before anything else, so the view is never bound to more than one task.
            previous.cancel();
        }
        BitmapDrawable value = diskCache == null ? null : diskCache.getBitmapFromMemCache(request.cacheKey);
        if (value != null) {
            // setImageDrawable also drops the view's old binding, so no earlier task stays bound.
            setImageDrawable(request, imageView, value);
            return;
        }
        ImageLoadTask task = new ImageLoadTask(this, imageView);
        // Bound before execute, so the task is already the view's task when it starts.
        boundTasks.put(imageView, task);
        // Cleared, so the previous image doesn't show while this one loads.
        imageView.setImageDrawable(null);
        task.execute(new ImageRequest[] { request });
    }

    /**
     * The load task the view is bound to, or null (also for a null view).
     */
    static ImageLoadTask getBitmapWorkerTask(ImageView imageView) {
        return imageView == null ? null : (ImageLoadTask) boundTasks.get(imageView);
    }

    static Object getPauseWorkLock() {
        return pauseWorkLock;
    }

    /**
     * Called on the main thread with a task's result for the view still bound to it.
     */
    static void setImageDrawable(ImageRequest request, ImageView imageView, BitmapDrawable drawable) {
        // After this, getBitmapWorkerTask returns null for the view until the next loadImage.
        boundTasks.remove(imageView);
        imageView.setImageDrawable(drawable);
    }

    final void clearCache() {
        if (diskCache != null) {
            diskCache.clearCache();
        }
    }

    final void flushCache() {
        if (diskCache != null) {
            diskCache.flush();
        }
    }

    final void closeCache() {
        if (diskCache != null) {
            diskCache.close();
        }
    }

    final void clearMemoryCache() {
        if (diskCache != null) {
            diskCache.clearMemoryCache();
        }
    }
}

/*
 * Gives each thread it makes a numbered name, counting up from "ImageTask #1" for each factory
 * instance.
 */
package com.mobile.images;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the image task threads "ImageTask #n".
 */
final class ImageThreadFactory implements ThreadFactory {
    /**
     * Atomic, so threads made at the same time never get the same number.
     */
    private final AtomicInteger count = new AtomicInteger(1);

    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, "ImageTask #" + count.getAndIncrement());
    }
}

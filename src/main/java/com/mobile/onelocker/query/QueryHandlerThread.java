/*
 * Lazily creates one background-priority HandlerThread shared by query code; getInstance is
 * synchronized, so only one is made, and it starts the thread before returning so its Looper can
 * be used at once.
 */
package com.mobile.onelocker.query;

import android.os.HandlerThread;
import android.os.Process;

/**
 * Shared HandlerThread for query components.
 */
public final class QueryHandlerThread extends HandlerThread {

    private static QueryHandlerThread instance;

    private QueryHandlerThread() {
        super("QueryHandlerThread", Process.THREAD_PRIORITY_BACKGROUND);
    }

    /**
     * Obtain the shared {@link QueryHandlerThread} instance.
     */
    public static synchronized QueryHandlerThread getInstance() {
        if (instance == null) {
            instance = new QueryHandlerThread();
            instance.start();
        }
        return instance;
    }
}

/*
 * When the tracking setting is on, each track call queues a TrackEventTask on the shared query
 * thread; when it is off, the event is dropped.
 */
package com.mobile.onelocker.tracker;

import android.os.Handler;

import com.mobile.onelocker.manager.LockerSettings;
import com.mobile.onelocker.query.QueryHandlerThread;

/**
 * <pre>
 * 用户行为的事件跟踪
 * 开关开启时，在后台线程中上报事件
 * </pre>
 */
public final class PrivacyTracker {

    private static Handler handler = new Handler(QueryHandlerThread.getInstance().getLooper());

    public static void track(String category, String action, String label) {
        if (LockerSettings.isPrivacyTracking()) {
            handler.post(new TrackEventTask(category, action, label));
        }
    }
}

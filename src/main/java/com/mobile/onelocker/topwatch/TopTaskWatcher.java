/*
 * Polls the foreground task every 500 ms on the shared query thread and reports changes of top
 * activity to one listener. start queues a delayed message. handleMessage reads the top task,
 * compares it with the last one seen, notifies, then queues the next check. stop only clears the
 * flag and the baseline, so the next pending message sees running false and ends the loop without
 * rescheduling.
 */
package com.mobile.onelocker.topwatch;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mobile.context.AppContext;
import com.mobile.log.Logger;
import com.mobile.onelocker.query.QueryHandlerThread;

import java.util.List;

/**
 * <pre>
 *      每隔 500ms 查询一次前台 Activity，发生变化时通知监听器
 *
 * {@link #start()} {@link #stop()} 控制查询开关
 * </pre>
 */
public final class TopTaskWatcher implements Handler.Callback {
    /**
     * 默认检测间隔
     */
    private static final long DEFAULT_CHECK_INTERVAL = 500L;

    private final TopTaskListener listener;

    private Handler handler = new Handler(QueryHandlerThread.getInstance().getLooper(), this);

    private ComponentName lastTopActivity;

    private boolean running = false;

    public TopTaskWatcher(TopTaskListener listener) {
        long interval = DEFAULT_CHECK_INTERVAL;
        if (interval <= 0) {
            throw new IllegalArgumentException("interval should not be less than zero");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener should not be null");
        }

        this.listener = listener;
    }

    /**
     * Removing any queued message first keeps a single polling chain, so a quick stop followed by
     * start does not run two loops.
     */
    private void scheduleCheck() {
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, DEFAULT_CHECK_INTERVAL);
    }

    public final void start() {
        if (!running) {
            Logger.log("TopTaskWatcher", "start");
            running = true;
            scheduleCheck();
        }
    }

    public final void stop() {
        if (running) {
            Logger.log("TopTaskWatcher", "stop");
            running = false;
            // Clearing the baseline means the first reading after a restart is only recorded, not
            // reported against a stale activity.
            lastTopActivity = null;
        }
    }

    @Override
    public final boolean handleMessage(Message msg) {
        boolean ret = false;
        if (running) {
            Logger.log("TopTaskWatcher", "queryTopTask E");
            ActivityManager am = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty()) {
                ComponentName currentTopActivity = tasks.get(0).topActivity;

                if (currentTopActivity != null) {
                    if (!currentTopActivity.equals(lastTopActivity)) {
                        // There is no callback on the first observation: with no previous activity
                        // there is nothing to compare, so the current one just becomes the
                        // baseline.
                        if (lastTopActivity != null) {
                            listener.onTopActivityChanged(lastTopActivity, currentTopActivity);
                        }

                        lastTopActivity = currentTopActivity;
                    }
                }
            }

            scheduleCheck();

            ret = true;
        }
        return ret;
    }
}

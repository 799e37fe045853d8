/*
 * Lazily created singleton that holds the slide content cache and throttles updates. A local
 * broadcast receiver for slide content updates is registered with this object, and EventBus
 * delivers user-behavior events to the onEvent methods. scheduleUpdate posts a SlideUpdateTask on
 * the main looper. While a user behavior is in progress it only sets a pending flag, which the
 * matching end or dismiss event turns into one deferred schedule. The flags and the throttle time
 * are plain fields with no locking.
 */
package com.mobile.onelocker.manager;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;

import com.mobile.context.AppContext;
import com.mobile.onelocker.base.SparseArrayProvider;
import com.mobile.onelocker.event.HookMarkLayerDismissEvent;
import com.mobile.onelocker.event.UserBehaviorEndEvent;
import com.mobile.onelocker.event.UserBehaviorStartEvent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class SlideManager {
    /**
     * Created on the first getInstance call, with the application context, under the class lock.
     */
    private static SlideManager instance;
    private Context context;
    /**
     * getCache returns this loader's sparse array.
     */
    private final SparseArrayProvider cache = new SlideContentLoader(AppContext.getInstance());
    /**
     * Set by a behavior start event; cleared by a dismiss event or by an end event without hook
     * items.
     */
    private boolean behaviorActive = false;
    /**
     * Records an update requested while a behavior was active.
     */
    private boolean pendingUpdate = false;
    private Handler handler;
    private Runnable updateTask;
    /**
     * The elapsedRealtime of the last run, or of the scheduled delayed run; it starts at 0.
     */
    private long lastRunTime = 0L;
    /**
     * Weak so the manager does not keep a listener alive; setListener replaces it, ignoring null.
     */
    WeakReference listenerRef = new WeakReference(null);

    private SlideManager(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter("com.mobile.d_locker.slide_content_update");
        LocalBroadcastManager.getInstance(this.context).registerReceiver(new SlideContentReceiver(this), filter);
        // Registration lets the three onEvent overloads receive posted events.
        EventBus.getDefault().register(this);
        // Main-looper handler, so update tasks run on the UI thread whatever thread schedules
        // them.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static SlideManager getInstance() {
        if(instance == null) {
            synchronized(SlideManager.class) {
                if(instance == null) {
                    instance = new SlideManager(AppContext.getInstance());
                }
            }
        }

        return instance;
    }

    /**
     * Read-and-clear, so one pending request yields one schedule.
     */
    private boolean consumePendingUpdate() {
        boolean pending = this.pendingUpdate;
        this.pendingUpdate = false;
        return pending;
    }

    // Runs the update at most once every 2 seconds and defers it while the user is interacting.
    final void scheduleUpdate() {
        if(this.behaviorActive) {
            this.pendingUpdate = true;
        } else {
            if(this.updateTask == null) {
                this.updateTask = new SlideUpdateTask(this);
            }

            // For example, with the last run at 10,000 and a call at 10,500, elapsed is 500, so
            // the run moves to 12,000 and is posted 1,500 ms later. A call at 11,000 then sees
            // elapsed -1,000 and posts nothing, because that run is already queued.
            long now = SystemClock.elapsedRealtime();
            long elapsed = now - this.lastRunTime;
            if(elapsed >= 2000L) {
                this.handler.post(this.updateTask);
                this.lastRunTime = now;
            } else if(elapsed > 0L) {
                this.lastRunTime += 2000L;
                this.handler.postDelayed(this.updateTask, 2000L - elapsed);
            }

        }
    }

    public final void setListener(Refreshable listener) {
        if(listener != null) {
            this.listenerRef = new WeakReference(listener);
        }

    }

    public final SparseArray getCache() {
        return this.cache.getSparseArray();
    }

    public void onEvent(HookMarkLayerDismissEvent event) {
        // Events whose isEmpty is true are ignored here and in the other two handlers.
        if(!event.isEmpty()) {
            this.behaviorActive = false;
            if(this.consumePendingUpdate()) {
                this.scheduleUpdate();
            }
        }

    }

    public void onEvent(UserBehaviorEndEvent event) {
        if(!event.isEmpty()) {
            // While hook items remain, the behavior stays active until a HookMarkLayerDismissEvent
            // clears it.
            if(!event.mHasHookItems) {
                this.behaviorActive = false;
                if(this.consumePendingUpdate()) {
                    this.scheduleUpdate();
                }
            }

        }
    }

    public void onEvent(UserBehaviorStartEvent event) {
        if(!event.isEmpty()) {
            this.behaviorActive = true;
        }

    }
}

/*
 * Singleton that shows and hides the locker view as a full-screen system overlay and reacts to
 * screen, system-dialog and foreground-activity changes. showLocker sets the locked flag under the
 * monitor, adds the view, and starts the TopTaskWatcher if the screen is on. hideLocker clears the
 * flag, removes the view, stops the watcher and moves the lock activity's task to the back. Screen
 * events start or stop the watcher, which reports foreground changes to onTopActivityChanged. That
 * method posts a HideLockerTask when the user has moved to a component not allowed above the lock.
 * The flag gates every add and remove, so each happens once per show.
 */
package com.mobile.onelocker.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.mobile.log.Logger;
import com.mobile.context.AppContext;
import com.mobile.onelocker.activity.LockActivity;
import com.mobile.onelocker.history.HistoryManager;
import com.mobile.onelocker.topwatch.TopTaskListener;
import com.mobile.onelocker.topwatch.TopTaskWatcher;
import com.mobile.onelocker.receiver.PackageReceiver;
import com.mobile.onelocker.receiver.ScreenListener;
import com.mobile.onelocker.receiver.ScreenReceiver;
import com.mobile.onelocker.receiver.SystemDialogListener;
import com.mobile.onelocker.receiver.SystemDialogReceiver;
import com.mobile.onelocker.widget.AppLayout;
import com.mobile.onelocker.widget.HookLayout;
import com.mobile.onelocker.widget.LockerView;

import java.lang.ref.WeakReference;

public final class LockerViewController implements TopTaskListener, ScreenListener, SystemDialogListener {
    /**
     * Built eagerly at class load. The constructor creates the view and registers the screen and
     * system-dialog receivers with this instance, so those callbacks begin as soon as the class is
     * first used.
     */
    private static final LockerViewController INSTANCE = new LockerViewController();
    private static final ComponentName RECENTS_COMPONENT = new ComponentName("com.android.systemui", "com.android.systemui.recent.RecentsActivity");
    private static ComponentName LOCK_ACTIVITY_COMPONENT = new ComponentName(AppContext.getInstance().getPackageName(), LockActivity.class.getName());

    private final LockerView lockerView;
    /**
     * Weak so the controller does not keep the lock activity alive. It starts empty and showLocker
     * replaces it when given an activity.
     */
    private WeakReference activityRef;
    /**
     * Reports foreground component changes to onTopActivityChanged. It is started and stopped by
     * screen events, showLocker and hideLocker.
     */
    private final TopTaskWatcher presenter;
    /**
     * Volatile, and also read and written under this object's monitor, so show and hide agree on
     * one state.
     */
    private volatile boolean locked;

    private LockerViewController() {
        this.activityRef = new WeakReference(null);
        this.presenter = new TopTaskWatcher(this);
        this.locked = false;
        this.lockerView = new LockerView(AppContext.getInstance());
        ScreenReceiver.register(AppContext.getInstance(), this);
        SystemDialogReceiver.register(AppContext.getInstance(), this);
    }

    public static LockerViewController getInstance() {
        return INSTANCE;
    }

    @Override
    public final void onTopActivityChanged(ComponentName from, ComponentName to) {
        // Only the flag check is synchronized. The rest runs unlocked, and the posted hide
        // rechecks the flag itself.
        synchronized(this) {
            if(!this.locked) {
            	Logger.warn("LockerViewController", "onComponentChanged locker is not shown");
                return;
            }
        }

        Context context = AppContext.getInstance();        
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // While the screen is off, foreground changes are only logged.
        boolean screenOn = manager.isScreenOn();

        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);        
        boolean phoneIdle = telMgr.getCallState() == TelephonyManager.CALL_STATE_IDLE;
        
        Logger.debug("LockerViewController", 
        		"onComponentChanged from " + from.getClassName() + " to " + to.getClassName() + ", isScreenOn: " 
        			+ screenOn + ", isPhoneIdle: " + phoneIdle);
        
        if(screenOn) {
        	boolean fromThis = LOCK_ACTIVITY_COMPONENT.equals(from);
        	boolean toThis = LOCK_ACTIVITY_COMPONENT.equals(to);
        	boolean toAllowed = PackageReceiver.isAllowedComponent(to);
        	boolean toRecents = RECENTS_COMPONENT.equals(to);
        	
            // Hide during a call, or when the user left the lock screen for a component that may not stay above it
            if(!phoneIdle || !toAllowed && !toRecents && (!toThis || fromThis)) {
            	// Posted to the locker view instead of called directly, so the window is removed
            	// on that view's queue. For example, moving from the lock activity to an unlisted
            	// app hides the locker; moving from any app to the lock activity keeps it.
            	lockerView.post(new HideLockerTask(this));
            }
        } else { 
        	Logger.warn("LockerViewController", "onComponentChanged screen is off");
        }
    }

    public final void showLocker(LockActivity lockActivity) {
        // A null activity keeps the previous weak reference.
        if(lockActivity != null) {
            this.activityRef = new WeakReference(lockActivity);
        }

        // The check-and-set under the singleton's monitor lets only one caller add the window. A
        // repeated call just resets the view that is already shown.
        LockerViewController locker = INSTANCE;
        synchronized(locker) {
            if(locker.locked) {
            	LockerView lockerView = locker.lockerView;
                if(lockerView != null) {
                	lockerView.reset();
                }
                Logger.debug("LockerViewController", "showLocker, already shown");
                return;
            }

            Logger.debug("LockerViewController", "showLocker");
            locker.locked = true;
        }

        Context context = AppContext.getInstance();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LockerView lockerView = locker.lockerView;
        // Full-screen system overlay that covers the keyguard
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);       
        params.format = PixelFormat.TRANSLUCENT;        
        // The overlay is pinned to portrait.
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // TYPE_SYSTEM_ALERT needs the system alert window permission. FLAG_DISMISS_KEYGUARD lets
        // the overlay dismiss a non-secure keyguard.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        params.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        params.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        params.packageName = context.getPackageName();
        windowManager.addView(lockerView, params);
        
        // Runs on each new show, not on the already-shown path.
        HistoryManager.refreshAll();

        // With the screen off, the watcher stays stopped until onScreenStateChanged starts it.
        if(((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
            locker.presenter.start();
        }

        // Sent after every new show; LockerSettings itself limits it to once a day.
        LockerSettings.sendSystemLockPatternStat();
    }

    @Override
    public final void onCloseSystemDialog(String reason) {
    	Logger.debug("LockerViewController", "onCloseSystemDialog reason: " + reason);
        // Only the "globalactions" reason, used for the platform's global actions dialog, hides
        // the locker. Other reasons are only logged.
        if("globalactions".equals(reason)) {
            hideLocker();
        }
    }

    @Override
    public final void onScreenStateChanged(boolean isOn) {
        // Screen events drive the watcher whether or not the locker is shown; onTopActivityChanged
        // ignores changes while unlocked.
        if(isOn) {
        	Logger.debug("LockerViewController", "start task watch");
            presenter.start();
        } else {
        	Logger.debug("LockerViewController", "stop task watch");
            presenter.stop();
        }

        TelephonyManager telMgr = (TelephonyManager) AppContext.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        boolean phoneIdle = telMgr.getCallState() == TelephonyManager.CALL_STATE_IDLE;
        
        // A ringing or active call hides the locker on either screen change.
        if(!phoneIdle) {
        	Logger.debug("LockerViewController", "onScreenStateChanged phone is not idle");
            hideLocker();
        }

    }

    public final HookLayout getHookLayout() {
        return this.lockerView.getHookLayout();
    }

    public final AppLayout getAppLayout() {
        return this.lockerView.getAppLayout();
    }

    public final void hideLocker() {
        // The flag is cleared under the monitor before any window work, so a second hide returns
        // early instead of removing the view twice.
        synchronized(this) {
            if(!locked) {
            	Logger.debug("LockerViewController", "hideLocker, already hidden");
                return;
            }

            Logger.debug("LockerViewController", "hideLocker");
            locked = false;
        }

        LockerView lockerView = this.lockerView;
        if(lockerView != null) {
        	// The view is reset before removal, matching the reset done on a repeated show.
        	lockerView.reset();
        }

        WindowManager windowManager = (WindowManager)AppContext.getInstance().getSystemService(Context.WINDOW_SERVICE);
        windowManager.removeView(this.lockerView);

        // The watcher is stopped after removal. If the lock activity is still alive, its task
        // moves to the back of the activity stack.
        presenter.stop();
        Activity activity = (Activity) activityRef.get();
        if(activity != null) {
            activity.moveTaskToBack(true);
        }
    }

    public final synchronized boolean isLocked() {
        return this.locked;
    }
}

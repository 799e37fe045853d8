/*
 * A long-running started service that holds a keyguard lock and shows the lock activity when the
 * screen turns off. Static helpers send it intents whose package-prefixed actions select a
 * keyguard or lock step in onStartCommand. The keyguard lock is created once and reused. onCreate
 * registers the screen receiver, sets the keyguard from the locker setting, schedules a one-minute
 * repeating alarm that starts the service, goes foreground and applies the current screen state.
 * START_STICKY and a restart from onDestroy keep it running.
 */
package com.mobile.onelocker.service;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.mobile.context.AppContext;
import com.mobile.log.Logger;
import com.mobile.onelocker.activity.LockActivity;
import com.mobile.onelocker.recentapps.RecentAppsManager;
import com.mobile.onelocker.manager.LockerSettings;
import com.mobile.onelocker.manager.LockerViewController;
import com.mobile.onelocker.receiver.ScreenListener;
import com.mobile.onelocker.receiver.ScreenReceiver;
import com.mobile.onelocker.util.VibrateHelper;
import com.galrodor.push.PushPreferences;

/**
 * Monitoring the state of screen. if needed, locking the screen.
 */
public class LockService extends Service implements ScreenListener {

    /**
     * Each action is prefixed with the package name; these fields are built when the class loads,
     * so AppContext must already hold a context by then.
     */
    private static final String disableKeyGuardForceAction = AppContext.getContext().getPackageName() +
            ".action.DISABLE_KEY_GUARD_FORCE";
    private static final String disableKeyGuardAction = AppContext.getContext().getPackageName() +
            ".action.DISABLE_KEY_GUARD";
    private static final String reenableKeyGuardAction = AppContext.getContext().getPackageName() +
            ".action.REENABLE_KEY_GUARD";
    private static final String lockAction = AppContext.getContext().getPackageName() +
            ".action.LOCK";

    /**
     * Created on first use by setKeyguardEnabled and kept for the life of the service, so every
     * disable and re-enable acts on the same lock.
     */
    private KeyguardManager.KeyguardLock keyguardLock;
    // receiving screen off/screen on events
    private ScreenReceiver screenReceiver;

    /**
     * These intents carry no action, so onStartCommand only logs their source; sending one just
     * makes sure the service is running.
     */
    private static Intent createIntent(String intentSource) {
        Intent intent = new Intent(AppContext.getContext(), LockService.class);
        intent.putExtra("source", intentSource);
        return intent;
    }

    public static void start() {
        AppContext.getContext().startService(createIntent("Launch"));
    }

    /**
     * ask the lock service to disable keyguard.
     *
     */
    public static void disableKeyguard() {
        Context context = AppContext.getContext();
        Intent intent = new Intent(context, LockService.class);
        intent.setAction(disableKeyGuardAction);
        context.startService(intent);
    }

    /**
     * create the keyguard lock once, then disable or re-enable keyguard.
     */
    private void setKeyguardEnabled(boolean enabled) {
        if (keyguardLock == null) {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            keyguardLock = keyguardManager.newKeyguardLock(getPackageName());
        }
        if (!enabled) {
            keyguardLock.disableKeyguard();
        } else {
            keyguardLock.reenableKeyguard();
        }
    }

    /**
     * ask the lock service to disable keyguard by re-enabling keyguard and disabling keyguard.
     *
     */
    public static void forceDisableKeyguard() {
        Context context = AppContext.getContext();
        Intent intent = new Intent(context, LockService.class);
        intent.setAction(disableKeyGuardForceAction);
        context.startService(intent);
    }

    public static void reenableKeyguard() {
        Context context = AppContext.getContext();
        Intent intent = new Intent(context, LockService.class);
        intent.setAction(reenableKeyGuardAction);
        context.startService(intent);
    }

    public static void requestLock() {
        Context context = AppContext.getContext();
        Intent intent = new Intent(context, LockService.class);
        intent.setAction(lockAction);
        context.startService(intent);
    }

    private void lockScreen() {
        Logger.verbose("LockService", "lockScreen E");
        // disable keyguard
        setKeyguardEnabled(false);

        // The keyguard is disabled in every case, but LockActivity is launched only when the call
        // state is idle; during a ringing or active call nothing is shown.
        boolean isTelephonyIdle = ((TelephonyManager) AppContext.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE))
                .getCallState() == TelephonyManager.CALL_STATE_IDLE;
        Logger.verbose("LockService", "onScreenStateChanged isTelephonyIdle->" + isTelephonyIdle);

        if (isTelephonyIdle) {
            LockActivity.launch(this);
        }
    }

    @Override
    public final void onScreenStateChanged(boolean screenOn) {
        Logger.verbose("LockService", "onScreenStateChanged isScreenOn->" + screenOn);

        // Only screen-off events act here; screen-on is logged and otherwise ignored.
        if (!screenOn) {
            if (LockerSettings.isLockerEnabled()) {
                lockScreen();
            } else {
                // locker has already been disabled, hide it if it has been locked.
                Logger.verbose("LockService", "onScreenStateChanged locker has been disabled");
                // With the locker disabled, a locker that is still shown is hidden instead of
                // locking again.
                LockerViewController manager = LockerViewController.getInstance();
                if (manager.isLocked()) {
                    Logger.verbose("LockService","onScreenStateChanged hide locker");
                    manager.hideLocker();
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.verbose("LockService", "onCreate");

        // register a listener to receive "screen on" and "screen off"
        screenReceiver = ScreenReceiver.register(this, this);

        // Keyguard state is set to the inverse of the locker setting: disabled while the locker is
        // enabled.
        setKeyguardEnabled(!LockerSettings.isLockerEnabled());

        PushPreferences.startMessageService(getApplication(), false, "LockService");

        //start appStatistic collector
        Context appTrackerAppContext = getApplicationContext();
        try {
            appTrackerAppContext.startService(new Intent("com.dolphin.app.track.service.AppStaticticsService"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.warn("AppTrackerController", "startAppStatisticsService");
        RecentAppsManager.getRecentPackages();

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The request code is the hash of the service name, the same id used for startForeground;
        // cancelling first, together with FLAG_UPDATE_CURRENT, replaces an alarm left by an
        // earlier start.
        PendingIntent intent = PendingIntent.getService(this, "LockService".hashCode(), createIntent("AlarmManager"),
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(intent);
        // Fires every 60000 ms starting now, using RTC, which does not wake the device, and each
        // firing starts this service through createIntent.
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), 60000, intent);

        Notification notification = new Notification();
        // An empty Notification is enough to move the service to the foreground.
        startForeground("LockService".hashCode(), notification);

        PowerManager pm = ((PowerManager) getSystemService(POWER_SERVICE));
        // Applies the current screen state at once, so a service created while the screen is off
        // locks without waiting for the next broadcast.
        onScreenStateChanged(pm.isScreenOn());

        VibrateHelper.getInstance();
    }

    @Override
    public void onDestroy() {
        Logger.verbose("LockService", "onDestroy");
        // unregister the screen event listener
        ScreenReceiver.unregister(this, screenReceiver);

        // Asks the system to start this service again as it is being destroyed.
        Intent localIntent = new Intent(this, getClass());
        startService(localIntent);

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which a START_STICKY restart can deliver, skips every action and is only
        // logged.
        String action = null;
        String source = null;
        if (intent != null) {
            action = intent.getAction();
            source = intent.getStringExtra("source");
            // Re-enabling before disabling resets the keyguard lock and then disables it again.
            if (disableKeyGuardForceAction.equals(action)) {
                setKeyguardEnabled(true);
                setKeyguardEnabled(false);
            } else if (disableKeyGuardAction.equals(action)) {
                setKeyguardEnabled(false);
            } else if (reenableKeyGuardAction.equals(action)) {
                setKeyguardEnabled(true);
            } else if (lockAction.equals(action)) {
                lockScreen();
            }
        }
        Logger.info("LockService", "onStartCommand action:" + action + ", source: " + source);
        // let the system restart the service if it gets killed
        return START_STICKY;
    }
}

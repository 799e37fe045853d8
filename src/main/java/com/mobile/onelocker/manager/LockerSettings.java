/*
 * Singleton store for locker settings. Most flags live in shared preferences through CommonUtils;
 * the server-supplied privacy config and left-hand mode are cached in memory. fetchSettings sends
 * a SettingsRequest with the singleton as its ResultListener, so the reply arrives in onResult.
 * checkClientUpdate passes the singleton to UpdatePrefs.init, so update results arrive in
 * onReceivedUpdate. Those callbacks persist what changed and then call notifyListeners, as do the
 * left-hand, locker-enabled and update-indicator setters. Listeners are held as weak keys and
 * learn only that something changed, not what.
 */
package com.mobile.onelocker.manager;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;

import com.android.volley.CommonUtils;
import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.context.AppContext;
import com.mobile.clientupdate.UpdatePrefs;
import com.mobile.clientupdate.d.UpdateCallback;
import com.mobile.clientupdate.model.UpdateInfo;
import com.mobile.log.Logger;
import com.mobile.network.DeviceInfo;
import com.mobile.network.HttpExecutor;
import com.mobile.network.NetworkUtils;
import com.mobile.onelocker.settings.SettingsRequest;
import com.mobile.onelocker.service.LockService;
import com.mobile.onelocker.slide.PrivacyConfig;

import java.util.Set;
import java.util.WeakHashMap;

public class LockerSettings implements com.android.volley.ResultListener, UpdateCallback {
    private static final String TAG = LockerSettings.class.getSimpleName();
    private static final LockerSettings INSTANCE = new LockerSettings();

    /**
     * Starts as the default config and is replaced only in onResult, when a fetched config
     * differs. The privacy, push and update getters read it.
     */
    private PrivacyConfig lockerInfo;
    private boolean leftHandMode;
    /**
     * Weak keys let a listener be dropped once nothing else references it. Only the keys are read;
     * the stored values are not.
     */
    private final WeakHashMap listeners;

    private LockerSettings() {
        lockerInfo = PrivacyConfig.createDefault();
        listeners = new WeakHashMap();
        // Read from preferences once here. Later reads use the field, which setLeftHandMode keeps
        // in step with the stored value.
        leftHandMode = CommonUtils.getBoolean(AppContext.getInstance(), "enable_left_hand_mode", false);
    }

    // Reports at most once a day whether the system keyguard is secured.
    public static void sendSystemLockPatternStat() {
        AppContext context = AppContext.getInstance();
        long lastSend = CommonUtils.getLong(context, "last_send_system_lock_pattern");
        long current = System.currentTimeMillis();
        // Taking the absolute difference means a stored time in the future also triggers a send
        // instead of blocking it. For example, after the clock is set back two days, the
        // difference is minus two days, its absolute value exceeds one day, and the event is sent.
        if (Math.abs(current - lastSend) > 86400000) {
            // Before Jelly Bean the keyguard security check is not queried and the event records
            // "2". From Jelly Bean on it records "1" for a secured keyguard and "0" otherwise.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                KeyguardManager keyguard = (KeyguardManager)
                        context.getSystemService(Context.KEYGUARD_SERVICE);
                LorviRenAnalytics.trackEvent("lock_pattern", "system",
                    keyguard.isKeyguardSecure() ?
                            "1":"0");
            } else {
                LorviRenAnalytics.trackEvent("lock_pattern", "system", "2");
            }
            // The timestamp is saved only after the event is tracked, so the daily window counts
            // from the last send.
            CommonUtils.putLong(context, "last_send_system_lock_pattern", current);
        }
    }

    public static void addListener(SettingsListener listener) {
        // Null is ignored. Adding the same listener twice keeps a single entry, since the listener
        // is a map key.
        if (listener != null)
            INSTANCE.listeners.put(listener, false);
    }

    public static void fetchSettings(boolean force) {
        AppContext context = AppContext.getInstance();
        long lastFetch = CommonUtils.getLong(context, "last_get_setting");
        long current = System.currentTimeMillis();
        // Sends when forced, or when more than 28,800,000 ms (eight hours) separate now from the
        // last stored fetch. A call six hours after the last fetch is skipped; one nine hours
        // after sends.
        if (force || Math.abs(lastFetch - current) > 28800000L) {
            // The client info is wrapped by buildEncryptedBody before sending, and the reply goes
            // to onResult on the singleton.
            new SettingsRequest(
                    HttpExecutor.buildEncryptedBody(DeviceInfo.buildClientInfo()), INSTANCE).send();
        }
    }

    public static void checkClientUpdate(boolean manually) {
        AppContext context = AppContext.getInstance();
        UpdatePrefs prefs = UpdatePrefs.getInstance(context);
        // An automatic check returns early unless UpdatePrefs reports one is due. A manual check
        // skips that test but still needs a network connection.
        if (!manually && !prefs.isAutoCheckDue()) {
            return;
        }
        if (!NetworkUtils.isNetworkConnected(context)) {
            return;
        }
        // Registers the singleton as the update callback, so results arrive in onReceivedUpdate.
        UpdatePrefs.init(context, context, INSTANCE);
        prefs.markAutoChecked();
    }

    public static boolean isLeftHandMode() {
        return INSTANCE.leftHandMode;
    }

    public static void setLeftHandMode(boolean mode) {
        // The field is set before persisting and notifying, so listeners calling isLeftHandMode
        // already see the new value.
        INSTANCE.leftHandMode = mode;
        CommonUtils.putBoolean(AppContext.getInstance(), "enable_left_hand_mode", INSTANCE.leftHandMode);
        INSTANCE.notifyListeners();
    }

    public static boolean isPrivacyTracking() {
        return INSTANCE.lockerInfo.trackPrivacy;
    }

    public static void setLockerEnabled(boolean enabled) {
        CommonUtils.putBoolean(AppContext.getInstance(), "enable_locker", enabled);
        // Disabling the locker re-enables the system keyguard through LockService; enabling it
        // disables the keyguard.
        if (!enabled) {
            LockService.reenableKeyguard();
        } else {
            LockService.disableKeyguard();
        }
        Logger.log(TAG, "enableLocker " + enabled);
        INSTANCE.notifyListeners();
    }

    public static boolean isEncryptPush() {
        return INSTANCE.lockerInfo.encryptPush;
    }

    public static boolean isEncryptUpdate() {
        return INSTANCE.lockerInfo.encryptUpdate;
    }

    public static boolean isSettingsIndicatorShown() {
        return CommonUtils.getBoolean(AppContext.getInstance(), "display_settings_indicator", false);
    }

    public static void clearSettingsIndicator() {
        CommonUtils.putBoolean(AppContext.getInstance(), "display_settings_indicator", false);
    }

    public static boolean isNewUpdateIndicatorShown() {
        return CommonUtils.getBoolean(AppContext.getInstance(), "display_new_update_indicator", false);
    }

    public static void clearNewUpdateIndicator() {
        CommonUtils.putBoolean(AppContext.getInstance(), "display_new_update_indicator", false);
        INSTANCE.notifyListeners();
    }

    public static boolean isNewVersionAvailable() {
        // Compares the installed version code with the one recorded by onReceivedUpdate. With
        // nothing recorded the stored default is -1, so the result is false.
        return DeviceInfo.getInstance().getVersionCode()
                < INSTANCE.getNewClientVersion();
    }

    public static boolean isLockerEnabled() {
        return CommonUtils.getBoolean(AppContext.getInstance(), "enable_locker", false);
    }

    public static boolean isSwipeEnabled() {
        return CommonUtils.getBoolean(AppContext.getInstance(), "swipe_enabled", false);
    }

    public static void enableSwipe() {
        CommonUtils.putBoolean(AppContext.getInstance(), "swipe_enabled", true);
    }

    public static void countSwipeShow() {
        // The third counted show turns the feature on instead of storing 3. For example, a stored
        // 2 gives count 3, which calls enableSwipe.
        int count = CommonUtils.getInt(AppContext.getInstance(), "swipe_show_times", 0) + 1;
        if (count >= 3) {
            enableSwipe();
        } else {
            CommonUtils.putInt(AppContext.getInstance(), "swipe_show_times", count);
        }
    }

    public static boolean isSwipeArrowGuideShown() {
        return CommonUtils.getBoolean(AppContext.getInstance(), "swipe_arrow_guide", false);
    }

    public static void markSwipeArrowGuideShown() {
        CommonUtils.putBoolean(AppContext.getInstance(), "swipe_arrow_guide", true);
    }

    public static void markFirstLaunchDone() {
        CommonUtils.putBoolean(AppContext.getInstance(), "first_launch", false);
    }

    public static final boolean isFirstLaunch() {
        // Defaults to true until markFirstLaunchDone stores false.
        return CommonUtils.getBoolean(AppContext.getInstance(), "first_launch", true);
    }

    public static boolean isSlideEnabled() {
        return CommonUtils.getBoolean(AppContext.getInstance(), "slide_enabled", false);
    }

    public static void enableSlide() {
        CommonUtils.putBoolean(AppContext.getInstance(), "slide_enabled", true);
    }

    public static void countSlideShow() {
        // Same three-show rule as countSwipeShow, applied to slide.
        int count = CommonUtils.getInt(AppContext.getInstance(), "slide_show_times", 0) + 1;
        if (count >= 3) {
            enableSlide();
        } else {
            CommonUtils.putInt(AppContext.getInstance(), "slide_show_times", count);
        }
    }

    private void notifyListeners() {
        // Iterates the weak map's key set and calls each listener on the caller's thread, in no
        // set order.
        Set listeners = this.listeners.keySet();
        if (!listeners.isEmpty()) {
            for (SettingsListener listener : (Set<SettingsListener>)listeners) {
                listener.onSettingsChanged();
            }
        }
    }

    private static int getNewClientVersion() {
        // Returns -1 when no newer version has been recorded.
        return CommonUtils.getInt(AppContext.getInstance(), "new_client_version", -1);
    }

    @Override
    public final void onReceivedUpdate(UpdateInfo info, int state) {
        // Only state 1 is handled; any other state changes nothing.
        if (state == 1) {
            int version = info.getVersionCode();
            int oldVersion = getNewClientVersion();
            // A non-positive version code is ignored, and a version already recorded does not
            // raise the indicators again. For example, with 12 stored, receiving 12 does nothing;
            // receiving 13 stores 13, sets both indicators and notifies listeners.
            if (version > 0) {
                if (version != oldVersion) {
                    AppContext context = AppContext.getInstance();
                    CommonUtils.putInt(AppContext.getInstance(), "new_client_version", version);
                    CommonUtils.putBoolean(context, "display_settings_indicator", true);
                    CommonUtils.putBoolean(context, "display_new_update_indicator", true);
                    notifyListeners();
                }
            }
        }
    }

    @Override
    public final void onResult(Object newInfo) {
        PrivacyConfig info = (PrivacyConfig) newInfo;
        if (info != null) {
            // The fetch time is stored for any non-null reply, even an unchanged one, so
            // fetchSettings waits the full interval again.
            CommonUtils.putLong(AppContext.getInstance(), "last_get_setting", System.currentTimeMillis());
            // Only a config that differs from the cached one is persisted and announced. The three
            // flags are written to preferences before the cached object is swapped.
            if (!info.equals(lockerInfo)) {
                AppContext context = AppContext.getInstance();
                CommonUtils.putBoolean(context, "track_privacy", info.trackPrivacy.booleanValue());
                CommonUtils.putBoolean(context, "encrypt_push", info.encryptPush.booleanValue());
                CommonUtils.putBoolean(context, "encrypt_update", info.encryptUpdate.booleanValue());
                lockerInfo = info;
                notifyListeners();
            }
        }
    }
}

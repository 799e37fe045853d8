package com.mobile.onelocker.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.ViewConfiguration;

import com.mobile.context.AppContext;
import com.mobile.onelocker.event.CancelVibrateEvent;
import com.mobile.onelocker.event.ScheduleVibrateEvent;

import de.greenrobot.event.EventBus;

/**
 * Gives a short vibration when a press is held as long as a long press. A press posts
 * ScheduleVibrate on down and CancelVibrate on release, so a release in time cancels it.
 */
public final class VibrateHelper {

    /**
     * Vibration length in milliseconds.
     */
    private static final long VIBRATE_TIME = 40L;

    private static VibrateHelper instance;

    /**
     * Bound to the main looper, so the vibration runs on the main thread whichever thread posts
     * the event.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable vibrateTask = new Runnable() {
        @Override
        public void run() {
            Vibrator vibrator = (Vibrator) AppContext.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_TIME);
        }
    };

    private VibrateHelper() {
        // The single instance registers once and stays subscribed for as long as it exists.
        EventBus.getDefault().register(this);
    }

    public static synchronized VibrateHelper getInstance() {
        if (instance == null) {
            instance = new VibrateHelper();
        }
        return instance;
    }

    public void onEvent(ScheduleVibrateEvent event) {
        // A new press restarts the wait instead of queuing a second vibration.
        handler.removeCallbacks(vibrateTask);
        // It vibrates only if no cancel arrives within the long-press timeout.
        handler.postDelayed(vibrateTask, ViewConfiguration.getLongPressTimeout());
    }

    public void onEvent(CancelVibrateEvent event) {
        handler.removeCallbacks(vibrateTask);
    }
}

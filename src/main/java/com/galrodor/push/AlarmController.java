/*
 * Wraps the system alarm service around one pending intent. setAlarm passes the AlarmManager and
 * that intent to the shared settings object, which decides the schedule, and cancelAlarm removes
 * whatever alarm is tied to the same intent.
 */
package com.galrodor.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.mobile.log.Logger;
import com.galrodor.push.provider.PushProvider;

public final class AlarmController {
    private static PushInfo alarmSetter = new PushInfo();
    private AlarmManager alarmManager;
    private final PendingIntent pendingIntent;
    static {
        // Runs once when the class loads, so every instance shares the provider's settings and the
        // default PushInfo built above is replaced.
        alarmSetter = PushProvider.getInstance().getSettings();
    }
    private static String TAG = "AlarmController";

    public AlarmController(final Context context, final PendingIntent pendingIntent) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.pendingIntent = pendingIntent;
    }

    public final void setAlarm() {
        alarmSetter.setAlarm(alarmManager, pendingIntent);
    }

    public final void cancelAlarm() {
        Logger.debug(TAG, "cancelAlarm");
        alarmManager.cancel(pendingIntent);
    }
}

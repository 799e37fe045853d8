package com.galrodor.push;

import android.app.AlarmManager;
import android.app.PendingIntent;

import com.galrodor.push.provider.PushProvider;

/**
 * Push settings of a provider: how the message check alarm is armed.
 */
public class PushInfo {

    /**
     * Arms a repeating alarm that fires once per expire time of the provider, the time after which
     * a message check is due again. Arming it again with the same intent replaces the earlier one.
     */
    public void setAlarm(AlarmManager alarmManager, PendingIntent pendingIntent) {
        // In milliseconds, as AlarmManager expects. The first firing comes one interval from now.
        long interval = PushProvider.getInstance().getExpireTime();
        // RTC does not wake a sleeping device. The inexact alarm lets the system batch firings.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval,
                interval, pendingIntent);
    }
}

/*
 * Holds push settings and timestamps in the "push_message.pref" preferences, with in-memory copies
 * of the last check time and last message time that are read from disk the first time they are
 * needed. isNotifCheckDue measures the time since saveNotifCheckTime against PushProvider's expire
 * time, and startMessageService launches MessageService with a force flag and a source tag.
 */
package com.galrodor.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.mobile.log.Logger;
import com.galrodor.push.provider.PushProvider;
import com.galrodor.push.service.MessageService;

/**
 * Preferences of the push messages.
 */
public class PushPreferences {
    private static final String TAG = PushPreferences.class.getSimpleName();

    /**
     * Last time we checked for notifications, saved in
     * {@link #saveNotifCheckTime()}.
     */
    private long lastNotifCheckTime;
    private long lastMessageTime;
    private SharedPreferences prefs;
    private Context context;
    private static PushPreferences instance;

    private PushPreferences(final Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences("push_message.pref", Context.MODE_PRIVATE);
    }

    public static PushPreferences getInstance(
            final Context context) {
        // The singleton is built once under the class lock and keeps the application context, so
        // callers may pass any kind of context.
        if (instance == null) {
            synchronized (PushPreferences.class) {
                if (instance == null) {
                    instance = new PushPreferences(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Starts the {@link MessageService}.
     */
    public static void startMessageService(final Context context, final boolean force,
                                           final String extraSource) {
        final Intent intent = new Intent(context, MessageService.class);
        intent.putExtra("force", force);
        intent.putExtra("extra_source", extraSource);
        try {
            // A failed start is logged and swallowed, so callers never see the exception.
            context.startService(intent);
        } catch (Exception e) {
            Logger.error(TAG, "failed to start " + e.toString());
        }
    }

    public final void setLastMessageTime(final long time) {
        lastMessageTime = time;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("last_message_time", time);
        editor.commit();
    }

    public final boolean isMessageEnabled() {
        // Messages count as enabled unless the flag was saved as false.
        return prefs.getBoolean("enable_message", true);
    }

    public final void saveNotifCheckTime() {
        lastNotifCheckTime = System.currentTimeMillis();
        prefs.edit().putLong("pref_last_notif_check_time", lastNotifCheckTime).commit();
    }

    public final boolean isNotifCheckDue() {
        // A value of zero or less means nothing is loaded yet; with nothing saved the elapsed time
        // becomes the whole current clock value.
        if (lastNotifCheckTime <= 0) {
            lastNotifCheckTime = prefs.getLong("pref_last_notif_check_time", 0);
        }
        long time = System.currentTimeMillis() - lastNotifCheckTime;
        // Both sides are in milliseconds, e.g. a check saved 1000 ms ago with an expire time of
        // 600000 is not yet due.
        return time > PushProvider.getInstance().getExpireTime();
    }

    public final long getLastMessageTime() {
        // Loaded lazily like the check time; 0 is returned when no time was ever saved.
        if (lastMessageTime <= 0) {
            lastMessageTime = prefs.getLong("last_message_time", 0);
        }
        return lastMessageTime;
    }
}

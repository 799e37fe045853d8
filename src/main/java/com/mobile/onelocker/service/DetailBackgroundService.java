package com.mobile.onelocker.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.galrodor.push.model.DetailObject;
import com.mobile.log.Logger;

/**
 * Started by the click of a push notification whose link is an app detail page: removes the
 * notification ("update_notification" is its id) and opens the store page of the app in
 * "push_detail".
 */
public class DetailBackgroundService extends IntentService {

    public DetailBackgroundService() {
        super("DetailBackgroundService");
    }

    /**
     * Runs on the service's worker thread, one intent at a time.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // The system may pass null when it restarts the service; there is nothing to do then.
        if (intent == null) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is cancelled before the detail is checked, so it goes away even when
        // nothing can be opened. A missing extra gives id 0.
        notificationManager.cancel(intent.getIntExtra("update_notification", 0));
        DetailObject detail = (DetailObject) intent.getSerializableExtra("push_detail");
        if (detail == null || TextUtils.isEmpty(detail.getPackageName())) {
            Logger.warn("DetailBackgroundService", "no app detail");
            return;
        }
        Logger.info("DetailBackgroundService", "open detail of " + detail.getPackageName());
        try {
            // NEW_TASK is needed because a service has no activity task to start into.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + detail.getPackageName()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // When no app handles the store link, it is only logged.
            Logger.warn("DetailBackgroundService", e.toString());
        }
    }
}

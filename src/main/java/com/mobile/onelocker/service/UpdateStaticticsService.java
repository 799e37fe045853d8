/*
 * Records app statistics on a worker thread. unlockApp and initApps send intents with
 * package-prefixed actions, and onHandleIntent dispatches on them to update AppStatisticsService
 * for one package or for a list. After a list update it sends a local broadcast saying the slide
 * content changed.
 */
package com.mobile.onelocker.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.dolphin.app.track.service.AppStatisticsService;
import com.mobile.context.AppContext;
import com.mobile.log.Logger;

import java.util.ArrayList;
import java.util.Collections;

public class UpdateStaticticsService extends IntentService {

    private static final String unlockAppAction = AppContext.getContext().getPackageName() +
            ".action.UNLOCK_APP";
    private static final String initAppAction = AppContext.getContext().getPackageName() +
            ".action.INIT_APP";

    public UpdateStaticticsService() {
        super("UpdateStaticticsService");
    }

    public static void unlockApp(Context context, String packageName) {
        Intent intent = new Intent(context, UpdateStaticticsService.class);
        intent.setAction(unlockAppAction);
        intent.putExtra("package_name", packageName);
        context.startService(intent);
    }

    public static void initApps(Context context, ArrayList<String> packages) {
        // Reverses a copy, so the caller's list is left as it was; for example [a, b, c] is sent
        // as [c, b, a], which is the order onHandleIntent updates them in.
        ArrayList<String> result = new ArrayList(packages);
        Collections.reverse(result);
        Intent intent = new Intent(context, UpdateStaticticsService.class);
        intent.setAction(initAppAction);
        intent.putStringArrayListExtra("package_list", result);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            Logger.warn("UpdateStaticticsService", "onHandleIntent intent is null");
            return;
        }
        String action = intent.getAction();
        if (unlockAppAction.equals(action)) {
            String packageName = intent.getStringExtra("package_name");
            // A null or empty package name is skipped.
            if (!TextUtils.isEmpty(packageName)) {
                // An unlock passes 2 to the same update call that the bulk init below calls with
                // 1.
                AppStatisticsService.updateStatistics(this, packageName, 2, true);
            }
        } else if (initAppAction.equals(action)) {
            ArrayList<String> packageNames = intent.getStringArrayListExtra("package_list");
            // A missing or empty list returns early, so no update broadcast is sent.
            if (packageNames == null || packageNames.isEmpty()) {
                return;
            }
            for (String packageName : packageNames) {
                AppStatisticsService.updateStatistics(this, packageName, 1, true);
            }
            // notify that slide content has been updated
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                    new Intent("com.mobile.d_locker.slide_content_update"));
        }
    }
}

package com.mobile.onelocker.history;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.mobile.context.AppContext;
import com.mobile.onelocker.query.calllog.CallLogEntry;
import com.mobile.onelocker.query.calllog.CallLogListener;
import com.mobile.onelocker.query.calllog.CallLogManager;
import com.mobile.onelocker.query.calllog.CallLogResult;

import java.util.ArrayList;

/**
 * The histories the hooks show beside an app's slide icon: today the dialer's missed calls from
 * CallLogManager. When a history changes, the slide content is asked to reload so the icons'
 * counts and hooks follow. Used on the main thread.
 */
public final class HistoryManager {

    private static final String SLIDE_CONTENT_UPDATE = "com.mobile.d_locker.slide_content_update";

    /** Held here because CallLogManager keeps its listeners weakly. */
    private static CallLogListener callLogListener;
    private static CallLogResult missedCalls;
    private static ArrayList missedCallItems = new ArrayList();
    private static String dialerPackage;

    private HistoryManager() {
    }

    /**
     * Reads every history afresh and keeps listening for its changes.
     */
    public static synchronized void refreshAll() {
        CallLogManager manager = CallLogManager.getInstance(AppContext.getInstance());
        // The listener is made and added only on the first call; later calls only reload.
        if (callLogListener == null) {
            callLogListener = new CallLogListener() {
                @Override
                public void onChanged() {
                    // Re-reads every history, not only the call log.
                    refreshAll();
                }
            };
            manager.addListener(callLogListener);
        }
        // getResult may return the same object as last time; refreshMissedCalls then does nothing.
        refreshMissedCalls(manager.getResult());
    }

    private static void refreshMissedCalls(CallLogResult result) {
        // CallLogManager swaps in a new result on each reload, so the same object means no change.
        if (result == missedCalls) {
            return;
        }
        Context context = AppContext.getInstance();
        ResolveInfo dialer = context.getPackageManager().resolveActivity(new Intent(Intent.ACTION_DIAL),
                PackageManager.MATCH_DEFAULT_ONLY);
        // Resolved again for each new result, so a change of default dialer is picked up; null
        // when no app handles ACTION_DIAL.
        dialerPackage = dialer != null ? dialer.activityInfo.packageName : null;
        ArrayList items = new ArrayList();
        for (Object call : result.calls) {
            items.add(new MissedCallItem(context, (CallLogEntry) call));
        }
        // Both fields change together, and only after the new list is fully built.
        missedCalls = result;
        missedCallItems = items;
        // Sent only when the result changed.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(SLIDE_CONTENT_UPDATE));
    }

    /**
     * The package's history items (HookItem), newest first; empty for an app without history.
     */
    public static synchronized ArrayList getItems(String packageName) {
        // Returns the shared list itself; refreshes replace it instead of editing it, so callers
        // must not modify it.
        return packageName.equals(dialerPackage) ? missedCallItems : new ArrayList();
    }

    /**
     * The package's unread history count, e.g. every missed call not yet seen.
     */
    public static synchronized int getCount(String packageName) {
        // Before the first refresh dialerPackage is null, so this returns 0 without reading
        // missedCalls. A null packageName throws.
        return packageName.equals(dialerPackage) ? missedCalls.count : 0;
    }
}

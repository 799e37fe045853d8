package com.mobile.onelocker.slide;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.mobile.log.Logger;
import com.mobile.onelocker.history.HistoryManager;
import com.mobile.onelocker.service.UpdateStaticticsService;

import java.util.ArrayList;

/**
 * A slidable app: its icon, the history items hooked beside it (HistoryManager's, e.g. the
 * dialer's missed calls) and its launch.
 */
public class HookSource {

    /** Rows the hook list shows; further items are left to the app itself. */
    private static final int MAX_SHOWN_ITEMS = 3;

    private final Context context;
    private final String packageName;
    private final String title;
    private final Drawable icon;

    public HookSource(Context context, PackageInfo info) {
        // The application context is held for as long as the slides keep this source.
        this.context = context.getApplicationContext();
        PackageManager packageManager = this.context.getPackageManager();
        this.packageName = info.packageName;
        // The label and icon are loaded once; later changes show only in a newly built HookSource.
        this.title = String.valueOf(info.applicationInfo.loadLabel(packageManager));
        this.icon = info.applicationInfo.loadIcon(packageManager);
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * The app's label.
     */
    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    /**
     * True when the app's history holds more items than getItems shows.
     */
    public boolean hasMore() {
        // HistoryManager is asked again on each call, so the answer may differ from an earlier
        // getItems.
        return HistoryManager.getItems(packageName).size() > MAX_SHOWN_ITEMS;
    }

    /**
     * The newest history items (HookItem), at most as many as the hook list shows; empty for an
     * app without history.
     */
    public ArrayList getItems() {
        ArrayList items = HistoryManager.getItems(packageName);
        // At most the first three items, copied; e.g. 5 items give the first 3. Changes to the
        // copy do not reach the history.
        return new ArrayList(items.subList(0, Math.min(items.size(), MAX_SHOWN_ITEMS)));
    }

    /**
     * True when the app can no longer be launched (e.g. removed since the slides were loaded).
     */
    public boolean isEmpty() {
        // Checked anew on each call against the installed packages.
        return context.getPackageManager().getLaunchIntentForPackage(packageName) == null;
    }

    /**
     * The badge number: the unread items of the app's history, e.g. missed calls.
     */
    public int getCount() {
        return HistoryManager.getCount(packageName);
    }

    /**
     * Starts the app slid at the given position and records the use for the recent-apps order.
     */
    public void launch(int position) {
        // Looked up again here, because the app may have been removed since the slides were
        // loaded. position is used only in the log.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Logger.warn("HookSource", "launch " + packageName + " at " + position + ": not launchable");
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // The use is recorded only after the start call; a missing app returns before this.
        UpdateStaticticsService.unlockApp(context, packageName);
    }
}

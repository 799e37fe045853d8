/*
 * Sorts PackageInfo objects with a fixed set of common apps first. sortPopularApps must run before
 * compare gives that ordering. It keeps the candidates that have a launch intent and orders them
 * by recent use through PackageInfoComparator. On the very first run it also reports that list to
 * UpdateStaticticsService and records a preference so the report is not sent again. compare puts a
 * listed package before an unlisted one and otherwise uses recent-use order, then names.
 */
package com.mobile.onelocker.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mobile.context.AppContext;
import com.mobile.log.Logger;
import com.mobile.onelocker.service.UpdateStaticticsService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

final class PopularAppComparator implements Comparator {
    /**
     * Candidate package names. Only those with a launch intent reach sortedPopularApps.
     */
    private static final ArrayList POPULAR_PACKAGES = new ArrayList();

    static {
        POPULAR_PACKAGES.add("com.facebook.katana");
        POPULAR_PACKAGES.add("com.twitter.android");
        POPULAR_PACKAGES.add("com.whatsapp");
        POPULAR_PACKAGES.add("com.android.mms");
        POPULAR_PACKAGES.add("com.android.contacts");
        POPULAR_PACKAGES.add("mobi.mgeek.TunnyBrowser");
        POPULAR_PACKAGES.add("com.google.android.gm");
        POPULAR_PACKAGES.add("com.google.android.youtube");
        POPULAR_PACKAGES.add("com.google.android.apps.maps");
        POPULAR_PACKAGES.add("com.google.android.googlequicksearchbox");
        POPULAR_PACKAGES.add("com.evernote.world");
        POPULAR_PACKAGES.add("com.android.vending");
        POPULAR_PACKAGES.add("com.google.android.talk");
    }

    private final PackageInfoComparator infoComparator = new PackageInfoComparator();
    private final ArrayList sortedPopularApps = new ArrayList();
    /**
     * Loaded from preferences so the initial app report is remembered across restarts.
     */
    private boolean hasInitPopApp;

    PopularAppComparator() {
        this.hasInitPopApp = com.android.volley.CommonUtils.getBoolean(AppContext.getInstance(), "has_init_pop_app", false);
    }

    public final void sortPopularApps() {
        // The recent list is refreshed first so the sort below and later compare calls use current
        // usage.
        this.infoComparator.reload();
        Context context = AppContext.getInstance();
        PackageManager packageManager = context.getPackageManager();
        this.sortedPopularApps.clear();
        Iterator iterator = POPULAR_PACKAGES.iterator();

        while(iterator.hasNext()) {
            String pkg = (String)iterator.next();
            Intent launchIntent = packageManager.getLaunchIntentForPackage(pkg);
            // A null launch intent means the package is missing or has no launcher entry, so it is
            // skipped.
            if(launchIntent != null) {
                this.sortedPopularApps.add(pkg);
            }
        }

        // Recently used candidates come first in recent order; the rest follow alphabetically.
        Collections.sort(this.sortedPopularApps, this.infoComparator.nameComparator);
        if(!this.hasInitPopApp) {
            Logger.log("PopularAppComparator", "initPopApp");
            UpdateStaticticsService.initApps(AppContext.getInstance(), this.sortedPopularApps);
            this.hasInitPopApp = true;
            com.android.volley.CommonUtils.putBoolean(AppContext.getInstance(), "has_init_pop_app", this.hasInitPopApp);
        }

    }

    @Override
    public final int compare(Object first, Object second) {
        PackageInfo info1 = (PackageInfo)first;
        PackageInfo info2 = (PackageInfo)second;
        // When both or neither package is popular, order falls back to recent use, which also
        // matches the order inside sortedPopularApps.
        if(!this.sortedPopularApps.contains(info1.packageName) && !this.sortedPopularApps.contains(info2.packageName) || this.sortedPopularApps.contains(info1.packageName) && this.sortedPopularApps.contains(info2.packageName)) {
            return this.infoComparator.compareByRecentUse(info1, info2);
        }
        // Exactly one package is popular; the missing one sorts last
        int index1 = this.sortedPopularApps.indexOf(info1.packageName);
        int index2 = this.sortedPopularApps.indexOf(info2.packageName);
        // For example, with sorted list [x, y], comparing y against an unlisted app gives 1 -
        // Integer.MAX_VALUE, which is negative, so y sorts first.
        return (index1 == -1 ? Integer.MAX_VALUE : index1) - (index2 == -1 ? Integer.MAX_VALUE : index2);
    }
}

/*
 * Orders PackageInfo objects by package name using the recent-apps list: listed packages come
 * first in list order, and the rest follow alphabetically. The list is owned here and read
 * directly by PackageNameComparator. reload refills it from RecentAppsManager and must be called
 * to pick up newer usage.
 */
package com.mobile.onelocker.manager;

import android.content.pm.PackageInfo;

import com.mobile.onelocker.recentapps.RecentAppsManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class PackageInfoComparator implements Comparator {
    final Comparator nameComparator;
    /**
     * Package-private so the name comparator can read it. Its order is the order getRecentPackages
     * returns.
     */
    final List popularPackages;

    public PackageInfoComparator() {
        this.popularPackages = new ArrayList();
        this.nameComparator = new PackageNameComparator(this);
        this.reload();
    }

    public final int compareByRecentUse(PackageInfo info1, PackageInfo info2) {
        return this.nameComparator.compare(info1.packageName, info2.packageName);
    }

    public final void reload() {
        this.popularPackages.clear();
        this.popularPackages.addAll(RecentAppsManager.getRecentPackages());
    }

    @Override
    public final int compare(Object first, Object second) {
        return this.compareByRecentUse((PackageInfo)first, (PackageInfo)second);
    }
}

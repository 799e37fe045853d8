package com.mobile.onelocker.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import com.mobile.onelocker.base.SparseArrayProvider;
import com.mobile.onelocker.slide.HookItemList;
import com.mobile.onelocker.slide.HookSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Builds the slide content afresh on each call: the launchable apps, popular ones first and then
 * by recent use, then by name, in groups of one page (six rows) under keys 1 to N.
 */
final class SlideContentLoader extends SparseArrayProvider {
    /**
     * The last group holds the remainder; e.g. 14 apps give groups of 6, 6 and 2.
     */
    private static final int PAGE_SIZE = 6;
    private final PopularAppComparator comparator = new PopularAppComparator();

    SlideContentLoader(Context context) {
        super(context);
    }

    @Override
    public final SparseArray getSparseArray() {
        PackageManager packageManager = context.getPackageManager();
        ArrayList apps = new ArrayList();
        for (Iterator iterator = packageManager.getInstalledPackages(0).iterator(); iterator.hasNext(); ) {
            PackageInfo info = (PackageInfo) iterator.next();
            // The locker itself is left out.
            if (!info.packageName.equals(context.getPackageName())
                    && packageManager.getLaunchIntentForPackage(info.packageName) != null) {
                apps.add(info);
            }
        }
        comparator.sortPopularApps();
        Collections.sort(apps, comparator);

        SparseArray groups = new SparseArray();
        for (int start = 0; start < apps.size(); start += PAGE_SIZE) {
            ArrayList<HookSource> group = new ArrayList<HookSource>();
            for (int i = start; i < Math.min(start + PAGE_SIZE, apps.size()); i++) {
                group.add(new HookSource(context, (PackageInfo) apps.get(i)));
            }
            // The keys run 1, 2, 3 and so on, because groups.size() grows by one per put. With no
            // apps the array is empty.
            groups.put(groups.size() + 1, new HookItemList(group));
        }
        return groups;
    }
}

/*
 * Finds the activities that answer the home intent and keeps them in two lists that are filled
 * together: their component names and their package names. The constructor fills both lists, and
 * refresh clears and rebuilds them. The lookups test membership in these lists, and removePackage
 * drops a package from both so they stay consistent.
 */
package com.mobile.onelocker.receiver;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.mobile.context.AppContext;
import com.mobile.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * get launcher information installed on the current device.
 */
final class LauncherDetector {

    /**
     * Holds one package name per found home activity, so a package with several home activities
     * appears more than once.
     */
    private final List packageNames = new ArrayList();
    /**
     * Component names added alongside packageNames; isLauncher matches against these exactly,
     * package and activity class.
     */
    private final List launcherComponents = new ArrayList();

    LauncherDetector() {
        Logger.debug("LauncherDetector", "init");
        load();
    }

    /**
     * Appends without clearing, so both lists must be empty first, as in the constructor and
     * refresh.
     */
    private void load() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List resolveInfoList = AppContext.getContext().getPackageManager()
                .queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        for (Iterator iterator = resolveInfoList.iterator(); iterator.hasNext(); ) {
            ResolveInfo resolveInfo = (ResolveInfo) iterator.next();
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            // Entries without activity info are skipped, so a name is added to both lists or to
            // neither.
            if (activityInfo != null) {
                ComponentName componentName = new ComponentName(activityInfo.packageName, activityInfo.name);
                Logger.debug("LauncherDetector","found launcher: " + componentName);
                launcherComponents.add(componentName);
                packageNames.add(activityInfo.packageName);
            }
        }
    }

    public final void refresh() {
        // Both lists are filled and emptied together, so an empty packageNames means
        // launcherComponents is empty too.
        if (!packageNames.isEmpty()) {
            packageNames.clear();
            launcherComponents.clear();
        }
        load();
    }

    public final boolean isLauncher(ComponentName componentName) {
        return launcherComponents.contains(componentName);
    }

    public final boolean isLauncherPackage(String packageName) {
        return packageNames.contains(packageName);
    }

    public final void removePackage(String packageName) {
        if (packageNames.contains(packageName)) {
            // Drops every entry of the package, one per home activity.
            packageNames.removeAll(Collections.singleton(packageName));
            // Iterates over a copy, because removing from launcherComponents while iterating it
            // directly would throw ConcurrentModificationException.
            Iterator iterator = new ArrayList(launcherComponents).iterator();
            while (iterator.hasNext()) {
                ComponentName componentName = (ComponentName) iterator.next();
                if (packageName.equals(componentName.getPackageName())) {
                    launcherComponents.remove(componentName);
                }
            }
        }
    }
}

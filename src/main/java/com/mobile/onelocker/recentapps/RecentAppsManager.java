package com.mobile.onelocker.recentapps;

import com.dolphin.app.track.service.AppStatisticsService;
import com.mobile.context.AppContext;

import java.util.List;

/**
 * Recent use of apps as UpdateStaticticsService records it through AppStatisticsService.
 */
public final class RecentAppsManager {

    private RecentAppsManager() {
    }

    /**
     * Package names, the most lately used first; apps never used nor seeded are not listed.
     */
    public static List<String> getRecentPackages() {
        // This uses the app-wide context, so callers need no Context of their own.
        return AppStatisticsService.getRecentPackages(AppContext.getInstance());
    }
}

/*
 * Runnable that reports one tracked event. It logs the raw values, maps the category and action to
 * codes, encodes a non-empty label, then passes all three to the analytics wrapper.
 */
package com.mobile.onelocker.tracker;

import android.text.TextUtils;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.log.Logger;
import com.mobile.network.StringCodec;

/**
 *
 * <pre>
 *    事件统计的任务
 * </pre>
 */
final class TrackEventTask implements Runnable {

    TrackEventTask(String category, String action, String label) {
        this.category = category;
        this.action = action;
        this.label = label;
    }

    @Override
    public final void run() {

        // Logs the unmapped names and the raw label before any mapping.
        Logger.debug("PrivacyTracker", "trackEvent, " + category + "---->" + action + "---->" + label);

        String mappedCategory = PrivacyMappings.mapCategory(category);
        String mappedAction = PrivacyMappings.mapAction(action);

        String trackLabel = label;
        // Null or empty labels skip encoding and are sent as given.
        if (!TextUtils.isEmpty(label)) {
            trackLabel = StringCodec.encode(label);
        }

        LorviRenAnalytics.trackEvent(mappedCategory, mappedAction, trackLabel);
    }

    private String category;

    private String action;

    //标签内容字符串（自身原始字符串，没有经过编译、特殊处理）
    private String label;
}

package com.lorviren.wrapper;

import android.app.Activity;
import android.content.Context;

import com.lorviren.UserConfig;
import com.lorviren.analytics.TrackMonitor;
import com.mobile.context.AppContext;

import java.util.Locale;

/**
 * The app's analytics facade. It owns one TrackMonitor, created and started by the first call,
 * from an activity or from any other thread (a service before any activity uses the application).
 */
public final class LorviRenAnalytics {
	private static final int POST_INTERVAL_MILLIS = 60000; // Delay between posts to the server
	private static TrackMonitor monitor = null;

	/**
	 * Synchronized so that two first calls create only one monitor.
	 */
	private static synchronized TrackMonitor getMonitor(Context context) {
		if (monitor == null) {
			// The application context lets the monitor outlive the activity that created it
			// without holding on to it.
			monitor = new TrackMonitor(context.getApplicationContext(), POST_INTERVAL_MILLIS, null);
			monitor.start();
		}
		return monitor;
	}

	public static void onCreate(Activity activity) {
		getMonitor(activity);
	}

	public static void trackEvent(String category, String action, String label) {
		// Needs AppContext.onCreate to have run, since getInstance is null before that. Value 0
		// and type "event" are fixed.
		getMonitor(AppContext.getInstance()).track(category, action, label, 0, "event");
	}

	public static UserConfig getUserConfig(Context context) {
		return new UserConfig(context);
	}

	/**
	 * Index of the tracker host: 0 for the cn host in China, 1 for the en host elsewhere.
	 */
	public static int getHostType() {
		// Compares only the country, so zh-CN and en-CN both give 0, while zh-TW gives 1.
		return Locale.CHINA.getCountry().equals(Locale.getDefault().getCountry()) ? 0 : 1;
	}

	/**
	 * The tracker hosts are reached over plain http, as the app's other servers are.
	 */
	public static boolean canUseHttpsProtocol() {
		return false;
	}
}

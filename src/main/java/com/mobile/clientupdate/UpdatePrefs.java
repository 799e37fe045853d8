/*
 * Keeps update timing in a private preferences file. Each mark method stores the current time
 * under its key, and its matching check reports whether more than a fixed interval has passed
 * since. Static helpers set up device info before asking UpdateManager for an update, and build a
 * key from package name, channel and version code.
 */
package com.mobile.clientupdate;

import android.content.Context;
import android.content.SharedPreferences;

import com.mobile.clientupdate.d.UpdateCallback;
import com.mobile.clientupdate.e.UpdateManager;
import com.mobile.network.ChannelManager;
import com.mobile.network.DeviceInfo;

public class UpdatePrefs {

	private static volatile UpdatePrefs instance;

	private Context context;

	private SharedPreferences prefs;

	private UpdatePrefs(Context context) {
		this.context = context;
		prefs = this.context.getSharedPreferences("client_update.pref", Context.MODE_PRIVATE);
	}

	public static UpdatePrefs getInstance(Context context) {
		if (instance == null) {
			synchronized (UpdatePrefs.class) {
				if (instance == null) {
					// Only the application context is held, so a passed Activity is not kept by
					// the singleton.
					instance = new UpdatePrefs(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	public static void init(Context context, Context hostContext, UpdateCallback callback) {
		DeviceInfo.getInstance().init(context);
		UpdateManager.getInstance().requireUpdate(hostContext, callback);
	}

	public static String getUpdateKey() {
		DeviceInfo deviceInfo = DeviceInfo.getInstance();
		ChannelManager channelManager = ChannelManager.getInstance();

		// For package a.b, channel x and version 7 this yields a.b_x_7.
		return deviceInfo.getPackageName() + "_" + channelManager.getApiChannelName() + "_" + deviceInfo.getVersionCode();
	}

	public final boolean isNotifyDue() {
		// A missing timestamp reads as 0, so the first call is due; abs makes a clock set
		// backwards also count as elapsed. 24*3600*1000 is one day in milliseconds and fits in an
		// int.
		return Math.abs(System.currentTimeMillis() - prefs.getLong("notify_client_update_time", 0)) > 24 * 3600 * 1000;
	}

	public final void markNotified() {
		// commit writes synchronously before returning.
		prefs.edit().putLong("notify_client_update_time", System.currentTimeMillis()).commit();
	}

	public final boolean isAutoCheckDue() {
		// Same rule with a 12-hour window.
		return Math.abs(System.currentTimeMillis() - prefs.getLong("auto_check_client_update_time", 0)) > 12 * 3600 * 1000;
	}

	public final void markAutoChecked() {
		prefs.edit().putLong("auto_check_client_update_time", System.currentTimeMillis()).commit();
	}
}

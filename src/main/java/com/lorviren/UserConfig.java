package com.lorviren;

import android.content.Context;

import com.mobile.network.ChannelManager;

/**
 * The app's analytics identity: its package name as app id and the api channel it reports.
 */
public final class UserConfig {
	private String appId;
	private String analyticsChannel;

	/**
	 * Both values are read once here, so later channel changes do not reach this object.
	 */
	public UserConfig(Context context) {
		this.appId = context.getPackageName();
		this.analyticsChannel = ChannelManager.getInstance().getApiChannelName();
	}

	public final String getAppId() {
		return this.appId;
	}

	public final String getAnalyticsChannel() {
		return this.analyticsChannel;
	}
}

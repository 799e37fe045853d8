package com.lorviren.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network and locale details for the tracker's header; the rest comes from
 * com.mobile.network.DeviceInfo.
 */
public final class DeviceInfo {

	/**
	 * @return Type of the active network (ConnectivityManager.TYPE_*), -1 when none is connected
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reading this needs the ACCESS_NETWORK_STATE permission.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info == null ? -1 : info.getType();
	}

	/**
	 * @return MCC+MNC of the registered network, null without a telephony service
	 */
	public static String getNetworkOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A device not registered on a network gives "", not null.
		return tm == null ? null : tm.getNetworkOperator();
	}

	public static String getCountryCode(Context context) {
		// Two-letter ISO code; "" when the locale names no country.
		return context.getResources().getConfiguration().locale.getCountry();
	}

	public static String getLanguage(Context context) {
		// Lowercase ISO code; "" when the locale names no language.
		return context.getResources().getConfiguration().locale.getLanguage();
	}
}

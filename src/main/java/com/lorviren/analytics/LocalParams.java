/*
 * Collects device, network, app and user-config values once, when constructed, and keeps them
 * unchanged afterwards. toJsonObject turns them into the short-keyed JSON object that TrackMonitor
 * sends as the header of each posted batch. A non-empty app id from the caller takes priority over
 * the one in the user config. getAppId exposes the resolved id that TrackMonitor uses to tag and
 * select stored tracks.
 */
package com.lorviren.analytics;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lorviren.AppInfo;
import com.lorviren.wrapper.LorviRenAnalytics;
import com.lorviren.UserConfig;
import com.lorviren.util.DeviceInfo;
import com.mobile.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

final class LocalParams {
	private String     sdkVersion;      // Sdk version
	private String     isu;             // Install id
	private String     osName;          // Os Name
	private String     osVersion;       // Android os version
	private String     model;           // Model
	private int        networkType;     // Network Type
	private String     networkOperator; // Network operator
	private String     countryCode;     // Country code
	private double     latitude;        // Latitude, always 0
	private double     longitude;       // Longitude, always 0
	private String     packageName;     // Package name
	private int        appVersionCode;  // Version code for app
	private String     appVersionName;  // Version name for app
	private String     resolution;      // Screen resolution
	private String     deviceId;        // Device id and subscriber id
	private String     cpu;             // Cpu info
	private String     appId;           // App id, from the caller or the user config
	private String     channel;         // Analytics channel from the user config
	private String     language;        // Language used by user

	/**
	 * Everything is read eagerly here, so values such as network type and operator reflect the
	 * moment of construction and are never refreshed.
	 */
	public LocalParams(Context context, String appId) {
		this.sdkVersion = "2.0";
		this.osName = "Android";
		this.osVersion = Build.VERSION.RELEASE;
		this.model = Build.MODEL;
		this.latitude = 0;
		this.longitude = 0;

		// The install id is a hash of the client id, not the raw id.
		this.isu = AppInfo.hash(com.mobile.network.DeviceInfo.getInstance().getClientId(context));
		this.networkType = DeviceInfo.getNetworkType(context);
		this.networkOperator = DeviceInfo.getNetworkOperator(context);
		this.countryCode = DeviceInfo.getCountryCode(context);
		this.language = DeviceInfo.getLanguage(context);
		this.packageName = AppInfo.getPackageName(context);
		this.appVersionName = AppInfo.getVersionName(context);
		this.appVersionCode = AppInfo.getVersionCode(context);
		this.latitude = 0.0;
		this.longitude = 0.0;
		this.resolution = com.mobile.network.DeviceInfo.getScreenSize(context);
		this.deviceId = LocalParams.getDeviceKey(context);
		this.cpu = com.mobile.network.DeviceInfo.getCpuInfo();

		this.appId = appId;
		// A null or empty caller app id falls back to the user config's app id. The channel is set
		// only when a user config exists; otherwise both may stay null.
		UserConfig userConfig = LorviRenAnalytics.getUserConfig(context);
		if (userConfig != null) {
			if (TextUtils.isEmpty(this.appId)) {
				this.appId = userConfig.getAppId();
			}
			this.channel = userConfig.getAnalyticsChannel();
		}

		// Each value is logged under the same short key it gets in the JSON header.
		Logger.debug("LocalParams", "app id: " + this.appId);
		Logger.debug("LocalParams", "sdkv: " + this.sdkVersion);
		Logger.debug("LocalParams", "isu: " + this.isu);
		Logger.debug("LocalParams", "os: " + this.osName);
		Logger.debug("LocalParams", "osv: " + this.osVersion);
		Logger.debug("LocalParams", "model: " + this.model);
		Logger.debug("LocalParams", "nt: " + this.networkType);
		Logger.debug("LocalParams", "no: " + this.networkOperator);
		Logger.debug("LocalParams", "cc: " + this.countryCode);
		Logger.debug("LocalParams", "lat: " + this.latitude);
		Logger.debug("LocalParams", "lon: " + this.longitude);
		Logger.debug("LocalParams", "pn: " + this.packageName);
		Logger.debug("LocalParams", "appvc: " + this.appVersionCode);
		Logger.debug("LocalParams", "appvn: " + this.appVersionName);
		Logger.debug("LocalParams", "res: " + this.resolution);
		Logger.debug("LocalParams", "did: " + this.deviceId);
		Logger.debug("LocalParams", "cpu: " + this.cpu);
		Logger.debug("LocalParams", "lang: " + this.language);
		Logger.debug("LocalParams", "chn: " + this.channel);
	}

	/**
	 * A key to identify device, built from device id and subscriber id
	 * @return a key to identify device, "N_N" when none is available
	 */
	private static String getDeviceKey(Context context) {
		// If the telephony service is unavailable, nothing is appended and the key falls back to
		// N_N below.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		StringBuilder builder = new StringBuilder();
		if (tm != null) {
			try {
				// Both ids are read before anything is appended. If either call throws (for
				// example a SecurityException without phone-state permission), the builder stays
				// empty and the key becomes N_N.
				String deviceId = tm.getDeviceId();
				String subscriberId = tm.getSubscriberId();
				if (TextUtils.isEmpty(deviceId)) {
					builder.append("N");
				} else {
					builder.append(deviceId);
				}

				// Missing parts become N, for example device id 123 with no subscriber id gives
				// 123_N.
				builder.append("_");
				if (TextUtils.isEmpty(subscriberId)) {
					builder.append("N");
				} else {
					builder.append(subscriberId);
				}
			} catch (Exception e) {
				Logger.warn("LocalParams", e.getMessage());
			}
		}

		String deviceKey = builder.toString();
		// The builder is empty only when there was no telephony service or a getter threw.
		if (TextUtils.isEmpty(deviceKey)) {
			deviceKey = "N_N";
		}

		return deviceKey;
	}

	/**
	 * Returns the id resolved in the constructor, which can be null when neither the caller nor
	 * the user config supplied one.
	 */
	final String getAppId() {
		return this.appId;
	}

	/**
	 * Convert to json object
	 * @return json object
	 */
	public final JSONObject toJsonObject() {
		final JSONObject json = new JSONObject();

		Logger.debug("LocalParams", "[asJsonObject] version: " + this.appVersionName);
		try {
			// JSONObject.put with a null value removes the key, so null fields such as channel or
			// app id are simply absent from the header.
			json.put("isu", this.isu);
			json.put("app_id", this.appId);
			json.put("chn", this.channel);
			json.put("cc", this.countryCode);
			json.put("cpu", this.cpu);
			json.put("did", this.deviceId);
			json.put("lang", this.language);
			// Numeric fields are sent as strings, for example latitude 0.0 becomes "0.0" and the
			// version code an integer's decimal text.
			json.put("lat", String.valueOf(this.latitude));
			json.put("lon", String.valueOf(this.longitude));
			json.put("model", this.model);
			json.put("no", this.networkOperator);
			json.put("nt", String.valueOf(this.networkType));
			json.put("os", this.osName);
			json.put("osv", this.osVersion);
			json.put("pn", this.packageName);
			json.put("appvn", this.appVersionName);
			json.put("appvc", String.valueOf(this.appVersionCode));
			json.put("sdkv", this.sdkVersion);
			json.put("res", this.resolution);
		} catch (JSONException e) {
			Logger.debug("LocalParams", "[asJsonObject] error");
			throw new RuntimeException(e);
		}

		return json;
	}
}

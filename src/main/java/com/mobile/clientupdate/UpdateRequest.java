/*
 * Holds device and client details for one update check, set once in the constructor. buildUrl
 * renders them as query parameters on the base URL for a GET, and toJson merges them into the
 * shared client info for the encrypted POST. Both use the same keys and read the channel name when
 * rendering rather than storing it.
 */
package com.mobile.clientupdate;

import android.net.Uri;

import com.mobile.network.ChannelManager;
import com.mobile.network.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateRequest {

	private Uri url;

	private String source;

	private String packageName;

	private int versionCode;

	private String deviceId;

	private String os;

	private String osVersion;

	private int screenWidth;

	private int screenHeight;

	private String model;

	private String cpu;

	private String rom;

	private String oldHash;

	/**
	 * Argument order differs from field order: source follows packageName, and cpu precedes model;
	 * UpdateClient passes them in exactly this order.
	 */
	public UpdateRequest(String url, String packageName, String source, int versionCode, String deviceId, String os, String osVersion, int screenWidth, int screenHeight, String cpu, String model, String rom, String oldHash) {

		// Parsed once so buildUrl can extend it with buildUpon on every call.
		this.url = Uri.parse(url);
		this.packageName = packageName;
		this.source = source;
		this.versionCode = versionCode;
		this.deviceId = deviceId;
		this.os = os;
		this.osVersion = osVersion;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.cpu = cpu;
		this.model = model;
		this.rom = rom;
		this.oldHash = oldHash;
	}

	public final String buildUrl() {
		Uri.Builder builder = url.buildUpon()
			.appendQueryParameter("pn", packageName)
			.appendQueryParameter("src", source)
			.appendQueryParameter("vn", String.valueOf(versionCode))
			.appendQueryParameter("did", deviceId)
			.appendQueryParameter("os", os)
			.appendQueryParameter("osvn", osVersion)
			.appendQueryParameter("re", screenWidth + "*" + screenHeight)
			.appendQueryParameter("clientid", deviceId)
			.appendQueryParameter("md", model)
			.appendQueryParameter("cpu", cpu)
			.appendQueryParameter("rom", rom)
			.appendQueryParameter("chn", ChannelManager.getInstance().getApiChannelName())
			.appendQueryParameter("old_hash", oldHash);
		
		return builder.toString();
	}

	public final JSONObject toJson() {
		// Starts from DeviceInfo's client info so those fields travel too; any key set below
		// replaces a same-named one already there.
		JSONObject res = DeviceInfo.buildClientInfo();
		try {
			res.put("pn", packageName);
			res.put("src", source);
			res.put("pn", packageName);
			res.put("vn", String.valueOf(versionCode));
			res.put("did", deviceId);
			res.put("os", os);
			res.put("osvn", osVersion);
			res.put("re", screenWidth + "*" + screenHeight);
			res.put("clientid", deviceId);
			res.put("md", model);
			res.put("cpu", cpu);
			res.put("rom", rom);
			res.put("chn", ChannelManager.getInstance().getApiChannelName());
			res.put("old_hash", oldHash);
		} catch (JSONException e) {
			// A put failure yields null instead of a partial object.
			res = null;
		}
		return res;
	}
}

/*
 * Reads the app's own package name, version name and version code from the package manager, and
 * hashes text into lowercase hex MD5.
 */
package com.lorviren;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mobile.log.Logger;

import java.security.MessageDigest;

/**
 * Details of the app's own package, and the hash that hides ids sent to the tracker.
 */
public final class AppInfo {

	/**
	 * @return Hex MD5 of the text's UTF-8 bytes
	 */
	public static String hash(String text) {
		StringBuilder builder = new StringBuilder();
		try {
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// Each digest byte becomes two hex digits; for example, byte -1 masks to 255 and
				// prints as ff, so a successful hash is 32 characters.
				builder.append(String.format("%02x", b & 0xff));
			}
		} catch (Exception e) {
			// The whole digest is computed before any hex is appended, so a failure returns an
			// empty string.
			Logger.warn("AppInfo", e.getMessage());
		}
		return builder.toString();
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? null : info.versionName;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// Gives 0 when the package info cannot be read.
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.warn("AppInfo", e.getMessage());
			// Returning null lets the callers fall back to a null name or a code of 0.
			return null;
		}
	}
}

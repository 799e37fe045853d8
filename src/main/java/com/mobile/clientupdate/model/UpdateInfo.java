/*
 * Describes an available app update, built from server JSON by fromJson and passed between
 * components as a Parcelable. fromJson uses optString and optInt, so a missing key gives an empty
 * string or zero instead of throwing. isValid then rejects records that are incomplete or whose
 * version is not newer than the installed one. writeToParcel and
 * UpdateInfoCreator.createFromParcel must keep the same field order, because parcel reads are
 * positional.
 */
package com.mobile.clientupdate.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mobile.network.DeviceInfo;

import java.util.List;

import org.json.JSONObject;

public class UpdateInfo implements Parcelable {

	private static final String KEY_DOWNLOAD_URL = "download_url";

	private static final String KEY_TITLE = "title";
	private static final String KEY_CONTENT_TITLE = "content_title";

	private static final String KEY_VERSION_NAME = "version_name";
	private static final String KEY_VERSION_CODE = "version_code";
	private static final String KEY_CHANNEL_FORMOTE = "channel_promote";

	private static final String KEY_UPDATE_TIME = "update_time";
	private static final String KEY_CHANGE_LOG = "change_log";

	private static final String KEY_IS_FORCE = "is_force";
	private static final String KEY_IS_AUTO = "is_auto";

	private static final String KEY_BUTTON = "button";

	protected static final String KEY_PACKAGE_HASH = "package_hash";

	protected static final String KEY_FILE_HASH = "file_hash";

	String downloadUrl;
	String versionName;
	int versionCode;

	String updateTime;
	String changeLog;
	List buttons;

	String packageHash;
	String title;
	String contentTitle;

	String fileHash;

	/**
	 * Android locates this static field by its name, CREATOR, when it unparcels the object, for
	 * example through getParcelableExtra in ClientUpdateService.
	 */
	public static final Parcelable.Creator CREATOR = new UpdateInfoCreator();

	public static UpdateInfo fromJson(JSONObject json) {
		UpdateInfo update = new UpdateInfo();
		// A null json returns an UpdateInfo whose strings are null and whose version code is 0,
		// and isValid rejects it.
		if (json != null) {
			update.downloadUrl = json.optString(KEY_DOWNLOAD_URL);
			update.versionName = json.optString(KEY_VERSION_NAME);
			update.versionCode = json.optInt(KEY_VERSION_CODE);
			json.optBoolean(KEY_CHANNEL_FORMOTE);
			update.title = json.optString(KEY_TITLE);
			update.contentTitle = json.optString(KEY_CONTENT_TITLE);
			update.updateTime = json.optString(KEY_UPDATE_TIME);
			update.changeLog = json.optString(KEY_CHANGE_LOG);
			update.buttons = DialogButton.fromJsonArray(json
					.optJSONArray(KEY_BUTTON));
			json.optBoolean(KEY_IS_FORCE, false);
			json.optBoolean(KEY_IS_AUTO, true);
			update.packageHash = json.optString(KEY_PACKAGE_HASH);
			update.fileHash = json.optString(KEY_FILE_HASH);
		}

		return update;
	}

	public final String getDownloadUrl() {
		return downloadUrl;
	}

	public final String getVersionName() {
		return versionName;
	}

	public final int getVersionCode() {
		return versionCode;
	}

	public final String getChangeLog() {
		return changeLog;
	}

	/**
	 * {@inheritDoc}
	 */

	public int describeContents() {
		return 0;
	}

	public final String getPackageHash() {
		return packageHash;
	}

	public final String getFileHash() {
		return fileHash;
	}

	/**
	 * Checks that download url, titles, version name/code and change log are
	 * set and that the version is newer than the installed one.
	 * */
	public final boolean isValid() {
		// TextUtils.isEmpty treats null and "" alike. For example, if the installed version code
		// is 40, an update with code 41 and every text field set is valid, but one with code 40 is
		// not.
		return !TextUtils.isEmpty(downloadUrl)
				&& !TextUtils.isEmpty(title)
				&& !TextUtils.isEmpty(contentTitle)
				&& !TextUtils.isEmpty(versionName) && versionCode != 0
				&& !TextUtils.isEmpty(changeLog)
				&& versionCode > DeviceInfo.getInstance().getVersionCode();
	}

	/**
	 * {@inheritDoc}
	 */

	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written positionally in this order. A new field has to be added at the same
		// position in UpdateInfoCreator, or every later read shifts.
		dest.writeString(downloadUrl);
		dest.writeString(versionName);
		dest.writeInt(versionCode);

		dest.writeString(title);
		dest.writeString(contentTitle);
		dest.writeString(updateTime);
		dest.writeString(changeLog);
		// writeTypedList writes a count and then each DialogButton through its own writeToParcel.
		// A null list is written as a count of -1.
		dest.writeTypedList(buttons);
		dest.writeString(packageHash);
		dest.writeString(fileHash);
	}
}

/*
 * Reads an UpdateInfo back from a Parcel in exactly the order UpdateInfo.writeToParcel writes it.
 * A mismatch in any position corrupts every field read after it.
 */
package com.mobile.clientupdate.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

final class UpdateInfoCreator implements Parcelable.Creator {
	/**
	 * {@inheritDoc}
	 */

	public final Object createFromParcel(Parcel source) {
		final UpdateInfo update = new UpdateInfo();
		update.downloadUrl = source.readString();
		update.versionName = source.readString();
		update.versionCode = source.readInt();
		update.title = source.readString();
		update.contentTitle = source.readString();
		update.updateTime = source.readString();
		update.changeLog = source.readString();
		// buttons is always given a new list before readTypedList fills it, so an unparceled
		// UpdateInfo has a non-null button list even when the sender's list was null.
		final ArrayList buttons = new ArrayList();
		update.buttons = buttons;
		source.readTypedList(buttons, DialogButton.CREATOR);
		update.packageHash = source.readString();
		update.fileHash = source.readString();
		return update;
	}

	/**
	 * {@inheritDoc}
	 */

	public final Object[] newArray(int size) {
		return new UpdateInfo[size];
	}
}

/*
 * Rebuilds a DialogButton from a Parcel by reading text, url and type in exactly that order, so
 * the order must match the one the button writes; newArray supplies typed arrays.
 */
package com.mobile.clientupdate.model;

import android.os.Parcel;
import android.os.Parcelable;

final class DialogButtonCreator implements Parcelable.Creator {
	/**
	 * {@inheritDoc}
	 */

	public final Object createFromParcel(Parcel source) {
		final DialogButton button = new DialogButton();
		button.text = source.readString();
		button.url = source.readString();
		button.type = source.readInt();
		return button;
	}

	/**
	 * {@inheritDoc}
	 */

	public final Object[] newArray(int size) {
		return new DialogButton[size];
	}
}

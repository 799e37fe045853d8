package com.mobile.clientupdate.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One button of the update dialog as the server's "button" array describes it.
 */
public class DialogButton implements Parcelable {

	private static final String KEY_TEXT = "text";
	private static final String KEY_URL = "url";
	private static final String KEY_TYPE = "type";

	String text;
	String url;
	int type;

	/**
	 * Android looks up this field by name to rebuild buttons from a parcel.
	 */
	public static final Parcelable.Creator CREATOR = new DialogButtonCreator();

	/**
	 * A null array gives null; entries that are not objects are skipped.
	 */
	public static List fromJsonArray(JSONArray array) {
		// Null stays distinct from an empty list, which an empty array gives.
		if (array == null) {
			return null;
		}
		List buttons = new ArrayList();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			if (json != null) {
				DialogButton button = new DialogButton();
				// A missing text or url reads as "", and a missing type as 0.
				button.text = json.optString(KEY_TEXT);
				button.url = json.optString(KEY_URL);
				button.type = json.optInt(KEY_TYPE);
				buttons.add(button);
			}
		}
		return buttons;
	}

	public int describeContents() {
		// No file descriptors are written.
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// Same order DialogButtonCreator reads: text, url, type.
		dest.writeString(text);
		dest.writeString(url);
		dest.writeInt(type);
	}
}

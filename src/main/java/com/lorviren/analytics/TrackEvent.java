package com.lorviren.analytics;

import android.text.TextUtils;

import com.mobile.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

final class TrackEvent {
	private String category;   // User action type, required
	private String action;     // User action name, required
	private String label;      // Track label, optional
	private int    value;      // Track value, optional
	private long   time;       // Time unix timestamp, optional


	/**
	 * Private constructor
	 */
	private TrackEvent() {
		super();
	}

	/**
	 * Returns null for empty text, invalid json or a missing "ctg"/"act"; optional fields default
	 * to "-", 0 and 0.
	 */
	public static TrackEvent fromJson(String text) {
		TrackEvent trackEvent = null;
		if (!TextUtils.isEmpty(text)) {
			try {
				JSONObject json = new JSONObject(text);
				trackEvent = TrackEvent.create(json.optString("ctg"), json.optString("act"));
				if (trackEvent != null) {
					trackEvent.setLabel(json.optString("lab"));
					trackEvent.setValue(json.optInt("val"));
					trackEvent.setTime(json.optLong("t"));
				}
			} catch (Exception e) {
				trackEvent = null;
				Logger.warn("TrackEvent", e.getMessage());
			}
		}

		return trackEvent;
	}

	/**
	 * Create a new track event instance
	 * @param category User action type
	 * @param action User action name
	 * @return Event instance
	 */
	public static TrackEvent create(String category, String action) {
		TrackEvent ev = new TrackEvent();
		try {
			if (TextUtils.isEmpty(category)) {
				throw new IllegalArgumentException("category can not be null.");
			}
			ev.category = category;

			if (TextUtils.isEmpty(action)) {
				throw new IllegalArgumentException("action can not be null.");
			}
			ev.action = action;
		} catch (IllegalArgumentException e) {
			ev = null;
		}

		return ev;
	}

	/**
	 * Returns null if a json put fails; callers must check it.
	 */
	public final JSONObject toJson() {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("ctg", this.category);
			obj.put("act", this.action);
			obj.put("lab", this.label);
			obj.put("val", this.value);
			obj.put("t", this.time);
		} catch (JSONException e) {
			obj = null;
		}

		return obj;
	}

	/**
	 * Set an integral value to track
	 * @param value Integral value
	 */
	public synchronized final void setValue(int value) {
		this.value = value;
	}

	/**
	 * Set track time
	 * @param time Track time with unix_timestamp format
	 */
	public synchronized final void setTime(long time) {
		this.time = time;
	}

	/**
	 * Set label for track
	 * @param label Label, string type
	 */
	public synchronized final void setLabel(String label) {
		this.label = label;
		// An empty or null label is stored as "-", so "lab" is never empty in the json.
		if (TextUtils.isEmpty(this.label)) {
			this.label = "-";
		}
	}
}

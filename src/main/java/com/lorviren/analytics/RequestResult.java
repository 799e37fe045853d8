package com.lorviren.analytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server reply of the form {"status": int, "data": ...}; status 0 means success.
 */
public final class RequestResult {
	private int    status;
	private String data;

	public RequestResult(String body) throws JSONException {
		JSONObject json = new JSONObject(body);
		// A missing status gives -1, which never counts as success.
		this.status = json.optInt("status", -1);
		// The raw text of data; a missing key gives "".
		this.data = json.optString("data");
	}

	public final int getStatus() {
		return this.status;
	}

	public final String getData() {
		return this.data;
	}
}

/*
 * Runs one update request for UpdateClient, picking the transport by whether UpdateProvider is
 * available. Without it, a GET goes to the URL built from the cached request parameters; with it,
 * an encrypted JSON body is posted to the provider's channel and the reply is decrypted. The
 * exchange is logged through HttpTrafficLogger and parsed into UpdateInfo, while status failures
 * are logged by code and rethrown.
 */
package com.mobile.clientupdate;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.CommonUtils;
import com.mobile.clientupdate.b.UpdateProvider;
import com.mobile.clientupdate.model.UpdateInfo;
import com.mobile.network.HttpExecutor;
import com.mobile.network.HttpTrafficLogger;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

final class UpdateTask {

	private UpdateClient client;

	private Context context;

	UpdateTask(UpdateClient client, Context context) {
		this.client = client;
		this.context = context;
	}

	public final UpdateInfo fetch() throws UpdateException, JSONException, IOException {
		boolean isPostChannel = UpdateProvider.getInstance().isAvailable();
		JSONObject jsonResult;
		String url;
		if (!isPostChannel) {
			// requestParams must already exist; checkUpdate builds it before creating the task.
			url = client.requestParams.buildUrl();
		} else {
			url = UpdateProvider.getInstance().getChannel();
		}
		try {
			HttpEntity entity;
			if (!isPostChannel) {
				entity = UpdateClient.request(url, null);
			} else {
				JSONObject params = client.requestParams.toJson();
				String encryptedParams = HttpExecutor.buildEncryptedBody(params).toString();
				entity = UpdateClient.request(url, encryptedParams);
			}
			jsonResult = CommonUtils.readJson(entity);

			if (jsonResult != null && isPostChannel) {
				String decryptedResult = HttpExecutor.decryptMessage(jsonResult);
				// If decryption yields nothing, the raw reply JSON is kept.
				if (!TextUtils.isEmpty(decryptedResult)) {
					jsonResult = new JSONObject(decryptedResult);
				}
			}
			HttpTrafficLogger.logExchange(url, isPostChannel ? "POST" : "GET", null, null, HttpStatus.SC_OK,
				jsonResult != null ? jsonResult.toString() : null);
		} catch (UpdateException e) {
			// Code 2 (non-200) is logged with status -1 and code 3 (304) with 304; any other code
			// is rethrown without logging.
			switch (e.getCode()) {
				case 2:
					HttpTrafficLogger.logExchange(url, "GET", null, null, -1, null);
					break;
				case 3:
					HttpTrafficLogger.logExchange(url, "GET", null, null, HttpStatus.SC_NOT_MODIFIED, null);
					break;
			}
			throw e;
		}

		return UpdateInfo.fromJson(jsonResult);
	}
}

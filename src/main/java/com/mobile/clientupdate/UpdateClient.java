/*
 * Checks a server for a newer client build. The singleton gathers device, screen and package-hash
 * details once into a cached UpdateRequest, hands itself to an UpdateTask that fetches and parses
 * the answer, and wraps parsing, I/O, argument and memory failures in UpdateException. The static
 * request helper sends the HTTP call for UpdateTask, turning a 304 status into code 3 and any
 * other non-200 status into code 2.
 */
package com.mobile.clientupdate;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.mobile.clientupdate.b.UpdateProvider;
import com.mobile.clientupdate.model.UpdateInfo;
import com.mobile.log.Logger;
import com.mobile.network.DeviceInfo;
import com.mobile.network.HttpResult;
import com.mobile.network.RequestBuilder;
import com.mobile.network.StringCodec;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;

public final class UpdateClient {

	/**
	 * Created lazily by getInstance; the synchronized method keeps two threads from building
	 * separate clients.
	 */
	private static UpdateClient instance;

	/**
	 * Built on the first checkUpdate with a non-null context and reused afterwards, so device
	 * details are read only once; UpdateTask reads it directly.
	 */
	UpdateRequest requestParams;

	private UpdateClient() {
	}

	public static synchronized UpdateClient getInstance() {
		if (instance == null) {
			instance = new UpdateClient();
		}
		return instance;
	}

	public final UpdateInfo checkUpdate(Context hostContext) throws UpdateException {
		// Without cached parameters and without a context nothing can be built, so the check
		// returns null rather than failing.
		if (requestParams == null) {
			if (hostContext == null) {
				return null;
			}
			DeviceInfo deviceInfo = DeviceInfo.getInstance();
			DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
			// Hash of the installed package file, lowercased, sent to the server as old_hash.
			String localMd5 = StringCodec.md5(
			        new File(hostContext.getPackageCodePath()))
				        .toLowerCase();
			requestParams = new UpdateRequest(UpdateProvider.getInstance()
				.getChannel(), deviceInfo.getPackageName(), DeviceInfo.getSource(), deviceInfo
				.getVersionCode(), deviceInfo.getClientId(hostContext), DeviceInfo
				.getOsName(), DeviceInfo.getOsVersion(),
			        dm.widthPixels, dm.heightPixels, DeviceInfo
				        .getCpuInfo(), DeviceInfo.getDeviceModel(), DeviceInfo.getRom(), localMd5);
		}

		// An UpdateException from the task, such as a status code thrown by request, passes
		// through execute unchanged.
		return (UpdateInfo) execute(new UpdateTask(this, hostContext));
	}

	private static Object execute(UpdateTask updateTask) throws UpdateException {
		Object response = null;
		try {
			response = updateTask.fetch();
		} catch (IllegalArgumentException e) {
			Logger.error("UpdateServiceClient", "IllegalArgumentException ");
			throw new UpdateException(e);
		} catch (IOException e) {
			Logger.error("UpdateServiceClient", "IOException ");
			throw new UpdateException(e);
		} catch (JSONException e) {
			Logger.error("UpdateServiceClient", "JSONException ");
			throw new UpdateException(e);
		} catch (OutOfMemoryError e) {
			Logger.error("UpdateServiceClient", "OutOfMemoryError ");
			throw new UpdateException(e);
		}

		return response;
	}

	static HttpEntity request(String uri, String params) throws UpdateException, IOException {
		ByteArrayEntity entity = null;
		// A null or empty body leaves the entity null; UpdateTask passes null on its non-POST
		// path.
		if (!TextUtils.isEmpty(params)) {
			// getBytes encodes with the platform default charset.
			entity = new ByteArrayEntity(params.getBytes());
		}
		HttpResult res = new RequestBuilder(uri).setEntity(entity).build().execute();

		int sc = res.statusLine.getStatusCode();

		if (sc == HttpStatus.SC_NOT_MODIFIED) {
			throw new UpdateException(3);
		}

		if (sc != HttpStatus.SC_OK) {
			throw new UpdateException(2);
		}

		return res.entity;
	}
}

package com.mobile.onelocker.settings;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.CommonUtils;
import com.android.volley.ResultListener;
import com.mobile.log.Logger;
import com.mobile.network.HttpExecutor;
import com.mobile.network.HttpResult;
import com.mobile.network.RequestBuilder;
import com.mobile.onelocker.slide.PrivacyConfig;

import org.apache.http.HttpStatus;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * Posts the (encrypted) client info to the settings service off the main thread, and hands the
 * listener the PrivacyConfig of the reply, or null when the request failed, on the main thread.
 * The reply's envelope holds {"track_privacy": bool, "encrypt_push": bool, "encrypt_update": bool}.
 */
public final class SettingsRequest implements Runnable {
    private static final String SETTINGS_URL = "http://service.example/api/settings.json";

    private final JSONObject body;
    private final ResultListener listener;

    public SettingsRequest(JSONObject body, ResultListener listener) {
        this.body = body;
        this.listener = listener;
    }

    public final void send() {
        // A new thread is started per send, because run blocks on network I/O.
        new Thread(this, "SettingsRequest").start();
    }

    @Override
    public final void run() {
        PrivacyConfig config = null;
        // Any failure (encoding, network, decrypting or parsing) leaves config null.
        try {
            HttpResult result = new RequestBuilder(SETTINGS_URL)
                    .setEntity(new ByteArrayEntity(body.toString().getBytes("UTF-8"))).build().execute();
            // A reply other than 200 also gives null.
            if (result.statusLine.getStatusCode() == HttpStatus.SC_OK) {
                // The reply body is decrypted before it is parsed as JSON.
                JSONObject reply = new JSONObject(HttpExecutor.decryptMessage(CommonUtils.readJson(result.entity)));
                // getBoolean throws on a missing or non-boolean key, so a partial reply gives null
                // rather than a partial config.
                config = new PrivacyConfig(reply.getBoolean("track_privacy"),
                        reply.getBoolean("encrypt_push"), reply.getBoolean("encrypt_update"));
            }
        } catch (Exception e) {
            Logger.warn("SettingsRequest", "settings request failed: " + e);
        }
        // A final copy is required for use inside the anonymous Runnable.
        final PrivacyConfig settings = config;
        // The listener is called on the main thread after every run, with null on failure.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(settings);
            }
        });
    }
}

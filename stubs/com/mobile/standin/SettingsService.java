package com.mobile.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the settings service (POST /api/settings.json, the app's SettingsRequest): opens the
 * sealed client info, keeps it, and replies sealed {"track_privacy", "encrypt_push",
 * "encrypt_update"} from the flags it holds; a flag left null is left out of the reply. While
 * down, it takes the request but drops the connection without an answer.
 */
public final class SettingsService implements HttpHandler {
    public static volatile Boolean trackPrivacy = false;
    public static volatile Boolean encryptPush = false;
    public static volatile Boolean encryptUpdate = false;
    public static volatile boolean down;
    /** The client info of each request received. */
    public static final List<JSONObject> received = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String body = new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8);
            received.add(new JSONObject(StandInServer.open(new JSONObject(body).getString("data"))));
            if (down) {
                exchange.close();
                return;
            }
            JSONObject reply = new JSONObject();
            reply.put("track_privacy", trackPrivacy);
            reply.put("encrypt_push", encryptPush);
            reply.put("encrypt_update", encryptUpdate);
            StandInServer.reply(exchange, 200, StandInServer.seal(reply.toString()).getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | IllegalArgumentException e) {
            StandInServer.reply(exchange, 400, null);
        }
    }
}

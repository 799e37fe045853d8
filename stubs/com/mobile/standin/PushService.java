package com.mobile.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the push service (POST <channel>messages.json, the push library's MessageClient).
 * It reads the client info from the form fields, or from the sealed JSON body that a silent
 * provider sends, keeps it, and replies with the messages it holds whose id is above the request's
 * "t": a JSON array of {"id", "type", "value"}, sealed when the request was. A GET of another path
 * under the channel answers the icon bytes a test put there (404 when none).
 */
public final class PushService implements HttpHandler {
    /** The messages the service holds, each {"id", "type", "value"}. */
    public static final List<JSONObject> messages = new CopyOnWriteArrayList<>();
    /** Icon bytes by request path, e.g. "/api/notification/android/icon.png". */
    public static final Map<String, byte[]> icons = new ConcurrentHashMap<>();
    /** The client info of each check-in that came as form fields. */
    public static final List<JSONObject> forms = new CopyOnWriteArrayList<>();
    /** The client info of each check-in that came sealed. */
    public static final List<JSONObject> sealed = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.endsWith("/messages.json")) {
            byte[] icon = icons.get(path);
            StandInServer.reply(exchange, icon == null ? 404 : 200, icon == null ? new byte[0] : icon);
            return;
        }
        try {
            String body = new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            boolean form = type != null && type.startsWith("application/x-www-form-urlencoded");
            JSONObject info;
            if (form) {
                info = new JSONObject();
                for (String field : body.split("&")) {
                    String[] pair = field.split("=", 2);
                    info.put(URLDecoder.decode(pair[0], "UTF-8"),
                            pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
                }
                forms.add(info);
            } else {
                info = new JSONObject(StandInServer.open(new JSONObject(body).getString("data")));
                sealed.add(info);
            }
            long t = info.optLong("t");
            JSONArray reply = new JSONArray();
            for (JSONObject message : messages) {
                if (message.optLong("id") > t) {
                    reply.put(message);
                }
            }
            String text = form ? reply.toString() : StandInServer.seal(reply.toString());
            StandInServer.reply(exchange, 200, text.getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | IllegalArgumentException e) {
            StandInServer.reply(exchange, 400, null);
        }
    }
}

package com.mobile.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the event tracker, POST /track/1/logs on the tracker hosts: gunzips the JSON
 * {header, body[]}, keeps the header and the events of every post it receives, and replies
 * {"status":0} — or HTTP 500 while a test sets fail.
 */
public final class TrackerService implements HttpHandler {
    public static final List<JSONObject> headers = new CopyOnWriteArrayList<>();
    public static final List<JSONObject> events = new CopyOnWriteArrayList<>();
    public static volatile boolean fail;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(StandInServer.readBody(exchange)))) {
            JSONObject post = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONArray body = post.getJSONArray("body");
            for (int i = 0; i < body.length(); i++) {
                events.add(body.getJSONObject(i));
            }
            headers.add(post.getJSONObject("header"));
        } catch (Exception e) {
            StandInServer.reply(exchange, 400, null);
            return;
        }
        StandInServer.reply(exchange, fail ? 500 : 200, fail ? null : "{\"status\":0}".getBytes(StandardCharsets.UTF_8));
    }
}

package com.mobile.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's web services, which can't be had here. One HTTP server on port 80 of the
 * address that stubs/hosts gives "service.example" (127.0.0.1), answering the push, settings,
 * update, tracker and image requests that the code sends to its own host names. Each service is a
 * handler beside this class that computes its replies from the request and the data it holds.
 */
public final class StandInServer {
    private static HttpServer server;

    private StandInServer() {
    }

    /** Starts the server once for this JVM; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("service.example"), 80), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        route("/api/settings.json", new SettingsService());
        route("/images/", new ImageService());
        route("/api/notification/android/", new PushService());
        route("/track/1/logs", new TrackerService());
        route("/api/updateservice.json", new UpdateService());
        route("/update/", new UpdateService());
        server.start();
    }

    static synchronized void route(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    /** The request envelope of HttpExecutor: {"data": Base64 of the message's UTF-8 text}. */
    static String seal(String message) {
        return "{\"data\":\"" + Base64.getEncoder().encodeToString(message.getBytes(StandardCharsets.UTF_8)) + "\"}";
    }

    static String open(String data) {
        return new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
    }
}

package com.mobile.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the image server that ImageFetcher downloads from (GET of an image url with width
 * and height query parameters). Serves the PNG bytes a test put under the request's path, 404 for
 * any other path; a path given failures answers 500 that many times first. Every request is kept
 * (path and query) so tests can count fetches.
 */
public final class ImageService implements HttpHandler {
    /** Image bytes by request path, e.g. "/images/a.png". */
    public static final Map<String, byte[]> images = new ConcurrentHashMap<>();
    /** How many more requests for a path fail with 500. */
    public static final Map<String, Integer> failures = new ConcurrentHashMap<>();
    /** Each request received, as "path?query". */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /** How many requests came for the path. */
    public static int count(String path) {
        synchronized (requests) {
            int n = 0;
            for (String request : requests) {
                if (request.equals(path) || request.startsWith(path + "?")) {
                    n++;
                }
            }
            return n;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        Integer fail = failures.get(path);
        if (fail != null && fail > 0) {
            failures.put(path, fail - 1);
            StandInServer.reply(exchange, 500, new byte[0]);
            return;
        }
        byte[] image = images.get(path);
        if (image == null) {
            StandInServer.reply(exchange, 404, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        StandInServer.reply(exchange, 200, image);
    }
}

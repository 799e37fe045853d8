package com.galrodor.push;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Marks a message request body that carries no content type of its own (the encrypted JSON body)
 * as JSON, so the server can tell it from the form body.
 */
public final class RequestInterceptor implements HttpRequestInterceptor {
    @Override
    public void process(HttpRequest request, HttpContext context) {
        // A request that already names a content type, such as the form body, keeps it; the header
        // is never added twice.
        if (!request.containsHeader("Content-Type")) {
            request.addHeader("Content-Type", "application/json; charset=utf-8");
        }
    }
}

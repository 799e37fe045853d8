package com.mobile.network;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

/**
 * The reply of HttpExecutor.execute. The entity is not read yet; the caller reads and closes it.
 */
public final class HttpResult
{
    public final HttpResponse response;
    public final StatusLine statusLine;
    public final HttpEntity entity;

    /**
     * Status line and entity are taken from the response once, at construction.
     */
    HttpResult(HttpResponse response)
    {
        this.response = response;
        this.statusLine = response.getStatusLine();
        this.entity = response.getEntity();
    }
}

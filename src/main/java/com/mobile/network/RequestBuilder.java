package com.mobile.network;

import org.apache.http.HttpEntity;

/**
 * Builds an HttpExecutor: a POST of the entity when one is set, else a GET.
 */
public final class RequestBuilder
{
    private final String uri;
    private HttpEntity entity;

    public RequestBuilder(String uri)
    {
        this.uri = uri;
    }

    public RequestBuilder setEntity(HttpEntity entity)
    {
        // The last entity set wins; null turns the request back into a GET.
        this.entity = entity;
        return this;
    }

    public HttpExecutor build()
    {
        return new HttpExecutor(uri, entity);
    }
}

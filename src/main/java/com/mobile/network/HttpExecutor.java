package com.mobile.network;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one request built by RequestBuilder, and wraps/unwraps the request envelope.
 *
 * Envelope form (the stand-in server reads and writes the same): a JSON object with one field,
 * {"data": "<Base64 (standard alphabet, '=' padding) of the UTF-8 JSON text of the message>"}.
 */
public final class HttpExecutor
{
    private static final String ENVELOPE_FIELD = "data";

    private final String uri;
    private final HttpEntity entity;

    HttpExecutor(String uri, HttpEntity entity)
    {
        this.uri = uri;
        this.entity = entity;
    }

    /**
     * The entity of the result is left open for the caller to read.
     */
    public HttpResult execute() throws IOException
    {
        HttpRequestBase request;
        // Any entity, even an empty one, makes the request a POST.
        if (entity != null)
        {
            HttpPost post = new HttpPost(uri);
            post.setEntity(entity);
            request = post;
        }
        else
        {
            request = new HttpGet(uri);
        }
        // A new client per call, so no connections are shared between requests.
        return new HttpResult(new DefaultHttpClient().execute(request));
    }

    public static JSONObject buildEncryptedBody(JSONObject message)
    {
        JSONObject body = new JSONObject();
        try
        {
            body.put(ENVELOPE_FIELD, Base64.encode(message.toString().getBytes("UTF-8")));
        }
        catch (JSONException e)
        {
            // Can't happen: the key is a fixed non-null name and the value a string.
            throw new AssertionError(e);
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is always supported on Java.
            throw new AssertionError(e);
        }
        return body;
    }

    /**
     * Returns the message text of an envelope, or "" for a body that is no envelope.
     */
    public static String decryptMessage(JSONObject body)
    {
        // A missing field gives the "" default, the same as an empty one.
        String data = body.optString(ENVELOPE_FIELD, "");
        if (data.length() == 0)
        {
            return "";
        }
        try
        {
            return new String(Base64.decode(data), "UTF-8");
        }
        catch (IllegalArgumentException e)
        {
            // Data that Base64.decode rejects also yields "", so callers can't tell a bad envelope
            // from none.
            return "";
        }
        catch (UnsupportedEncodingException e)
        {
            throw new AssertionError(e);
        }
    }
}

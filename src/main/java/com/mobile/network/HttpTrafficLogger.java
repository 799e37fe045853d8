/*
 * Writes debug logs of an HTTP exchange. logRequest takes the URI, method and headers, plus the
 * entity for POST requests, from an Apache HttpRequestBase and hands them to logExchange, which
 * logs request and response fields line by line. Long entity and response texts go through
 * logChunked so that each log call carries at most 256 characters of text.
 */
package com.mobile.network;

import com.mobile.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;

public final class HttpTrafficLogger
{
    private static String TAG = "ApiTracker";
    /**
     * Upper bound on the text length of one log call.
     */
    private static int MAX_CHUNK_LENGTH = 256;

    private static void logChunked(String header, String text)
    {
        // Null text counts as length 0 and is logged as the header plus "null".
        int length = text == null ? 0 : text.length();
        if (length > MAX_CHUNK_LENGTH)
        {
            // Cuts the text into consecutive 256-character pieces, the last one shorter: 600
            // characters give 256, 256 and 88, each logged with the same header by the recursive
            // call.
            for (int i = 0; i * MAX_CHUNK_LENGTH < length; i++)
            {
                String chunk = (i + 1) * MAX_CHUNK_LENGTH < length 
                        ? text.substring(i * MAX_CHUNK_LENGTH, (i + 1) * MAX_CHUNK_LENGTH) : text.substring(i * MAX_CHUNK_LENGTH);
                logChunked(header, chunk);
            }
        }
        else
        {
            Logger.debug(TAG, header + text);
        }
    }

    public static void logExchange(String uri, String method, HttpEntity entity, Header[] headers, int responseCode, String responseText)
    {
        Logger.debug(TAG, "Request");
        Logger.debug(TAG, "    uri: " + uri);
        Logger.debug(TAG, "    method: " + method);
        // Only repeatable entities are read, so logging does not use up a body that can be read
        // only once.
        if (entity != null && entity.isRepeatable())
        {
            try
            {
                String entityText = null;
                if (entity != null)
                {
                    // The stream is decoded with the entity's declared charset and closed after
                    // reading.
                    InputStream is = com.android.volley.CommonUtils.getContent(entity);
                    entityText = StreamUtil.readText(is, EntityUtils.getContentCharSet(entity));
                    is.close();
                }
                logChunked("   Entity: ", entityText);
            }
            catch (IOException ie)
            {
                Logger.error(TAG, ie.getMessage());
            }
        }
        
        if (headers != null && headers.length > 0)
        {
            List<String> headerList = new ArrayList<String>();
            for (Header header : headers)
            {
                headerList.add(header.getName() + "=" + header.getValue());
            }
            Logger.debug(TAG, "    headers: " + headerList);
        }
        Logger.debug(TAG, "Response");
        Logger.debug(TAG, "    responseCode: " + responseCode);
        logChunked("    responseText: ", responseText);
    }

    public static void logRequest(HttpRequestBase request, int responseCode, String responseText)
    {
        // Returns at once when Logger.getLevel() is above 0, so no entity or header is read.
        if (Logger.getLevel() > 0)
            return;
        
        URI uri = null;
        String method = null;
        HttpEntity entity = null;
        Header[] headers = null;
        if (request != null)
        {
            uri = request.getURI();
            method = request.getMethod();
            // Only POST requests contribute an entity; other requests are logged without one.
            if (request instanceof HttpPost)
            {
                entity = ((HttpPost)request).getEntity();
            }
            headers = request.getAllHeaders();
        }
        // A null request or URI gives an empty uri string, while method and headers stay null.
        logExchange(uri == null ? "" : uri.toString(), method, entity, headers, responseCode, responseText);
    }
}

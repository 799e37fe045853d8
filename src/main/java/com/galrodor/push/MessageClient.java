/*
 * Posts device information to the message server and turns a successful reply into a list of push
 * messages. A lazily created singleton fixes the endpoint from PushProvider's channel plus
 * "messages.json" and keeps a ClientInfoBuilder for the form fields. In silent mode the request
 * body is an encrypted JSON object instead, and the reply is decrypted before parsing. A non-200
 * status, an empty silent reply, or an unavailable provider all give null.
 */
package com.galrodor.push;

import android.content.Context;
import android.text.TextUtils;

import com.mobile.log.Logger;
import com.mobile.network.DeviceInfo;
import com.mobile.network.HttpExecutor;
import com.mobile.network.HttpTrafficLogger;
import com.galrodor.push.model.Message;
import com.galrodor.push.provider.PushProvider;

import java.net.URI;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Fetches push messages from the message server.
 */
public final class MessageClient {

    private final String baseUrl;
    private final String messagesUrl;
    private static MessageClient instance;
    private ClientInfoBuilder requestBuilder;

    private MessageClient(final Context context) {
        // The channel is used directly as a URL prefix, so messages.json is appended to it with no
        // separator added.
        baseUrl = PushProvider.getInstance().getChannel();
        messagesUrl = baseUrl + "messages.json";
        requestBuilder = new ClientInfoBuilder(context, baseUrl);
    }

    /**
     * 
     * @param context
     *            this param will only use the first time, it can't be null at
     *            the first time call this method.
     */
    public static synchronized MessageClient getInstance(
            final Context context) {
        // Only the first caller's context is used; later calls get the same instance whatever
        // context they pass.
        if (instance == null) {
            instance = new MessageClient(context);
        }
        return instance;
    }

    /**
     * Fetch all push message from messages.json
     * 
     * @return a list of Message instances, or null.
     */
    public final List fetchMessages(final long time) {
        // A fresh client is built on each call, and the finally block shuts down its connection
        // manager on every exit path, including returns and exceptions.
        DefaultHttpClient hc = new DefaultHttpClient();
        try {
            hc.addRequestInterceptor(new RequestInterceptor());
            HttpResponse response = null;
            URI uri = new URI(messagesUrl);

            final HttpPost post = new HttpPost(uri);

            Logger.info("WebServiceClient", "getMessages() time: " + time);

            HttpEntity entity = null;
            // The silent flag is read once, so the request encoding and the reply decoding below
            // always follow the same mode within one call.
            boolean silent = PushProvider.getInstance().isSilent();
            if (!silent) {
                entity = new UrlEncodedFormEntity(
                        requestBuilder.buildClientInfos(time), "UTF-8");
            } else {
                JSONObject obj = HttpExecutor
                        .buildEncryptedBody(DeviceInfo.buildClientInfo());
                byte[] bs = obj.toString().getBytes("utf-8");
                entity = new ByteArrayEntity(bs);
            }

            post.setEntity(entity);

            response = hc.execute(post);
            if (response != null) {
                StatusLine statusLine = response.getStatusLine();

                // Any status other than 200 skips reading the body and ends with null.
                if (HttpStatus.SC_OK == (statusLine.getStatusCode())) {
                    String body = com.android.volley.CommonUtils.readString(response
                            .getEntity());
                    if (silent) {
                        // An empty silent reply returns before decryption, since building a
                        // JSONObject from empty text would throw.
                        if (TextUtils.isEmpty(body)) {
                            return null;
                        }
                        body = HttpExecutor
                                .decryptMessage(new JSONObject(body));
                    }
                    HttpTrafficLogger.logRequest(post, statusLine.getStatusCode(),
                            body);
                    // Even with a 200 reply and a logged body, messages are parsed only while the
                    // provider reports itself available.
                    if (PushProvider.getInstance().isAvailable()) {
                        return Message.parseList(body);
                    }
                    Logger.info("WebServiceClient", "getMessages() no need parsing the message");
                }
            }
            return null;
        } catch (Throwable t) {
            // Every failure, checked or not, leaves this method as the original throwable rather
            // than a wrapper.
            throw rethrow(t);
        } finally {
            hc.getConnectionManager().shutdown();
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The cast targets an erased type parameter, so it checks nothing and the original
        // throwable is thrown unchanged without being declared; the method never returns normally.
        throw (T) thrown;
    }
}

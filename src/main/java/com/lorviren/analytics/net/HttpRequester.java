package com.lorviren.analytics.net;

import com.lorviren.analytics.RequestResult;
import com.mobile.log.Logger;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * Builds and runs http requests on one shared client; a response holds its connection until
 * released.
 */
public final class HttpRequester {
	/**
	 * Pooling lets threads share one client. An unreleased response keeps its connection leased,
	 * and with the pool's small default limits later executes then wait.
	 */
	private static final DefaultHttpClient client = new DefaultHttpClient(new PoolingClientConnectionManager());

	/**
	 * Runs the request, keeping the response and its status line on it, and the reply body read
	 * into a RequestResult when the request asks for it.
	 */
	public static void execute(Request request) throws IOException, JSONException {
		// If this throws, the request's response fields stay unset.
		HttpResponse response = client.execute(request.httpRequest);
		request.response = response;
		request.statusLine = response.getStatusLine();
		if (request.parseResult) {
			// Reading the body consumes it. UTF-8 is used only when the response names no charset.
			request.result = new RequestResult(EntityUtils.toString(response.getEntity(), "UTF-8"));
		}
	}

	/**
	 * Consumes what is left of the response so its connection can be used again
	 */
	public static void release(HttpResponse response) {
		if (response != null) {
			try {
				// consume() does nothing for a null entity.
				EntityUtils.consume(response.getEntity());
			} catch (IOException e) {
				Logger.warn("HttpRequester", e.getMessage());
			}
		}
	}

	public static final class Builder {
		private String uri;
		private HttpEntity entity = null;
		private Header[] headers = null;
		/**
		 * A GET by default.
		 */
		private String method = "GET";
		private boolean followRedirects = true;

		public Builder(String uri) {
			this.uri = uri;
		}

		public final Builder setEntity(HttpEntity entity) {
			this.entity = entity;
			return this;
		}

		public final Builder setHeaders(Header[] headers) {
			this.headers = headers;
			return this;
		}

		public final Builder setMethod(String method) {
			this.method = method;
			return this;
		}

		public final Builder setFollowRedirects(boolean followRedirects) {
			this.followRedirects = followRedirects;
			return this;
		}

		/**
		 * A POST carries the entity; any other method is sent as a GET.
		 */
		public final Request build() {
			HttpRequestBase httpRequest;
			// Matches any case. Any other method, PUT included, becomes a GET and drops the
			// entity.
			if ("POST".equalsIgnoreCase(this.method)) {
				HttpPost post = new HttpPost(this.uri);
				post.setEntity(this.entity);
				httpRequest = post;
			} else {
				httpRequest = new HttpGet(this.uri);
			}
			if (this.headers != null) {
				// Replaces all headers on the request with this array.
				httpRequest.setHeaders(this.headers);
			}
			// Set per request. With false, a 3xx comes back as the response itself.
			HttpClientParams.setRedirecting(httpRequest.getParams(), this.followRedirects);
			return new Request(httpRequest);
		}
	}
}

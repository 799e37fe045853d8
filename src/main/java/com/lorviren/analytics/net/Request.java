package com.lorviren.analytics.net;

import com.lorviren.analytics.RequestResult;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * An http request and what came back; the status line and the parsed result are kept when the
 * response is released.
 */
public final class Request {
	/**
	 * Package-private so that HttpRequester can fill the fields during execute.
	 */
	final HttpUriRequest httpRequest;
	boolean parseResult = false;   // If the reply body is read into a RequestResult
	HttpResponse response = null;
	StatusLine statusLine = null;
	RequestResult result = null;

	Request(HttpUriRequest httpRequest) {
		this.httpRequest = httpRequest;
	}

	public final Request setParseResult(boolean parseResult) {
		this.parseResult = parseResult;
		return this;
	}

	/**
	 * Null before execute. Callers hand it to HttpRequester.release to free the connection.
	 */
	public final HttpResponse getResponse() {
		return this.response;
	}

	public final StatusLine getStatusLine() {
		return this.statusLine;
	}

	/**
	 * Null unless setParseResult(true) was called before execute.
	 */
	public final RequestResult getResult() {
		return this.result;
	}
}

/*
 * Routes loopj's JSONObject failure callback into the String one, so a subclass that overrides
 * only the String form still sees these failures.
 */
package com.pelderex.imdtdoctor.util;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * A JsonHttpResponseHandler whose String onFailure also gets the failures that loopj hands to the
 * JSONObject form: one with no response body (as with no network), or with a JSON error body,
 * passed on as its text.
 */
public class JsonResponseHandler extends JsonHttpResponseHandler {
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		// String.valueOf hands on the text "null", not null, when no body came.
		onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
	}
}

/*
 * Sends every API request through one static AsyncHttpClient, so all callers share its cookie
 * store and settings.
 */
package com.pelderex.imdtdoctor.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * The one shared client of the API server. Its cookies are the session that login starts.
 */
public class AsyncHttpClientUtil {
	/** The API server's base URL: the system property imdt.api.base, else the product's server. */
	public static String BASE_URL = System.getProperty("imdt.api.base", "http://api.health-portal.example/");

	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static AsyncHttpClient getClient() {
		return client;
	}

	/**
	 * URLs are joined by plain concatenation, and BASE_URL is read on every call. Reassigning it,
	 * as TestServer does, redirects later requests, and BASE_URL keeps its trailing slash.
	 */
	public static void get(String relativeUrl, RequestParams params, JsonHttpResponseHandler handler) {
		client.get(BASE_URL + relativeUrl, params, handler);
	}

	public static void post(String relativeUrl, RequestParams params, JsonHttpResponseHandler handler) {
		client.post(BASE_URL + relativeUrl, params, handler);
	}
}

/*
 * A JUnit rule that starts a MockWebServer before each test and points
 * AsyncHttpClientUtil.BASE_URL at it, so the app's requests land there. Answers are queued and
 * served in order, first in, first out. Helpers take the recorded requests, pull out their data
 * parameter, and pump the main looper until an asynchronous callback has run.
 */
package com.pelderex.imdtdoctor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelderex.imdtdoctor.util.AsyncHttpClientUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;

/** The API server's local stand-in on 127.0.0.1 (a test's @Rule), answering with JSON that the test writes. */
public final class TestServer extends ExternalResource {
	public final MockWebServer server = new MockWebServer();

	@Override
	protected void before() throws IOException {
		// Port 0 lets the system choose a free port.
		server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
		// Each test's before() overwrites the static BASE_URL, so no test reaches an earlier
		// test's server.
		AsyncHttpClientUtil.BASE_URL = server.url("/").toString();
	}

	/** Queues one answer in the server's shape {"R":r,"I":message,"Paramdata":paramdata}. */
	public TestServer answer(int r, String message, Object paramdata) throws JSONException {
		// org.json drops a null value, so answer(200, "ok", null) sends a body without Paramdata.
		JSONObject body = new JSONObject().put("R", r).put("I", message).put("Paramdata", paramdata);
		server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString()));
		return this;
	}

	/** The next request the app sent; fails the test when none came. */
	public RecordedRequest take() throws InterruptedException {
		// Waits up to 10 s, because loopj sends from its own thread. Requests come back in the
		// order they arrived.
		RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
		if (request == null) throw new AssertionError("no request reached the server");
		return request;
	}

	/** The "data" JSON of a signed request, from its query or its form body. */
	public static JSONObject data(RecordedRequest request) throws JSONException {
		String query = request.getRequestUrl().encodedQuery();
		// readUtf8 consumes the body, so calling data a second time on the same request finds the
		// form empty.
		String form = request.getBody().readUtf8();
		// With query "a=1" and form "data=%7B%7D" the joined text is "a=1&data=%7B%7D". The first
		// data= pair wins, and the query is checked before the body.
		String all = (query == null ? "" : query) + "&" + form;
		for (String pair : all.split("&")) {
			if (pair.startsWith("data=")) {
				// URLDecoder also turns + into a space, which matches form encoding.
				return new JSONObject(java.net.URLDecoder.decode(pair.substring(5), java.nio.charset.StandardCharsets.UTF_8));
			}
		}
		throw new AssertionError("no data in " + request.getPath());
	}

	/** Runs the main looper until done holds (loopj posts its callbacks there), or fails after 10 s. */
	public static void idleUntil(BooleanSupplier done) {
		// The deadline uses the wall clock, because idle() only runs tasks already due and loopj
		// posts from another thread.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting on the main looper");
			shadowOf(Looper.getMainLooper()).idle();
			// The short sleep gives the network thread time to post its callback.
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
	}

	@Override
	protected void after() {
		try {
			server.shutdown();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}

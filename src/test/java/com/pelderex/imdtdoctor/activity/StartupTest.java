/*
 * Tests the startup path. WelcomeActivity asks the server for the newest app-view bundle. When a
 * version is offered, it passes isupdate, downloadurl and newversion on to LoginActivity.
 * LoginActivity downloads the zip from that URL, unpacks it under Constant.APPVIEW_PATH and stores
 * the version in the configuration preferences. A second test shows that with no network the
 * welcome screen only toasts.
 */
package com.pelderex.imdtdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.pelderex.imdtdoctor.TestServer;
import com.pelderex.imdtdoctor.constant.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	@Rule
	public final TestServer server = new TestServer();

	@Test
	public void newerBundleIsUnpackedAndItsVersionStored() throws Exception {
		// The download URL points back at the mock server, so the later bundle request is served
		// from the same queue.
		String url = server.server.url("/bundle.zip").toString();
		server.answer(200, "ok", new JSONObject().put("AppView", new JSONObject().put("Version", "12").put("downloadurl", url)));
		WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		assertEquals("/Login/GetNewestAppView?P=1&T=1", server.take().getPath());
		// isUpdate becomes true once the version answer is handled. The welcome screen starts
		// login only after a delay, and idling the looper for 4 seconds lets that delay pass.
		TestServer.idleUntil(() -> welcome.isUpdate);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isupdate", false));
		assertEquals(url, next.getStringExtra("downloadurl"));
		// Version "12" arrives as a string but is passed on as a long extra.
		assertEquals(12, next.getLongExtra("newversion", 0));

		// Builds a one-entry zip in memory as the bundle that the login screen fetches.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("Consultinfo.html"));
			out.write("<html>会诊</html>".getBytes("UTF-8"));
		}
		server.server.enqueue(new MockResponse().setBody(new Buffer().write(zip.toByteArray())));
		final Context context = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals("/bundle.zip", server.take().getPath());
		TestServer.idleUntil(() -> context.getSharedPreferences("configuration", 0).getLong("version", 0) == 12);
		File page = new File(Constant.APPVIEW_PATH.substring("file://".length()), "Consultinfo.html");
		assertEquals("<html>会诊</html>", new String(Files.readAllBytes(page.toPath()), "UTF-8"));
	}

	@Test
	public void offlineStartToasts() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing both the WiFi and the mobile network info is what makes the welcome screen see
		// no connection.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		Robolectric.setupActivity(WelcomeActivity.class);
		assertEquals("网络未连接！", ShadowToast.getTextOfLatestToast());
	}
}

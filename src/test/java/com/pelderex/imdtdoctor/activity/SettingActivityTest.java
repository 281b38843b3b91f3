/*
 * Tests the settings screen. Three entries each start their screen, and the About screen shows its
 * title and version text. logsOut() creates MainActivity, stores a user id, opens settings and
 * clicks logout, then expects a SignOut request, both activities finishing, the user id cleared
 * and LoginActivity started. The tests call logsOut() after queuing different server answers.
 */
package com.pelderex.imdtdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.pelderex.imdtdoctor.R;
import com.pelderex.imdtdoctor.TestServer;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	@Rule
	public final TestServer server = new TestServer();

	private static String opens(SettingActivity activity, int entry) {
		activity.findViewById(entry).performClick();
		// Clicks one entry and returns the class name of the activity it started.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void entriesOpenTheirScreens() {
		SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
		assertEquals(EditPasswordActivity.class.getName(), opens(activity, R.id.tvPwdChange));
		assertEquals(FeedbackActivity.class.getName(), opens(activity, R.id.tvFeedback));
		assertEquals(AboutActivity.class.getName(), opens(activity, R.id.tvAbout));
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		assertEquals("关于", ((TextView) about.findViewById(R.id.backwardTitle)).getText().toString());
		assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.tv)).getText().toString());
	}

	private void logsOut() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// A stored user_id lets the test show that logout clears it.
		main.getSharedPreferences("UserInfo", 0).edit().putString("user_id", "7").commit();
		final SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
		activity.findViewById(R.id.tvLogout).performClick();
		assertTrue(server.take().getPath().startsWith("/user/SignOut?"));
		TestServer.idleUntil(() -> activity.isFinishing());
		// Logout finishes the earlier main screen as well, not only the settings screen.
		assertTrue(main.isFinishing());
		assertEquals("", activity.getSharedPreferences("UserInfo", 0).getString("user_id", ""));
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logoutEndsTheSession() throws Exception {
		server.answer(200, "ok", null);
		logsOut();
	}

	@Test
	public void logoutEndsTheSessionWhenTheServerFails() throws Exception {
		// Raw replies are enqueued on the mock server: first a body that is not JSON, then JSON
		// with R 500. Logout must still finish both screens, clear the user and open login. Each
		// logsOut() call creates new activities, so the second round repeats the whole check.
		server.server.enqueue(new MockResponse().setResponseCode(500).setBody("error"));
		logsOut();
		server.server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"R\":500}"));
		logsOut();
	}
}

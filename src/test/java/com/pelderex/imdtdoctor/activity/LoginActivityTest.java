/*
 * Robolectric tests of the login screen, run against the TestServer rule. The login() helper
 * builds LoginActivity, fills the account and password fields and clicks the login button. Each
 * test then checks the request the server recorded, the saved UserInfo preferences, the toasts and
 * the next started activity. The server's answer is queued before login() is called, because the
 * click itself sends the request.
 */
package com.pelderex.imdtdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.pelderex.imdtdoctor.R;
import com.pelderex.imdtdoctor.TestServer;
import com.pelderex.imdtdoctor.util.MD5Util;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@Rule
	public final TestServer server = new TestServer();

	/**
	 * Returns as soon as the click is done, while the reply is still handled in the background, so
	 * callers wait with TestServer.idleUntil before checking what the reply changed.
	 */
	private LoginActivity login(String account, String password) {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		((EditText) activity.findViewById(R.id.etAccount)).setText(account);
		((EditText) activity.findViewById(R.id.etPassword)).setText(password);
		activity.findViewById(R.id.btLogin).performClick();
		return activity;
	}

	@Test
	public void savesTheUserAndOpensTheMainScreen() throws Exception {
		server.answer(200, "ok", new JSONObject().put("user_id", 7).put("usertype", 2).put("name", "张医生"));
		final LoginActivity activity = login("doctor", "secret");
		JSONObject data = TestServer.data(server.take());
		assertEquals("doctor", data.getString("account"));
		// The password goes out as its MD5 string, never as typed, so the test compares it with
		// MD5Util's hash of "secret".
		assertEquals(MD5Util.getMD5String("secret"), data.getString("pwd"));
		// The activity finishing marks the reply as handled, so the preference and intent checks
		// below run only after the stored user data exists.
		TestServer.idleUntil(() -> activity.isFinishing());
		SharedPreferences user = activity.getSharedPreferences("UserInfo", 0);
		// user_id is answered as the number 7 but read back as the string "7", so it is stored as
		// a string while usertype stays an int.
		assertEquals("7", user.getString("user_id", ""));
		assertEquals(2, user.getInt("usertype", 0));
		assertEquals("张医生", user.getString("name", ""));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void refusedLoginToastsTheServersMessage() throws Exception {
		// A refused login answers code 300 with a message; the test expects that message as a
		// toast and no next screen.
		server.answer(300, "密码错误", null);
		LoginActivity activity = login("doctor", "wrong");
		server.take();
		TestServer.idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void emptyFieldsAreNotSent() {
		// An empty field shows a toast and sends nothing: after two such clicks the server has
		// seen zero requests and two toasts were shown.
		login("doctor", "");
		assertEquals("请输入账号和密码！", ShadowToast.getTextOfLatestToast());
		login("", "secret");
		assertEquals(0, server.server.getRequestCount());
		assertTrue(ShadowToast.shownToastCount() == 2);
	}
}

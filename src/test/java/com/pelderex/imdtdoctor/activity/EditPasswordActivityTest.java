/*
 * Tests for the change-password form. The form checks its fields in order (old, new, repeat,
 * match), stops at the first failure with its own toast and then sends nothing. Valid input is
 * posted with uid taken from the UserInfo preferences, the old password as typed and the new one
 * as an MD5 hash. A success toast follows the server's ok.
 */
package com.pelderex.imdtdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.pelderex.imdtdoctor.R;
import com.pelderex.imdtdoctor.TestServer;
import com.pelderex.imdtdoctor.util.MD5Util;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditPasswordActivityTest {
	@Rule
	public final TestServer server = new TestServer();

	private static void submit(EditPasswordActivity activity, String old, String pwd, String repeat) {
		((EditText) activity.findViewById(R.id.etOldpwd)).setText(old);
		((EditText) activity.findViewById(R.id.etNewpwd)).setText(pwd);
		((EditText) activity.findViewById(R.id.etRepeatpwd)).setText(repeat);
		activity.findViewById(R.id.btConfirm).performClick();
	}

	@Test
	public void sendsTheUserAndTheHashedPassword() throws Exception {
		EditPasswordActivity activity = Robolectric.setupActivity(EditPasswordActivity.class);
		// The user id is stored after setup, and the test still expects it in the request, so the
		// form reads it when the button is pressed.
		activity.getSharedPreferences("UserInfo", 0).edit().putString("user_id", "7").commit();
		server.answer(200, "ok", null);
		submit(activity, "oldSecret", "new1", "new1");
		RecordedRequest request = server.take();
		// The passwords go in the body, not the URL, and not to the log.
		assertEquals("POST", request.getMethod());
		assertNull(request.getRequestUrl().encodedQuery());
		// Every log line is scanned, so no log message may contain the old password.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains("oldSecret"));
		JSONObject data = TestServer.data(request);
		assertEquals("7", data.getString("uid"));
		// The old password goes as typed, while the new one goes as MD5Util's hash.
		assertEquals("oldSecret", data.getString("oldpwd"));
		assertEquals(MD5Util.getMD5String("new1"), data.getString("pwd"));
		TestServer.idleUntil(() -> "密码修改成功！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void emptyOrMismatchedFieldsAreNotSent() {
		EditPasswordActivity activity = Robolectric.setupActivity(EditPasswordActivity.class);
		// Each call breaks exactly one rule, so each toast proves that check runs and that earlier
		// checks pass.
		submit(activity, "", "new1", "new1");
		assertEquals("请填写旧密码！", ShadowToast.getTextOfLatestToast());
		submit(activity, "old", "", "new1");
		assertEquals("请填写新密码！", ShadowToast.getTextOfLatestToast());
		submit(activity, "old", "new1", "");
		assertEquals("请再次输入新密码！", ShadowToast.getTextOfLatestToast());
		submit(activity, "old", "new1", "new2");
		assertEquals("新密码输入不一致！", ShadowToast.getTextOfLatestToast());
		// None of the four attempts may reach the server.
		assertEquals(0, server.server.getRequestCount());
	}
}

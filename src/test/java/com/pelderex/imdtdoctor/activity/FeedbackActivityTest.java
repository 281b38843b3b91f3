/*
 * Tests for the feedback form: non-empty text is posted as info and followed by a success toast,
 * and empty text gets a prompt toast without any request.
 */
package com.pelderex.imdtdoctor.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.pelderex.imdtdoctor.R;
import com.pelderex.imdtdoctor.TestServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
	@Rule
	public final TestServer server = new TestServer();

	@Test
	public void sendsTheTextAsInfo() throws Exception {
		FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
		// The answer is queued before the tap, since the tap sends the request right away.
		server.answer(200, "ok", null);
		((EditText) activity.findViewById(R.id.etFeedback)).setText("很好");
		activity.findViewById(R.id.btSubmit).performClick();
		JSONObject data = TestServer.data(server.take());
		assertEquals("很好", data.getString("info"));
		TestServer.idleUntil(() -> "意见已提交！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void emptyTextIsNotSent() {
		FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
		activity.findViewById(R.id.btSubmit).performClick();
		assertEquals("请输入意见反馈！", ShadowToast.getTextOfLatestToast());
		// An empty field must stop the form before any request reaches the server.
		assertEquals(0, server.server.getRequestCount());
	}
}

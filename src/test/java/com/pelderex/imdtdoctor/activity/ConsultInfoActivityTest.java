/*
 * Drives ConsultInfoActivity and its variants 2 and 3 under Robolectric against TestServer. Each
 * test stores usertype and user_id in UserInfo and opens the activity with a consultInfo JSON
 * extra. It then checks which page the WebView loaded, what bridge calls through BridgeTest.call
 * return, and which activities, requests and page callbacks follow. Robolectric never runs a
 * started activity for a result by itself, so the tests build the dialog or picker themselves and
 * feed its result back with receiveResult.
 */
package com.pelderex.imdtdoctor.activity;

import static com.pelderex.imdtdoctor.jsinterface.BridgeTest.call;
import static com.pelderex.imdtdoctor.jsinterface.BridgeTest.callback;
import static com.pelderex.imdtdoctor.jsinterface.BridgeTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelderex.imdtdoctor.R;
import com.pelderex.imdtdoctor.TestServer;
import com.pelderex.imdtdoctor.constant.Constant;
import com.pelderex.imdtdoctor.jsinterface.BridgeTest.Fn;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConsultInfoActivityTest {
	/**
	 * Derived the same way AESOperator derives its folder, so the tests look at the files the
	 * activity writes.
	 */
	private static final File FOLDER = new File(Constant.APPVIEW_PATH.substring("file://".length()));
	@Rule
	public final TestServer server = new TestServer();

	@Before
	public void setUp() throws Exception {
		page("Consultinfo.html");
		page("DoctorSite.html");
		// on a device the external files dir holds the pages' folder; Robolectric puts the two apart
		Files.createSymbolicLink(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "appViewDoctor").toPath(), FOLDER.toPath());
	}

	private static <T extends Activity> ActivityController<T> open(Class<T> cls, String info, int usertype, String userId) {
		// commit() writes synchronously, so onCreate already sees the role and id.
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
				.putInt("usertype", usertype).putString("user_id", userId).commit();
		// setup() runs the activity through create, start and resume before the test looks at it.
		return Robolectric.buildActivity(cls, new Intent().putExtra("consultInfo", info)).setup();
	}

	private static String info(int status) {
		// Both ac_status and status carry the value, so a variant reading either key sees the same
		// status.
		return "{\"ac_id\":\"a1\",\"id\":\"o1\",\"a_deid\":\"d1\",\"ac_status\":" + status + ",\"status\":" + status + "}";
	}

	private static WebView web(Activity activity) {
		return activity.findViewById(R.id.webView1);
	}

	@Test
	public void pageFollowsStatusAndRoleAndGoesOnClose() {
		// Each case is {status, usertype, user_id, expected page}. At status 3, the doctor whose
		// id matches a_deid "d1" gets DoctorSite and another doctor gets Consultinfo. Usertype 3
		// gets DoctorSite, and at status 5 even d1 gets Consultinfo.
		Object[][] cases = { { 3, 2, "d1", "DoctorSite" }, { 3, 2, "d2", "Consultinfo" }, { 3, 3, "p1", "DoctorSite" },
				{ 5, 2, "d1", "Consultinfo" } };
		for (Object[] c : cases) {
			Activity activity = open(ConsultInfoActivity.class, info((Integer) c[0]), (Integer) c[1], (String) c[2]).get();
			// The loaded URL is AESOperator's temp copy: the page name followed by "temp".
			assertEquals(Constant.APPVIEW_PATH + c[3] + ".htmltemp", shadowOf(web(activity)).getLastLoadedUrl());
		}
		ActivityController<ConsultInfoActivity> controller = open(ConsultInfoActivity.class, info(5), 2, "d1");
		// The temp copy exists while the activity is open, and destroying the activity removes it.
		assertTrue(new File(FOLDER, "Consultinfo.htmltemp").exists());
		controller.pause().stop().destroy();
		assertFalse(new File(FOLDER, "Consultinfo.htmltemp").exists());
	}

	@Test
	public void chatIsOfferedBelowStatus17() {
		Activity activity = open(ConsultInfoActivity.class, info(16), 2, "d1").get();
		// At status 16 the title button reads as chat and starts ChatActivity with the consult's
		// ac_id as acid.
		TextView chat = activity.findViewById(R.id.tvAdd);
		assertEquals("聊天", chat.getText().toString());
		chat.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("a1", intent.getStringExtra("acid"));

		activity = open(ConsultInfoActivity.class, info(17), 2, "d1").get();
		// At status 17, performClick returns false because the button has no click listener.
		assertFalse(activity.findViewById(R.id.tvAdd).performClick());
	}

	@Test
	public void alertAnswerReachesThePage() throws Exception {
		Activity activity = open(ConsultInfoActivity.class, info(5), 2, "d1").get();
		WebView view = web(activity);
		for (int button : new int[] { R.id.btDialogCancel, R.id.btDialogConfirm }) {
			call(view, "OCModel", "alert", "提示", "确定开始？", new Fn(0), new Fn(1));
			// alert starts DialogActivity for a result. The test builds that dialog from the
			// recorded intent, presses the button and returns its result, the round trip a device
			// makes on its own.
			ShadowActivity.IntentForResult alert = shadowOf(activity).getNextStartedActivityForResult();
			DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, alert.intent).setup().get();
			dialog.findViewById(button).performClick();
			assertTrue(dialog.isFinishing());
			shadowOf(activity).receiveResult(alert.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
			// cancel leaves the page alone; confirm calls its function
			assertEquals(button == R.id.btDialogCancel ? null : "null", callback(view, 1));
		}
	}

	@Test
	public void startConsultAnswersAndJoinsTheChat() throws Exception {
		WebView view = web(open(ConsultInfoActivity.class, info(3), 2, "d1").get());
		// Two answers are queued in order: the first for postStartConsult and the second for the
		// GetChatList request that follows it.
		server.answer(200, "ok", null).answer(200, "ok", new JSONArray());
		call(view, "OCModel", "postStartConsult", new JSONObject("{\"acid\":\"a1\"}"), new Fn(0), new Fn(1));
		assertEquals("a1", TestServer.data(server.take()).getString("acid"));
		// The success function runs asynchronously, so the looper is pumped until it has been
		// called.
		TestServer.idleUntil(() -> callback(view, 0) != null);
		assertEquals("", callback(view, 0));
		RecordedRequest chats = server.take();
		assertEquals("/Userconsulation/GetChatList", chats.getRequestUrl().encodedPath());
		assertEquals("a1", TestServer.data(chats).getString("acid"));
		// After the chat list answer, the WebView is reloaded exactly once.
		assertEquals(1, shadowOf(view).getReloadInvocations());
	}

	@Test
	public void variant2ShowsDoctorSiteAndKeepsTheOrder() throws Exception {
		ActivityController<ConsultInfoActivity2> controller = open(ConsultInfoActivity2.class, info(5), 2, "d2");
		WebView view = web(controller.get());
		// Variant 2 gives the non-matching doctor d2 DoctorSite at status 5, while
		// ConsultInfoActivity gave d2 Consultinfo at status 3. getValue reads fields of the
		// consultInfo extra.
		assertEquals(Constant.APPVIEW_PATH + "DoctorSite.htmltemp", shadowOf(view).getLastLoadedUrl());
		assertEquals("o1", call(view, "OCModel", "getValue", "id"));
		controller.pause().stop().destroy();
		assertFalse(new File(FOLDER, "DoctorSite.htmltemp").exists());
	}

	@Test
	public void writeReportPageCarriesTheConsult() throws Exception {
		page("WriteReportSp.html");
		// This extra has no a_deid and no status key, only ac_status.
		Activity activity = open(ConsultInfoActivity2.class, "{\"ac_id\":\"a2\",\"id\":\"o2\",\"ac_status\":5}", 2, "d1").get();
		WebView view = web(activity);
		// gotoPage with MCWebViewController loads the named page's temp copy in the same WebView.
		call(view, "OCModel", "gotoPage", "MCWebViewController", new JSONObject("{\"HtmlName\":\"WriteReportSp.html\"}"));
		assertEquals(Constant.APPVIEW_PATH + "WriteReportSp.htmltemp", shadowOf(view).getLastLoadedUrl());
		// Reporting full progress makes the activity load the bridge script, which becomes the
		// last loaded URL and installs both OCMedia and OCModel.
		view.getWebChromeClient().onProgressChanged(view, 100);
		String script = shadowOf(view).getLastLoadedUrl();
		assertTrue(script, script.contains("window.OCMedia=") && script.contains("window.OCModel="));
		assertEquals("a2", call(view, "OCMedia", "getValue", "ac_id"));
		for (String bridge : new String[] { "OCMedia", "OCModel" }) {
			// A 500 answer is queued for each pay call, so every request gets a reply. Both
			// bridges must send the consult's acid.
			server.answer(500, "未支付", null);
			call(view, bridge, "pay", "0", new Fn(0));
			assertEquals("a2", TestServer.data(server.take()).getString("acid"));
		}
		call(view, "OCModel", "gotoPage", "ChatViewController", new JSONObject(), new Fn(1));
		// ChatViewController starts the chat for the consult's acid.
		assertEquals("a2", shadowOf(activity).getNextStartedActivity().getStringExtra("acid"));
	}

	@Test
	public void ocMediaAnswersReachThePage() throws Exception {
		page("WriteReportSp.html");
		Activity activity = open(ConsultInfoActivity.class, info(5), 2, "d1").get();
		WebView view = web(activity);
		call(view, "OCModel", "gotoPage", "MCWebViewController", new JSONObject("{\"HtmlName\":\"WriteReportSp.html\"}"));
		// OCMedia is only used after WriteReportSp is loaded, the page whose script installs it.
		call(view, "OCMedia", "alert", "提示", "确定提交？", new Fn(0), new Fn(1));
		ShadowActivity.IntentForResult alert = shadowOf(activity).getNextStartedActivityForResult();
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, alert.intent).setup().get();
		dialog.findViewById(R.id.btDialogConfirm).performClick();
		shadowOf(activity).receiveResult(alert.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		assertEquals("null", callback(view, 1));

		call(view, "OCMedia", "gotoPage", "ExpertLibraryViewController", new JSONObject(), new Fn(2));
		ShadowActivity.IntentForResult expert = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ExpertSelectActivity.class.getName(), expert.intent.getComponent().getClassName());
		// The picker's "object" extra reaches the page's function unchanged, as text.
		shadowOf(activity).receiveResult(expert.intent, 1, new Intent().putExtra("object", "{\"name\":\"张医生\"}"));
		assertEquals("{\"name\":\"张医生\"}", callback(view, 2));

		// a refusal with a JSON error body still answers the page's failure function
		server.server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"R\":500}"));
		call(view, "OCMedia", "postRegister", new JSONObject(), new Fn(3), new Fn(4));
		// Waits for the failure function, the second one passed to postRegister, and the toast
		// shown by then.
		TestServer.idleUntil(() -> callback(view, 4) != null);
		assertEquals("注册失败，请稍后重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void variant3ReadsStatusAndOpensThePagesChat() throws Exception {
		// Variant 3 reads only status: at 17, usertype 3 loads Consultinfo and the title button
		// has no action, while the page's ChatViewController still opens the chat for a3.
		Activity activity = open(ConsultInfoActivity3.class, "{\"ac_id\":\"a3\",\"status\":17}", 3, "p1").get();
		assertEquals(Constant.APPVIEW_PATH + "Consultinfo.htmltemp", shadowOf(web(activity)).getLastLoadedUrl());
		assertFalse(activity.findViewById(R.id.tvAdd).performClick());
		call(web(activity), "OCModel", "gotoPage", "ChatViewController", new JSONObject(), new Fn(0));
		assertEquals("a3", shadowOf(activity).getNextStartedActivity().getStringExtra("acid"));
	}
}

/*
 * Tests the JavaScript bridge of the web screens without a browser. prompt() feeds a JSON call
 * text straight into the WebView chrome client's onJsPrompt, as the page's prompt() would.
 * callback() reads the last javascript: URL the bridge loaded to answer a page function. A call
 * names the bridge object and method and gives the argument types and values. Functions travel as
 * their index in the page's callback list, wrapped in Fn. setUp empties OCModel's static
 * dataObject so values from setValue do not carry over between tests. The static helpers are
 * shared with PickerPayTest.
 */
package com.pelderex.imdtdoctor.jsinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.ListView;

import com.pelderex.imdtdoctor.R;
import com.pelderex.imdtdoctor.TestServer;
import com.pelderex.imdtdoctor.activity.ConsultTypeActivity;
import com.pelderex.imdtdoctor.activity.ConsultationActivity;
import com.pelderex.imdtdoctor.activity.ExpertSelectActivity;
import com.pelderex.imdtdoctor.activity.ReportActivity;
import com.pelderex.imdtdoctor.constant.Constant;
import com.pelderex.imdtdoctor.util.MD5Util;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	/** A page's function passed to a bridge call, by its index in the page's callback list. */
	public static final class Fn {
		/**
		 * The index that the bridge later uses in window.__jsb.cb[id] when it calls this function
		 * back.
		 */
		final int id;
		public Fn(int id) { this.id = id; }
	}

	@Rule
	public final TestServer server = new TestServer();

	@Before
	public void setUp() throws Exception {
		// dataObject is static, so without this reset an earlier test's stored values would still
		// be readable.
		Field values = OCModel.class.getDeclaredField("dataObject");
		values.setAccessible(true);
		values.set(null, new JSONObject());
	}

	/** Writes the page file an activity opens from Constant.APPVIEW_PATH. */
	public static void page(String name) throws Exception {
		File folder = new File(Constant.APPVIEW_PATH.substring("file://".length()));
		folder.mkdirs();
		Files.write(new File(folder, name).toPath(), "<html></html>".getBytes());
	}

	/** Sends a call text into the WebView's chrome client as the page's prompt() does; returns the answer. */
	public static JSONObject prompt(WebView view, String message) throws Exception {
		// The result's listener does nothing, and the answer is read right after onJsPrompt
		// returns, so the bridge must set it synchronously. onJsPrompt must also return true,
		// meaning the client handled the prompt.
		JsPromptResult result = new JsPromptResult(r -> { });
		assertTrue(view.getWebChromeClient().onJsPrompt(view, "", message, "", result));
		return new JSONObject(result.getStringResult());
	}

	/** Calls obj.method(args) as the injected script does and returns the call's result. */
	public static Object call(WebView view, String obj, String method, Object... args) throws Exception {
		JSONArray types = new JSONArray();
		JSONArray values = new JSONArray();
		for (Object a : args) {
			// Fn becomes "function" with its index, String becomes "string", and anything else
			// becomes "object". For example, call(view, "OCModel", "getValue", "k") sends types
			// ["string"] and args ["k"].
			types.put(a instanceof Fn ? "function" : a instanceof String ? "string" : "object");
			values.put(a instanceof Fn ? ((Fn) a).id : a);
		}
		JSONObject answer = prompt(view, new JSONObject().put("obj", obj).put("method", method)
				.put("types", types).put("args", values).toString());
		// Any code other than 200 fails the test, with the whole answer as the message.
		assertEquals(answer.toString(), 200, answer.getInt("code"));
		return answer.get("result");
	}

	/** The JS args that the page's function id was last called with, or null. */
	public static String callback(WebView view, int id) {
		String url = shadowOf(view).getLastLoadedUrl();
		// Takes the text between the callback prefix and the final ")" and URL-decodes it. Only
		// the last loaded URL is seen, so a later load hides an earlier callback.
		String head = "javascript:window.__jsb.cb[" + id + "](";
		return url != null && url.startsWith(head) ? URLDecoder.decode(url.substring(head.length(), url.length() - 1), StandardCharsets.UTF_8) : null;
	}

	private static ConsultationActivity consultation() throws Exception {
		page("Consultation.html");
		return Robolectric.buildActivity(ConsultationActivity.class, new Intent().putExtra("id", "m7")).setup().get();
	}

	private static WebView web(Activity activity) {
		return activity.findViewById(R.id.webView1);
	}

	@Test
	public void pageGetsTheObjectAndItsOverloads() throws Exception {
		WebView view = web(consultation());
		// Reporting progress 100 makes the chrome client load a javascript: script that defines
		// window.OCModel and lists its method names.
		view.getWebChromeClient().onProgressChanged(view, 100);
		String script = shadowOf(view).getLastLoadedUrl();
		assertTrue(script, script.startsWith("javascript:") && script.contains("window.OCModel=") && script.contains("\"postConsultationApply\""));

		assertEquals(true, call(view, "OCModel", "setValue", new JSONObject("{\"a\":1}"), "k"));
		assertEquals("{\"a\":1}", call(view, "OCModel", "getValue", "k").toString());
		// The value is stored under "ac_id" but read as "acid", and both keys must reach the same
		// value.
		call(view, "OCModel", "setValue", "a5", "ac_id");
		assertEquals("a5", call(view, "OCModel", "getValue", "acid"));
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
				.putString("user_id", "u1").putString("name", "王").commit();
		// userId and name come from the UserInfo preferences. usertype was never stored and comes
		// back as 1.
		assertEquals("u1", call(view, "OCModel", "getValue", "userId"));
		assertEquals(1, call(view, "OCModel", "getValue", "usertype"));
		assertEquals("王", call(view, "OCModel", "getValue", "name"));
		// no setValue(WebView, number, String): the page's call fails
		assertEquals(500, prompt(view, "{obj:'OCModel',method:'setValue',types:['number','string'],args:[3,'k']}").getInt("code"));
	}

	@Test
	public void requestIsSignedAndAnswersThePage() throws Exception {
		Activity activity = consultation();
		WebView view = web(activity);
		server.answer(200, "ok", new JSONArray("[{\"x\":\"50%\"}]"));
		// Fn(0) is the success callback and Fn(1) the failure one. The path becomes the URL path
		// of the server request.
		call(view, "OCModel", "request", "Doctor/List", new JSONObject("{\"page\":1}"), new Fn(0), new Fn(1));
		RecordedRequest request = server.take();
		assertEquals("/Doctor/List", request.getRequestUrl().encodedPath());
		String data = request.getRequestUrl().queryParameter("data");
		assertEquals(1, new JSONObject(data).getInt("page"));
		// The request sends the page's JSON as the data query parameter and its MD5 string as
		// sign.
		assertEquals(MD5Util.getMD5String(data), request.getRequestUrl().queryParameter("sign"));
		TestServer.idleUntil(() -> callback(view, 0) != null);
		// The server's data reaches the page unchanged, so the encoded "%" in "50%" must decode
		// back correctly.
		assertEquals("[{\"x\":\"50%\"}]", callback(view, 0));

		server.answer(403, "无权限", null);
		call(view, "OCModel", "request", "Doctor/List", new JSONObject(), new Fn(0), new Fn(1));
		TestServer.idleUntil(() -> callback(view, 1) != null);
		// A refused request calls the failure callback with no arguments and toasts the server's
		// message.
		assertEquals("", callback(view, 1));
		assertEquals("无权限", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickedExpertAndSubjectReachThePage() throws Exception {
		ConsultationActivity activity = consultation();
		WebView view = web(activity);
		ShadowActivity shadow = shadowOf(activity);
		// gotoPage with ExpertLibraryViewController starts ExpertSelectActivity for a result. The
		// "object" extra it returns goes to callback 2 unchanged.
		call(view, "OCModel", "gotoPage", "ExpertLibraryViewController", new JSONObject(), new Fn(2));
		ShadowActivity.IntentForResult expert = shadow.getNextStartedActivityForResult();
		assertEquals(ExpertSelectActivity.class.getName(), expert.intent.getComponent().getClassName());
		shadow.receiveResult(expert.intent, 1, new Intent().putExtra("object", "{\"name\":\"张医生\"}"));
		assertEquals("{\"name\":\"张医生\"}", callback(view, 2));

		call(view, "OCModel", "gotoPage", "SubjectViewController", new JSONObject(), new Fn(3));
		ShadowActivity.IntentForResult subject = shadow.getNextStartedActivityForResult();
		// Queued before ConsultTypeActivity is built, because building it sends the department
		// list request.
		server.answer(200, "ok", new JSONArray("[{\"department_name\":\"心内科\",\"department_code\":12,\"department_py\":\"xinneike\"}]"));
		ConsultTypeActivity types = Robolectric.buildActivity(ConsultTypeActivity.class, subject.intent).setup().get();
		ListView list = types.findViewById(R.id.country_lvcountry);
		TestServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		// The picker's own result is fed back to the consultation screen. department_name becomes
		// name, and the numeric department_code becomes the string code.
		shadow.receiveResult(subject.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		assertEquals("{\"name\":\"心内科\",\"code\":\"12\"}", callback(view, 3));
	}

	@Test
	public void myReportOpensTheMembersReports() throws Exception {
		ConsultationActivity activity = consultation();
		call(web(activity), "OCModel", "gotoPage", "MyReportViewController",
				new JSONObject("{\"Acid\":\"a1\",\"Addtype\":2,\"Status\":\"3\"}"), new Fn(0));
		Intent report = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals("m7", report.getStringExtra("sid"));
		assertEquals("a1", report.getStringExtra("acid"));
		assertEquals(2, report.getIntExtra("viewType", 0));
	}

	@Test
	public void consultationApplyCarriesTheMember() throws Exception {
		WebView view = web(consultation());
		server.answer(200, "ok", new JSONObject("{\"acid\":\"a8\"}"));
		// The consultation id from the intent is added as sufferid next to the page's own fields.
		call(view, "OCModel", "postConsultationApply", new JSONObject("{\"type\":\"1\"}"), new Fn(0), new Fn(1));
		JSONObject data = TestServer.data(server.take());
		assertEquals("m7", data.getString("sufferid"));
		assertEquals("1", data.getString("type"));
		TestServer.idleUntil(() -> callback(view, 0) != null);
		assertEquals("{\"acid\":\"a8\"}", callback(view, 0));
	}
}

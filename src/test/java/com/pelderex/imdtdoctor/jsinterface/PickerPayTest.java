/*
 * Tests the bridge's pickers and payment. setUp writes the pages the screens load, runs
 * AreaDataBase.copyDatabase, and clears the static areaDataBase field of OCModel and OCMedia. Each
 * test's pickers therefore load the area table anew. A picker call shows an AlertDialog; confirm()
 * presses its positive button and idles the looper, after which the chosen values reach the page
 * callback. Payment goes through PayTask, whose result status tests set with
 * setResultStatusForTest. tearDown sets it back to 6001, the status the first pay test expects
 * unset.
 */
package com.pelderex.imdtdoctor.jsinterface;

import static com.pelderex.imdtdoctor.jsinterface.BridgeTest.call;
import static com.pelderex.imdtdoctor.jsinterface.BridgeTest.callback;
import static com.pelderex.imdtdoctor.jsinterface.BridgeTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.pelderex.imdtdoctor.R;
import com.pelderex.imdtdoctor.TestServer;
import com.pelderex.imdtdoctor.activity.ConsultationActivity;
import com.pelderex.imdtdoctor.activity.ContactInfoActivity;
import com.pelderex.imdtdoctor.entity.AddressEntity;
import com.pelderex.imdtdoctor.jsinterface.BridgeTest.Fn;
import com.pelderex.imdtdoctor.util.AreaDataBase;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PickerPayTest {
	@Rule
	public final TestServer server = new TestServer();

	@Before
	public void setUp() throws Exception {
		page("Consultation.html");
		page("ContactInfo.html");
		page("WriteReportSp.html");
		new AreaDataBase().copyDatabase(RuntimeEnvironment.getApplication());
		// each test's pickers load the area table themselves
		for (Class<?> bridge : new Class<?>[] { OCModel.class, OCMedia.class }) {
			Field areas = bridge.getDeclaredField("areaDataBase");
			areas.setAccessible(true);
			areas.set(null, null);
		}
	}

	@After
	public void tearDown() throws Exception {
		PayTask.setResultStatusForTest("6001");
	}

	private static WebView web(Activity activity) {
		return activity.findViewById(R.id.webView1);
	}

	/** Confirms the picker that the last bridge call showed, as its "确定" button does. */
	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int index(String name) throws Exception {
		// Reads a private static int of OCModel by name. The first test waits for index1 and
		// index2 to reach 1 after the member's address is looked up.
		Field field = OCModel.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.getInt(null);
	}

	@Test
	public void memberPagePickersStartFromTheMembersAddress() throws Exception {
		// Province, city and district codes, in that order. The member's addressdata holds citys
		// as a JSON string and road with an empty code.
		JSONArray citys = new JSONArray("[{\"code\":\"320000\"},{\"code\":\"320500\"},{\"code\":\"320508\"}]");
		JSONObject member = new JSONObject().put("name", "李").put("addressdata",
				new JSONObject().put("citys", citys.toString()).put("road", "{\"code\":\"\"}").toString());
		Activity activity = Robolectric.buildActivity(ContactInfoActivity.class,
				new Intent().putExtra("memberInfo", member.toString())).setup().get();
		WebView view = web(activity);

		// parameters returns the member info. addressdata was sent as a string but comes back as
		// an object whose citys is an array, so index 1 is the city.
		JSONObject got = (JSONObject) call(view, "OCModel", "parameters");
		assertEquals("320500", got.getJSONObject("addressdata").getJSONArray("citys").getJSONObject(1).getString("code"));
		// the member's province and city are looked up in the area table in the background
		TestServer.idleUntil(() -> {
			try {
				// index() throws checked exceptions, so the lambda wraps them to fit the
				// condition.
				return index("index1") == 1 && index("index2") == 1;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});

		call(view, "OCModel", "selectDistrict", new JSONObject().put("citys", citys).put("road", ""), new Fn(0));
		confirm();
		// The picker starts on the given codes, and its answer adds each code's name from the area
		// table.
		assertEquals("[{\"code\":\"320000\",\"name\":\"江苏省\"},{\"code\":\"320500\",\"name\":\"苏州市\"},"
				+ "{\"code\":\"320508\",\"name\":\"姑苏区\"}]", callback(view, 0));

		// no street yet: the district's first street
		call(view, "OCModel", "selectStreet", "320508", "", new Fn(1));
		confirm();
		assertEquals("{\"code\":\"320508001\",\"name\":\"平江街道\"}", callback(view, 1));
		// With a street code given, the picker starts on that street instead of the district's
		// first one.
		call(view, "OCModel", "selectStreet", "320508", "320508002", new Fn(2));
		confirm();
		assertEquals("{\"code\":\"320508002\",\"name\":\"沧浪街道\"}", callback(view, 2));

		call(view, "OCModel", "selectRelation", "3", new Fn(3));
		confirm();
		// Relation "3" is answered with its label and the id as a number.
		assertEquals("{\"relation\":\"朋友\",\"id\":3}", callback(view, 3));

		call(view, "OCModel", "selectBirthday", "1990年05月", new Fn(4));
		confirm();
		// The birthday is sent back as a JSON string, hence the quotes inside the callback text.
		assertEquals("\"1990年05月\"", callback(view, 4));
	}

	@Test
	public void newMemberPicksFromTheTablesFirstEntries() throws Exception {
		// Without a memberInfo extra, parameters answers JSON null. With empty citys, the district
		// picker starts at the table's first province, city and district.
		WebView view = web(Robolectric.buildActivity(ContactInfoActivity.class).setup().get());
		assertEquals(JSONObject.NULL, call(view, "OCModel", "parameters"));
		call(view, "OCModel", "selectDistrict", new JSONObject().put("citys", ""), new Fn(0));
		confirm();
		assertEquals("[{\"code\":\"330000\",\"name\":\"浙江省\"},{\"code\":\"330100\",\"name\":\"杭州市\"},"
				+ "{\"code\":\"330102\",\"name\":\"上城区\"}]", callback(view, 0));
		call(view, "OCModel", "selectStreet", "330102", "", new Fn(1));
		confirm();
		assertEquals("{\"code\":\"330102001\",\"name\":\"清波街道\"}", callback(view, 1));

		// the report page's OCMedia picker loads the table itself too
		WebView report = web(Robolectric.buildActivity(ConsultationActivity.class, new Intent().putExtra("id", "m1")).setup().get());
		// After gotoPage to the report page, OCMedia's picker gives the same first entries, since
		// setUp also cleared its area table.
		call(report, "OCModel", "gotoPage", "MCWebViewController", new JSONObject("{\"HtmlName\":\"WriteReportSp.html\"}"));
		call(report, "OCMedia", "selectDistrict", new JSONObject().put("citys", ""), new Fn(2));
		confirm();
		assertEquals("[{\"code\":\"330000\",\"name\":\"浙江省\"},{\"code\":\"330100\",\"name\":\"杭州市\"},"
				+ "{\"code\":\"330102\",\"name\":\"上城区\"}]", callback(report, 2));
	}

	@Test
	public void lastProvinceOfTheTableKeepsItsCities() throws Exception {
		// Builds a small area table by hand. A province is followed by its city, district and
		// street rows. The second province comes last, and only its district has a street. ID is
		// the row index, pcode is empty and leavel is the depth from 1 to 4.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "area-test.db");
		file.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("create table shulan_user_area (ID integer, code text, pcode text, name text, leavel integer)");
		Object[][] rows = { { "330000", "浙江省", 1 }, { "330100", "杭州市", 2 }, { "330102", "上城区", 3 },
				{ "320000", "江苏省", 1 }, { "320500", "苏州市", 2 }, { "320508", "姑苏区", 3 }, { "320508001", "平江街道", 4 } };
		for (int i = 0; i < rows.length; i++) {
			db.execSQL("insert into shulan_user_area values (?, ?, '', ?, ?)", new Object[] { i, rows[i][0], rows[i][1], rows[i][2] });
		}
		db.close();
		AreaDataBase areas = new AreaDataBase();
		Field path = AreaDataBase.class.getDeclaredField("databaseFilename");
		path.setAccessible(true);
		// Pointing the private databaseFilename at the test file makes getAreaData read this
		// table.
		path.set(areas, file.getPath());
		// every instance shares the lists: load into empty ones, then give the pickers theirs back
		ArrayList<AddressEntity> provinces = areas.getProList();
		ArrayList<ArrayList<AddressEntity>> cities = areas.getCityList();
		ArrayList<ArrayList<ArrayList<AddressEntity>>> districts = areas.getDistrictList();
		ArrayList<ArrayList<ArrayList<ArrayList<AddressEntity>>>> roads = areas.getRoadList();
		areas.setProList(new ArrayList<>());
		areas.setCityList(new ArrayList<>());
		areas.setDistrictList(new ArrayList<>());
		areas.setRoadList(new ArrayList<>());
		// Index 1 is the last province. The checks pass only if its city, district and street are
		// still grouped under it when the table ends without another province row.
		try {
			areas.getAreaData();
			assertEquals("苏州市", areas.getCityList().get(1).get(0).getName());
			assertEquals("姑苏区", areas.getDistrictList().get(1).get(0).get(0).getName());
			assertEquals("平江街道", areas.getRoadList().get(1).get(0).get(0).get(0).getName());
		} finally {
			areas.setProList(provinces);
			areas.setCityList(cities);
			areas.setDistrictList(districts);
			areas.setRoadList(roads);
		}
	}

	@Test
	public void payAnswersUnpaidAndType4OnlyOnTheConsultationPage() throws Exception {
		WebView view = web(Robolectric.buildActivity(ConsultationActivity.class, new Intent().putExtra("id", "m1")).setup().get());
		call(view, "OCModel", "setValue", "a9", "acid");
		// The pay answer's data on the consultation page is the order string "order=1".
		server.answer(200, "ok", "order=1");
		call(view, "OCModel", "pay", "0", new Fn(0));
		RecordedRequest request = server.take();
		assertEquals("/Applyconsulation/AliPay", request.getRequestUrl().encodedPath());
		assertEquals("a9", TestServer.data(request).getString("acid"));
		TestServer.idleUntil(() -> callback(view, 0) != null);
		// With status 6001, OCModel passes the whole result text to the page as a JSON string.
		assertEquals("\"resultStatus={6001};memo={};result={}\"", callback(view, 0));

		// Type "4" calls back at once with no arguments on the consultation page and sends no
		// request. On the member page the callback never comes.
		call(view, "OCModel", "pay", "4", new Fn(1));
		assertEquals("", callback(view, 1));
		WebView member = web(Robolectric.buildActivity(ContactInfoActivity.class).setup().get());
		call(member, "OCModel", "pay", "4", new Fn(2));
		assertNull(callback(member, 2));
	}

	@Test
	public void reportPagePayFollowsTheResultStatus() throws Exception {
		WebView view = web(Robolectric.buildActivity(ConsultationActivity.class, new Intent().putExtra("id", "m1")).setup().get());
		call(view, "OCModel", "setValue", "a9", "acid");
		// After gotoPage to the report page, OCMedia keeps values of its own, so acid is set on it
		// as well.
		call(view, "OCModel", "gotoPage", "MCWebViewController", new JSONObject("{\"HtmlName\":\"WriteReportSp.html\"}"));
		call(view, "OCMedia", "setValue", "a9", "acid");
		JSONObject order = new JSONObject("{\"content\":\"order=1\",\"sign\":\"s\"}");

		// On the report page the answer is an object with content and sign.
		server.answer(200, "ok", order);
		call(view, "OCMedia", "pay", "0", new Fn(0));
		assertEquals("a9", TestServer.data(server.take()).getString("acid"));
		// With status 6001 the report page toasts a failure and never calls back. 8000 toasts a
		// pending message, again with no callback. Only 9000 calls the page back, with no
		// arguments.
		TestServer.idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(callback(view, 0));

		PayTask.setResultStatusForTest("8000");
		server.answer(200, "ok", order);
		call(view, "OCMedia", "pay", "0", new Fn(1));
		TestServer.idleUntil(() -> "支付结果确认中,以会诊详情为准".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(callback(view, 1));

		PayTask.setResultStatusForTest("9000");
		server.answer(200, "ok", order);
		call(view, "OCMedia", "pay", "0", new Fn(2));
		TestServer.idleUntil(() -> callback(view, 2) != null);
		assertEquals("", callback(view, 2));
	}
}

/*
 * Robolectric tests open the consult list from the main hub's entries against the mock server of
 * the TestServer rule, and check which API each entry calls and what choosing the second row does.
 * Every test goes through open, which taps a hub entry, answers the list's request with the two
 * rows, waits for them to show and clicks the second row. For consults and messages that click
 * starts an info screen carrying the row's JSON. For the order pool it shows a dialog whose take
 * button posts to OperateConsult, and the consult opens only once that post succeeds.
 */
package com.pelderex.imdtdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderex.imdtdoctor.R;
import com.pelderex.imdtdoctor.TestServer;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConsultListActivityTest {
	@Rule
	public final TestServer server = new TestServer();
	private JSONArray rows;

	@Before
	public void setUp() throws Exception {
		// The first row holds only ids and status; the second also carries the patient fields that
		// the order-pool dialog shows, and every test acts on that second row (rows.get(1)).
		rows = new JSONArray().put(new JSONObject("{\"ac_id\":\"a1\",\"id\":\"o1\",\"ac_status\":3,\"status\":3,\"title\":\"肺部结节\"}"))
				.put(new JSONObject("{\"ac_id\":\"a2\",\"id\":\"o2\",\"ac_status\":5,\"status\":5,\"title\":\"胸痛\",\"s_name\":\"王五\","
						+ "\"s_sex\":\"男\",\"s_age\":\"30\",\"content\":\"咳嗽\",\"s_address\":\"杭州\",\"consulttypetext\":\"远程会诊\"}"));
	}

	/** Opens the list from the hub's entry; the server answers api with the two rows. */
	private ConsultListActivity open(int entry, String api) throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(entry).performClick();
		// The answer is queued after the tap but before the list activity is set up on the next
		// line, because the list's request is only asserted after setup and must find a reply
		// waiting.
		server.answer(200, "ok", rows);
		ConsultListActivity list = Robolectric.buildActivity(ConsultListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("/" + api, server.take().getRequestUrl().encodedPath());
		ListView view = list.getListView();
		// The reply arrives asynchronously, so the test polls; two rows give three items, which
		// puts the second row at position 2 for the next two lines.
		TestServer.idleUntil(() -> view.getAdapter() != null && view.getAdapter().getCount() == 3);
		assertEquals("胸痛", ((TextView) view.getChildAt(2)).getText().toString());
		view.performItemClick(view.getChildAt(2), 2, 1);
		return list;
	}

	@Test
	public void consultsAndMessagesOpenTheirConsult() throws Exception {
		// The three arrays run in parallel: index i pairs a hub entry with the API it must call
		// and the screen its row must open.
		int[] entries = { R.id.id_indicator_two, R.id.id_indicator_three };
		String[] apis = { "Userconsulation/GetConsultList", "Userconsulation/GetMessageList" };
		Class<?>[] screens = { ConsultInfoActivity.class, ConsultInfoActivity3.class };
		for (int i = 0; i < 2; i++) {
			Intent next = shadowOf(open(entries[i], apis[i])).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// The extra is the row's JSON string unchanged, so it must equal the second row's
			// toString exactly.
			assertEquals(rows.get(1).toString(), next.getStringExtra("consultInfo"));
		}
	}

	@Test
	public void orderPoolShowsTheOrderAndTakesIt() throws Exception {
		ConsultListActivity list = open(R.id.id_indicator_qiangdan, "Doctor/GetOrderPool");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("编号:o2", ((TextView) dialog.findViewById(R.id.No)).getText().toString());
		assertEquals("胸痛", ((TextView) dialog.findViewById(R.id.condition)).getText().toString());
		assertEquals("王五, 男, 30, 咳嗽", ((TextView) dialog.findViewById(R.id.personalData)).getText().toString());
		assertEquals("杭州", ((TextView) dialog.findViewById(R.id.address)).getText().toString());
		assertEquals("远程会诊", ((TextView) dialog.findViewById(R.id.service)).getText().toString());

		// refused: a toast, nothing opens
		server.answer(403, "已被抢单", null);
		dialog.findViewById(R.id.btn_qd).performClick();
		RecordedRequest take = server.take();
		assertEquals("/Doctor/OperateConsult", take.getRequestUrl().encodedPath());
		// The body maps the row's ac_id to acid and its id to id, so for the second row that is a2
		// and o2.
		assertEquals("{\"acid\":\"a2\",\"id\":\"o2\"}", TestServer.data(take).toString());
		TestServer.idleUntil(() -> "已被抢单".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(list).getNextStartedActivity());

		// The second attempt succeeds; clicking position 2 again reopens the dialog, and a null
		// view is enough for that click.
		server.answer(200, "ok", null);
		list.getListView().performItemClick(null, 2, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_qd).performClick();
		server.take();
		// peek leaves the intent in place, so getNextStartedActivity on the next line still finds
		// it.
		TestServer.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(ConsultInfoActivity2.class.getName(), next.getComponent().getClassName());
		assertEquals(rows.get(1).toString(), next.getStringExtra("consultInfo"));
	}
}

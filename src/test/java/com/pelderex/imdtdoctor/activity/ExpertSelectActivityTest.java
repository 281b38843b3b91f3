/*
 * Tests for the expert picker. On start it sends three requests in order: hospitals, departments,
 * then page 1 of experts with a page size of 10. Pulling up loads further pages until a reply
 * brings no experts. Hospital and subject filters from the DropDownMenu and a name search restart
 * at page 1, keep the filters chosen so far and replace the rows. Picking a row returns its JSON
 * with result code 1. The requests go out asynchronously, so next counts them through taken.
 */
package com.pelderex.imdtdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderex.imdtdoctor.R;
import com.pelderex.imdtdoctor.TestServer;
import com.pelderex.imdtdoctor.adapter.ExpertAdapter;
import com.pelderex.imdtdoctor.adapter.HospitalAdapter;
import com.pelderex.imdtdoctor.adapter.SubjectAdapter;
import com.yyydjk.library.DropDownMenu;

import java.time.Duration;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ExpertSelectActivityTest {
	@Rule
	public final TestServer server = new TestServer();
	private ExpertSelectActivity activity;
	private ListView experts;
	/**
	 * Number of requests consumed so far; next waits until the server has recorded at least this
	 * many before taking one.
	 */
	private int taken;

	private static JSONObject expert(String name) throws Exception {
		return new JSONObject().put("name", name).put("jobtitle", "主任医师").put("hospital_name", "协和医院")
				.put("department_name", "内科").put("profession", "心血管").put("usertype", "2");
	}

	/**
	 * Builds a page reply with the given pagecount and the experts under data.
	 */
	private static JSONObject page(int pagecount, JSONObject... experts) throws Exception {
		return new JSONObject().put("pagecount", pagecount).put("data", new JSONArray(java.util.Arrays.asList(experts)));
	}

	/** The data of the next request, which must go to path. */
	private JSONObject next(String path) throws Exception {
		// For example, after start taken is 3, so the next call waits for a fourth request before
		// checking its path.
		int count = ++taken;
		TestServer.idleUntil(() -> server.server.getRequestCount() >= count);
		RecordedRequest request = server.take();
		assertTrue(request.getPath(), request.getPath().startsWith("/ResourceOfConsult/" + path));
		return TestServer.data(request);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Hospitals, then departments, then page 1 of the experts. */
	private void start(int pagecount) throws Exception {
		// The three answers are queued in the order the activity asks: hospitals, departments,
		// expert page 1.
		server.answer(200, "ok", new JSONArray().put(new JSONObject().put("hospital_id", "h1").put("hospital_name", "协和医院"))
				.put(new JSONObject().put("hospital_id", "h2").put("hospital_name", "人民医院")));
		server.answer(200, "ok", new JSONArray().put(new JSONObject().put("department_code", "5").put("department_name", "儿科")));
		server.answer(200, "ok", page(pagecount, expert("王一"), expert("王二")));
		activity = Robolectric.setupActivity(ExpertSelectActivity.class);
		next("GetHosList");
		next("GetDepartMentList");
		JSONObject data = next("GetExpertList");
		assertEquals(1, data.getInt("pageno"));
		assertEquals(10, data.getInt("pagesize"));
		// The test waits until the list view can be found, then idles so the rows are laid out
		// before the count is checked.
		TestServer.idleUntil(() -> activity.findViewById(android.R.id.list) != null);
		experts = (ListView) activity.findViewById(android.R.id.list);
		idle();
		// Two experts give three items, which places 王二 at position 2.
		assertEquals(3, experts.getAdapter().getCount());
	}

	private void pullUp() {
		// Pulls the list's parent from y 300 up to 50, the opposite direction of
		// ContactActivityTest's refresh.
		ContactActivityTest.pull((View) experts.getParent(), 300, 50);
	}

	@Test
	public void rowWithoutAvatarDropsTheRecycledRowsPhoto() throws Exception {
		ExpertAdapter adapter = new ExpertAdapter(RuntimeEnvironment.getApplication(), java.util.Arrays.asList(
				expert("王一").put("useravatar", "http://127.0.0.1:1/a.png"), expert("王二")));
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		View row = adapter.getView(0, null, parent);
		ImageView image = row.findViewById(R.id.imgExpert);
		assertEquals(View.INVISIBLE, image.getVisibility()); // hidden while the avatar loads
		image.setImageBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		// The first row is passed back as convertView for the expert without an avatar; the same
		// view must come back visible and without the leftover bitmap.
		assertSame(row, adapter.getView(1, row, parent));
		assertEquals(View.VISIBLE, image.getVisibility());
		assertNull(image.getDrawable());
	}

	@Test
	public void pickReturnsTheExpert() throws Exception {
		start(1);
		// Position 2 is 王二, the second expert.
		experts.performItemClick(experts.getChildAt(2), 2, 2);
		assertEquals(1, shadowOf(activity).getResultCode());
		assertEquals("王二", new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("object")).getString("name"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pullUpLoadsTheNextPageUntilPagecount() throws Exception {
		start(2);
		server.answer(200, "ok", page(2, expert("王三")));
		pullUp();
		// The second page, with one expert, is appended, giving 4 items.
		assertEquals(2, next("GetExpertList").getInt("pageno"));
		TestServer.idleUntil(() -> experts.getAdapter().getCount() == 4);
		idle();
		// An empty reply to page 3 shows the all-loaded toast and leaves the 4 rows unchanged.
		server.answer(200, "ok", page(2));
		pullUp();
		assertEquals(3, next("GetExpertList").getInt("pageno"));
		TestServer.idleUntil(() -> "已加载所有数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, experts.getAdapter().getCount());
	}

	@Test
	public void filtersAndSearchStartAgainAtPageOne() throws Exception {
		// A pagecount of 3 lets page 2 load first, so the filters below must reset the page number
		// to 1 rather than go on to page 3.
		start(3);
		server.answer(200, "ok", page(3, expert("王三")));
		pullUp();
		assertEquals(2, next("GetExpertList").getInt("pageno"));
		idle();

		DropDownMenu menu = (DropDownMenu) activity.findViewById(R.id.dropDownMenu);
		server.answer(200, "ok", page(1, expert("李一")));
		// Row 1 of the hospital list is 人民医院 (h2); choosing it closes the menu and shows that name
		// on the tab.
		pick(menu, "医院", HospitalAdapter.class, 1);
		JSONObject data = next("GetExpertList");
		assertEquals("h2", data.getString("hospital_id"));
		assertEquals(1, data.getInt("pageno"));
		assertFalse(menu.isShowing());
		assertTrue(find(menu, v -> v instanceof TextView && "人民医院".equals(((TextView) v).getText().toString())) != null);
		// One expert gives 2 items, so the filtered page replaces the old rows instead of being
		// appended.
		TestServer.idleUntil(() -> experts.getAdapter().getCount() == 2);

		server.answer(200, "ok", page(1, expert("李二")));
		// Row 0 of the subject list is 儿科 (code 5), and the request keeps the hospital chosen
		// before.
		pick(menu, "学科", SubjectAdapter.class, 0);
		data = next("GetExpertList");
		assertEquals("5", data.getString("department_code"));
		assertEquals("h2", data.getString("hospital_id"));
		assertEquals(1, data.getInt("pageno"));
		idle();

		// The search gets an empty page, so the all-loaded toast appears and the list drops to a
		// single item.
		server.answer(200, "ok", page(0));
		activity.findViewById(R.id.btSearch).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.searchView).getVisibility());
		EditText search = (EditText) activity.findViewById(R.id.etSearch);
		search.setText("张");
		// The search is sent by the keyboard's search action with the typed text as name.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		data = next("GetExpertList");
		assertEquals("张", data.getString("name"));
		assertEquals(1, data.getInt("pageno"));
		TestServer.idleUntil(() -> "已加载所有数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, experts.getAdapter().getCount());
	}

	/** Taps the tab, then the row of the list it opened. */
	private void pick(DropDownMenu menu, String tab, Class<?> adapter, int row) {
		// Finds the tab by its text and taps it; only the shown list with an adapter of the given
		// class is used, since the menu may hold other lists.
		find(menu, v -> v instanceof TextView && tab.equals(((TextView) v).getText().toString())).performClick();
		assertTrue(menu.isShowing());
		idle();
		ListView list = (ListView) find(menu, v -> v.isShown() && v instanceof ListView && adapter.isInstance(((ListView) v).getAdapter()));
		list.performItemClick(list.getChildAt(row), row, row);
	}

	/**
	 * Depth-first search that checks a view before its children and returns the first match, or
	 * null if none matches.
	 */
	private static View find(View v, Predicate<View> p) {
		if (p.test(v)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), p);
				if (found != null) return found;
			}
		}
		return null;
	}
}

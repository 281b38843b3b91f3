/*
 * Tests for the department picker, which loads its departments from the server on start. The list
 * sorts them by the first character of department_py, with "@" entries first and "#" entries last.
 * A side bar of 27 equal slots scrolls the list to the first row of the touched letter, and
 * picking a row returns its name and code. setUp builds the loaded screen; the last test makes its
 * own screen whose load fails.
 */
package com.pelderex.imdtdoctor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.pelderex.imdtdoctor.R;
import com.pelderex.imdtdoctor.TestServer;
import com.pelderex.imdtdoctor.entity.ConsultTypeEntity;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConsultTypeActivityTest {
	@Rule
	public final TestServer server = new TestServer();
	private ConsultTypeActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		// subjects z..a without q, out of order, then "#" and "@" ones
		JSONArray subjects = new JSONArray();
		// Going from z down to a feeds the rows in reverse, so the sort is really tested; the code
		// c - 'a' gives "a科" the code 0, which pickReturnsNameAndCode expects.
		for (char c = 'z'; c >= 'a'; c--) {
			if (c != 'q') subjects.put(subject(c + "科", c - 'a', c + "ke"));
		}
		subjects.put(subject("其他", 90, "#qita")).put(subject("全部", 91, "@quanbu"));
		// neifenmi also begins with n, so the N group has two rows, which the catalog checks in
		// sideBarLetterSelectsItsFirstRow rely on.
		subjects.put(subject("内分泌科", 92, "neifenmi"));
		server.answer(200, "ok", subjects);
		activity = Robolectric.setupActivity(ConsultTypeActivity.class);
		list = (ListView) activity.findViewById(R.id.country_lvcountry);
		// The adapter is only set once the reply arrives; the 100 ms idle after the assert lets
		// the list lay out its rows.
		TestServer.idleUntil(() -> list.getAdapter() != null);
		assertTrue(server.take().getPath().contains("ResourceOfConsult/GetDepartMentList"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static JSONObject subject(String name, int code, String py) throws Exception {
		return new JSONObject().put("department_name", name).put("department_code", code).put("department_py", py);
	}

	private String name(int position) {
		return ((ConsultTypeEntity) list.getAdapter().getItem(position)).getName();
	}

	@Test
	public void sortsByInitialWithAtFirstAndHashLast() {
		// 25 letters (q is left out) plus "其他", "全部" and "内分泌科" make 28 rows.
		assertEquals(28, list.getAdapter().getCount());
		assertEquals("全部", name(0));
		assertEquals("a科", name(1));
		assertEquals("z科", name(26));
		assertEquals("其他", name(27));
	}

	@Test
	public void sideBarLetterSelectsItsFirstRow() {
		View sideBar = activity.findViewById(R.id.sidrbar);
		touch(sideBar, 13); // N
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		int first = list.getFirstVisiblePosition();
		assertEquals('n', ((ConsultTypeEntity) list.getAdapter().getItem(first)).getPy().charAt(0));
		// The row before the first visible one starts with m, so the jump landed on the first n
		// row and not a later one.
		assertEquals('m', ((ConsultTypeEntity) list.getAdapter().getItem(first - 1)).getPy().charAt(0));
		// Only the first row of a letter group shows its catalog label; the second n row (内分泌科)
		// hides it.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.catalog).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.catalog).getVisibility());
		touch(sideBar, 16); // Q: no subject, the list stays
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(first, list.getFirstVisiblePosition());
	}

	@Test
	public void sideBarBeforeTheListLoadsLeavesItEmpty() throws Exception {
		// The error message is shown as the toast, which is how the test knows the failed load has
		// been handled.
		server.answer(500, "暂无学科", null);
		ConsultTypeActivity empty = Robolectric.setupActivity(ConsultTypeActivity.class);
		TestServer.idleUntil(() -> "暂无学科".equals(ShadowToast.getTextOfLatestToast()));
		touch(empty.findViewById(R.id.sidrbar), 13);
		// Touching the side bar with nothing loaded must neither fail nor create an adapter.
		assertNull(((ListView) empty.findViewById(R.id.country_lvcountry)).getAdapter());
	}

	private static void touch(View v, int letter) {
		// Aims at the vertical centre of slot letter out of 27; for example a height of 270 and
		// letter 13 give y = 13.5 * 10 = 135.
		float y = (letter + 0.5f) * v.getHeight() / 27;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
	}

	@Test
	public void pickReturnsNameAndCode() {
		list.performItemClick(null, 1, 1);
		// The result is a two-element array of name and code, with the code as a string; "a科" is
		// at position 1 because "全部" sorts first.
		assertArrayEquals(new String[] { "a科", "0" }, shadowOf(activity).getResultIntent().getStringArrayExtra("result"));
		assertTrue(activity.isFinishing());
	}
}

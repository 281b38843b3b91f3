/*
 * Tests for the member list screen, which fetches GetMemberList in onCreate and again in onResume,
 * so start answers and waits for both requests. The list shows one more item than there are
 * members. The clickAction extra decides which screen a row opens, and the extra that screen
 * receives. A long press followed by confirming deletes a member through RemoveMember, a pull down
 * fetches the list again, and a failed fetch shows an error toast. When both fetches fail, the row
 * left in the list opens nothing.
 */
package com.pelderex.imdtdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderex.imdtdoctor.R;
import com.pelderex.imdtdoctor.TestServer;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {
	@Rule
	public final TestServer server = new TestServer();
	private JSONArray members;

	@Before
	public void setUp() throws Exception {
		// 张三 (id 11) shows at child 1 and 李四 (id 12) at child 2; the tests depend on that order.
		members = new JSONArray().put(new JSONObject().put("id", "11").put("name", "张三").put("relation", "本人"))
				.put(new JSONObject().put("id", "12").put("name", "李四").put("relation", "家人"));
	}

	/** Starts the screen; it asks for the members in onCreate and again in onResume. */
	private ContactActivity start(int clickAction) throws Exception {
		// This answer serves the request sent from onCreate; the reply to the onResume request is
		// queued further down.
		server.answer(200, "ok", members);
		ContactActivity activity = Robolectric.buildActivity(ContactActivity.class,
				new Intent().putExtra("clickAction", clickAction)).setup().get();
		ListView list = activity.getListView();
		TestServer.idleUntil(() -> list.getAdapter().getCount() == 3);
		// the second answer only once the first has been shown, so that both are waited for
		ListAdapter first = list.getAdapter();
		server.answer(200, "ok", members);
		// A new adapter object shows that the second reply has been applied; comparing the count
		// alone could not tell the two replies apart.
		TestServer.idleUntil(() -> list.getAdapter() != first);
		// Both recorded requests are taken so the queue is empty when the caller's own requests
		// are checked.
		for (int i = 0; i < 2; i++) {
			assertTrue(server.take().getPath().startsWith("/user/GetMemberList"));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return activity;
	}

	@Test
	public void rowsShowMembersAndOpenByClickAction() throws Exception {
		// The index is the clickAction: 0 opens ContactInfoActivity with memberInfo, 1
		// ReportActivity with sid, and 2 ConsultationActivity with id.
		String[][] opens = { { ContactInfoActivity.class.getName(), "memberInfo" },
				{ ReportActivity.class.getName(), "sid" }, { ConsultationActivity.class.getName(), "id" } };
		for (int action = 0; action < 3; action++) {
			ContactActivity activity = start(action);
			ListView list = activity.getListView();
			View row = list.getChildAt(2);
			assertEquals("李四", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
			assertEquals("家人", ((TextView) row.findViewById(R.id.tvRelationship)).getText().toString());
			list.performItemClick(row, 2, 1);
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(opens[action][0], next.getComponent().getClassName());
			String extra = next.getStringExtra(opens[action][1]);
			// With action 0 the extra is the member's whole JSON, so only its id is compared; the
			// other actions carry the id alone.
			assertEquals("12", action == 0 ? new JSONObject(extra).getString("id") : extra);
		}
	}

	@Test
	public void longPressAndDeleteRemovesTheMember() throws Exception {
		ContactActivity activity = start(0);
		ListView list = activity.getListView();
		// Child 1 is 张三, so the delete request must carry id 11.
		list.getChildAt(1).performLongClick();
		server.answer(200, "ok", null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the delete reply on the main looper before the request and the smaller list
		// are checked.
		shadowOf(Looper.getMainLooper()).idle();
		RecordedRequest request = server.take();
		assertTrue(request.getPath().startsWith("/user/RemoveMember"));
		assertEquals("11", TestServer.data(request).getString("id"));
		// Removing one member takes the item count from 3 to 2.
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void pullDownAsksAgain() throws Exception {
		ContactActivity activity = start(1);
		server.answer(500, "err", null);
		// Moving from y 50 to 300 is a downward pull, which triggers the new fetch; the 500 reply
		// must end in the fixed error toast.
		pull(activity.findViewById(R.id.listview_contact), 50, 300);
		assertTrue(server.take().getPath().startsWith("/user/GetMemberList"));
		TestServer.idleUntil(() -> "获取联系人列表失败！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void placeholderRowOpensNothing() throws Exception {
		// Both the onCreate and the onResume fetch fail, so two error answers are queued.
		server.answer(500, "err", null).answer(500, "err", null);
		ContactActivity activity = Robolectric.setupActivity(ContactActivity.class);
		// The test waits for both requests before the toast, so the later failure cannot land
		// after the click.
		TestServer.idleUntil(() -> server.server.getRequestCount() == 2);
		TestServer.idleUntil(() -> "获取联系人列表失败！".equals(ShadowToast.getTextOfLatestToast()));
		ListView list = activity.getListView();
		// After the failures, the row at position 1 (id 0) must start no activity.
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * Sends down, a move halfway, a move to the end and up, spread over 100 ms;
	 * ExpertSelectActivityTest reuses it with the points swapped to pull upward.
	 */
	static void pull(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, toY, 0));
	}
}

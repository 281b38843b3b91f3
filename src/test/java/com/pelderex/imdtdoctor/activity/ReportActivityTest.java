/*
 * Robolectric tests of the report grid for one session. setUp queues a three-item list, opens
 * ReportActivity with sid s1 and waits for the grid adapter. The tests then drive edit mode and
 * deletion, uploads through the picker and recorder dialogs, a failed list load, and opening the
 * pager. The grid's adapter is a StickyGridHeadersBaseAdapterWrapper whose positions also count
 * header and filler cells, so tests reach list items through items() or tap() and never by raw
 * grid position. Every server answer is queued before the action that sends its request.
 */
package com.pelderex.imdtdoctor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelderex.imdtdoctor.R;
import com.pelderex.imdtdoctor.TestServer;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import okhttp3.mockwebserver.RecordedRequest;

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

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {
	@Rule
	public final TestServer server = new TestServer();
	/**
	 * Set by open(). setUp calls it, and some tests call it again to reopen the screen with a
	 * different queued list answer.
	 */
	private ReportActivity activity;
	private GridView grid;

	@Before
	public void setUp() throws Exception {
		// Two items share the first date and one has the second, which gives two headers of 2 and
		// 1 tiles. m2 is the only ".mp4" item, so it is the video.
		JSONArray list = new JSONArray()
				.put(item("m1", "2016年05月01日", ".jpg"))
				.put(item("m2", "2016年05月01日", ".mp4"))
				.put(item("m3", "2016年05月02日", ".png"));
		server.answer(200, "ok", new JSONObject().put("data", list));
		open();
		// The list request carries the session id from the intent and mhtype 3.
		JSONObject data = TestServer.data(server.take());
		assertEquals("s1", data.getString("sid"));
		assertEquals(3, data.getInt("mhtype"));
		// The list arrives asynchronously. After the adapter is set, idling the main looper lets
		// layout create the child views that tap() clicks.
		TestServer.idleUntil(() -> grid.getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the screen of session s1, whose list the server answers as queued. */
	private void open() {
		activity = Robolectric.buildActivity(ReportActivity.class, new Intent().putExtra("sid", "s1")).setup().get();
		grid = (GridView) activity.findViewById(R.id.reportView);
	}

	/**
	 * Builds one list entry in the shape the server sends. The thumb_url and mh_url values end in
	 * "t" or "u" plus the id, so tests can tell which URL a screen passed on.
	 */
	private static JSONObject item(String id, String date, String type) throws Exception {
		return new JSONObject().put("mh_id", id).put("mh_datetime", date).put("mh_type", type)
				.put("thumb_url", "http://127.0.0.1:1/t" + id).put("mh_url", "http://127.0.0.1:1/u" + id);
	}

	/** Taps the tile of list item i (the grid also holds header and filler cells). */
	private void tap(int i) {
		ListAdapter a = grid.getAdapter();
		// Matches by getItemId because header and filler cells shift the wrapper's positions. The
		// child index is the position minus the first visible one, so the tile must already be
		// laid out.
		for (int p = 0; p < a.getCount(); p++) {
			if (a.getItemId(p) == i) {
				grid.performItemClick(grid.getChildAt(p - grid.getFirstVisiblePosition()), p, i);
				return;
			}
		}
		throw new AssertionError("no tile " + i);
	}

	/**
	 * Unwraps the wrapper to reach the adapter that holds only list items, together with its
	 * per-date header counts.
	 */
	private StickyGridHeadersBaseAdapter items() {
		return ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void gridHasAHeaderPerDate() {
		StickyGridHeadersBaseAdapter headers = items();
		assertEquals(2, headers.getNumHeaders());
		assertEquals(2, headers.getCountForHeader(0));
		TextView header = (TextView) headers.getHeaderView(1, null, grid);
		assertEquals("2016年05月02日", header.getText().toString());
	}

	@Test
	public void deletesTheSelectedTiles() throws Exception {
		// tvAdd enters edit mode, and each tap then toggles a tile. Item 1 is selected and later
		// deselected, so items 0 and 2 stay selected and the delete request sends "m1,m3" in list
		// order.
		activity.findViewById(R.id.tvAdd).performClick();
		tap(1);
		tap(0);
		tap(2);
		tap(1);
		server.answer(200, "ok", null);
		activity.findViewById(R.id.tvDelete).performClick();
		RecordedRequest request = server.take();
		assertTrue(request.getPath().contains("Userconsulation/DeleteResource"));
		assertEquals("m1,m3", TestServer.data(request).getString("ids"));
		TestServer.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// After the delete succeeds only m2 is left, and tvAdd shows its edit label again, so edit
		// mode is over.
		assertEquals(1, items().getCount());
		assertEquals("m2", ((JSONObject) items().getItem(0)).getString("mh_id"));
		assertEquals("编辑", ((TextView) activity.findViewById(R.id.tvAdd)).getText().toString());
	}

	private Intent choose(int which, Class<?> expected) {
		// tvUpload shows a dialog: item 0 opens the multi-image picker and item 1 the video
		// recorder. The helper checks which activity started and returns its intent so the test
		// can feed a result back.
		activity.findViewById(R.id.tvUpload).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), started.getComponent().getClassName());
		return started;
	}

	/**
	 * Writes a real three-byte file to the temp folder, because the upload reads the file at the
	 * path and the request body must contain its name.
	 */
	private static String file(String name) throws Exception {
		File f = new File(System.getProperty("java.io.tmpdir"), name);
		java.nio.file.Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		return f.getPath();
	}

	private static JSONArray uploaded(String id) throws Exception {
		// A successful upload's data: one object with id, thumburl and rawurl.
		return new JSONArray().put(new JSONObject().put("id", id).put("thumburl", "/t" + id).put("rawurl", "/r" + id));
	}

	@Test
	public void uploadsTwoPhotosOneAfterTheOther() throws Exception {
		Intent picker = choose(0, MultiImageSelectorActivity.class);
		assertEquals(9, picker.getIntExtra("max_select_count", 0));
		// Both replies are queued up front, yet the uploads run one after another. After the first
		// result only 2 requests exist (list and first upload), and the third arrives only once
		// the first reply is handled.
		server.answer(200, "ok", uploaded("n1")).answer(200, "ok", uploaded("n2"));
		ArrayList<String> paths = new ArrayList<>(Arrays.asList(file("h5b-a.jpg"), file("h5b-b.png")));
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("select_result", paths));
		assertTrue(server.take().getBody().readUtf8().contains("h5b-a.jpg"));
		assertEquals(2, server.server.getRequestCount());
		TestServer.idleUntil(() -> server.server.getRequestCount() == 3);
		RecordedRequest second = server.take();
		assertTrue(second.getPath().contains("Userconsulation/UserImageUpload"));
		assertTrue(second.getBody().readUtf8().contains("h5b-b.png"));
		TestServer.idleUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// The 3 loaded items plus 2 uploads give 5. The second upload comes last, with its mh_type
		// taken from its ".png" extension and its mh_id from the reply.
		JSONObject last = (JSONObject) items().getItem(4);
		assertEquals(5, items().getCount());
		assertEquals(".png", last.getString("mh_type"));
		assertEquals("n2", last.getString("mh_id"));
	}

	@Test
	public void rejectedUploadStopsTheBatch() throws Exception {
		Intent picker = choose(0, MultiImageSelectorActivity.class);
		// Only one reply is queued. The failed first upload toasts the server's message and the
		// second file is never sent, so the count stays at 2 requests and the grid keeps its 3
		// items.
		server.answer(500, "文件过大", null);
		ArrayList<String> paths = new ArrayList<>(Arrays.asList(file("h5b-a.jpg"), file("h5b-b.png")));
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("select_result", paths));
		TestServer.idleUntil(() -> "文件过大".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, server.server.getRequestCount());
		assertEquals(3, items().getCount());
	}

	@Test
	public void uploadsTheRecordedVideo() throws Exception {
		Intent recorder = choose(1, VideoRecorderActivity.class);
		server.answer(200, "ok", uploaded("n1"));
		shadowOf(activity).receiveResult(recorder, Activity.RESULT_OK, new Intent().putExtra("videopath", file("h5b-v.mp4")));
		assertTrue(server.take().getBody().readUtf8().contains("h5b-v.mp4"));
		TestServer.idleUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// The 3 loaded items plus the recorded video give 4.
		assertEquals(4, items().getCount());
	}

	@Test
	public void editAndUploadWorkWhenTheListDidNotLoad() throws Exception {
		// The list load fails this time. Edit toggling and uploading must still work, and the grid
		// starts empty, so the one upload leaves 1 item.
		server.answer(500, "暂无记录", null);
		open();
		TestServer.idleUntil(() -> "暂无记录".equals(ShadowToast.getTextOfLatestToast()));
		activity.findViewById(R.id.tvAdd).performClick();
		assertEquals("编辑", ((TextView) activity.findViewById(R.id.tvAdd)).getText().toString());
		Intent recorder = choose(1, VideoRecorderActivity.class);
		server.answer(200, "ok", uploaded("n1"));
		shadowOf(activity).receiveResult(recorder, Activity.RESULT_OK, new Intent().putExtra("videopath", file("h5b-v.mp4")));
		TestServer.idleUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, items().getCount());
	}

	@Test
	public void tileWithoutThumbnailShowsTheLogo() throws Exception {
		// The item carries only mh_id and no thumb_url, yet getView must still give the tile a
		// drawable.
		server.answer(200, "ok", new JSONObject().put("data", new JSONArray().put(new JSONObject().put("mh_id", "m9"))));
		open();
		TestServer.idleUntil(() -> grid.getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idle();
		ImageView tile = items().getView(0, null, grid).findViewById(R.id.grid_item);
		assertNotNull(tile.getDrawable());
	}

	@Test
	public void tileOpensThePagerWithTheUrls() {
		// Tapping item 1 passes the URLs of all items. Images give their mh_url in imageurl. The
		// video m2 gives its thumb_url there, with its mh_url in videourls at the same index.
		// isvideo flags which index is a video, current is the tapped index and size is the item
		// count.
		tap(1);
		Intent pager = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReportPagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(Arrays.asList("http://127.0.0.1:1/um1", "http://127.0.0.1:1/tm2", "http://127.0.0.1:1/um3"),
				Arrays.asList(pager.getStringExtra("imageurl").split(",")));
		assertArrayEquals(new boolean[] { false, true, false }, pager.getBooleanArrayExtra("isvideo"));
		assertEquals("http://127.0.0.1:1/um2", pager.getStringArrayExtra("videourls")[1]);
		assertEquals(1, pager.getIntExtra("current", -1));
		assertEquals(3, pager.getIntExtra("size", 0));
	}
}

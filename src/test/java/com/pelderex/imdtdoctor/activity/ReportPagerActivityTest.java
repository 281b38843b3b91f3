/*
 * Tests the full-screen pager that the report grid opens, built from the same extras: a
 * comma-joined imageurl, size, current index, isvideo flags and videourls. setUp idles the main
 * looper so the pager creates its pages. page(video) then finds a page by whether its play mark is
 * visible. The counters show 1-based positions, and only a video page's image click starts
 * VideoPlayActivity with that page's video URL.
 */
package com.pelderex.imdtdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.pelderex.imdtdoctor.R;
import com.pelderex.imdtdoctor.view.ImageViewWithProgress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportPagerActivityTest {
	private ReportPagerActivity activity;
	private ViewPager pager;

	@Before
	public void setUp() {
		// The URL list ends in a comma and leaves an empty last piece, yet the pager still counts
		// 2 pages, matching size. The image entry has a null video URL.
		Intent intent = new Intent()
				.putExtra("imageurl", "http://127.0.0.1:1/a.jpg,http://127.0.0.1:1/b.jpg,")
				.putExtra("size", 2)
				.putExtra("current", 1)
				.putExtra("isvideo", new boolean[] { false, true })
				.putExtra("videourls", new String[] { null, "http://127.0.0.1:1/b.mp4" });
		activity = Robolectric.buildActivity(ReportPagerActivity.class, intent).setup().get();
		pager = (ViewPager) activity.findViewById(R.id.pager);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The page with or without the video mark. */
	private ImageViewWithProgress page(boolean video) {
		// Searches only pages the pager has created as children. With two pages and current 1,
		// both pages exist.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageViewWithProgress page = (ImageViewWithProgress) pager.getChildAt(i);
			if ((page.findViewById(R.id.imgVideoPlay).getVisibility() == View.VISIBLE) == video) return page;
		}
		throw new AssertionError("no such page");
	}

	@Test
	public void opensOnTheTappedPageAndCounts() {
		assertEquals(2, pager.getAdapter().getCount());
		// current 1 opens the second page. tvCurrent shows index plus one, so it reads "2" here
		// and "1" after moving to item 0.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2", text(R.id.tvTotal));
		assertEquals("2", text(R.id.tvCurrent));
		pager.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", text(R.id.tvCurrent));
	}

	@Test
	public void videoPageOpensThePlayer() {
		// Clicking the image page starts nothing; the video page starts the player with the URL at
		// its index in videourls.
		page(false).getmPinchImageView().performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		page(true).getmPinchImageView().performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("http://127.0.0.1:1/b.mp4", play.getStringExtra("url"));
	}
}

/*
 * Checks that each entry on the main screen starts its own screen, and that the static
 * MainActivity.ActivityMain holds the instance just created.
 */
package com.pelderex.imdtdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelderex.imdtdoctor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void entriesOpenTheirScreens() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertEquals(main, MainActivity.ActivityMain);
		int[] entries = { R.id.docGroup, R.id.tvContact, R.id.activityReport, R.id.tvSetting };
		Class<?>[] screens = { DisclaimerActivity.class, ContactActivity.class, ContactActivity.class, SettingActivity.class };
		// The arrays are parallel, so index i gives the view to click, the expected class and the
		// clickAction extra. -1 is also getIntExtra's default, so it passes when no extra is sent.
		// The two ContactActivity entries differ only by 0 and 1.
		int[] clickActions = { -1, 0, 1, -1 };
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(clickActions[i], intent.getIntExtra("clickAction", -1));
		}
	}
}

/*
 * Robolectric test of CustomDialog built from an empty JSONObject. It checks that the btn_qd
 * button is gone when no positive text is given, and that the No field shows only its label with
 * nothing after it.
 */
package com.pelderex.imdtdoctor.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.pelderex.imdtdoctor.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {
	private static String text(CustomDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void noPositiveTextHidesTheButton() {
		CustomDialog dialog = new CustomDialog.Builder(Robolectric.setupActivity(Activity.class)).setMessage(new JSONObject()).create();
		assertEquals(View.GONE, dialog.findViewById(R.id.btn_qd).getVisibility());
		assertEquals("编号:", text(dialog, R.id.No));
	}
}

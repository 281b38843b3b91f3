/*
 * Tests for the disclaimer screen and for DialogActivity. On the disclaimer, agree starts
 * ContactActivity with clickAction 2 and finishes, while disagree only finishes. DialogActivity is
 * configured by the isAlert, title and content extras. Only the alert form shows a cancel button
 * and reports which button closed it through the result code.
 */
package com.pelderex.imdtdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.pelderex.imdtdoctor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisclaimerDialogTest {

	@Test
	public void agreeOpensTheContactPickerAndCloses() {
		DisclaimerActivity activity = Robolectric.setupActivity(DisclaimerActivity.class);
		activity.findViewById(R.id.tvAgree).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactActivity.class.getName(), next.getComponent().getClassName());
		// clickAction 2 is the action for which ContactActivity rows open ConsultationActivity, as
		// ContactActivityTest shows.
		assertEquals(2, next.getIntExtra("clickAction", 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void disagreeCloses() {
		DisclaimerActivity activity = Robolectric.setupActivity(DisclaimerActivity.class);
		activity.findViewById(R.id.tvDisgree).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * Each call builds and sets up a new DialogActivity, since a finished one can't be clicked
	 * again.
	 */
	private static DialogActivity dialog(boolean alert) {
		Intent intent = new Intent().putExtra("isAlert", alert).putExtra("title", "提示").putExtra("content", "确认提交？");
		return Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
	}

	@Test
	public void plainDialogHasNoCancel() {
		DialogActivity activity = dialog(false);
		// Without isAlert the cancel button is GONE and confirm only finishes the screen.
		assertEquals(View.GONE, activity.findViewById(R.id.btDialogCancel).getVisibility());
		activity.findViewById(R.id.btDialogConfirm).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void alertAnswersZeroOnConfirmAndOneOnCancel() {
		DialogActivity confirm = dialog(true);
		confirm.findViewById(R.id.btDialogConfirm).performClick();
		// Confirm reports 0 and cancel reports 1, so a caller must read the code rather than treat
		// any result as consent.
		assertEquals(0, shadowOf(confirm).getResultCode());
		assertTrue(confirm.isFinishing());

		DialogActivity cancel = dialog(true);
		assertEquals(View.VISIBLE, cancel.findViewById(R.id.btDialogCancel).getVisibility());
		cancel.findViewById(R.id.btDialogCancel).performClick();
		assertEquals(1, shadowOf(cancel).getResultCode());
		assertTrue(cancel.isFinishing());
	}
}

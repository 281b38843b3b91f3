package com.pelderex.imdtdoctor.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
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
	public void showsTheMessageAndAnswersPositive() throws Exception {
		JSONObject message = new JSONObject().put("id", "A12").put("title", "肺部结节").put("s_name", "王五")
				.put("s_sex", "男").put("s_age", "30").put("content", "咳嗽").put("s_address", "杭州")
				.put("consulttypetext", "远程会诊");
		final int[] which = {0};
		CustomDialog dialog = new CustomDialog.Builder(Robolectric.setupActivity(Activity.class)).setMessage(message)
				.setPositiveButton("接单", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int w) {
						which[0] = w;
					}
				}).create();
		assertEquals("编号:A12", text(dialog, R.id.No));
		assertEquals("肺部结节", text(dialog, R.id.condition));
		assertEquals("王五, 男, 30, 咳嗽", text(dialog, R.id.personalData));
		assertEquals("杭州", text(dialog, R.id.address));
		assertEquals("远程会诊", text(dialog, R.id.service));
		assertEquals("接单", text(dialog, R.id.btn_qd));
		dialog.findViewById(R.id.btn_qd).performClick();
		assertEquals(-1, which[0]);
	}

	@Test
	public void noPositiveTextHidesTheButton() {
		CustomDialog dialog = new CustomDialog.Builder(Robolectric.setupActivity(Activity.class)).setMessage(new JSONObject()).create();
		assertEquals(View.GONE, dialog.findViewById(R.id.btn_qd).getVisibility());
		assertEquals("编号:", text(dialog, R.id.No));
	}
}

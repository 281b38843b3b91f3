/*
 * Robolectric tests of ChatActivity. Each test opens the activity for a conversation id passed as
 * the acid extra, types texts into the input, taps send, and then reads the rows the list's
 * adapter builds. Within one test process, reopening the same acid is expected to list the earlier
 * messages again, while an unused acid lists none. The last test checks that a SelfCustomElem's
 * data carries its acid and message type through to a second element.
 */
package com.tencent.qcloud.timchat.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.pelderex.imdtdoctor.R;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.model.SelfCustomElem;
import com.tencent.qcloud.timchat.model.SelfCustomMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	/**
	 * Saves the name under UserInfo before the activity is built, because the rows below expect it
	 * as the sender. Each text is then set into the input and sent with a click, strictly in the
	 * given order.
	 */
	private static ListView open(String acid, String... texts) {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString("name", "张医生").commit();
		ChatActivity activity = Robolectric.buildActivity(ChatActivity.class,
				new Intent(app, ChatActivity.class).putExtra("acid", acid)).setup().get();
		for (String text : texts) {
			((EditText) activity.findViewById(R.id.input)).setText(text);
			activity.findViewById(R.id.btn_send).performClick();
		}
		return (ListView) activity.findViewById(R.id.list);
	}

	private static void assertRow(ListView list, int i, String sender, String text) {
		// Passing null as convertView makes the adapter build a fresh row. Its tag is expected to
		// be the ViewHolder that holds the sender and leftMessage views.
		ChatAdapter.ViewHolder row = (ChatAdapter.ViewHolder) list.getAdapter().getView(i, null, list).getTag();
		assertEquals(sender, row.sender.getText().toString());
		assertEquals(text, row.leftMessage.getText().toString());
	}

	@Test
	public void sentTextsAreListedInOrderUnderTheSender() {
		// The empty second text is expected to add no row, so three sends give two rows, oldest
		// first.
		ListView list = open("chat-1", "你好", "", "请看报告");
		assertEquals(2, list.getAdapter().getCount());
		assertRow(list, 0, "张医生:", "你好");
		assertRow(list, 1, "张医生:", "请看报告");

		// A second activity on chat-1 sends nothing yet still lists both earlier texts; chat-2 is
		// never written to and so lists none.
		ListView again = open("chat-1");
		assertEquals(2, again.getAdapter().getCount());
		assertRow(again, 0, "张医生:", "你好");
		assertRow(again, 1, "张医生:", "请看报告");
		assertEquals(0, open("chat-2").getAdapter().getCount());
	}

	@Test
	public void summaryIsTheTextAndPushSummaryNamesTheSender() {
		// chat-3 is used by no other test, so row 0 is this single message. Its push summary puts
		// the sender name and a colon before the text, while the plain summary is the text alone.
		SelfCustomMessage sent = (SelfCustomMessage) open("chat-3", "你好").getAdapter().getItem(0);
		assertEquals("你好", sent.getSummary());
		assertEquals("张医生:你好", sent.getPushSummary());
	}

	@Test
	public void customElemDataRoundTrip() {
		// The two-string setData on the sending side builds the data; feeding that data to setData
		// on a new element must give back the same acid and message type.
		SelfCustomElem sent = new SelfCustomElem();
		sent.setData("ac9", "text");
		SelfCustomElem received = new SelfCustomElem();
		received.setData(sent.getData());
		assertEquals("ac9", received.getAcId());
		assertEquals("text", received.getMessageType());
	}
}

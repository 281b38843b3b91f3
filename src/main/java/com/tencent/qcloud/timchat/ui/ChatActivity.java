/*
 * Opens the group conversation named by acid and loads up to 100 stored messages once, in
 * onCreate. A message it sends is appended only after sending succeeds. Each outgoing message
 * carries the custom element first and the text second, the order Message.showMessage relies on
 * when it reads the sender from element 0. Loaded messages whose first element is custom become
 * SelfCustomMessage, and the rest become TextMessage.
 */
package com.tencent.qcloud.timchat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.pelderex.imdtdoctor.R;
import com.pelderex.imdtdoctor.view.BackwardTitleBar;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.model.Message;
import com.tencent.qcloud.timchat.model.SelfCustomElem;
import com.tencent.qcloud.timchat.model.SelfCustomMessage;
import com.tencent.qcloud.timchat.model.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat group of a consult (extra "acid"): lists its messages and sends the typed text as the
 * app's custom message, under the sender's name from UserInfo.
 */
public class ChatActivity extends Activity {
	private static final String TAG = "ChatActivity";
	private final List<Message> messages = new ArrayList<Message>();
	private ChatAdapter adapter;
	private TIMConversation conversation;
	private EditText input;
	private String acid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		new BackwardTitleBar(this).setTitleBar("会诊讨论");
		acid = getIntent().getStringExtra("acid");
		input = (EditText) findViewById(R.id.input);
		adapter = new ChatAdapter(this, messages);
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, acid);
		// Passing null as the last message starts the fetch from the latest messages.
		conversation.getMessage(100, null, new TIMValueCallBack<List<TIMMessage>>() {
			@Override
			public void onError(int code, String desc) {
				Log.e(TAG, "get message failed. code:" + code + "|desc:" + desc);
			}

			@Override
			public void onSuccess(List<TIMMessage> list) {
				for (TIMMessage m : list) {
					// Adding each message at index 0 reverses the order of the list that came
					// back.
					messages.add(0, m.getElement(0).getType() == TIMElemType.Custom ? new SelfCustomMessage(m) : new TextMessage(m));
				}
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText();
			}
		});
	}

	private void sendText() {
		String text = input.getText().toString();
		// Empty input sends nothing, but whitespace-only text is still sent.
		if (TextUtils.isEmpty(text))
			return;
		TIMMessage msg = new TIMMessage();
		SelfCustomElem custom = new SelfCustomElem();
		custom.setData(acid, "text");
		// The desc is the name stored in UserInfo, or "" when none was stored.
		custom.setDesc(getSharedPreferences("UserInfo", MODE_PRIVATE).getString("name", ""));
		msg.addElement(custom);
		TIMTextElem textElem = new TIMTextElem();
		textElem.setText(text);
		msg.addElement(textElem);
		conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
			@Override
			public void onError(int code, String desc) {
				// The input keeps its text on failure, so the user can send again.
				Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(TIMMessage m) {
				// The message is added at the end and the input is cleared only once sending is
				// confirmed.
				messages.add(new SelfCustomMessage(m));
				adapter.notifyDataSetChanged();
				input.setText("");
			}
		});
	}
}

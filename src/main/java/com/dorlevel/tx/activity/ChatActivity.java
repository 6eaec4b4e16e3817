/*
 * Works out the chat partner and a title from the extras, then fetches the IM conversation. The
 * adapter holds one "sender: digest" string per message, while messages keeps the EMMessage list
 * in the same order, so a row's position gives its sender for the avatar click. refresh() rebuilds
 * both on resume and after each send.
 */
package com.dorlevel.tx.activity;

import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevel.tangxun.mt.DemoHXSDKHelper;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.applib.controller.HXSDKHelper;
import com.dorlevel.tx.utils.CommonUtils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

/**
 * A chat with one friend (chatType 1, userId) or a group (chatType 2, groupId): the conversation's
 * messages under the friend's name, and a box that sends text.
 */
public class ChatActivity extends Activity {
	private String toChatUsername;
	private int chatType;
	private EMConversation conversation;
	private ArrayAdapter<String> adapter;
	private EditText input;
	/**
	 * Must stay in step, index for index, with the adapter rows; refresh() fills both together.
	 */
	private List<EMMessage> messages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// With no extra, the chat defaults to a one-to-one chat.
		chatType = getIntent().getIntExtra("chatType", 1);
		String name;
		// The title falls back from noteName to nick to the user id, so an empty noteName with
		// nick "Li" shows "Li".
		if (chatType == 1) {
			toChatUsername = getIntent().getStringExtra("userId");
			name = getIntent().getStringExtra("noteName");
			if (TextUtils.isEmpty(name)) {
				name = getIntent().getStringExtra("nick");
			}
			if (TextUtils.isEmpty(name)) {
				name = toChatUsername;
			}
		} else {
			toChatUsername = getIntent().getStringExtra("groupId");
			name = toChatUsername;
		}
		((TextView) findViewById(R.id.chat_name)).setText(name);
		// The conversation is keyed by the friend's user name or by the group id.
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		adapter = new ArrayAdapter<String>(this, R.layout.row_chat_message, R.id.chat_text) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				// This relies on messages having been filled by refresh(), which onResume runs
				// before the list is shown.
				final String from = messages.get(position).getFrom();
				// 点头像看资料：好友的 flag "3"，自己的 flag "4"
				row.findViewById(R.id.chat_avatar).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(ChatActivity.this, MyFriendInfoActivity.class).putExtra("userName", from)
								.putExtra("flag", from.equals(EMChatManager.getInstance().getCurrentUser()) ? "4" : "3"));
					}
				});
				return row;
			}
		};
		((ListView) findViewById(R.id.chat_list)).setAdapter(adapter);
		input = (EditText) findViewById(R.id.chat_input);
		findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText(input.getText().toString());
			}
		});
	}

	private void sendText(String content) {
		// Only an empty string is skipped; text of only spaces is sent.
		if (content.length() == 0) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatUsername);
		if (chatType == 2) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		// The message is added locally before sending so it appears at once; the callbacks below
		// are empty, so the screen does not react to the send result.
		conversation.addMessage(message);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String error) {
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		input.setText("");
		refresh();
	}

	/** Shows every message of the conversation, oldest first, and marks them read. */
	private void refresh() {
		adapter.clear();
		messages = conversation.getAllMessages();
		for (EMMessage m : messages) {
			adapter.add(m.getFrom() + ": " + CommonUtils.getMessageDigest(m, this));
		}
		// Clearing the unread count is what makes the conversation list show none for this chat.
		conversation.resetUnreadMsgCount();
	}

	public void back(View view) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
		((DemoHXSDKHelper) HXSDKHelper.getInstance()).pushActivity(this);
	}

	@Override
	protected void onStop() {
		((DemoHXSDKHelper) HXSDKHelper.getInstance()).popActivity(this);
		super.onStop();
	}
}

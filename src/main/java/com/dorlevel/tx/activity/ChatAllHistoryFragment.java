/*
 * Lists the IM conversations that have at least one message, newest last message first. Each row
 * looks up a display name in the friendinfo table and shows the last message's digest and the
 * unread count. The static fields let other code reach the error bar and the last created
 * instance; the static refresh() reloads that instance's list.
 */
package com.dorlevel.tx.activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.dao.MyFriendOpenHelper;
import com.dorlevel.tx.utils.CommonUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

/**
 * 会话列表(HuiHuaFragment的tab1)：每个会话一行，显示好友名、最后一条消息和未读数；点击进入聊天。
 */
public class ChatAllHistoryFragment extends Fragment {
	/** The bar shown while the chat server can't be reached (HuiHuaFragment sets it). */
	public static View errorItem;
	/**
	 * Static, and replaced each time a view is created.
	 */
	public static TextView errorText;
	private static ChatAllHistoryFragment shown;

	/**
	 * Backs the adapter directly, so clearing and refilling it and then calling
	 * notifyDataSetChanged updates the rows.
	 */
	private final List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_conversation_history, container, false);
		errorItem = view.findViewById(R.id.rl_error_item);
		errorText = (TextView) view.findViewById(R.id.tv_connect_errormsg);
		adapter = new ArrayAdapter<String>(getActivity(), R.layout.row_chat_history, R.id.name, names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				EMConversation c = EMChatManager.getInstance().getConversation(getItem(position));
				List<EMMessage> messages = c.getAllMessages();
				((TextView) row.findViewById(R.id.name)).setText(displayName(getItem(position)));
				((TextView) row.findViewById(R.id.message)).setText(messages.isEmpty() ? ""
						: CommonUtils.getMessageDigest(messages.get(messages.size() - 1), getContext()));
				TextView unread = (TextView) row.findViewById(R.id.unread_msg_number);
				unread.setText(String.valueOf(c.getUnreadMsgCount()));
				// INVISIBLE keeps the badge's space, so rows stay aligned whether or not they have
				// unread messages.
				unread.setVisibility(c.getUnreadMsgCount() > 0 ? View.VISIBLE : View.INVISIBLE);
				return row;
			}
		};
		ListView list = (ListView) view.findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String user = adapter.getItem(position);
				// The display name goes in as "nick", which ChatActivity shows when there is no
				// noteName.
				startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("userId", user)
						.putExtra("nick", displayName(user)));
			}
		});
		shown = this;
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		load();
	}

	/** Reloads the list shown, if there is one. */
	public static void refresh() {
		// The adapter is null until onCreateView has run.
		if (shown != null && shown.adapter != null) {
			shown.load();
		}
	}

	private void load() {
		names.clear();
		for (Map.Entry<String, EMConversation> e : EMChatManager.getInstance().getAllConversations().entrySet()) {
			// Skipping empty conversations also keeps lastMessageTime from reading index size()-1
			// = -1.
			if (!e.getValue().getAllMessages().isEmpty()) {
				names.add(e.getKey());
			}
		}
		// newest last message first
		Collections.sort(names, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				// Comparing rhs before lhs sorts newest first: last messages at times 200 and 100
				// list the 200 one first.
				return Long.compare(lastMessageTime(rhs), lastMessageTime(lhs));
			}
		});
		adapter.notifyDataSetChanged();
	}

	private static long lastMessageTime(String user) {
		List<EMMessage> messages = EMChatManager.getInstance().getConversation(user).getAllMessages();
		return messages.get(messages.size() - 1).getMsgTime();
	}

	/** The friend's note name, else nick (from friendinfo), else the user name. */
	private String displayName(String user) {
		// Opened and closed on every call, which means once for every row bound.
		SQLiteDatabase db = new MyFriendOpenHelper(getActivity(), "db_userinfo.db").getWritableDatabase();
		Cursor c = db.query("friendinfo", new String[] { "noteName", "nick" }, "fidName=?", new String[] { user },
				null, null, null);
		String name = user;
		if (c.moveToFirst()) {
			// The note name wins if it is non-empty, then the nick, then the user name; noteName
			// "" and nick "Wang" give "Wang".
			name = TextUtils.isEmpty(c.getString(0)) ? (TextUtils.isEmpty(c.getString(1)) ? user : c.getString(1))
					: c.getString(0);
		}
		c.close();
		db.close();
		return name;
	}
}

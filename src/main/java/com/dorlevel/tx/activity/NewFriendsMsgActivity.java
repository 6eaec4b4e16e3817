/*
 * Lists the saved friend invitations. InviteMessgeDao reads them once in onCreate, newest first,
 * and a plain one-line text row shows each "username: reason" string.
 */
package com.dorlevel.tx.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.db.InviteMessgeDao;

/**
 * 申请与通知：保存的好友邀请消息。
 */
public class NewFriendsMsgActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friends_msg);
		((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, new InviteMessgeDao(this).getMessagesList()));
	}
}

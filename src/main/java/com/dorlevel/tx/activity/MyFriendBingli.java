/*
 * Shows a friend's case list: once the layout is set, its list view gets a BingliAdapter that
 * inflates row_bingli for each row.
 */
package com.dorlevel.tx.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.adapter.BingliAdapter;

/**
 * 好友的病例列表。
 */
public class MyFriendBingli extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_friend_bingli);
		((ListView) findViewById(R.id.list)).setAdapter(new BingliAdapter(this, R.layout.row_bingli));
	}
}

/*
 * Shows only the title bar's layout; BaseActivity's back() closes it.
 */
package com.dorlevel.tx.activity;

import android.os.Bundle;

import com.dorlevel.tangxun.mt.R;

/**
 * 群聊：应用没有群，只有标题栏。
 */
public class GroupsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groups);
	}
}

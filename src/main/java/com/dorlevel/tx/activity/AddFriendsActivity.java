/*
 * Shows a small menu with two ways to add a friend: searching by name in AddContactActivity or
 * scanning in CaptureActivity. Tapping the outer layout closes the menu.
 */
package com.dorlevel.tx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorlevel.tangxun.mt.R;

public class AddFriendsActivity extends Activity {

	private LinearLayout addfriends, saoyisao;
	private RelativeLayout rlfather;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friends);
		addfriends = (LinearLayout) findViewById(R.id.addfriends);
		saoyisao = (LinearLayout) findViewById(R.id.saoyisao);
		rlfather = (RelativeLayout) findViewById(R.id.add_friend_rlfather);
		rlfather.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Each choice finishes this menu after starting the next screen, so pressing back from
		// there skips the menu.
		addfriends.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(AddFriendsActivity.this, AddContactActivity.class);
				startActivity(intent);
				finish();
			}
		});
		saoyisao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(AddFriendsActivity.this, CaptureActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

}

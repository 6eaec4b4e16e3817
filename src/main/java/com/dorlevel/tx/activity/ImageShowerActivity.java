/*
 * Shows an avatar full size: by default the user's own "headpath" from preferences. With flag "2"
 * it shows the friend's avatar from friendinfo, matched on the user's own uid and the friend's
 * user name. It loads only when a path is found, and a tap closes it.
 */
package com.dorlevel.tx.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.dao.MyFriendOpenHelper;
import com.lidroid.xutils.BitmapUtils;

/**
 * 大图显示头像：自己的头像(无flag)，或好友的头像(flag "2"，userId为好友用户名)。点击关闭。
 */
public class ImageShowerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_shower);
		ImageView image = (ImageView) findViewById(R.id.image);
		String uid = getSharedPreferences("User", MODE_PRIVATE).getString("uid", "");
		String path = getSharedPreferences("User", MODE_PRIVATE).getString("headpath", null);
		if ("2".equals(getIntent().getStringExtra("flag"))) {
			// Reset so that a friend with no row shows nothing rather than the user's own avatar.
			path = null;
			SQLiteDatabase db = new MyFriendOpenHelper(this, "db_userinfo.db").getWritableDatabase();
			Cursor c = db.query("friendinfo", new String[] { "avatar" }, "uid=? and fidName=?",
					new String[] { uid, getIntent().getStringExtra("userId") }, null, null, null);
			if (c.moveToFirst()) {
				path = c.getString(0);
			}
			c.close();
			db.close();
		}
		if (path != null) {
			new BitmapUtils(this).display(image, path);
		}
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

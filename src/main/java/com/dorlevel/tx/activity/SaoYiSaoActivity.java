/*
 * Routes a scanned result: it looks up the scanned name in the local friendinfo table for the
 * current uid, opens the friend page if a row exists or the stranger page otherwise, then
 * finishes.
 */
package com.dorlevel.tx.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.dao.MyFriendOpenHelper;

public class SaoYiSaoActivity extends Activity {
	
	SharedPreferences preferences;
	String uid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sao_yi_sao);
		preferences = getSharedPreferences("User", MODE_PRIVATE);
		uid = preferences.getString("uid", "");
		String resultString = this.getIntent().getExtras().getString("result");
	
		//查出数据库，好友是否已经存在
		MyFriendOpenHelper helper = new MyFriendOpenHelper(SaoYiSaoActivity.this, "db_userinfo.db");
		SQLiteDatabase db = helper.getWritableDatabase() ;
		Cursor c = db.query("friendinfo", null, "fidName=? and uid=?", new String[]{resultString, uid}, null, null, null);
		if(c.getCount() == 0){
			// No matching row, so the scanned string goes out as fname; both branches pass flag
			// "2".
			this.startActivity(new Intent(this, AnyOneInfoActivity.class).putExtra("fname", resultString).putExtra("flag", "2"));
			this.finish();
		}else {
			this.startActivity(new Intent(this, MyFriendInfoActivity.class).putExtra("userName", resultString).putExtra("flag", "2"));
			this.finish();
		}
		// startActivity only queues the launch, so the cursor and database are still closed in
		// this call.
		c.close();
		db.close();
	
	}

}

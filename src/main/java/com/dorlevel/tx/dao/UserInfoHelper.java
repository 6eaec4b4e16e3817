package com.dorlevel.tx.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local cache of the logged-in user's own profile: table personalinfo, one row per user name.
 */
public class UserInfoHelper extends SQLiteOpenHelper {

	public UserInfoHelper(Context context, String name) {
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table personalinfo (_id integer primary key autoincrement,"
				+ " userName text, avatar text, nick text, tel text, sex text, area text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

package com.dorlevel.tx.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local cache of a user's friends and patients: table friendinfo, one row per friend
 * (uid = the logged-in user, fidName = the friend's user name).
 */
public class MyFriendOpenHelper extends SQLiteOpenHelper {

	public MyFriendOpenHelper(Context context, String name) {
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table friendinfo (_id integer primary key autoincrement,"
				+ " uid text, fid text, fidName text, nick text, noteName text, avatar text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

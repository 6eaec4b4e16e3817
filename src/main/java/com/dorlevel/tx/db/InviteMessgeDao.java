/*
 * Stores friend invitations in table new_friends_msgs of im_invites.db, through a helper built on
 * the application context. The database is created on the first read or write. Rows are only
 * appended, or deleted by user name, and never updated.
 */
package com.dorlevel.tx.db;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 保存的好友邀请消息：im_invites.db 的 new_friends_msgs 表(username 发出邀请的人, reason 验证信息, time)。
 */
public class InviteMessgeDao {
	private final SQLiteOpenHelper helper;

	public InviteMessgeDao(Context context) {
		helper = new SQLiteOpenHelper(context.getApplicationContext(), "im_invites.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE new_friends_msgs (username TEXT, reason TEXT, time INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** The saved invitations, newest first, each as "username: reason". */
	public List<String> getMessagesList() {
		List<String> msgs = new ArrayList<String>();
		Cursor c = helper.getReadableDatabase().query("new_friends_msgs", new String[] { "username", "reason" },
				null, null, null, null, "time desc, rowid desc");
		while (c.moveToNext()) {
			// A NULL username or reason prints as "null" in the joined string.
			msgs.add(c.getString(0) + ": " + c.getString(1));
		}
		c.close();
		return msgs;
	}

	/** Saves an invitation from this user, received now. */
	public void saveMessage(String username, String reason) {
		ContentValues values = new ContentValues();
		values.put("username", username);
		values.put("reason", reason);
		values.put("time", System.currentTimeMillis());
		helper.getWritableDatabase().insert("new_friends_msgs", null, values);
	}

	/** Drops every invitation from this user. */
	public void deleteMessage(String from) {
		// Removes every row for that sender, however many were saved.
		helper.getWritableDatabase().delete("new_friends_msgs", "username=?", new String[] { from });
	}
}

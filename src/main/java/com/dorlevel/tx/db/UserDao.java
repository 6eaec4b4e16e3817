package com.dorlevel.tx.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorlevel.tx.domain.User;

import java.util.HashMap;
import java.util.Map;

/**
 * The IM contact list kept on the device: table contacts (username, nick, avatar) in
 * im_contacts.db.
 */
public class UserDao {
	private static DbOpenHelper helper;
	private final Context context;

	public UserDao(Context context) {
		this.context = context.getApplicationContext();
	}

	private static synchronized DbOpenHelper helper(Context context) {
		if (helper == null) {
			helper = new DbOpenHelper(context);
		}
		return helper;
	}

	/** All contacts, keyed by user name. */
	public Map<String, User> getContactList() {
		Map<String, User> users = new HashMap<String, User>();
		SQLiteDatabase db = helper(context).getReadableDatabase();
		Cursor c = db.query("contacts", new String[] { "username", "nick", "avatar" }, null, null, null, null, null);
		while (c.moveToNext()) {
			User user = new User();
			user.setUsername(c.getString(0));
			user.setNick(c.getString(1));
			user.setAvatar(c.getString(2));
			users.put(user.getUsername(), user);
		}
		c.close();
		return users;
	}

	public void deleteContact(String username) {
		helper(context).getWritableDatabase().delete("contacts", "username=?", new String[] { username });
	}

	/** Closes the database; the next use opens it again. */
	public void closeDB() {
		synchronized (UserDao.class) {
			if (helper != null) {
				helper.close();
				helper = null;
			}
		}
	}

	private static class DbOpenHelper extends SQLiteOpenHelper {
		DbOpenHelper(Context context) {
			super(context, "im_contacts.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table contacts (username text primary key, nick text, avatar text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
